package shareit.ad.manager;

/**
 * The user's GDPR state for the networks; consent is required only once the host says so.
 */
public class ConsentManager {
    private static final ConsentManager sInstance = new ConsentManager();

    /**
     * Volatile so a value set by the host on one thread is seen by readers on others.
     */
    public volatile boolean gdprRequired;

    public static ConsentManager getInstance() {
        return sInstance;
    }

    public boolean isGdprRequired() {
        return gdprRequired;
    }
}
