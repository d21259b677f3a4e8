/*
 * Runs both plate-reading paths from the main screen, with native graphics, a ShadowYuvImage, and
 * a local AlprServer started on the ALPR_URL port before each test. For live OCR, openCamera
 * copies the chosen frame images into a temporary folder, points the camera.frames.dir property at
 * it, switches "OCR nou" on, and builds CameraOCRActivity from the intent the camera button
 * started. For snapshots, snapshot registers a camera app so the capture intent resolves, then
 * returns a bitmap as its result. Results reach the main screen's plate field, and the photo
 * stored under "IMG" is read back with the tesseract command line. await() advances the looper's
 * clock and real time together, since recognition answers arrive from other threads.
 */
package ro.elmerio.control.ui.activity;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ro.elmerio.control.AndroidHostRunner;
import ro.elmerio.control.BuildConfig;
import ro.elmerio.control.R;
import ro.elmerio.control.ShadowYuvImage;
import ro.elmerio.control.TestSession;
import ro.elmerio.control.model.Session;
import stubs.server.AlprServer;

/**
 * Plate OCR from the main screen: live (menu "OCR nou" on, camera frames from
 * stubs/camera-frames) and snapshot (the camera app's small bitmap sent to AlprServer).
 */
@RunWith(AndroidHostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImage.class)
public class PlateOcrTest {

