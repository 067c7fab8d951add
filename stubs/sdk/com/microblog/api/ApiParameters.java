/*
 * Stand-in for the microblog SDK's request parameters: key/value pairs in the order added.
 * Written from its caller, com.X.android.xppt.ui.OAuthActivity; AsyncApiRunner reads them.
 */
package com.microblog.api;

import java.util.ArrayList;
import java.util.List;

public class ApiParameters {
    private final List<String> keys = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    public void add(String key, String value) {
        keys.add(key);
        values.add(value);
    }

    int size() {
        return keys.size();
    }

    String getKey(int index) {
        return keys.get(index);
    }

    String getValue(int index) {
        return values.get(index);
    }

    /** The value of the first pair with this key, or null. */
    String getValue(String key) {
        int index = keys.indexOf(key);
        return index >= 0 ? values.get(index) : null;
    }
}
