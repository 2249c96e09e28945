// Stand-in for Google+ of Google Play services, which this app builds no client for.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus
{
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();

    public static final class AccountApi
    {
        /** This stand-in keeps no default account, so there is nothing to clear. */
        public static void clearDefaultAccount(GoogleApiClient client)
        {
        }
    }
}
