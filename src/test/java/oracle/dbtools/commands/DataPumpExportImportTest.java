/*
 * Runs whole export and import commands through a TestHost and checks the files left in
 * DATA_PUMP_DIR and the text printed. With -noexec true the command prints the generated PL/SQL
 * block and its GEN bind values and runs nothing, so most checks read those lines: job and file
 * names, schema lists, remaps, transforms and boolean options. Other tests cover settings stored
 * by set datapump, continued input lines, verbose and debug output, not waiting for the job, and
 * the messages for bad arguments and database errors. Each test builds its own host.
 */
package oracle.dbtools.commands;

import static oracle.dbtools.TestHost.assertContains;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import examplehost.ExampleHost;
import oracle.dbtools.TestHost;

class DataPumpExportImportTest {

    @Test
    void exportGeneratesTheJobNameAndShowsTheLog() throws Exception {
        TestHost t = new TestHost();
        // With no names given, the job, dump and log take the generated name ESQL_1 on a new host,
        // with upper-case .DMP and .LOG.
        String out = t.run("dp export -schemas hr");
        Path dir = t.directory("DATA_PUMP_DIR");
        assertTrue(Files.exists(dir.resolve("ESQL_1.DMP")), out);
        assertTrue(Files.exists(dir.resolve("ESQL_1.LOG")), out);
        // The log file's whole text is expected inside the output, so the command prints the log
        // after the job ends.
        assertContains(out, "Initiating DATA PUMP", "Log Location: DATA_PUMP_DIR:ESQL_1.LOG",
                Files.readString(dir.resolve("ESQL_1.LOG")).trim(), "Jobname = ESQL_1");
    }

    @Test
    void exportWritesTheNamedFiles() throws Exception {
        TestHost t = new TestHost();
        // datapump is the long form of dp; file and job names given here are used as typed.
        String out = t.run("datapump export -schemas hr,scott -dumpfile two.dmp -logfile two.log -jobname EXP1");
        Path dir = t.directory("DATA_PUMP_DIR");
        assertTrue(Files.exists(dir.resolve("two.dmp")), out);
        assertTrue(Files.exists(dir.resolve("two.log")), out);
        assertContains(out, "Jobname = EXP1");
    }

    @Test
    void jobNameIsKeptOrGenerated() throws Exception {
        TestHost t = new TestHost();
        // A name ending in a digit is kept and upper-cased, exp7 becoming EXP7; ex and im are
        // short forms of the verbs.
        assertContains(t.run("dp ex -jobname exp7 -noexec true"), "GEN JOB_NAME: EXP7");
        // a name that does not end in a digit is handed to the database to make one
        String generated = t.run("dp export -jobname nightly -noexec true");
        // The pattern allows nightly in any case followed by word characters and a final digit,
        // since the generated suffix is not fixed.
        assertTrue(generated.matches("(?s).*GEN JOB_NAME: (?i:nightly)\\w*\\d\\R.*"), generated);
        // An import without -jobname gets the ISQL_ prefix; the number after it is not checked.
        assertContains(t.run("dp im -dumpfile a.dmp -noexec true"), "GEN JOB_NAME: ISQL_");
    }

