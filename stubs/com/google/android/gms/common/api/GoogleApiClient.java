// Stand-in for Google Play services' GoogleApiClient. connect() answers later on the main thread:
// failed with SERVICE_MISSING without Play services, failed with SIGN_IN_REQUIRED and a resolution
// that asks for an account when the device has no Google account, else connected. disconnect()
// cancels the calls that have not run yet.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder
    {
        private final Context mContext;
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
        {
            mContext = context;
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        /**
         * The API is ignored here, as addScope ignores the scope; the library records both, and
         * its build() throws when no API was added, a check this stub lacks.
         */
        public Builder addApi(Api api)
        {
            return this;
        }

        public Builder addScope(Scope scope)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(mContext, mCallbacks, mFailedListener);
        }
    }

    private static final String ACCOUNT_TYPE = "com.google";

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnecting = false;
    private boolean mConnected = false;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
    {
        mContext = context;
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    public void connect()
    {
        if (mConnecting || mConnected)
        {
            return;
        }
        mConnecting = true;
        mHandler.post(this::finishConnect);
    }

    private void finishConnect()
    {
        mConnecting = false;
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (code != ConnectionResult.SUCCESS)
        {
            mFailedListener.onConnectionFailed(new ConnectionResult(code, null));
        }
        else if (AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE).length == 0)
        {
            Intent chooseAccount = AccountManager.newChooseAccountIntent(null, null,
                    new String[] { ACCOUNT_TYPE }, null, null, null, null);
            PendingIntent resolution = PendingIntent.getActivity(mContext, 0, chooseAccount, PendingIntent.FLAG_IMMUTABLE);
            mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        }
        else
        {
            mConnected = true;
            mCallbacks.onConnected(null);
        }
    }

    public void disconnect()
    {
        mHandler.removeCallbacksAndMessages(null);
        mConnecting = false;
        mConnected = false;
    }

    public void reconnect()
    {
        disconnect();
        connect();
    }

    public boolean isConnected()
    {
        return mConnected;
    }

    public boolean isConnecting()
    {
        return mConnecting;
    }
}
