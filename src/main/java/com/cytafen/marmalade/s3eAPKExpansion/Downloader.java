package com.cytafen.marmalade.s3eAPKExpansion;

import android.content.Context;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;

/**
 * Finds the APK expansion file that a check names in the app's OBB folder. When it is missing or
 * of another size, its download needs the file's address from Google Play's licensing server;
 * a refused licence check ends the check in failure.
 */
public class Downloader implements LicenseCheckerCallback
{
    public interface CallbacksDelegate
    {
        void onApkExtensionReady(boolean success, String fileName);
    }

    private final String TAG = getClass().getName();
    private final Context mContext;
    private final CallbacksDelegate mDelegate;

    public Downloader(Context context, CallbacksDelegate delegate)
    {
        mContext = context;
        mDelegate = delegate;
    }

    public void checkAPKExpansion(String publicKey, int fileVersion, long fileSize, boolean isMain)
    {
        // Android's naming of expansion files: main.<version>.<package>.obb or patch.<version>.<package>.obb
        String fileName = (isMain ? "main." : "patch.") + fileVersion + "." + mContext.getPackageName() + ".obb";
        File file = new File(mContext.getObbDir(), fileName);

        if (file.isFile() && file.length() == fileSize)
        {
            mDelegate.onApkExtensionReady(true, file.getPath());
            return;
        }

        Log.i(TAG, String.format("checkAPKExpansion: '%s' is missing or not %d bytes, asking the licensing server.", file, fileSize));
        new LicenseChecker(mContext, publicKey).checkAccess(this);
    }

    @Override
    public void dontAllow(int reason)
    {
        Log.w(TAG, "dontAllow: licence check refused, reason: " + reason + ". The expansion file can't be downloaded.");
        mDelegate.onApkExtensionReady(false, null);
    }
}
