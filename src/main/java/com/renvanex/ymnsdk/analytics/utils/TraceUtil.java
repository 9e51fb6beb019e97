/*
 * Holds trace ids by key in a process-wide singleton; init stores a fresh random UUID under
 * "init", replacing any earlier one, and getTrace returns null for a key never set.
 */
package com.renvanex.ymnsdk.analytics.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TraceUtil {

    public static final String KEY_INIT = "init";

    private static final TraceUtil traceUtil = new TraceUtil();

    private final Map<String, String> traces = new HashMap<>();

    public static TraceUtil getInstance() {
        return traceUtil;
    }

    /**
     * A new random trace id for this run.
     */
    public void init() {
        traces.put(KEY_INIT, UUID.randomUUID().toString());
    }

    public String getTrace(String key) {
        return traces.get(key);
    }
}
