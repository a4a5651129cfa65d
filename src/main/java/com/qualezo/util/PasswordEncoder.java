package com.qualezo.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes a password before it is sent. Register, login and change password all use this, so the
 * server only ever sees and stores the encoded form.
 */
public class PasswordEncoder {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits: "123456" gives
     * "e10adc3949ba59abbe56e057f20f883e".
     */
    public static String encode(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
