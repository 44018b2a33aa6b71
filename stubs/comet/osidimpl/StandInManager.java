/* Stand-in for outside code: what the stand-in services below share as OSID managers. */
package comet.osidimpl;

import java.util.Properties;

import org.osid.OsidContext;

public abstract class StandInManager implements org.osid.OsidManager {
    protected OsidContext context;
    protected Properties configuration;

    public OsidContext getOsidContext() {
        return context;
    }

    public void assignOsidContext(OsidContext context) {
        this.context = context;
    }

    public void assignConfiguration(Properties configuration) {
        this.configuration = configuration;
    }

    public void osidVersion_2_0() {
    }
}
