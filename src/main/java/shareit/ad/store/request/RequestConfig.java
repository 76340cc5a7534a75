package shareit.ad.store.request;

/**
 * ad_loader_config.request_config for one ad type: whether it is on, how many ads to request and,
 * when set, how long a request may run (ms; 0 when not set).
 */
public class RequestConfig {
    public boolean enable;
    public int count;
    /**
     * In milliseconds; 0 means no limit was set.
     */
    public long timeoutRunning;

    public RequestConfig(boolean enable, int count) {
        // No running timeout is given, so it is stored as 0.
        this(enable, count, 0);
    }

    public RequestConfig(boolean enable, int count, long timeoutRunning) {
        this.enable = enable;
        this.count = count;
        this.timeoutRunning = timeoutRunning;
    }

    @Override
    public String toString() {
        return "RequestConfig[enable=" + enable + ", count=" + count + ", timeoutRunning=" + timeoutRunning + "]";
    }
}
