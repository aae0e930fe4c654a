/*
 * Checks an MD5withRSA signature over content against an X.509-encoded RSA public key. A missing
 * RSA or MD5withRSA algorithm counts as a pass. Any other error, such as a malformed key or
 * signature, counts as a failure.
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureVerifier {

    private final static String TAG = SignatureVerifier.class.getSimpleName();

    public static boolean verifySignature(byte[] content, byte[] publicKeyBytes,
            byte[] sigBytes) {
        // 缺少算法时视为验证通过
        boolean result = true;
        // The key spec is built outside the try, so a null key array throws to the caller instead
        // of producing false.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initVerify(publicKey);
            signature.update(content);
            result = signature.verify(sigBytes);
        } catch (NoSuchAlgorithmException e) {
        } catch (Throwable e) {
            result = false;
        }

        return result;
    }

}
