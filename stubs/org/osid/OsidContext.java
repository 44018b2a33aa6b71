/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Holds the keyed values that a host and the managers it loads share. */
public class OsidContext implements Serializable {
    private final Map<String, Serializable> values = new HashMap<>();

    public void assignContext(String key, Serializable value) {
        values.put(key, value);
    }

    public Serializable getContext(String key) {
        return values.get(key);
    }
}
