// Stands in for the Linphone SDK (org.linphone.core): the core's settings store, kept in memory.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class LpConfig {
    private final Map<String, Boolean> values = new HashMap<>();

    public void setBool(String section, String key, boolean value) {
        values.put(section + "/" + key, value);
    }

    public boolean getBool(String section, String key, boolean defaultValue) {
        Boolean value = values.get(section + "/" + key);
        return value != null ? value : defaultValue;
    }
}
