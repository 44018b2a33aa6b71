/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.logging;

public interface LoggingManager extends org.osid.OsidManager {
    WritableLog createLog(String logName) throws org.osid.OsidException;

    WritableLog getLogForWriting(String logName) throws org.osid.OsidException;
}
