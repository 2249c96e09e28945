// Stand-in for the callback of Google Play's licence check (see LicenseChecker): the licensing
// server can't be had here and always refuses, so refusal is the only answer.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
    void dontAllow(int reason);
}
