/*
 * Builds single-line Base64 login tokens from a username and password, either with the password
 * first run through SystemHelper's getSha512 or with the pair escaped to ASCII, and computes MD5
 * hex strings. The token and MD5 methods catch their checked exceptions and carry on with empty
 * strings.
 */
package com.cylerix.tool.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Crypto {

    public static String makeTokenAuth(String username, String password) {

        String passwordSha512 = "";
        // If hashing fails the hash stays empty, and the token encodes just the username followed
        // by a colon.
        try {
            passwordSha512 = SystemHelper.getInstance().getSha512(
                    password.getBytes("UTF-8")
            );
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String login = username + ":" + passwordSha512;

        String auth64 = "";

        try {
            auth64 = Base64.encodeToString(login.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Base64.DEFAULT breaks long output into lines and ends it with a newline; removing them
        // leaves a one-line token.
        auth64 = auth64.replace("\n", "");

        return auth64;

    }

    public static String makeToken(String username, String password) {

        // Escaping first keeps the encoded bytes within ASCII, so "user:pass" becomes
        // "dXNlcjpwYXNz".
        String login = encodeToAscii(username + ":" + password);

        String auth64 = "";

        try {
            auth64 = Base64.encodeToString(login.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        auth64 = auth64.replace("\n", "");

        return auth64;

    }

    public static String encodeToAscii(String value) {
        // Characters outside US-ASCII are written as \\uXXXX escapes
        CharsetEncoder asciiEncoder
                = Charset.forName("US-ASCII").newEncoder();
        StringBuilder sb = new StringBuilder();

        for (char ch : value.toCharArray()) {
            if (asciiEncoder.canEncode(ch)) {
                sb.append(ch);
            } else {
                sb.append("\\u");
                // OR-ing with 0x10000 forces five hex digits, and dropping the first leaves four
                // with leading zeros: é (0xE9) gives "100e9", then "00e9".
                sb.append(Integer.toHexString(ch | 0x10000).substring(1));
            }
        }

        return sb.toString();
    }


    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(Config.MD5);
            try {
                digest.update(s.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit bytes, so a byte of 5 becomes "05" and the 16-byte digest
                // always yields 32 hex characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private interface Config {
        String MD5 = "MD5";
    }
}
