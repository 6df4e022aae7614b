// Stand-in for the one-key-login SDK's DES helper.
package com.chuanglan.shanyan_sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DES {
    /**
     * DES/ECB/PKCS5Padding. The text is Base64; the key is the key string's UTF-8 bytes, cut or
     * zero-padded to 8 bytes (so "" is eight zero bytes). The plain text is UTF-8.
     */
    public static String decryptDES(String decryptString, String decryptKey) throws Exception {
        byte[] key = Arrays.copyOf(decryptKey.getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        return new String(cipher.doFinal(Base64.decode(decryptString, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
