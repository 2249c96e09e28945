// Stand-in for Google Play's licensing server, which hands an APK expansion file's address to an
// app that passes the licence check made with its public key. That server can't be had here: this
// stand-in always refuses, later on the main thread.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker
{
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, String publicKey)
    {
    }

    public void checkAccess(LicenseCheckerCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(() -> callback.dontAllow(NOT_LICENSED));
    }
}
