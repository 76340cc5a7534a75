package com.talnero.ccf;

/**
 * One module of the cloud config: its entry in the "cloud_config" store is named by the business
 * key.
 */
public class BusinessConfigInfo {
    private String mBusinessKey;

    public BusinessConfigInfo(String businessKey) {
        // The key names the store entry CacheStorage reads for this module.
        mBusinessKey = businessKey;
    }

    public String getBusinessKey() {
        return mBusinessKey;
    }
}