    @Test
    void noExecPrintsTheBlockAndRunsNothing() throws Exception {
        TestHost t = new TestHost();
        String out = t.run("dp export -schemas hr,scott -jobname EXP2 -compression all -includeexpr \"IN ('TABLE')\""
                + " -parallel 2 -estimate statistics -flashbackscn true -noexec true");
        // Schemas become the numbered binds SCHEMA1 and SCHEMA2, joined into a quoted list;
        // parallel is inlined as a number; flashbackscn true becomes a function call instead of a
        // bind; KEEP_MASTER 1 appears though it was not given.
        assertContains(out, "DBMS_DATAPUMP.OPEN(operation => :OPERATION, job_mode => :JOB_MODE",
                "GEN OPERATION: EXPORT", "GEN JOB_MODE: SCHEMA", "GEN JOB_NAME: EXP2",
                "filename => :FILENAME_DMP", "GEN FILENAME_DMP: EXP2.DMP", "GEN FILENAME_LOG: EXP2.LOG",
                "KU$_FILE_TYPE_DUMP_FILE", "KU$_FILE_TYPE_LOG_FILE",
                "METADATA_FILTER(h, 'SCHEMA_LIST', '''' || :SCHEMA1 || '''' || ',' || '''' || :SCHEMA2 || '''')",
                "GEN SCHEMA1: HR", "GEN SCHEMA2: SCOTT",
                "METADATA_FILTER(h, 'INCLUDE_PATH_EXPR', :INCLUDE_PATH_EXPR)", "GEN INCLUDE_PATH_EXPR: IN ('TABLE')",
                "SET_PARALLEL(h, 2)", "SET_PARAMETER(h, 'COMPRESSION', :COMPRESSION)", "GEN COMPRESSION: all",
                "SET_PARAMETER(h, 'ESTIMATE', :ESTIMATE)", "SET_PARAMETER(h, 'KEEP_MASTER', 1)",
                "SET_PARAMETER(h, 'FLASHBACK_SCN', dbms_flashback.get_system_change_number)",
                "START_JOB(h)", "WAIT_FOR_JOB", ":jobnameout", ":errorlogout", "NO_EXEC");
        // Nothing ran: there is no start banner and no dump file.
        assertFalse(out.contains("Initiating DATA PUMP"), out);
        assertFalse(Files.exists(t.directory("DATA_PUMP_DIR").resolve("EXP2.DMP")));

        // defaults the command forces are not generated; a false one is
        out = t.run("dp export -noexec true");
        // With no -schemas, export uses HR; includerows, generated only when false, is left out
        // until -includerows false gives 0.
        assertContains(out, "GEN SCHEMA1: HR");
        assertFalse(out.contains("INCLUDE_ROWS"), out);
        assertContains(t.run("dp export -includerows false -noexec true"), "DATA_FILTER(h, 'INCLUDE_ROWS', 0)");
    }

    @Test
    void aContinuedLineIsOneCommand() throws Exception {
        TestHost t = new TestHost();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A line ending in a dash joins the next one, so -noexec true still applies; this goes
        // through ExampleHost.run on a reader, not execute per statement.
        new ExampleHost(t.conn, out).run(new BufferedReader(new StringReader("dp export -schemas scott -\n -noexec true\n")));
        assertContains(out.toString(), "GEN SCHEMA1: SCOTT", "NO_EXEC");
    }

    @Test
    void importRunsWithRemapsAndTransforms() throws Exception {
        TestHost t = new TestHost();
        t.run("datapump export -schemas hr,scott -dumpfile two.dmp -logfile two.log -jobname EXP1");
        // The import reads the dump written by the export above in the same DATA_PUMP_DIR.
        String out = t.run("dp import -dumpfile two.dmp -remapschemas hr=scott -remaptablespaces users=example -tableexists replace");
        assertContains(out, "Initiating DATA PUMP", "successfully completed", "Jobname = ISQL_");

        out = t.run("dp import -dumpfile two.dmp -remapschemas hr=scott,scott=hr -remaptablespaces users=example"
                + " -tableexists replace -columnencryption false -tablecompression false -segmentattributes false -noexec true");
        // Each remap pair takes two numbered binds, REMAP1 to REMAP4 for two pairs; with no
        // -schemas the import is FULL and has no schema list; columnencryption false gives
        // OMIT_ENCRYPTION_CLAUSE 1 and tablecompression false gives NONE.
        assertContains(out, "GEN JOB_MODE: FULL", "METADATA_REMAP(h, 'REMAP_SCHEMA', :REMAP1, :REMAP2)",
                "METADATA_REMAP(h, 'REMAP_SCHEMA', :REMAP3, :REMAP4)", "GEN REMAP1: ", "GEN REMAP4: ",
                "METADATA_REMAP(h, 'REMAP_TABLESPACE', :REMAPTABLESPACE1, :REMAPTABLESPACE2)",
                "GEN REMAPTABLESPACE1: USERS", "GEN REMAPTABLESPACE2: EXAMPLE",
                "SET_PARAMETER(h, 'TABLE_EXISTS_ACTION', :TABLE_EXISTS_ACTION)", "GEN TABLE_EXISTS_ACTION: replace",
                "METADATA_TRANSFORM(h, 'OMIT_ENCRYPTION_CLAUSE', 1)",
                "METADATA_TRANSFORM(h, 'TABLE_COMPRESSION_CLAUSE', :TABLE_COMPRESSION_CLAUSE)",
                "GEN TABLE_COMPRESSION_CLAUSE: NONE", "METADATA_TRANSFORM(h, 'SEGMENT_ATTRIBUTES', 0)");
        assertFalse(out.contains("SCHEMA_LIST"), out);

        out = t.run("dp import -dumpfile two.dmp -schemas scott -noexec true");
        // With -schemas the import runs in SCHEMA mode, and without transform options no
        // METADATA_TRANSFORM is generated.
        assertContains(out, "GEN JOB_MODE: SCHEMA", "GEN SCHEMA1: SCOTT");
        assertFalse(out.contains("METADATA_TRANSFORM"), out);
    }

