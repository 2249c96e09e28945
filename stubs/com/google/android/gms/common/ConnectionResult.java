// Stand-in for Google Play services' ConnectionResult (Play Games is a sign-in service and game
// server that no registry serves). The codes keep the values of the real library.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ConnectionResult
{
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int INVALID_ACCOUNT = 5;
    /**
     * The library defines 6 as RESOLUTION_REQUIRED and has codes above 12; this stub has none of
     * them, so codeName turns those into UNKNOWN_ERROR_CODE(n).
     */
    public static final int NETWORK_ERROR = 7;
    public static final int INTERNAL_ERROR = 8;
    public static final int SERVICE_INVALID = 9;
    public static final int DEVELOPER_ERROR = 10;
    public static final int LICENSE_CHECK_FAILED = 11;
    public static final int DATE_INVALID = 12;

    private final int mStatusCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int statusCode, PendingIntent resolution)
    {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    public int getErrorCode()
    {
        return mStatusCode;
    }

    public boolean hasResolution()
    {
        return mResolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
    {
        if (hasResolution())
        {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public String toString()
    {
        return "ConnectionResult{statusCode=" + codeName(mStatusCode) + ", resolution=" + mResolution + "}";
    }

    /** The name of the constant above that has this value. */
    static String codeName(int code)
    {
        for (Field field : ConnectionResult.class.getFields())
        {
            try
            {
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == code)
                {
                    return field.getName();
                }
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return "UNKNOWN_ERROR_CODE(" + code + ")";
    }
}
