// Stand-in for the Marmalade engine's activity, which hosts the native game and is not rebuilt
// here. It only publishes itself as m_Activity, the activity that the extensions read.
package com.cytelor.marmalade;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity
{
    public static LoaderActivity m_Activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_Activity = this;
    }
}
