import com.cytafen.pinball3d.toughnuts.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Runs each test with Main started, as the extensions run in the engine's activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithMainRunning
{
    protected ActivityController<Main> controller;

    @Before
    public void startMain()
    {
        controller = Robolectric.buildActivity(Main.class).setup();
    }

    @After
    public void destroyMain()
    {
        controller.pause().stop().destroy();
    }
}
