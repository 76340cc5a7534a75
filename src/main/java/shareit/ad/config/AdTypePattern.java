package shareit.ad.config;

public class AdTypePattern {
    /**
     * A typed key is followed by "_<type letter>_", the letters FeedStringUtils.typeOf knows.
     */
    public static String getSuffixRegex() {
        // Only one of these four letters between underscores matches, e.g. "_i_"; any other letter
        // does not.
        return "_[ibtp]_";
    }
}
