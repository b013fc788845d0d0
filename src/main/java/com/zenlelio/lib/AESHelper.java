/*
 * Encrypts and decrypts strings with a password. Both directions hash the password with SHA-256
 * and use the first 16 bytes as the AES key, so the same password string must be passed to both.
 * encrypt puts a fresh random 16-byte IV in front of the ciphertext and Base64-encodes the whole,
 * and decrypt splits the decoded bytes back at byte 16.
 */
package com.zenlelio.lib;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密 (AES/CBC/PKCS5Padding, 金鑰取 SHA-256 前 16 bytes, 隨機 IV 置於密文前, Base64 文字).
 */
public class AESHelper {

    private static SecretKeySpec keySpec(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /** 加密, 失敗傳回 null */
    public static String encrypt(String plain, String key) {
        try {
            // A new IV on every call means encrypting the same text twice gives different output.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plain.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 解密, 失敗 (含 null、格式或金鑰錯誤) 傳回 null */
    public static String decrypt(String cipherText, String key) {
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            // At 16 bytes or fewer there is only an IV and no ciphertext block, so there is
            // nothing to decrypt.
            if (in.length <= 16) return null;
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
