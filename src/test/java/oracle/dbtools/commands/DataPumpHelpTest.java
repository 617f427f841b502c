/*
 * Checks the usage text for dp, its verbs and set datapump, reached through dp help, -help on a
 * verb and help datapump, and that an unknown or missing verb gets a short failure message with no
 * exception text.
 */
package oracle.dbtools.commands;

import static oracle.dbtools.TestHost.assertContains;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import oracle.dbtools.TestHost;

class DataPumpHelpTest {

    @Test
    void helpRequestsPrintTheUsage() throws Exception {
        TestHost t = new TestHost();
        String dp = t.run("dp help");
        // Usage lines give the long and short forms of each verb and option joined by a bar.
        assertContains(dp, "datapump|dp export|ex", "datapump|dp import|im", "-schemas|s",
                "Exports schemas to a dump file", "Schemas to import under another name");

        assertContains(t.run("datapump export -help"), "-compression|cm");
        assertContains(t.run("set dp -help"), "set datapump|dp", "puts back the default settings");
        assertContains(t.run("help datapump"), "datapump|dp export|ex");
    }

    @Test
    void unknownOrMissingVerbIsAnswered() throws Exception {
        TestHost t = new TestHost();
        String unknown = t.run("dp frobnicate");
        assertContains(unknown, "frobnicate", "The request failed");
        // The answer must not show a Java exception.
        assertFalse(unknown.contains("Exception"), unknown);

        String missing = t.run("dp");
        assertContains(missing, "Missing command", "The request failed");
    }
}
