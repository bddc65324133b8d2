/*
 * Static helpers for random strings, hex encoding, MD5 digests of text and of the app's signing
 * certificate, and AES/CBC encryption with Base64 text. aesEncrypt and aesDecrypt invert each
 * other when given the same key string and IV bytes. The key string's bytes become the AES key, so
 * they must be 16, 24 or 32 bytes long, and the IV must be 16 bytes. md5Hex yields uppercase hex
 * and bytesToHex yields lowercase, so their outputs are not interchangeable.
 */
package com.privirix.qcsdk.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具类
 */
public final class CryptoUtil {
    /**
     * randomString draws its bytes from this shared generator.
     */
    public static SecureRandom random = new SecureRandom();

    static {
        new Random();
    }

    /**
     * Maps each random signed byte to |b % n| over the dictionary length n, which always falls in
     * 0..n-1. For example, with n = 10 a byte of -7 gives -7 and then index 7. A length of 0
     * returns an empty string, and an empty dicString throws ArithmeticException. Each character
     * is cast to one byte, so dicString must hold single-byte (ASCII) characters.
     */
    public static String randomString(int length, String dicString) {
        byte[] stringBytes = new byte[length];
        random.nextBytes(stringBytes);
        for (int i = 0; i < length; i++) {
            int index = stringBytes[i] % dicString.length();
            if (index < 0) {
                index = -index;
            }
            stringBytes[i] = (byte) dicString.charAt(index);
        }
        return new String(stringBytes);
    }


    /**
     * 获取签名证书的MD5
     *
     * @param context context
     * @return 返回证书的MD5，失败返回 null
     */
    public static String getSigningCertMd5(Context context) {
        String md5 = null;
        String pkName = context.getPackageName();
        try {
            int flag;
            // On API 28 and above the signer list comes from signingInfo; older releases use the
            // signatures array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                flag = PackageManager.GET_SIGNING_CERTIFICATES;
            } else {
                flag = PackageManager.GET_SIGNATURES;
            }
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkName, flag);
            if (packageInfo != null) {
                Signature[] signatures = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (packageInfo.signingInfo == null) {
                        return null;
                    }
                    signatures = packageInfo.signingInfo.getApkContentsSigners();
                } else {
                    signatures = packageInfo.signatures;
                }
                // Only the first signer is digested. On any exception the method returns null.
                Signature signature = signatures[0];
                ByteArrayInputStream bais = new ByteArrayInputStream(signature.toByteArray());
                CertificateFactory factory = CertificateFactory.getInstance("X509");
                X509Certificate cert = (X509Certificate) factory.generateCertificate(bais);
                java.security.MessageDigest messageDigest = java.security.MessageDigest.getInstance("MD5");
                // This is the MD5 of the DER-encoded certificate, turned into 32 lowercase hex
                // characters by bytesToHex.
                byte[] md5Bytes = messageDigest.digest(cert.getEncoded());
                md5 = CryptoUtil.bytesToHex(md5Bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }


    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(message.getBytes(StandardCharsets.UTF_8));
            final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask keeps only the high nibble even though >> sign-extends. For example,
                // (byte)0xA7 is -89, and -89 >> 4 & 0x0F gives 10, so 'A' is emitted and the low
                // nibble 7 completes "A7".
                sb.append(HEX_ARRAY[b >> 4 & 0x0F]);
                sb.append(HEX_ARRAY[b & 0x0F]);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64 decoding, key errors, a wrong IV length and bad padding all throw to the caller. The
     * plaintext bytes are decoded with the platform default charset.
     */
    public static String aesDecrypt(String strBase64, String enKey, byte[] vector) throws Exception {
        byte[] encrypted1 = Base64.decode(strBase64, Base64.DEFAULT);
        SecretKeySpec sKeySpec = new SecretKeySpec(enKey.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126Padding");
        IvParameterSpec iv = new IvParameterSpec(vector);
        cipher.init(Cipher.DECRYPT_MODE, sKeySpec, iv);
        byte[] original = cipher.doFinal(encrypted1);
        String originalString = new String(original);
        return originalString;
    }


    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (byte aByte : bytes) {
            // Masking with 0xFF turns a negative byte into 0..255. A single-digit result is
            // zero-padded, so byte 0x05 becomes "05".
            String hex = Integer.toHexString(0xFF & aByte);
            int len = hex.length();
            if (len == 1) {
                hex = "0" + hex;
            }
            if (len > 2) {
                hex = hex.substring(len - 2, len);
            }
            sb.append(hex.toLowerCase());
        }
        return sb.toString();
    }

    public static String aesEncrypt(String strEncode, String enKey, byte[] vector) throws Exception {
        SecretKeySpec sKeySpec = new SecretKeySpec(enKey.getBytes(), "AES");
        // 做加密操作
        IvParameterSpec ivSpec = new IvParameterSpec(vector);
        Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126Padding");
        cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, ivSpec);
        // The plaintext is encoded with the default charset, matching the decoding in aesDecrypt.
        byte[] original = cipher.doFinal(strEncode.getBytes());
        // Base64.DEFAULT wraps the output lines, and Base64.decode in aesDecrypt accepts that
        // wrapped form.
        return Base64.encodeToString(original, Base64.DEFAULT);
    }
}
