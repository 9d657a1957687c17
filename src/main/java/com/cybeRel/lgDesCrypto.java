/*
 * Encrypts and decrypts byte arrays with DES using a key derived from a string, and converts byte
 * arrays to and from Base64 text. encrypt and decrypt build the key and the Cipher the same way,
 * so data encrypted with one key string decrypts only with that same string. Both methods swallow
 * every error and return null instead. mTest round-trips sixteen sample strings with lgKey and
 * logs the results.
 */
package com.cybeRel;

import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class lgDesCrypto {
    static final private String TAG = "lgDesCrypto";

    public final static String lgKey = "YOUR_DES_KEY_HERE";

    public static byte[] encrypt(String key, byte[] datasource) {  // 对数据进行加密
        try {
            SecureRandom random = new SecureRandom();   // 生成一个可信任的随机数源
            // DESKeySpec uses only the first 8 bytes of the key and throws when fewer are
            // available, which ends in the null return. getBytes uses the platform default
            // charset, so the key bytes depend on that charset.
            DESKeySpec desKey = new DESKeySpec(key.getBytes());   // 从原始密钥数据创建DESKeySpec对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");   // 创建一个密钥工厂,指定使用DES密钥规范的数据来创建密钥对象
            SecretKey securekey = keyFactory.generateSecret(desKey);   // 将DESKeySpec对象转换成SecretKey对象
            // The bare "DES" name leaves mode and padding to the provider default, and decrypt
            // uses the same name so both sides match.
            Cipher cipher = Cipher.getInstance("DES");   // Cipher对象实际完成加密操作
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);   // 用密钥初始化Cipher对象
            return cipher.doFinal(datasource);   // 正式执行加密操作
        } catch (Throwable e) {
            Log.e(TAG, "decrypt: 加密失败");
        }
        return null;
    }

    public static byte[] decrypt(String key, byte[] src) {  // 对数据进行解密
        try {
            SecureRandom sr = new SecureRandom();  // DES算法要求有一个可信任的随机数源
            DESKeySpec dks = new DESKeySpec(key.getBytes());  // 从原始密钥数据创建DESKeySpec对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  // 创建一个密钥工厂,指定使用DES密钥规范的数据来创建密钥对象
            SecretKey securekey = keyFactory.generateSecret(dks);  // 将DESKeySpec对象转换成SecretKey对象
            Cipher cipher = Cipher.getInstance("DES");  // Cipher对象实际完成解密操作
            cipher.init(Cipher.DECRYPT_MODE, securekey, sr);  // 用密钥初始化Cipher对象
            // Input whose length is not a whole number of 8-byte blocks throws here and therefore
            // returns null.
            return cipher.doFinal(src);  // 正式执行解密操作
        } catch (Throwable e) {
            Log.e(TAG, "decrypt: 解密失败");
        }
        return null;
    }

    public static void mTest() {
        String testStrings[] = {
                "cryptology",
                "1",
                "sajfulkn;asdjfawj09230023'13232",
                "JIOHOLKJOI0u90uj3oij*)()^^$%$",
                "cryptolsdfewsefesogy",
                "ojFO*EJ",
                "jOISDUFE",
                "我的IOU189(*Y&(",
                "!@#ERFGBNMIUYTGFVBJIOPpoiuygbnf",
                "987yughbjnklkledUYG",
                "你们的jksdifj*你",
                "。圣诞节佛《》sdjfiew<>",
                "ljdfiowjeoj",
                "88888888",
                "==-=-=-**&7",
                "uuuuupokpo"};


        // The bound 16 matches the number of entries in testStrings, so adding a string also
        // requires raising this bound.
        for (int i = 0; i < 16; i++) {
            String source = testStrings[i];
            String testOut = "";
            byte[] sourceByte = encrypt(lgKey, source.getBytes());
            if (sourceByte != null) {
                testOut += String.format(Locale.ENGLISH, "加密后:%s", new String(sourceByte));
            }
            // If encryption failed, sourceByte is null. decrypt's catch then returns null as well,
            // so the loop still logs the source and moves on.
            byte[] changeByte = decrypt(lgKey, sourceByte);
            if (changeByte != null) {
                testOut += String.format(Locale.ENGLISH, "解密后:%s", new String(changeByte));
            }
            Log.i(TAG, "mTest: 原始: [64][" + source + "]  ->" + testOut);
        }

    }
    public static String Bytes2String(byte[] src) {
        // Base64.DEFAULT breaks long output into lines and ends it with a newline. String2Bytes,
        // using the same flag, accepts that text back.
        return  Base64.encodeToString(src,Base64.DEFAULT);
    }
    public static byte[] String2Bytes(String src) {
        return Base64.decode(src,Base64.DEFAULT);
    }
}
