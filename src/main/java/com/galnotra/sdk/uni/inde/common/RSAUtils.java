/*
 * Encrypts text with an RSA public key given as Base64 X.509 bytes and returns one-line Base64
 * ciphertext.
 */
package com.galnotra.sdk.uni.inde.common;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
    public static final String RSA = "RSA";
    /**
     * 默认密钥长度
     */
    public static final int DEFAULT_KEY_SIZE = 2048;

    /**
     * 加密算法/模式/填充方式
     */
    public static final String ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";

    /**
     * 使用 Base64 编码的 X.509 公钥加密内容，返回不换行的 Base64 密文。
     */
    public static String encryptByPublicKey(String content, String key) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);

        // One doFinal call encrypts a single block, so the default-charset bytes of content must
        // fit the modulus minus 11 padding bytes, e.g. 245 bytes for a 2048-bit key.
        return new String(Base64.encode(cipher.doFinal(content.getBytes()), Base64.NO_WRAP));
    }
}
