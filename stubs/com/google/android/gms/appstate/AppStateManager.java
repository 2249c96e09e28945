// Stand-in for the app state (cloud save) API of Google Play services, which this app builds no
// client for.
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class AppStateManager
{
    public static final Api API = new Api();
    public static final Scope SCOPE_APP_STATE = new Scope();
}
