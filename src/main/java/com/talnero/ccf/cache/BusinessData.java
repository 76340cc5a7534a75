package com.talnero.ccf.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Per module: the content version and the item keys it holds, so a merged key can be traced to
 * its module.
 */
public class BusinessData {
    public Map<String, Long> versions = new HashMap<>();
    public Map<String, Set<String>> keys = new HashMap<>();

    public BusinessData() {
    }

    /**
     * Replaces both the version and the key set of a module already present; itemKeys is stored as
     * the same set, not copied.
     */
    public void putInfo(String businessKey, long ver, Set<String> itemKeys) {
        versions.put(businessKey, ver);
        keys.put(businessKey, itemKeys);
    }
}
