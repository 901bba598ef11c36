/*
 * RSA helpers that take keys as Base64 strings, rebuild them through KeyFactory from PKCS#8
 * (private) or X.509 (public) specs, and use them with Signature or Cipher. generateKeyPair
 * returns a map that getPublicKey and getPrivateKey turn back into those Base64 strings for the
 * other methods. encryptByPrivateKey and decryptByPublicKey form a pair: the first splits text
 * into 100-byte chunks, each becoming a 128-byte block; the second decrypts the concatenated
 * 128-byte blocks. PluginUtils relies on that pair to read plugin.meta. The bytes-only methods run
 * a single doFinal and throw on error, while the String methods catch errors and return null.
 */
package app.plugin;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public abstract class RsaUtils {
    public static final String RSA_ALGORITHM = "RSA";
    /**
     * sign and verify must use the same algorithm for a signature to check out.
     */
    public static final String SIGN_ALGORITHM = "MD5withRSA";
    /**
     * These map keys are written by generateKeyPair and read back by getPrivateKey and
     * getPublicKey.
     */
    private static final String PUBLIC_KEY_NAME = "RSAPublicKey";
    private static final String PRIVATE_KEY_NAME = "RSAPrivateKey";

    /**
     * 用私钥对信息生成数字签名
     *
     * @param data       待签名数据
     * @param privateKey 私钥
     * @return
     * @throws Exception
     */
    public static String sign(byte[] data, String privateKey)
            throws Exception {
        // 解密由base64编码的私钥
        byte[] keyBytes = Base64.decode(privateKey);
        // 构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        // RSA非对称加密算法
        KeyFactory keyFactory;
        keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        // 取私钥匙对象
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
        // 用私钥对信息生成数字签名
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initSign(priKey);
        signature.update(data);
        // The signature is returned as Base64 text, which is the form verify decodes.
        return Base64.encode(signature.sign());
    }

    /**
     * 校验数字签名
     *
     * @param data      待校验数据
     * @param publicKey 公钥
     * @param sign      数字签名
     * @return 校验成功返回true 失败返回false
     * @throws Exception
     */
    public static boolean verify(byte[] data, String publicKey, String sign)
            throws Exception {
        // 解密由base64编码的公钥
        byte[] keyBytes = Base64.decode(publicKey);
        // 构造X509EncodedKeySpec对象
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        // RSA非对称加密算法
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        // 取公钥匙对象
        PublicKey pubKey = keyFactory.generatePublic(keySpec);
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initVerify(pubKey);
        // These must be exactly the signed bytes. A mismatch returns false, while a malformed key
        // or Base64 string throws.
        signature.update(data);
        // 验证签名是否正常
        return signature.verify(Base64.decode(sign));
    }

    /**
     * 私钥加密
     *
     * @param data
     * @param privateKey 私钥
     * @return
     */
    public static String encryptByPrivateKey(String data, String privateKey) {
        try {
            byte[] keyBytes = Base64.decode(privateKey);
            byte[] dataBytes = data.getBytes("UTF-8");
            // 取得私钥
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(
                    keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
            PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
            // 对数据加密
            Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, priKey);
            byte[] enc = null;
            // A 100-byte chunk stays under the 117-byte PKCS#1 v1.5 plaintext limit of a 1024-bit
            // key, whose output blocks are 128 bytes.
            int SIZE = 100;
            // This is ceiling division: 250 bytes gives (249/100)+1 = 3 chunks of 100, 100 and 50
            // bytes, producing 384 output bytes. Empty input gives (-1/100)+1 = 1 block.
            int repeat = ((dataBytes.length - 1) / SIZE) + 1;
            enc = new byte[repeat * 128];
            int enc_index = 0;
            int ss_index = 0;
            int part_len = 0;
            for (int i = 0; i < repeat; i++) {
                if (i < repeat - 1) {
                    // Each doFinal encrypts one chunk independently and writes its block at
                    // enc_index.
                    part_len = cipher.doFinal(dataBytes, ss_index, SIZE, enc, enc_index);
                    ss_index += SIZE;
                    enc_index += part_len;
                } else {
                    // The last chunk takes whatever remains, from 1 to 100 bytes.
                    part_len = cipher.doFinal(dataBytes, ss_index, dataBytes.length - ss_index, enc, enc_index);
                }
            }
            return new String(Base64.encode(enc));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses encryptByPrivateKey: it decodes the Base64 text, decrypts each 128-byte block and
     * packs the plaintext pieces one after another. Returns null on any failure.
     */
    public static String decryptByPublicKey(String data, String publicKey) {
        try {
            byte[] encmsg = Base64.decode(data);
            byte[] keyBytes = Base64.decode(publicKey);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
            Key publicKeyServer = keyFactory.generatePublic(x509KeySpec);

            Cipher clientCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            clientCipher.init(Cipher.DECRYPT_MODE, publicKeyServer);
            int SIZE = 128;
            int repeat = encmsg.length / SIZE;
            // The buffer is as long as the ciphertext but the plaintext is shorter. For example,
            // 384 ciphertext bytes yield at most 300 plaintext bytes, leaving zero bytes at the
            // tail.
            byte[] enc = new byte[SIZE * repeat];
            int enc_index = 0;
            int ss_index = 0;
            for (int i = 0; i < repeat; i++) {
                if (i < repeat - 1) {
                    // enc_index advances by each block's plaintext length, so the pieces join
                    // without gaps.
                    enc_index += clientCipher.doFinal(encmsg, ss_index, SIZE, enc, enc_index);
                    ss_index += SIZE;
                } else {
                    enc_index += clientCipher.doFinal(encmsg, ss_index, encmsg.length - ss_index, enc, enc_index);
                }
            }
            // trim drops the trailing zero bytes, since they count as characters at or below
            // space, but it also strips leading and trailing whitespace from the text itself.
            return new String(enc, "UTF-8").trim();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 私钥解密
     *
     * @param encryptedData 已加密数据
     * @param privateKey    私钥
     * @return
     * @throws Exception
     */
    public static byte[] decryptByPrivateKey(byte[] encryptedData,
                                             String privateKey) throws Exception {
        // A single doFinal means the input must be exactly one RSA block. Errors propagate to the
        // caller.
        byte[] keyBytes = Base64.decode(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        Key privateKey2 = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, privateKey2);
        return cipher.doFinal(encryptedData);
    }

    /**
     * 公钥解密
     *
     * @param encryptedData 已加密数据
     * @param publicKey     公钥
     * @return
     * @throws Exception
     */
    public static byte[] decryptBytesByPublicKey(byte[] encryptedData,
                                                 String publicKey) throws Exception {
        // This is the single-block counterpart of encryptBytesByPrivateKey, using explicit PKCS#1
        // padding.
        byte[] keyBytes = Base64.decode(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        Key publicKey2 = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey2);
        return cipher.doFinal(encryptedData);
    }

    /**
     * 公钥加密
     *
     * @param data      源数据
     * @param publicKey 公钥
     * @return
     * @throws Exception
     */
    public static byte[] encryptBytesByPublicKey(byte[] data, String publicKey)
            throws Exception {
        // A single block limits data to the key size minus padding, which is 117 bytes for a
        // 1024-bit key.
        byte[] keyBytes = Base64.decode(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        Key publicKey2 = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey2);
        return cipher.doFinal(data);
    }

    /**
     * 私钥加密
     *
     * @param data       源数据
     * @param privateKey 私钥
     * @return
     * @throws Exception
     */
    public static byte[] encryptBytesByPrivateKey(byte[] data,
                                                  String privateKey) throws Exception {
        // Encrypts one block with the private key; decryptBytesByPublicKey reverses it.
        byte[] keyBytes = Base64.decode(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        Key privateKey2 = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, privateKey2);
        return cipher.doFinal(data);
    }

    /**
     * 取得私钥
     *
     * @param keyMap
     * @return
     * @throws Exception
     */
    public static String getPrivateKey(Map<String, Object> keyMap)
            throws Exception {
        // Returns the Base64 of the key's encoded form, which for an RSA private key is the PKCS#8
        // form that sign and the decrypt methods expect.
        Key key = (Key) keyMap.get(PRIVATE_KEY_NAME);
        return Base64.encode(key.getEncoded());
    }

    /**
     * 取得公钥
     *
     * @param keyMap
     * @return
     * @throws Exception
     */
    public static String getPublicKey(Map<String, Object> keyMap)
            throws Exception {
        Key key = (Key) keyMap.get(PUBLIC_KEY_NAME);
        return Base64.encode(key.getEncoded());
    }

    /**
     * 初始化密钥
     *
     * @return
     * @throws Exception
     */
    public static Map<String, Object> generateKeyPair() throws Exception {
        // The 1024-bit size yields the 128-byte blocks that the chunked methods above assume.
        KeyPairGenerator keyPairGen = KeyPairGenerator
                .getInstance(RSA_ALGORITHM);
        // 初始化密钥对生成器
        keyPairGen.initialize(1024);
        // 生成一个密钥对，保存在keyPair中
        KeyPair keyPair = keyPairGen.generateKeyPair();
        // 得到公钥
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        // 得到私钥
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        // 将公钥和私钥保存到Map
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        keyMap.put(PUBLIC_KEY_NAME, publicKey);
        keyMap.put(PRIVATE_KEY_NAME, privateKey);
        return keyMap;
    }
}
