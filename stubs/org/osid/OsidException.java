/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid;

public class OsidException extends Exception {
    public static final String OPERATION_FAILED = "Operation failed ";
    public static final String NULL_ARGUMENT = "Null argument";
    public static final String PERMISSION_DENIED = "Permission denied";
    public static final String UNKNOWN_ID = "Unknown Id ";
    public static final String UNKNOWN_TYPE = "Unknown Type ";
    public static final String UNIMPLEMENTED = "Unimplemented method ";

    public OsidException(String message) {
        super(message);
    }
}
