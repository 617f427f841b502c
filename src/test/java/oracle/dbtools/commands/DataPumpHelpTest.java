package oracle.dbtools.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import oracle.dbtools.TestHost;

class DataPumpHelpTest {

    @Test
    void helpRequestsPrintTheUsage() throws Exception {
        TestHost t = new TestHost();
        String dp = t.run("dp help");
        assertTrue(dp.contains("datapump|dp export|ex"), dp);
        assertTrue(dp.contains("datapump|dp import|im"), dp);
        assertTrue(dp.contains("-schemas|s"), dp);
        assertTrue(dp.contains("Exports schemas to a dump file"), dp);
        assertTrue(dp.contains("Schemas to import under another name"), dp);

        String export = t.run("datapump export -help");
        assertTrue(export.contains("-compression|cm"), export);

        String set = t.run("set dp -help");
        assertTrue(set.contains("set datapump|dp"), set);
        assertTrue(set.contains("puts back the default settings"), set);

        assertTrue(t.run("help datapump").contains("datapump|dp export|ex"));
    }

    @Test
    void unknownOrMissingVerbIsAnswered() throws Exception {
        TestHost t = new TestHost();
        String unknown = t.run("dp frobnicate");
        assertTrue(unknown.contains("frobnicate"), unknown);
        assertTrue(unknown.contains("The request failed"), unknown);
        assertFalse(unknown.contains("Exception"), unknown);

        String missing = t.run("dp");
        assertTrue(missing.contains("Missing command"), missing);
        assertTrue(missing.contains("The request failed"), missing);
    }
}
