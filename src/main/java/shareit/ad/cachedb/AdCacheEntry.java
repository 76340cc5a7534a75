/*
 * Plain holder for one cached ad row (key, placement id, body, expiry and SDK version), with
 * toString for logging.
 */
package shareit.ad.cachedb;

public class AdCacheEntry {

    public String key;
    public String placementId;
    public String body;
    public long expireMillis;
    public String sdkVersion;

    @Override
    public String toString() {
        return "AdCache{" + "mKey='" + key + '\''
                + ", mPlacementId='"
                + placementId + '\''
                + ", mBody='" + body + '\''
                + ", mExpire=" + expireMillis
                + ", mSDKVersion='" + sdkVersion + '\''
                + '}';
    }
}
