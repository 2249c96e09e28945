// Stand-in for Google Play services' PendingResult: hands its result to the callback later on the
// main thread, unless the client disconnects first, which cancels the call.
package com.google.android.gms.common.api;

public class PendingResult<R>
{
    private final GoogleApiClient mClient;
    private final R mResult;

    public PendingResult(GoogleApiClient client, R result)
    {
        mClient = client;
        mResult = result;
    }

    public void setResultCallback(ResultCallback<R> callback)
    {
        mClient.mHandler.post(() -> callback.onResult(mResult));
    }
}
