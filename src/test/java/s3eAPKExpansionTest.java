/*
 * Tests the APK expansion extension by writing OBB files of chosen names and sizes into Main's OBB
 * folder and reading the results the extension logs. A file is found only when its name matches
 * the main or patch pattern for the requested version and its length equals the requested size.
 * Otherwise the result is a failure with a null path. Each test runs with Main started, and the
 * After method empties the folder again.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class s3eAPKExpansionTest extends WithMainRunning
{
    private final s3eAPKExpansion extension = new s3eAPKExpansion();
    private Context context;

    @Before
    public void addSharedStorage()
    {
        // The device's shared storage, which holds the app's OBB folder.
        ShadowEnvironment.addExternalDir("sdcard");
        // Files are written under Main's OBB folder, the folder the check reads.
        context = controller.get();
    }

    @After
    public void deleteObbFiles()
    {
        // Deleting after each test stops a file written for one test from satisfying a check in
        // the next.
        for (File file : context.getObbDir().listFiles())
        {
            file.delete();
        }
    }

    private File obbFile(String name, int size) throws IOException
    {
        File file = new File(context.getObbDir(), name);
        // mkdirs creates the OBB folder, which may not exist yet on the newly added shared
        // storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // Writes size zero bytes, so the file's length equals size exactly.
            out.write(new byte[size]);
        }
        return file;
    }

    /** The results that onApkExtensionReady logged, after the main looper has run. */
    private List<String> results()
    {
        // Results are logged through the looper, so it runs before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> results = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("s3eAPKExpansion"))
        {
            if (item.msg.startsWith("onApkExtensionReady"))
            {
                results.add(item.msg);
            }
        }
        return results;
    }

    @Test
    public void aMainFileOfTheRightSizeIsFound() throws IOException
    {
        File main = obbFile("main.7.com.cytafen.pinball3d.toughnuts.obb", 64);

        // The check returns 0 when it starts; the found path arrives through the logged result.
        assertEquals(0, extension.s3eAPKExpCheck("publicKey", 7, 64, true));
        assertEquals(List.of("onApkExtensionReady: result: true, path: '" + main.getPath() + "'."), results());
    }

    @Test
    public void aPatchFileIsLookedUpUnderItsOwnName() throws IOException
    {
        obbFile("main.7.com.cytafen.pinball3d.toughnuts.obb", 64);
        File patch = obbFile("patch.8.com.cytafen.pinball3d.toughnuts.obb", 32);

        // Version 8 with isMain false looks only for the patch name, so the main file of another
        // size plays no part.
        extension.s3eAPKExpCheck("publicKey", 8, 32, false);
        assertEquals(List.of("onApkExtensionReady: result: true, path: '" + patch.getPath() + "'."), results());
    }

    @Test
    public void aMissingFileOrOneOfAnotherSizeIsRefusedADownload() throws IOException
    {
        // The first check runs with no file at all, the second with a file one byte short of 64;
        // both fail the same way.
        extension.s3eAPKExpCheck("publicKey", 7, 64, true);
        obbFile("main.7.com.cytafen.pinball3d.toughnuts.obb", 63);
        extension.s3eAPKExpCheck("publicKey", 7, 64, true);

        String failure = "onApkExtensionReady: result: false, path: 'null'.";
        assertEquals(List.of(failure, failure), results());
    }
}
