/* Stand-in for outside code: a logging service whose logs are plain text files named after them. */
package comet.osidimpl.logging.plain;

import java.io.File;
import java.io.IOException;

public class LoggingManager extends comet.osidimpl.StandInManager implements org.osid.logging.LoggingManager {
    public org.osid.logging.WritableLog createLog(String logName) throws org.osid.OsidException {
        File file = new File(logName + ".log");
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new org.osid.OsidException(org.osid.OsidException.OPERATION_FAILED + e.getMessage());
        }
        return new WritableLog(file);
    }

    public org.osid.logging.WritableLog getLogForWriting(String logName) throws org.osid.OsidException {
        File file = new File(logName + ".log");
        if (!file.isFile()) {
            throw new org.osid.OsidException(org.osid.OsidException.UNKNOWN_ID + logName);
        }
        return new WritableLog(file);
    }
}
