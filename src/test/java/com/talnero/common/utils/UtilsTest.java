/*
 * Checks Utils.isPwdValid: 6 to 16 characters, only letters and digits, with at least one of each;
 * first is the verdict, and second is empty when valid and non-empty otherwise.
 */
package com.talnero.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void passwordNeedsSixToSixteenLettersAndDigitsWithOneOfEach() {
        assertFalse(Utils.isPwdValid("").first);
        assertFalse(Utils.isPwdValid("ab1").first);
        assertFalse(Utils.isPwdValid("abcdefgh").first);
        assertFalse(Utils.isPwdValid("12345678").first);
        assertFalse(Utils.isPwdValid("abc 12345").first);
        // 17 characters, one over the upper bound, although it mixes letters and digits.
        assertFalse(Utils.isPwdValid("abcdefgh123456789").first);
        assertTrue(Utils.isPwdValid("abc123").first);
        assertTrue(Utils.isPwdValid("abc123").second.isEmpty());
        assertFalse(Utils.isPwdValid("abc").second.isEmpty());
    }
}
