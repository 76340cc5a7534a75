package com.talnero.common.lang;

import android.os.SystemClock;

/**
 * A value that goes stale ttl ms after it was last set.
 */
public class DynamicValue {
    private Object mValue;
    private boolean mNeedUpdate;
    private final long mTtl;
    private long mUpdateTime;

    /**
     * needUpdate true makes the value stale from the start.
     */
    public DynamicValue(Object value, boolean needUpdate, long ttl) {
        mValue = value;
        mNeedUpdate = needUpdate;
        mTtl = ttl;
        mUpdateTime = SystemClock.elapsedRealtime();
    }

    public boolean isNeedUpdate() {
        // elapsedRealtime counts through sleep and ignores wall-clock changes. E.g. ttl 60000 set
        // at 10000 goes stale at 70000; a ttl of 0 or less is always stale.
        return mNeedUpdate || SystemClock.elapsedRealtime() - mUpdateTime >= mTtl;
    }

    public void updateValue(Object value) {
        mValue = value;
        mNeedUpdate = false;
        mUpdateTime = SystemClock.elapsedRealtime();
    }

    public boolean getBooleanValue() {
        // False for null or any value that is not a Boolean.
        return mValue instanceof Boolean && (Boolean) mValue;
    }

    @Override
    public String toString() {
        return "DynamicValue{value=" + mValue + ", needUpdate=" + isNeedUpdate() + "}";
    }
}
