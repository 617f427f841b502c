/*
 * Runs the dp export and import commands through a TestHost to check how dump files reach object
 * storage. It covers copying a dump up or down when -copycloud is set, resolving -dumpuri against
 * a base URL kept in the host's cloud storage settings, and taking the credential from -credential
 * or from those settings. It also checks the extra arguments added when the session's
 * CLOUD_SERVICE context value is set, and the messages for bad cloud arguments. Object storage is
 * a folder: objectStore points objectstore.dir at a JUnit temporary directory before any test
 * runs, and object maps a URL to its file there.
 */
package oracle.dbtools.commands;

import static oracle.dbtools.TestHost.assertContains;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.TestHost;
import oracle.dbtools.http.CloudStorageUrl;

class CloudStorageTest {

    /**
     * Base URL ending in the object prefix and a slash, so appending a file name gives a full
     * object URL; the invalid cases below cut it short instead.
     */
    private static final String BUCKET = "https://objectstorage.example/n/ns/b/bkt/o/";

    @TempDir
    static Path store;

    @BeforeAll
    static void objectStore() {
        // Must be set before any host is built; the tests expect copied objects to appear under
        // this folder.
        System.setProperty("objectstore.dir", store.toString());
    }

    private static Path object(String url) {
        // Drops the scheme and keeps the rest as a relative path, so each object URL maps to one
        // file below store, which is where the tests look for uploads.
        return store.resolve(url.substring("https://".length()));
    }

    /** A host whose cloud storage settings hold the given profile, base URL and credential. */
    private static TestHost host(String profile, String url, String credential) throws Exception {
        TestHost t = new TestHost();
        Map<String, Object> settings = new HashMap<>();
        settings.put("oci.profile.name", profile);
        settings.put("dbms.cloud.credential", credential);
        // Only a non-null url becomes a CloudStorageUrl; the profile and credential go in even
        // when null, which the tests use for the unset cases.
        if (url != null) {
            settings.put("cloud_url", new CloudStorageUrl(url));
        }
        // Kept in the host's context under cloud.storage, so every later command on this host sees
        // these settings.
        t.host.getContext().putProperty("cloud.storage", settings);
        return t;
    }

    @Test
    void exportCopiesTheDumpFileToTheCloud() throws Exception {
        // With a profile and -copycloud, the export writes the dump under the generated job name
        // ESQL_1 in DATA_PUMP_DIR and then copies it to the URL.
        TestHost t = host("DEFAULT", null, null);
        String url = BUCKET + "up.dmp";
        String out = t.run("dp export -schemas hr -copycloud true -dumpuri " + url);
        assertContains(out, "Jobname = ESQL_1", "Copied DATA_PUMP_DIR/ESQL_1.DMP to " + url);
        assertTrue(Files.exists(object(url)), out);
    }

    @Test
    void importCopiesTheDumpFileFromTheCloud() throws Exception {
        TestHost t = host("DEFAULT", null, null);
        String url = BUCKET + "down.dmp";
        // The export uploads the object first so the import has something to copy down; -dumpfile
        // names the local copy made in DATA_PUMP_DIR before the import job runs.
        t.run("dp export -schemas hr -copycloud true -dumpuri " + url);
        String out = t.run("dp import -copycloud true -dumpfile hr2.dmp -dumpuri " + url);
        assertContains(out, "Copied " + url + " to DATA_PUMP_DIR/hr2.dmp", "successfully completed", "Jobname = ISQL_");
        assertTrue(Files.exists(t.directory("DATA_PUMP_DIR").resolve("hr2.dmp")), out);
    }

    @Test
    void namesAreResolvedAgainstTheBaseUrl() throws Exception {
        // No profile, but a base URL and a credential; -noexec prints the generated binds without
        // running, so the resolved name is read from the GEN lines.
        TestHost t = host(null, BUCKET, "MYCRED");
        // a bare object name, then no name (the default file name in the bucket)
        assertContains(t.run("dp export -schemas hr -dumpuri hr.dmp -jobname J1 -noexec true"),
                "GEN FILENAME_DMP: " + BUCKET + "hr.dmp", "GEN DIRECTORY_DMP: MYCRED", "KU$_FILE_TYPE_URIDUMP_FILE");
        // An empty -dumpuri falls back to the job name plus .DMP under the base URL, J2 giving
        // J2.DMP; the next case does the same for a URL that ends at the bucket.
        assertContains(t.run("dp export -schemas hr -dumpuri -jobname J2 -noexec true"),
                "GEN FILENAME_DMP: https://objectstorage.example/n/ns/b/bkt/o/J2.DMP");
        // a full bucket URL gets the default file name too
        assertContains(t.run("dp export -schemas hr -dumpuri https://objectstorage.example/n/ns/b/other -jobname J3 -noexec true"),
                "GEN FILENAME_DMP: https://objectstorage.example/n/ns/b/other/o/J3.DMP");

        // A base URL of the second form takes the file name straight after its trailing slash,
        // both for a given name and for the job-name default.
        String swift = "https://swiftobjectstorage.example/v1/ns/bkt/";
        TestHost s = host(null, swift, "MYCRED");
        assertContains(s.run("dp export -schemas hr -dumpuri hr.dmp -noexec true"), "GEN FILENAME_DMP: " + swift + "hr.dmp");
        assertContains(s.run("dp export -schemas hr -dumpuri -jobname J4 -noexec true"), "GEN FILENAME_DMP: " + swift + "J4.DMP");
    }

