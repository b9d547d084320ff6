// Stands in for the Linphone SDK (org.linphone.core): the core's settings store, saved with the
// core's config file on every change.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class LpConfig {
    final Map<String, Boolean> values = new HashMap<>();
    private final LinphoneCore core;

    LpConfig(LinphoneCore core) {
        this.core = core;
    }

    public void setBool(String section, String key, boolean value) {
        values.put(section + "/" + key, value);
        core.save();
    }

    public boolean getBool(String section, String key, boolean defaultValue) {
        Boolean value = values.get(section + "/" + key);
        return value != null ? value : defaultValue;
    }
}
