package com.payex.transaction.util;

import java.util.Base64;
import java.util.HexFormat;

/**
 * Stand-in for the payex helper of this name, written for this project: the one method Main
 * calls.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * Decodes Base64 text and returns its bytes as hex.
     */
    public static String base64ToHexString(String base64) {
        return HexFormat.of().formatHex(Base64.getDecoder().decode(base64));
    }
}
