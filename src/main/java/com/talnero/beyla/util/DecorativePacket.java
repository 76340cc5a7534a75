package com.talnero.beyla.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Packs request text for the servers: Base64 of its UTF-8 bytes, on one line.
 */
public class DecorativePacket {

    public static String encodePacketBase64(String packet) {
        // NO_WRAP keeps the output on one line; a null packet throws.
        return Base64.encodeToString(packet.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
