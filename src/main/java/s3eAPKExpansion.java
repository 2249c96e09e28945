/*
 * Passes a native request for an APK expansion file to a Downloader and returns the outcome to
 * native code. s3eAPKExpCheck creates the Downloader with this object as its delegate, starts the
 * check and returns 0 at once. The result arrives later in onApkExtensionReady, which passes the
 * success flag and path to the native OnAPKExpansionResult.
 */
import android.util.Log;

import com.cytelor.marmalade.LoaderActivity;
import com.cytafen.marmalade.s3eAPKExpansion.Downloader;

class s3eAPKExpansion implements Downloader.CallbacksDelegate
{
    /**
     * Holds the Downloader of the check in progress and is cleared when its result arrives.
     */
    static Downloader m_downloader = null;
    private final String TAG = this.getClass().getName();

    @Override
    public void onApkExtensionReady(boolean _success, String _fileName)
    {
        m_downloader = null;

        try
        {
            Log.v(TAG, String.format("onApkExtensionReady: result: %b, path: '%s'.", _success, _fileName));
            OnAPKExpansionResult(_success, _fileName);
        }
        catch (UnsatisfiedLinkError e)
        {
            // If the native handler is not yet registered, the call throws UnsatisfiedLinkError,
            // and the result is logged and dropped instead of crashing.
            Log.e(TAG, "No native handlers installed for OnAPKExpansionResult yet");
        }
    }

    public int s3eAPKExpCheck(String _publicKey, int _fileVersion, long _fileSize, boolean _isMain)
    {
        Log.v(TAG, String.format("s3eAPKExpCheck: publicKey: %s, appVersion: %d, fileSize: %d, isMain: %b",
            _publicKey, _fileVersion, _fileSize, _isMain));

        // Initiate the Downloader.
        m_downloader = new Downloader(LoaderActivity.m_Activity, this);

        // Initiate the download, or alternatively if the APK database is up-to-date, get the path.
        m_downloader.checkAPKExpansion(_publicKey, _fileVersion, _fileSize, _isMain);

        // Return immediately; the results should come through the callback.
        return 0;
    }

    public static native void OnAPKExpansionResult(boolean _result, String _filePath);
};
