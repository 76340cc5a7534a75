package com.talnero.ccf.cache;

import java.util.HashMap;

/**
 * The config items of all modules merged into one map (item key -> value).
 */
public class CacheData extends HashMap<String, Object> {
}
