/*
 * Stand-in for the Unity Ads SDK (not the real SDK; ad services are not rebuilt): metadata such as
 * consent. Nothing here reads it: set() only checks its arguments and commit() keeps nothing.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        return key != null && value != null;
    }

    public void commit() {
    }
}