    @Rule
    public final TemporaryFolder frames = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlprServer alpr = new AlprServer();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSession.store(app, TestSession.timisoara());
        // The server takes the port the app is built to call, so recognition requests land on it.
        alpr.start(URI.create(BuildConfig.ALPR_URL).getPort());
    }

    @After
    public void tearDown() {
        alpr.stop();
        // Cleared so a later test does not read this test's frames folder.
        System.clearProperty("camera.frames.dir");
    }

    @Test
    public void liveOcrShowsEachNewPlateAndReturnsTheTappedOne() throws Exception {
        // Checked box: Romanian plates only, so the foreign first frame is skipped.
        ActivityController<CameraOCRActivity> camera =
                openCamera(true, "D1234AB", "TM12ABC", "B123XYZ", "TM12ABC");
        TextView label = camera.get().findViewById(R.id.camera_ocr_last_plate_text);
        List<String> shown = new ArrayList<>();
        await(() -> {
            String text = label.getText().toString();
            // Text is recorded only when it differs from the last recorded entry, so repeated
            // polls of the same label count once, while a plate that comes back after another
            // counts again.
            if (!text.isEmpty() && (shown.isEmpty() || !text.equals(shown.get(shown.size() - 1)))) {
                shown.add(text);
            }
            return shown.size() == 3;
        });
        assertEquals(List.of("TM12ABC", "B123XYZ", "TM12ABC"), shown);
        assertEquals(List.of("TM12ABC"), listed(camera.get()));

        label.performClick();
        // Tapping the label returns the plate shown, and the kept photo must read with spaces
        // between the plate's groups.
        assertReturned(camera, "TM12ABC", "TM 12 ABC");
    }

    @Test
    public void uncheckedBoxAcceptsForeignPlates() throws Exception {
        ActivityController<CameraOCRActivity> camera = openCamera(false, "D1234AB", "B123XYZ");
        TextView label = camera.get().findViewById(R.id.camera_ocr_last_plate_text);
        await(() -> label.getText().toString().equals("B123XYZ"));
        assertEquals(List.of("D1234AB"), listed(camera.get()));

        // The listed plate goes back with its own photo.
        RecyclerView list = camera.get().findViewById(R.id.camera_ocr_recycler_view);
        // Tapping a list row returns that row's plate with its own photo, not the plate the label
        // shows last.
        list.getChildAt(0).performClick();
        assertReturned(camera, "D1234AB", "D 1234 AB");
    }

    @Test
    public void snapshotFillsThePlateField() throws Exception {
        // The path is relative to the working directory, the same frames folder the live tests
        // copy from.
        snapshot(BitmapFactory.decodeFile("stubs/camera-frames/TM12ABC.png"));
        TextView field = main.findViewById(R.id.nrInmatet);
        await(() -> field.getText().length() > 0);
        assertEquals("TM12ABC", field.getText().toString());
        assertThat(savedPhotoText(), containsString("TM 12 ABC"));
    }

    @Test
    public void snapshotErrorsAreShown() throws Exception {
        // A plain gray image holds no plate, so the reading must fail and show the not-read error.
        Bitmap blank = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.GRAY);
        snapshot(blank);
        String notRead = app.getString(R.string.error_plate_could_not_be_read);
        await(() -> notRead.equals(ShadowToast.getTextOfLatestToast()));

        // A session without a recognition key: nothing is sent.
        Session stored = Session.getSession(PreferenceManager.getDefaultSharedPreferences(app));
        // Copies every field of the stored session except the last constructor argument, then
        // saves the copy over the stored session so the next snapshot reads it.
        Session noKey = new Session(stored.getToken(), stored.getIdAgent(), stored.getUserCode(),
                stored.getUploadImagesToServer(), stored.getConfigImagesToServer(), "");
        // Licence and cities are not constructor arguments, so they are copied separately or the
        // saved session would lose them.
        noKey.setLicence(stored.getLicence());
        noKey.setCities(stored.getCities());
        noKey.create(PreferenceManager.getDefaultSharedPreferences(app));
        snapshot(BitmapFactory.decodeFile("stubs/camera-frames/TM12ABC.png"));
        assertEquals(app.getString(R.string.alpr_not_available_expired),
                ShadowToast.getTextOfLatestToast());
    }

    /** The main screen, started by the launcher with the stored session. */
    private void openMain() {
        // The launcher finishes in onCreate, so, as on a phone, it goes no further.
        Robolectric.buildActivity(LoginActivity.class).create();
        // The next started intent is the one the launcher sent to MainActivity.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
    }

    /** Menu "OCR nou" on, then the camera button, with the camera showing these plates' frames. */
    private ActivityController<CameraOCRActivity> openCamera(boolean roOnly, String... plates)
            throws Exception {
        for (int i = 0; i < plates.length; i++) {
            // Frames are numbered 0.png, 1.png and so on, in the order the plates were given.
            Files.copy(Path.of("stubs/camera-frames", plates[i] + ".png"),
                    frames.getRoot().toPath().resolve(i + ".png"));
        }
        System.setProperty("camera.frames.dir", frames.getRoot().getPath());
        openMain();
        // Preferences start empty for each test, so one click turns the setting on.
        shadowOf(main).clickMenuItem(R.id.new_ocr_settings);
        main.findViewById(R.id.btn_camera).performClick();
        // peek leaves the intent queued, so assertReturned can later take it with
        // getNextStartedActivity and deliver the result against it.
        ActivityController<CameraOCRActivity> camera = Robolectric.buildActivity(
                CameraOCRActivity.class, shadowOf(main).peekNextStartedActivity()).create();
        // Set before the screen starts, which is when the frames begin.
        ((CheckBox) camera.get().findViewById(R.id.camera_ocr_checkbox)).setChecked(roOnly);
        // The checkbox was set above, before this start, which is when the frames begin.
        return camera.start().resume().visible();
    }

    /** The camera app (registered so that the app finds one) answers with its small bitmap. */
    private void snapshot(Bitmap photo) {
        ComponentName cameraApp =
                new ComponentName("com.android.camera", "com.android.camera.Camera");
        // Both the component and a filter for ACTION_IMAGE_CAPTURE with the DEFAULT category are
        // needed for the implicit capture intent to resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cameraApp);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
        openMain();
        main.findViewById(R.id.btn_camera).performClick();
        // The bitmap goes back under "data", the extra that ACTION_IMAGE_CAPTURE uses for its
        // small image when no output file is given.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", photo));
    }

    /** The OCR screen's result reaches the main screen: the plate field and the kept photo. */
    private void assertReturned(ActivityController<CameraOCRActivity> camera, String plate,
                                String photoText) throws Exception {
        // The OCR screen finishes itself after a pick; its result code and intent are then
        // delivered to the main screen against the intent that started it.
        assertTrue(camera.get().isFinishing());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(),
                shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
        assertEquals(plate, ((TextView) main.findViewById(R.id.nrInmatet)).getText().toString());
        assertThat(savedPhotoText(), containsString(photoText));
    }

    /** The plates in the list, once it is laid out. */
    private static List<String> listed(CameraOCRActivity camera) {
        // One second of looper time lets the RecyclerView lay out its rows; getChildCount counts
        // only rows that are laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = camera.findViewById(R.id.camera_ocr_recycler_view);
        List<String> plates = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            plates.add(((TextView) list.getChildAt(i).findViewById(R.id.list_ocr_text_view))
                    .getText().toString());
        }
        return plates;
    }

    /** What tesseract reads on the photo kept for the fine (the file under "IMG"). */
    private String savedPhotoText() throws Exception {
        // A missing key or a path that is not a file fails the test here.
        String photo = PreferenceManager.getDefaultSharedPreferences(app).getString("IMG", null);
        assertTrue(new File(photo).isFile());
        // Needs tesseract on the PATH; the "stdout" output base makes it print the text instead of
        // writing a file.
        Process tesseract = new ProcessBuilder("tesseract", photo, "stdout").start();
        return new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper (and its clock) until done, for at most a minute. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is checked against real time, while each pass advances the looper clock by
        // 20 ms and sleeps 20 ms, so both delayed posts and background threads move forward.
        long end = System.nanoTime() + Duration.ofMinutes(1).toNanos();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
