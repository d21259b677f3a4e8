package ro.elmerio.control.manager;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import ro.elmerio.control.rest.AlprResponse;
import ro.elmerio.control.rest.RecognizePlateNrAsyncTask;

/**
 * Sends a camera snapshot to the plate recognition API.
 */
public class OcrManager {

    /**
     * The image goes as a JPEG, base64 encoded, which is the body the recognize_bytes call takes.
     * The result reaches the listener on the UI thread.
     */
    public void recognizePlateNr(String alprKey, Bitmap image, AlprResponse listener) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] encodedImage = Base64.encode(out.toByteArray(), Base64.NO_WRAP);

        new RecognizePlateNrAsyncTask(alprKey, encodedImage, listener, image).execute();
    }
}
