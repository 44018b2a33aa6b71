/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid;

import java.util.Properties;

/**
 * Loads a manager: the class named by the implementation package and the simple name of the
 * interface, given the context first and then the configuration.
 */
public class OsidLoader {
    public static OsidManager getManager(String osidInterfaceName, String implementationPackageName,
            OsidContext context, Properties configuration) throws OsidException {
        String simpleName = osidInterfaceName.substring(osidInterfaceName.lastIndexOf('.') + 1);
        OsidManager manager;
        try {
            Class<?> osidInterface = Class.forName(osidInterfaceName);
            Class<?> implementation = Class.forName(implementationPackageName + "." + simpleName);
            manager = (OsidManager) osidInterface.cast(implementation.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new OsidException(OsidException.OPERATION_FAILED + e);
        }
        manager.assignOsidContext(context);
        manager.assignConfiguration(configuration);
        return manager;
    }
}
