// Stand-in for the host's connection lock: one re-entrant lock per connection.
package oracle.dbtools.db;

import java.sql.Connection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LockManager {
    private static final long WAIT_SECONDS = 60;
    private static final Map<Connection, ReentrantLock> LOCKS = Collections.synchronizedMap(new WeakHashMap<Connection, ReentrantLock>());

    /** Takes the connection's lock (again, if this thread holds it); false when it could not be had in time. */
    public static boolean lock(Connection conn) {
        try {
            return LOCKS.computeIfAbsent(conn, c -> new ReentrantLock()).tryLock(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** Gives back one hold of the connection's lock taken by this thread. */
    public static void unlock(Connection conn) {
        ReentrantLock lock = LOCKS.get(conn);
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
