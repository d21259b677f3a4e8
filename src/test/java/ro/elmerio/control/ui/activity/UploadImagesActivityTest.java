/*
 * Robolectric tests of the photo upload flow, against a local S3 server started before each test
 * and stopped after it. Photo paths are queued in preferences, and the tests check what the main
 * screen's menu and the upload screen report. The first test checks that the files still on disk
 * reach the server, the queue empties and the waiting-photos menu item hides. The second covers an
 * empty queue and a queue of only missing files.
 */
package ro.elmerio.control.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import ro.elmerio.control.AndroidHostRunner;
import ro.elmerio.control.BuildConfig;
import ro.elmerio.control.R;
import ro.elmerio.control.TestSession;
import ro.elmerio.control.manager.PrefsManager;
import stubs.server.S3Server;

@RunWith(AndroidHostRunner.class)
public class UploadImagesActivityTest {

    /**
     * Preferences key the paths are appended under and read back from.
     */
    private static final String QUEUE = "key_images_to_upload";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private S3Server s3;
    /**
     * Root where the S3 stub writes objects, so uploads can be checked on disk.
     */
    private File s3Folder;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startS3() throws Exception {
        s3Folder = temp.newFolder("s3");
        s3 = new S3Server(s3Folder.toPath());
        // Listens on the port of the app's configured endpoint, so the app's uploads reach this
        // stub.
        s3.start(URI.create(BuildConfig.S3_ENDPOINT).getPort());
        // The session is stored before any activity is built, because each test builds
        // MainActivity after this.
        TestSession.store(app, TestSession.timisoara());
    }

    @After
    public void stopS3() {
        // Frees the port for the next test's server.
        s3.stop();
    }

    @Test
    public void uploadsQueuedPhotosAndDropsTheMissingOne() throws Exception {
        File photos = temp.newFolder("photos");
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            File photo = new File(photos, name);
            Files.write(photo.toPath(), ("photo " + name).getBytes());
            PrefsManager.appendStringToDataStrings(app, photo.getPath(), QUEUE);
        }
        // c.jpg stays queued but has no file, so three are counted while only two can upload.
        assertTrue(new File(photos, "c.jpg").delete());

        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        assertTrue(waitingPhotosItem(main).isVisible());
        shadowOf(main).clickMenuItem(R.id.status_imagini);
        // The count includes the path whose file is gone.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Aveți 3 imagini"));

        UploadImagesActivity upload = open(main);
        TextView info = upload.findViewById(R.id.upload_images_text_view);
        assertEquals("Imagini de încărcat: 3", info.getText().toString());
        upload.findViewById(R.id.button_upload_images).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The invalid-images dialog shows at once on the click, while the upload is still running,
        // hence the wait below.
        assertEquals(app.getString(R.string.invalid_images), shadowOf(dialog).getMessage().toString());

        // Polls until the upload, finishing off the main thread, has updated the count.
        idleUntil(() -> info.getText().toString().equals("Imagini de încărcat: 0"));
        File city = new File(s3Folder, "elmerio-city-files/1");
        assertEquals("photo a.jpg", new String(Files.readAllBytes(new File(city, "a.jpg").toPath())));
        assertEquals("photo b.jpg", new String(Files.readAllBytes(new File(city, "b.jpg").toPath())));
        // Exactly two objects: the missing c.jpg added nothing.
        assertEquals(2, city.list().length);
        assertTrue(PrefsManager.getStringFromDataStrings(app, QUEUE).isEmpty());
        assertEquals(0, ((RecyclerView) upload.findViewById(R.id.recyclerView_upload_images)).getAdapter().getItemCount());

        // Pausing and resuming makes the main screen re-check the queue; idling runs what that
        // posted, so the menu item is hidden.
        mainScreen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(waitingPhotosItem(main).isVisible());
    }

    @Test
    public void emptyListIsRefusedAndOnlyMissingPhotosLeaveNoProgressShown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(main).findViewById(R.id.button_upload_images).performClick();
        assertEquals(app.getString(R.string.error_list_is_empty), ShadowToast.getTextOfLatestToast());

        // A path that was never created, so the queue holds one entry and no uploadable file.
        PrefsManager.appendStringToDataStrings(app, new File(temp.getRoot(), "gone.jpg").getPath(), QUEUE);
        open(main).findViewById(R.id.button_upload_images).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.invalid_images), shadowOf(dialog).getMessage().toString());
        // Whatever else was shown, no progress dialog may still be showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    private static MenuItem waitingPhotosItem(MainActivity main) {
        return ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.status_imagini);
    }

    /**
     * Builds the upload screen from the intent that the main screen's menu click started, so it
     * runs as the app would launch it.
     */
    private static UploadImagesActivity open(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.upload_images_menu);
        return Robolectric.buildActivity(UploadImagesActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives background work 20 seconds, polled every 50 ms.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Runs main-looper tasks posted by the background work, such as text updates, before
            // the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
