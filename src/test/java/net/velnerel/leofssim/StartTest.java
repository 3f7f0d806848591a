/*
 * Tests startup. On first run, or when the stored version differs, the app unpacks its assets in
 * an AsyncTask behind a progress splash. It then unzips an expansion file, leaving out entries
 * that resolve outside the target folder, and swaps the splash for the GL view. Other tests check
 * the progress arithmetic, the folder search with a symlink, the storage paths passed to the
 * engine, and how the renderer starts the engine on the first surface and resizes it afterwards.
 */
package net.velnerel.leofssim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class StartTest extends AppTestBase {
    static View content(Activity activity) {
        // The first child of the content frame is either the splash or the container holding the
        // GL view.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String splashText(View splash) {
        // The splash holds its progress bar at child 0 and its text at child 1.
        return ((TextView) ((ViewGroup) splash).getChildAt(1)).getText().toString();
    }

    /** Holds the copy task's background work until the test runs it. */
    static List<Runnable> holdBackgroundWork() {
        List<Runnable> held = new ArrayList<>();
        // Background work is queued instead of run, so each test decides when the copy happens and
        // can count how many copies were started.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    @Test
    public void unpacksOnFirstRunAndAgainForAnotherVersion() throws Exception {
        List<Runnable> held = holdBackgroundWork();
        // setup is used instead of launch so that the splash can be seen before the copy runs.
        LeoFSSimActivity activity = Robolectric.buildActivity(LeoFSSimActivity.class).setup().get();
        View splash = content(activity);
        assertTrue(splash instanceof ProgressSplash);
        // Runs the held copy work on the test thread.
        held.remove(0).run();
        StartLeoFSSim.awaitView(activity);
        assertEquals("Uncompressing assets: 0.0%", splashText(splash));
        assertEquals("LeoFSSim resource pack placeholder.\n",
                new String(Files.readAllBytes(new File(activity.getFilesDir(), "res_fs/readme.txt").toPath())));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // After a copy the preferences record that assets were copied, along with the app version
        // 1.
        assertTrue(prefs.getBoolean("copiedAssets", false));
        assertEquals(1, prefs.getInt("version", -1));
        assertSame(activity.mView, ((ViewGroup) content(activity)).getChildAt(0));

        // A second start at the same version goes straight to the view and queues no copy.
        assertNotNull(Robolectric.buildActivity(LeoFSSimActivity.class).setup().get().mView);
        assertTrue(held.isEmpty());
        // A stored version that differs from the app's, here 2, makes the next start unpack again,
        // which queues exactly one task.
        prefs.edit().putInt("version", 2).commit();
        assertTrue(content(Robolectric.buildActivity(LeoFSSimActivity.class).setup().get()) instanceof ProgressSplash);
        assertEquals(1, held.size());
    }

    /** A variant with an expansion file, read from the obb path for patch code 0. */
    public static class WithExpansion extends LeoFSSimActivity {
        @Override
        public long expansionFileSize() {
            // Any nonzero size makes startup look for the main expansion file.
            return 1;
        }
    }

    @Test
    public void expansionFileIsUnzippedAfterTheAssetsSkippingEntriesOutside() throws Exception {
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/net.velnerel.leofssim/main.0.net.velnerel.leofssim.obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // The first entry resolves above the target folder; the second resolves to res_fs2, a
            // sibling whose path string starts the same way as res_fs; only the third lies inside.
            for (String name : new String[] {"../escape.txt", "../res_fs2/sibling.txt", "plane/addon.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }
        List<Runnable> held = holdBackgroundWork();
        WithExpansion activity = Robolectric.buildActivity(WithExpansion.class).setup().get();
        View splash = content(activity);
        held.remove(0).run();
        StartLeoFSSim.awaitView(activity);

        File files = activity.getFilesDir();
        assertTrue(new File(files, "res_fs/readme.txt").isFile());
        assertTrue(new File(files, "res_fs/plane/addon.txt").isFile());
        assertFalse(new File(files, "escape.txt").exists());
        assertFalse(new File(files, "res_fs2/sibling.txt").exists());
        // After the assets, the splash switches to the addon phase.
        assertTrue(splashText(splash), splashText(splash).startsWith("Uncompressing addons: "));
    }

    @Test
    public void strippedUnzipMakesTheFolderOfANestedFile() throws Exception {
        holdBackgroundWork();
        LeoFSSimActivity activity = Robolectric.buildActivity(LeoFSSimActivity.class).create().get();
        // The asset copy runs directly here, without the held background executor.
        activity.copyAssetsToSdCard(new CopyFilesTask(activity));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The archive has no directory entries and no data, so unzip must create
            // res_fs/scenery itself before writing the file.
            zip.putNextEntry(new ZipEntry("res_fs/scenery/tile.txt"));
        }
        File files = activity.getFilesDir();
        activity.new Decompress(new ByteArrayInputStream(bytes.toByteArray()), files + "/").unzip();
        assertTrue(new File(files, "res_fs/scenery/tile.txt").isFile());
    }

    @Test
    public void folderSearchListsALinkWithoutFollowingIt() throws Exception {
        // toRealPath resolves any link in the temp path, so the expected files compare equal to
        // what the search builds.
        Path top = Files.createTempDirectory("search").toRealPath();
        Files.createDirectory(top.resolve("maps"));
        // The link points back up to the top folder, which makes a cycle.
        Files.createSymbolicLink(top.resolve("maps/up"), top);
        // _getDirs is private, so it is called through reflection.
        Method search = LeoFSSimActivity.class.getDeclaredMethod("_getDirs", File.class, ArrayList.class, String.class);
        search.setAccessible(true);
        ArrayList<File> found = new ArrayList<>();
        search.invoke(Robolectric.buildActivity(LeoFSSimActivity.class).get(), top.toFile(), found, "maps");
        // The link is listed as a match, but nothing under it is searched, so the cycle is not
        // walked.
        assertEquals(Arrays.asList(top.resolve("maps").toFile(), top.resolve("maps/up").toFile()), found);
    }

    @Test
    public void progressIsAPercentOfTheFixedFileCount() {
        LeoFSSimActivity activity = Robolectric.buildActivity(LeoFSSimActivity.class).create().get();
        CopyFilesTask task = new CopyFilesTask(activity);
        task.onPreExecute();
        ViewGroup splash = (ViewGroup) content(activity);
        // 280 files give 50%, so the fixed count is 560; 7 files give 7/560 = 1.25%, shown with
        // one decimal as 1.3.
        task.onProgressUpdate(280);
        assertEquals(50, ((ProgressBar) splash.getChildAt(0)).getProgress());
        assertEquals("Uncompressing assets: 50.0%", splashText(splash));
        task.onProgressUpdate(7);
        assertEquals("Uncompressing assets: 1.3%", splashText(splash));
    }

    /** A device whose first external files dir and second obb dir are missing. */
    public static class WithMissingDirs extends LeoFSSimActivity {
        @Override
        public File[] getExternalFilesDirs(String type) {
            // A null entry stands for a storage folder that is missing.
            return new File[] {null, new File("/ext")};
        }

        @Override
        public File[] getObbDirs() {
            return new File[] {new File("/obb"), null};
        }
    }

    @Test
    public void enginePathsNameEachStorageFolderWithoutGaps() throws Exception {
        LeoFSSimActivity activity = launch();
        // Resources live in res_fs under the internal files dir, and addons in the files dir
        // itself.
        assertEquals(activity.getFilesDir() + "/res_fs/", LeoFSRender.resourcedir);
        assertEquals(activity.getFilesDir() + "/", LeoFSRender.addons);
        String external = Environment.getExternalStorageDirectory() + "/LeoFSSim/";
        String sdcard = System.getenv("EXTERNAL_STORAGE") + "/LeoFSSim/";
        String files = activity.getExternalFilesDir(null).getAbsolutePath();
        // The six reserved entries come first: external storage and the EXTERNAL_STORAGE folder,
        // each with its hangar and maps subfolders.
        List<String> reserved = Arrays.asList(external, external + "hangar/", external + "maps/",
                sdcard, sdcard + "hangar/", sdcard + "maps/");
        List<String> expected = new ArrayList<>(reserved);
        // The app's external files dir is added without a trailing slash, followed by its hangar
        // and maps subfolders.
        expected.addAll(Arrays.asList(files, files + "/hangar/", files + "/maps/"));
        assertEquals(expected, Arrays.asList(LeoFSRender.extras));

        StartLeoFSSim.launch(Robolectric.buildActivity(WithMissingDirs.class));
        expected = new ArrayList<>(reserved);
        expected.addAll(Arrays.asList("/ext", "/ext/hangar/", "/ext/maps/", "/obb", "/obb/hangar/", "/obb/maps/"));
        // Null directories are skipped without leaving gaps, so /ext, the second external files
        // dir, is followed directly by /obb, the first obb dir.
        assertEquals(expected, Arrays.asList(LeoFSRender.extras));
    }

    @Test
    public void firstSurfaceStartsTheEngineLaterOnesResizeIt() throws Exception {
        // The renderer is read from GLSurfaceView's private mRenderer field.
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) StartLeoFSSim.glPart(launch().mView, "mRenderer");
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);
        // The first surface change initialises the engine with a null scenery and starts it at
        // 800×480; the next only resizes it.
        assertEquals(Arrays.asList(
                "init(" + LeoFSRender.resourcedir + ",null," + LeoFSRender.addons + "," + Arrays.toString(LeoFSRender.extras) + ")",
                "startup(800,480)", "onSizeChanged(480,800)", "draw()"), calls());
    }
}
