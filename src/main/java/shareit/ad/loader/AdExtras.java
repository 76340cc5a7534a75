/*
 * Abstract holder for a string-keyed map of extra values, with typed put and get helpers layered
 * over it. Every put goes through putExtra(key, value, replace), which asserts a non-null key and
 * by default drops null values. Every get goes through findExtraOr, and the typed getters cast the
 * found object. A mismatched type is reported through Assert.fail before the getter falls back to
 * its default.
 */
package shareit.ad.loader;

import com.talnero.common.appertizers.Assert;
import com.talnero.common.utils.i18n.LocaleUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AdExtras {

    /**
     * Created only on the first accepted put, so readers must cope with it being null, as
     * findExtraOr does.
     */
    public Map<String, Object> extras;

    /**
     * 给extras put k, v数据
     */
    public void putAll(AdExtras other) {
        try {
            // Each entry is copied through putExtra, so null values from other are dropped. If
            // other or its map is null, the exception is thrown before anything is copied and is
            // swallowed.
            for (Map.Entry<String, Object> entry : other.extras.entrySet()) {
                putExtra(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public void putBoolean(String key, boolean value) {
        putExtra(key, value);
    }

    public void setExtra(String key, Object value) {
        putExtra(key, value);
    }


    public void putInt(String key, int value) {
        putExtra(key, value);
    }

    public String getString(String key) {
        return getStringOr(key, null);
    }

    public void putLong(String key, long value) {
        putExtra(key, value);
    }

    /**
     * 给extras put k, v数据
     */
    public final void putExtra(String key, Object value) {
        putExtra(key, value, false);
    }

    public void putString(String key, String value) {
        putExtra(key, value);
    }

    /**
     * 给extras put k, v数据
     */
    public final void putExtra(String key, Object value, boolean replace) {
        Assert.notNull(key);
        // With replace false, a null value leaves any existing entry untouched. With replace true,
        // a null is stored, and later reads of that key return their defaults.
        if (value == null && !replace) {
            return;
        }
        if (extras == null) {
            extras = new HashMap<String, Object>(2);
        }
        extras.put(key, value);
    }

    public Object findExtraOr(String key, Object defValue) {
        // A stored null and an absent key give the same answer: defValue.
        Object obj = extras == null ? defValue : extras.get(key);
        if (obj != null) {
            return obj;
        }
        return defValue;
    }

    public Object findExtra(String key) {
        return findExtraOr(key, null);
    }

    public Object getExtra(String key) {
        return findExtraOr(key, null);
    }

    public boolean getBoolean(String key, boolean defValue) {
        // For an absent key, the boxed default itself comes back, so the cast cannot fail. Only a
        // stored value of another type reaches the catch: putLong("n", 5L) followed by getInt("n",
        // 0) fails the cast and returns 0 after the assertion.
        Object object = findExtraOr(key, defValue);
        try {
            return (Boolean) object;
        } catch (ClassCastException e) {
            Assert.fail(LocaleUtils.formatStringIgnoreLocale("%s's content extras is not %s type.", key, "boolean"));
        }
        return defValue;
    }

    public int getInt(String key, int defValue) {
        Object object = findExtraOr(key, defValue);
        try {
            return (Integer) object;
        } catch (ClassCastException e) {
            Assert.fail(LocaleUtils.formatStringIgnoreLocale("%s's content extras is not %s type.", key, "int"));
        }
        return defValue;
    }

    public long getLong(String key, long defValue) {
        Object object = findExtraOr(key, defValue);
        try {
            return (Long) object;
        } catch (ClassCastException e) {
            Assert.fail(LocaleUtils.formatStringIgnoreLocale("%s's content extras is not %s type.", key, "long"));
        }
        return defValue;
    }

    public String getStringOr(String key, String defValue) {
        Object object = findExtraOr(key, defValue);
        try {
            // getString passes a null default, so an absent key yields null here.
            return (String) object;
        } catch (ClassCastException e) {
            Assert.fail(LocaleUtils.formatStringIgnoreLocale("%s's content extras is not %s type.", key, "String"));
        }
        return defValue;
    }
}
