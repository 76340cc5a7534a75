/*
 * Holds unrelated helpers: a blank-string test, password rules checked in order (empty, then
 * length, then character mix), and a view snapshot saved to the gallery.
 */
package com.talnero.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.talnero.common.appertizers.Logger;

public class Utils {
    private static final String TAG = "Utils";
    private static final int PWD_MIN_LENGTH = 6;
    private static final int PWD_MAX_LENGTH = 16;

    public static boolean isEmpty(String str) {
        // Unlike TextUtils.isEmpty, a whitespace-only string counts as empty here.
        return str == null || str.trim().length() == 0;
    }

    /**
     * first tells whether the password may be used; second is the message to show when not.
     */
    public static Pair<Boolean, String> isPwdValid(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return new Pair<>(false, "Password cannot be empty");
        }
        // Lengths 6 to 16 inclusive pass. For example, "abc12" has 5 characters and fails here,
        // before its format is checked.
        if (pwd.length() < PWD_MIN_LENGTH || pwd.length() > PWD_MAX_LENGTH) {
            return new Pair<>(false, "Password must be " + PWD_MIN_LENGTH + "-" + PWD_MAX_LENGTH + " characters");
        }
        if (!isValidPwdFormat(pwd)) {
            return new Pair<>(false, "Password must contain both letters and digits");
        }
        return new Pair<>(true, "");
    }

    /**
     * Letters and digits only, with at least one of each.
     */
    public static boolean isValidPwdFormat(String pwd) {
        // The lookaheads require a digit and a letter, and the character class rejects anything
        // else. For example, "abc123" passes, while "abc 123" and "abcdef" fail.
        return pwd != null && pwd.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]+$");
    }

    /**
     * Draws the view into a bitmap and inserts it into the device's image gallery.
     */
    public static void saveImageToGallery(Activity activity, View view) {
        // A view not yet laid out has zero width or height, and createBitmap throws on that.
        if (activity == null || view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            Logger.w(TAG, "#saveImageToGallery nothing to save");
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            String title = "screenshot_" + System.currentTimeMillis();
            // insertImage returns null when the insert fails, which is only logged.
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, title);
            Logger.d(TAG, "#saveImageToGallery uri = " + uri);
        } catch (Exception e) {
            Logger.e(TAG, "#saveImageToGallery e = " + e);
        }
    }
}
