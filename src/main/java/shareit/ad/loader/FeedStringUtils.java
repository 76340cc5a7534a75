/*
 * Parses and builds the id strings used for feed ads. Such a string has an optional "ad:" prefix
 * and then parts joined by "&&". Each part is a key followed either by a type suffix matched by
 * AdTypePattern or by a single "_", and then its value. A "##" section, if present, is removed by
 * stripHashSection. resolveAdId, findValue, findType and parseKeyValuePair all strip the prefix
 * before splitting or scanning. Separately, buildFeedKey composes "feed_<prefix>_<id>" keys, and
 * readAssetFile loads the text of an asset.
 */
package shareit.ad.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shareit.ad.config.AdTypePattern;

public final class FeedStringUtils {
    public static final String TERMINATOR = "&&";
    public static final String SEPARATOR = "_";

    public static final String LAYER_KEY = "layer";

    public static final String PREFIX_WITH_COLON = "ad:";
    public static final String PREFIX_TOKEN = "##";

    private static final String FEED_PREFIX = "feed_";

    /**
     * Removes from the first "##" up to, but not including, the first "&&" after it, or to the end
     * when there is none. For example "a##x&&b" becomes "a&&b".
     */
    public static String stripHashSection(String startupInfo) {
        // Only the first "##" is located, but replace then deletes every copy of that exact text:
        // "a##x&&b##x" yields the section "##x" and the result "a&&b".
        if (startupInfo.contains(FeedStringUtils.PREFIX_TOKEN)) {
            int tokenStart = startupInfo.indexOf(FeedStringUtils.PREFIX_TOKEN);
            int tokenEnd = startupInfo.indexOf(FeedStringUtils.TERMINATOR, tokenStart) != -1
                    ? startupInfo.indexOf(FeedStringUtils.TERMINATOR, tokenStart)
                    : startupInfo.length();
            String tokenInStartupInfo = startupInfo.substring(tokenStart, tokenEnd);
            startupInfo = startupInfo.replace(tokenInStartupInfo, "");
        }
        return startupInfo;
    }

