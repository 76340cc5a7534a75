/*
 * Builds random strings by picking each character independently from 62 letters and digits with
 * one shared SecureRandom.
 */
package com.talnero.common.utils;

import java.security.SecureRandom;

public class StringUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * Letters and digits, length characters long.
     */
    public static String randomString(int length) {
        // Zero gives ""; a negative length throws from the StringBuilder constructor.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(sRandom.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
