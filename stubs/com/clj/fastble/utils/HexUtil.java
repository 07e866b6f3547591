package com.clj.fastble.utils;

/**
 * Stand-in for FastBle's HexUtil: bytes as lower-case hex, two digits each.
 */
public class HexUtil {

    public static String formatHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
