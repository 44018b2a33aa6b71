/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid;

import java.util.Properties;

public interface OsidManager {
    OsidContext getOsidContext() throws OsidException;

    void assignOsidContext(OsidContext context) throws OsidException;

    void assignConfiguration(Properties configuration) throws OsidException;

    void osidVersion_2_0() throws OsidException;
}
