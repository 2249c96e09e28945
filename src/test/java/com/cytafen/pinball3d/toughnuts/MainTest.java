/*
 * Checks that starting Main makes it both the engine's LoaderActivity.m_Activity and the Play
 * services activity singleton, and that destroying Main clears that singleton again.
 */
package com.cytafen.pinball3d.toughnuts;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cytelor.marmalade.LoaderActivity;
import com.cytelor.marmalade.s3egoogleplayservices.s3eGooglePlayServicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
    @Test
    public void mainBecomesTheEngineActivityAndTheSingletonUntilDestroyed()
    {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();

        assertSame(controller.get(), LoaderActivity.m_Activity);
        assertSame(controller.get(), s3eGooglePlayServicesActivity.singleton);

        controller.pause().stop().destroy();
        // Only the singleton is checked after destroy; m_Activity is not.
        assertNull(s3eGooglePlayServicesActivity.singleton);
    }
}