    public static String readAssetFile(String fileNameFilter, Context context) {
        StringBuilder content = new StringBuilder();
        try {
            InputStream is;
            AssetManager assetManager = context.getAssets();
            // Uses the first root asset whose name contains the filter, so "cfg" may open
            // "ad_cfg.json"; with no match, the filter itself is opened as the asset name.
            String[] files = assetManager.list("");
            if (files != null) {
                for (String file : files) {
                    if (file.contains(fileNameFilter)) {
                        fileNameFilter = file;
                        break;
                    }
                }
            }

            is = assetManager.open(fileNameFilter);
            // Lines are joined without line breaks. On an IOException, whatever was read so far is
            // returned, possibly an empty string.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    public static String resolveAdId(String resolveId) {
        String stripped = stripHashSection(resolveId);
        if (TextUtils.isEmpty(stripped)) {
            return resolveId;
        }
        // the "ad:" prefix
        String idPart = stripAdPrefix(stripped);
        if (TextUtils.isEmpty(idPart)) {
            return resolveId;
        }

        // the prefix of resolved object
        int idKeyPos = idPart.indexOf(FeedStringUtils.SEPARATOR);
        // The original id is returned whenever stripping leaves nothing, no "_" follows the key,
        // or no value can be extracted. The key is the text before the first "_" of the whole
        // remaining string, and the value runs to its end. So "id_42&&b_1" gives "42&&b_1" when
        // the typed pattern does not match.
        if (idKeyPos == -1 || idKeyPos + 1 >= idPart.length()) {
            return resolveId;
        }
        String idValue = FeedStringUtils.extractValue(idPart, idPart.substring(0, idKeyPos));
        if (TextUtils.isEmpty(idValue)) {
            return resolveId;
        }
        return idValue;
    }

    public static String buildFeedKey(String id, String prefix) {
        // An empty id gives "feed_<prefix>_unknown", so the result always has the same shape.
        return TextUtils.isEmpty(id) ?
                FEED_PREFIX + prefix + SEPARATOR + "unknown" :
                FEED_PREFIX + prefix + SEPARATOR + id;
    }

    public static String stripAdPrefix(String resolveId) {
        if (TextUtils.isEmpty(resolveId)) {
            return null;
        }
        return resolveId.startsWith(PREFIX_WITH_COLON) ?
                resolveId.substring(PREFIX_WITH_COLON.length(), resolveId.length()) : resolveId;
    }

    public static String findType(String resolveId, String key) {
        resolveId = stripAdPrefix(resolveId);
        if (TextUtils.isEmpty(resolveId)) {
            return null;
        }
        String[] kvs = resolveId.split(TERMINATOR);
        for (String kv : kvs) {
            // The first part that merely starts with key wins, so key "w" also matches "wx_b_1".
            // The result is null for empty input and an empty string when no part matches.
            if (kv.startsWith(key)) {
                return typeOf(kv, key);
            }
        }
        return "";
    }

    public static String typeOf(String kv, String key) {
        // For example, typeOf("w_b_1", "w") returns "b"; any other letter after key and "_" gives
        // an empty string.
        if (kv.startsWith(key + "_i")) {
            return "i";
        }
        if (kv.startsWith(key + "_b")) {
            return "b";
        }
        if (kv.startsWith(key + "_t")) {
            return "t";
        }
        if (kv.startsWith(key + "_p")) {
            return "p";
        }
        return "";
    }

    public static Pair<String, String> parseKeyValuePair(String resolveId) {
        resolveId = stripAdPrefix(resolveId);
        if (TextUtils.isEmpty(resolveId)) {
            return null;
        }
        String key = null;
        String value = null;
        String[] kvs = resolveId.split(TERMINATOR);
        for (String kv : kvs) {
            int pos = kv.indexOf(FeedStringUtils.SEPARATOR);
            // Parts with no "_", or with nothing after it, are skipped. The first part whose key
            // and value are both non-empty wins. If no part qualifies, key or value is left empty
            // and null is returned.
            if (pos == -1 || pos + 1 >= kv.length()) {
                continue;
            }
            key = kv.substring(0, pos);
            value = extractValue(kv, key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                break;
            }
        }
        return TextUtils.isEmpty(key) || TextUtils.isEmpty(value) ? null : new Pair<>(key, value);
    }

    public static String findValue(String startupInfo, String key) {
        startupInfo = stripAdPrefix(startupInfo);
        if (TextUtils.isEmpty(startupInfo)) {
            return null;
        }
        String[] kvs = startupInfo.split(TERMINATOR);
        for (String kv : kvs) {
            // The value is extracted from the matching part only, not from later parts. As in
            // findType, the result is null for empty input and an empty string when no part
            // matches.
            if (kv.startsWith(key)) {
                return extractValue(kv, key);
            }
        }
        return "";
    }

    public static String extractValue(String keyValue, String key) {
        Pattern pattern = Pattern.compile(key + AdTypePattern.getSuffixRegex());
        Matcher matcher = pattern.matcher(keyValue);
        // The regex locates a typed key anywhere in keyValue. When it does not match, the first
        // plain occurrence of key is used instead, and the suffix shrinks to the single separator.
        int keyTypeStartPos = matcher.find() ? matcher.start() : -1;
        // a typed key is followed by a three-character suffix, a plain key by the separator only
        int suffixLength = keyTypeStartPos == -1 ? 1 : 3;
        if (keyTypeStartPos == -1) {
            keyTypeStartPos = keyValue.indexOf(key);
        }
        if (keyTypeStartPos == -1) {
            return null;
        }

        // With no typed match, extractValue("layer_5", "layer") starts at 0 + 5 + 1 = 6 and
        // returns "5". When the key is not found, or nothing follows it, the result is null.
        int valueStartPos = keyTypeStartPos + key.length() + suffixLength;
        if (valueStartPos >= keyValue.length()) {
            return null;
        }
        return keyValue.substring(valueStartPos, keyValue.length());
    }
}