    @Test
    void storedDefaultsReachTheCommand() throws Exception {
        TestHost t = new TestHost();
        // Stored settings reach later commands: the stored noexec stops this export, so no dump
        // file is written.
        t.run("set datapump -noexec true -filesize 2GB");
        String out = t.run("dp export -schemas hr");
        assertContains(out, "GEN FILESIZE: 2GB", "NO_EXEC");
        assertFalse(Files.exists(t.directory("DATA_PUMP_DIR").resolve("ESQL_1.DMP")), out);

        // Options on the command line override the stored ones for this run; ESQL_2 shows that the
        // job number still moved on for the noexec run.
        out = t.run("dp export -schemas hr -noexec false -filesize 3GB -verbose true");
        assertContains(out, "GEN FILESIZE: 3GB", "Jobname = ESQL_2");
        assertTrue(Files.exists(t.directory("DATA_PUMP_DIR").resolve("ESQL_2.DMP")), out);
    }

    @Test
    void verboseDebugAndNoWaitShowMore() throws Exception {
        TestHost t = new TestHost();
        // With -wait false the command prints queries to follow the job instead of waiting, so
        // there is no WAIT_FOR_JOB and no completion line.
        String out = t.run("dp export -schemas hr -wait false -jobname W1");
        assertContains(out, "Check the job status with:", "job_name = 'W1'", "Read the last line of the job with:",
                "Jobname = W1");
        assertFalse(out.contains("successfully completed"), out);
        assertFalse(out.contains("WAIT_FOR_JOB"), out);

        // verbose adds stage headings, the bind values and the percentage query; debug adds the
        // block and the bind positions.
        out = t.run("dp export -schemas hr -verbose true");
        assertContains(out, "Datapump Command started", "-- Preprocess", "-- Generate PL/SQL", "-- Execute",
                "GEN SCHEMA1: HR", "Check the job status with:", "Read the percentage done with:", "successfully completed");

        out = t.run("dp export -schemas hr -debug true");
        assertContains(out, "debug on", "Generated PL/SQL:", "Bind position", "successfully completed");
    }

    @Test
    void badArgumentsAreAnswered() throws Exception {
        TestHost t = new TestHost();
        // The schema, directory, filesize, option-combination and remap checks stop the command
        // before the job starts.
        String nobody = t.run("dp export -schemas nobody");
        assertContains(nobody, "Schema NOBODY does not exist.");
        assertFalse(nobody.contains("Initiating"), nobody);
        assertContains(t.run("dp export -schemas hr -directory NO_DIR"), "Directory NO_DIR does not exist");
        assertContains(t.run("dp export -schemas hr -filesize 10XB"), "Invalid value for filesize: 10XB");
        assertContains(t.run("dp export -schemas hr -filesize GB"), "Invalid value for filesize: GB");
        assertContains(t.run("dp export -estimate blocks -includerows false"), "estimate cannot be used");
        assertContains(t.run("dp import -dumpfile a.dmp -tableexists skip -includemetadata false"),
                "tableexists skip cannot be used");
        assertContains(t.run("dp import -dumpfile a.dmp -remapschemas hr"), "Invalid schema remap: hr");
        assertContains(t.run("dp import -dumpfile a.dmp -remaptablespaces users=nospace"),
                "Tablespace NOSPACE does not exist.");
        // The version is upper-cased before it is checked, so 12x is reported as 12X.
        assertContains(t.run("dp export -version 12x"), "Invalid value for version: 12X");

        // the database's own error comes back
        String missing = t.run("dp import -dumpfile nothere.dmp");
        // A missing dump passes these checks and fails inside the database, so its ORA error is
        // shown and no job name is printed.
        assertContains(missing, "Initiating DATA PUMP", "ORA-31640", "nothere.dmp");
        assertFalse(missing.contains("Jobname ="), missing);
    }
}
