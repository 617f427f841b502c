package oracle.dbtools.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import oracle.dbtools.TestHost;

class DataPumpCommandErrorsTest {

    @Test
    void badOptionsAreAnswered() throws Exception {
        TestHost t = new TestHost();
        String nosuch = t.run("dp export -nosuch 1");
        assertTrue(nosuch.contains("-nosuch"), nosuch);
        assertTrue(nosuch.contains("The request failed"), nosuch);

        String most = t.run("dp export -compression most");
        assertTrue(most.contains("most"), most);
        assertTrue(most.contains("The request failed"), most);

        // an option of the other verb
        String remap = t.run("dp export -remapschemas hr=scott");
        assertTrue(remap.contains("-remapschemas"), remap);
    }

    @Test
    void exportNeedsAConnection() throws Exception {
        TestHost t = new TestHost(null);
        String out = t.run("dp export -schemas hr");
        assertTrue(out.contains("The datapump command needs a database connection."), out);
        out = t.run("set datapump -directory MY_DIR");
        assertTrue(out.contains("The set datapump command needs a database connection."), out);
    }
}
