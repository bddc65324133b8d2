package com.privirix.qcsdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the SDK's server traffic (the "i" field of each request and the reply body):
 * AES-256-CBC, PKCS5 padding, UTF-8 text, Base64 without line breaks.
 */
public final class NetSec {
    /**
     * The AES-256 key (32 characters) and the IV (16 characters). Both come from the one string
     * resource qc_sdk_net_secret: its first 32 characters are the key, its last 16 the IV. It is
     * read when NetSec is first used, so ActivityUtil.init must have run by then.
     */
    public static String key;
    public static String iv;

    static {
        String secret = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_sdk_net_secret");
        key = secret.substring(0, 32);
        iv = secret.substring(secret.length() - 16);
    }

    private NetSec() {
    }

    public static String encryptNetAES256CBC(String text, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decryptNetAES256CBC(String base64Text, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.decode(base64Text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
