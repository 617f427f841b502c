// Stand-in for the host's cloud storage command helpers: the Locations the Data Pump transfer copies between.
package oracle.dbtools.commands;

import java.io.IOException;
import java.sql.Connection;

import oracle.dbtools.common.DataPumpArguments;
import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.location.ObjectStoreLocation;
import oracle.dbtools.transfer.location.OracleDbDirectoryLocation;

public class CSCommon {
    /** Files in the connection's database directories, named DIRECTORY/file. */
    public static Location getDbDirectoryLocation(Connection conn) {
        return new OracleDbDirectoryLocation(conn);
    }

    /** The object at args "dumpuri", reached with the OCI profile args "oci.profile.name". */
    public static Location getOciLocation(DataPumpArguments args) throws IOException {
        String profile = (String) args.get("oci.profile.name"); //$NON-NLS-1$
        if (profile == null || profile.isEmpty()) {
            throw new IOException("No OCI profile (oci.profile.name) to reach cloud storage"); //$NON-NLS-1$
        }
        String uri = (String) args.get("dumpuri"); //$NON-NLS-1$
        new CloudStorageUrl(uri).validateUrlAsObject();
        return new ObjectStoreLocation(uri);
    }
}
