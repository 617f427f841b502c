/*
 * Checks that dp answers bad input with a message instead of running a job: an unknown option, a
 * value outside its choices, an import-only option used on export, and a host with no connection
 * for both dp and set datapump.
 */
package oracle.dbtools.commands;

import static oracle.dbtools.TestHost.assertContains;

import org.junit.jupiter.api.Test;

import oracle.dbtools.TestHost;

class DataPumpCommandErrorsTest {

    @Test
    void badOptionsAreAnswered() throws Exception {
        TestHost t = new TestHost();
        String nosuch = t.run("dp export -nosuch 1");
        assertContains(nosuch, "-nosuch", "The request failed");

        String most = t.run("dp export -compression most");
        assertContains(most, "most", "The request failed");

        // an option of the other verb
        String remap = t.run("dp export -remapschemas hr=scott");
        // remapschemas is listed for IMPORT only in DataPumpOptions, so export rejects it by name.
        assertContains(remap, "-remapschemas");
    }

    @Test
    void exportNeedsAConnection() throws Exception {
        // A null connection goes straight into ExampleHost, and both commands must report it.
        TestHost t = new TestHost(null);
        String out = t.run("dp export -schemas hr");
        assertContains(out, "The datapump command needs a database connection.");
        out = t.run("set datapump -directory MY_DIR");
        assertContains(out, "The set datapump command needs a database connection.");
    }
}
