/*
 * Checks set datapump, show datapump and store together. Settings build up across set commands,
 * both forms of default put back the default values, and a failed set changes nothing. store
 * prints one set command per setting with the password masked, and a new host that replays those
 * lines shows the same settings.
 */
package oracle.dbtools.commands;

import static oracle.dbtools.TestHost.assertContains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import oracle.dbtools.TestHost;

class SetDataPumpTest {

    private static boolean hasRow(String table, String name, String value) {
        // show prints one row per setting: the name, blanks, then the value; name and value are
        // used as regular expressions, so callers pass plain words.
        return Arrays.stream(table.split("\\R")).anyMatch(l -> l.trim().matches(name + "\\s+" + value));
    }

    @Test
    void setStoresAndShowPrintsTheSettings() throws Exception {
        TestHost t = new TestHost();
        t.run("set datapump -directory MY_DIR -filesize 1GB -verbose true");
        String show = t.run("show datapump");
        assertTrue(hasRow(show, "directory", "MY_DIR"), show);
        assertTrue(hasRow(show, "filesize", "1GB"), show);
        assertTrue(hasRow(show, "verbose", "true"), show);
        // the defaults of the settings not given
        assertTrue(hasRow(show, "version", "COMPATIBLE"), show);
        assertTrue(hasRow(show, "noexec", "false"), show);

        // a later set keeps the earlier settings
        t.run("set dp -noexec true");
        show = t.run("show datapump");
        assertTrue(hasRow(show, "directory", "MY_DIR"), show);
        assertTrue(hasRow(show, "noexec", "true"), show);
    }

    @Test
    void defaultPutsBackTheDefaults() throws Exception {
        TestHost t = new TestHost();
        // Both spellings of the reset must restore the defaults; each pass sets values first so
        // the reset has something to undo.
        for (String reset : new String[] { "set dp default", "set datapump -default true" }) {
            t.run("set datapump -directory MY_DIR -filesize 1GB -verbose true");
            t.run(reset);
            String show = t.run("show datapump");
            assertTrue(hasRow(show, "directory", "DATA_PUMP_DIR"), reset + show);
            assertTrue(hasRow(show, "filesize", "500MB"), reset + show);
            assertTrue(hasRow(show, "verbose", "false"), reset + show);
            // No pos1 entry may appear after the reset.
            assertFalse(show.contains("pos1"), show);
        }
    }

    @Test
    void invalidSettingsFailAndKeepTheEarlierOnes() throws Exception {
        TestHost t = new TestHost();
        t.run("set datapump -directory MY_DIR");
        // A bare word other than default is refused by name.
        String foo = t.run("set dp foo");
        assertContains(foo, "Invalid set datapump parameter: foo", "The request failed");

        String maybe = t.run("set datapump -noexec maybe");
        assertContains(maybe, "maybe", "The request failed");

        // Both failures leave the earlier settings: directory stays MY_DIR and noexec keeps its
        // default.
        String show = t.run("show datapump");
        assertTrue(hasRow(show, "directory", "MY_DIR"), show);
        assertTrue(hasRow(show, "noexec", "false"), show);
        assertFalse(show.contains("foo"), show);
    }

    @Test
    void failedFirstSetLeavesNoSettings() throws Exception {
        TestHost t = new TestHost();
        t.run("set datapump -noexec maybe");
        // A failed first set stores nothing, so store prints an empty string.
        assertEquals("", t.run("store"));
    }

    @Test
    void storeEmitsEachSettingAndReplays() throws Exception {
        TestHost t = new TestHost();
        t.run("set datapump -directory MY_DIR -filesize 1GB -encryptionpassword secret");
        String store = t.run("store");
        // Each setting gets its own set line, the password is masked, and no -command setting is
        // written.
        assertContains(store, "set datapump -directory MY_DIR", "set datapump -filesize 1GB", "set datapump -encryptionpassword ********");
        assertFalse(store.contains("secret"), store);
        assertFalse(store.contains("-command"), store);

        TestHost fresh = new TestHost();
        String replay = fresh.run(store.split("\\R"));
        assertFalse(replay.contains("failed"), replay);
        // The replayed host holds the mask itself as its password, so the first host's output is
        // masked the same way before comparing.
        assertEquals(t.run("show datapump").replace("secret", "********"), fresh.run("show datapump"));
    }
}
