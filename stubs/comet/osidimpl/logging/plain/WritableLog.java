/* Stand-in for outside code: a log that appends each entry as a line to its text file. */
package comet.osidimpl.logging.plain;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

import org.osid.shared.Type;

public class WritableLog implements org.osid.logging.WritableLog {
    private final File file;
    private Type formatType;
    private Type priorityType;

    WritableLog(File file) {
        this.file = file;
    }

    public void appendLog(Serializable entry) throws org.osid.OsidException {
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(entry + System.lineSeparator());
        } catch (IOException e) {
            throw new org.osid.OsidException(org.osid.OsidException.OPERATION_FAILED + e.getMessage());
        }
    }

    public void assignFormatType(Type formatType) {
        this.formatType = formatType;
    }

    public void assignPriorityType(Type priorityType) {
        this.priorityType = priorityType;
    }
}