    @Test
    void dumpFileByUriThroughACredential() throws Exception {
        // No settings at all and no -copycloud: the -credential option alone lets both export and
        // import use the URL.
        TestHost t = host(null, null, null);
        String url = BUCKET + "cred.dmp";
        String out = t.run("dp export -schemas hr -dumpuri " + url + " -credential MYCRED");
        assertContains(out, "Jobname = ESQL_1");
        assertTrue(Files.exists(object(url)), out);
        assertContains(t.run("dp import -dumpuri " + url + " -credential MYCRED"), "successfully completed", "Jobname = ISQL_");

        // without -credential, the setting is used
        TestHost s = host(null, null, "MYCRED");
        // Without -credential, the credential setting fills DIRECTORY_DMP, the bind that
        // DataPumpOptions gives to credential as well as to dumpdirectory.
        assertContains(s.run("dp import -dumpuri " + url + " -noexec true"), "GEN DIRECTORY_DMP: MYCRED");
    }

    @Test
    void cloudServicesAddTheSupportArguments() throws Exception {
        TestHost t = new TestHost();
        String plain = t.run("dp import -dumpfile a.dmp -noexec true");
        // A session without a CLOUD_SERVICE value gets no TRACE argument.
        assertFalse(plain.contains("TRACE"), plain);

        // Writing the context row is what turns on the extra arguments for later commands on this
        // connection.
        t.run("INSERT INTO SYS.CONTEXT_VALUES VALUES ('USERENV', 'CLOUD_SERVICE', 'DWCS')");
        // This service value adds TRACE, both conversion flags as 1, an exclude filter, MERGE
        // partition options and SEGMENT_ATTRIBUTES 0, none of which the command line asked for.
        assertContains(t.run("dp import -dumpfile a.dmp -noexec true"), "SET_PARAMETER(h, 'TRACE', :TRACE)",
                "SET_PARAMETER(h, 'DWCS_CVT_IOTS', 1)", "SET_PARAMETER(h, 'DWCS_CVT_CONSTRAINTS', 1)",
                "METADATA_FILTER(h, 'EXCLUDE_PATH_EXPR', :EXCLUDE_PATH_EXPR)", "GEN PARTITION_OPTIONS: MERGE",
                "METADATA_TRANSFORM(h, 'SEGMENT_ATTRIBUTES', 0)");

        t.run("UPDATE SYS.CONTEXT_VALUES SET context_value = 'OLTP' WHERE parameter = 'CLOUD_SERVICE'");
        // Another service value keeps TRACE and the conversion flags but drops the partition
        // option, so the added arguments depend on which service is set.
        String oltp = t.run("dp import -dumpfile a.dmp -noexec true");
        assertContains(oltp, "SET_PARAMETER(h, 'TRACE', :TRACE)", "SET_PARAMETER(h, 'DWCS_CVT_IOTS', 1)");
        assertFalse(oltp.contains("PARTITION_OPTIONS"), oltp);
    }

    @Test
    void badCloudArgumentsAreAnswered() throws Exception {
        // A host with no cloud storage settings: both a missing and an empty profile are refused
        // before any copy.
        TestHost none = new TestHost();
        assertContains(none.run("dp export -schemas hr -copycloud true -dumpuri " + BUCKET + "x.dmp"),
                "No OCI profile is set");
        assertContains(host("", null, null).run("dp export -schemas hr -copycloud true -dumpuri " + BUCKET + "x.dmp"),
                "No OCI profile is set");
        // An unknown credential and a missing one each get their own message.
        assertContains(none.run("dp export -schemas hr -dumpuri " + BUCKET + "x.dmp -credential NOCRED"),
                "Credential NOCRED does not exist");
        assertContains(none.run("dp export -schemas hr -dumpuri " + BUCKET + "x.dmp"), "No credential is given");
        TestHost t = host("DEFAULT", null, "MYCRED");
        // A URL without the bucket and object parts, or a bare name with no base URL, is invalid;
        // an empty -dumpuri needs a base URL; dumpfile together with dumpuri is refused.
        assertContains(t.run("dp export -schemas hr -dumpuri https://objectstorage.example/n/ns/x.dmp"),
                "Invalid dumpuri: https://objectstorage.example/n/ns/x.dmp");
        assertContains(t.run("dp export -schemas hr -dumpuri x.dmp"), "Invalid dumpuri: x.dmp");
        assertContains(t.run("dp export -schemas hr -dumpuri"), "No dumpuri is given and no cloud storage URL is set.");
        assertContains(t.run("dp export -schemas hr -dumpfile a.dmp -dumpuri " + BUCKET + "x.dmp"),
                "The options dumpfile and dumpuri cannot be used together.");

        // A failed download stops the import before its job starts, so no Initiating line is
        // printed.
        String missing = t.run("dp import -copycloud true -dumpfile m.dmp -dumpuri " + BUCKET + "missing.dmp");
        assertContains(missing, "Copy of " + BUCKET + "missing.dmp to DATA_PUMP_DIR/m.dmp failed");
        assertFalse(missing.contains("Initiating"), missing);
    }
}
