package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;

/**
 * The SDK's authorization check. An authorization code is the SDK's RSA signature (MD5withRSA)
 * over the host's package name; without a code only a host signed with the SDK's own certificate
 * passes. The SDK's public key and certificate ship with the SDK and are not in this checkout,
 * so nothing can be verified and every check refuses.
 */
public final class AuthVerifier {

    /** The SDK's RSA public key (X.509, DER); not in this checkout. */
    private static final byte[] SDK_PUBLIC_KEY = null;
    /** The SDK's signing certificate (DER); not in this checkout. */
    private static final byte[] SDK_CERTIFICATE = null;

    private AuthVerifier() {
    }

    /**
     * The context-only check: true when the host package is signed with the SDK's certificate.
     */
    public static boolean verify(Context context) {
        if (SDK_CERTIFICATE == null || context == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    if (Arrays.equals(SDK_CERTIFICATE, signature.toByteArray())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True when code is the SDK's signature over the host's package name.
     */
    public static boolean verifyWithCode(Context context, byte[] code) {
        if (SDK_PUBLIC_KEY == null || context == null || code == null || code.length == 0) {
            return false;
        }
        try {
            return SignatureVerifier.verifySignature(context.getPackageName().getBytes("UTF-8"), SDK_PUBLIC_KEY, code);
        } catch (Exception e) {
            return false;
        }
    }
}
