/*
 * Carries one sign-in outcome from PlayServicesHelper to its Delegate as a Status plus a message.
 * The int constructors translate Play services ConnectionResult codes through MapConnectionCode,
 * while the Status constructors take the helper's own outcomes directly.
 */
package com.cytelor.marmalade.s3egoogleplayservices;

import com.google.android.gms.common.ConnectionResult;

public final class SignInResult
{
    //region Enums
    //-------------------------------------------------------------
    //
    // Enums
    //
    //-------------------------------------------------------------
    public enum Status
    {
        //values matching ConnectionResult codes
        SUCCESS,
        /**
         * Ordinals follow declaration order, not ConnectionResult's numeric codes. toString prints
         * the ordinal, so inserting or reordering constants changes that output.
         */
        DATE_INVALID,
        DEVELOPER_ERROR,
        INTERNAL_ERROR,
        INVALID_ACCOUNT,
        LICENSE_CHECK_FAILED,
        NETWORK_ERROR,
        SERVICE_DISABLED,
        SERVICE_INVALID,
        SERVICE_MISSING,
        SERVICE_VERSION_UPDATE_REQUIRED,
        SIGN_IN_REQUIRED,
        //Additional status values
        //errors from Activity Result
        CANCELED,
        //disconnections
        SUSPENDED_NETWORK_LOST,
        SUSPENDED_SERVICE_DISCONNECTED,
        //game misconfigured
        GAMES_APP_MISCONFIGURED,
        GAMES_SIGN_IN_FAILED
    }
    //endregion

    //region Public Declarations
    //-------------------------------------------------------------
    //
    // Members
    //
    //-------------------------------------------------------------
    public Status status = Status.SUCCESS;
    /**
     * The single-argument constructors set this to an empty string, and toString calls length() on
     * it to pick the format.
     */
    public String errorMessage = null;
    //endregion

    //region Public Methods
    //-------------------------------------------------------------
    //
    // Public Methods
    //
    //-------------------------------------------------------------

    public SignInResult(Status s)
    {
        status = s;
        errorMessage = "";
    }
    public SignInResult(Status s, String e)
    {
        status = s;
        errorMessage = e;
    }

    public SignInResult(int s)
    {
        // Codes from isGooglePlayServicesAvailable or ConnectionResult.getErrorCode are translated
        // rather than stored raw.
        status = MapConnectionCode(s);
        errorMessage = "";
    }

    public SignInResult(int s, String e)
    {
        status = MapConnectionCode(s);
        errorMessage = e;
    }

    @Override
    public String toString()
    {
        String st;
        // For example, NETWORK_ERROR (ordinal 6) with message "timeout" gives "6 (timeout)", and
        // CANCELED (ordinal 12) with an empty message gives "12".
        if( errorMessage.length() > 0 )
        {
            st = String.format( "%d (%s)", status.ordinal(), errorMessage );
        }
        else
        {
            st = String.format( "%d",status.ordinal() );
        }
        return st;
    }
    //endregion

    //region Private Methods
    //-------------------------------------------------------------
    //
    // Private Methods
    //
    //-------------------------------------------------------------
    //map Google Play services connection codes to Status values

    Status MapConnectionCode(int code)
    {
        // Only the twelve listed codes map by name. Any other code becomes INTERNAL_ERROR, so the
        // original number is lost unless the message carries it.
        switch(code)
        {
            case ConnectionResult.SUCCESS:
                return Status.SUCCESS;

            case ConnectionResult.SERVICE_MISSING:
                return Status.SERVICE_MISSING;

            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return Status.SERVICE_VERSION_UPDATE_REQUIRED;

            case ConnectionResult.SERVICE_DISABLED:
                return Status.SERVICE_DISABLED;

            case ConnectionResult.SIGN_IN_REQUIRED:
                return Status.SIGN_IN_REQUIRED;

            case ConnectionResult.INVALID_ACCOUNT:
                return Status.INVALID_ACCOUNT;

            case ConnectionResult.NETWORK_ERROR:
                return Status.NETWORK_ERROR;

            case ConnectionResult.INTERNAL_ERROR:
                return Status.INTERNAL_ERROR;

            case ConnectionResult.SERVICE_INVALID:
                return Status.SERVICE_INVALID;

            case ConnectionResult.DEVELOPER_ERROR:
                return Status.DEVELOPER_ERROR;

            case ConnectionResult.LICENSE_CHECK_FAILED:
                return Status.LICENSE_CHECK_FAILED;

            case ConnectionResult.DATE_INVALID:
                return Status.DATE_INVALID;

            default:
                return Status.INTERNAL_ERROR;
        }
    }
    //endregion
}
