/*
 * Receives JPEG bytes from the legacy Camera API and writes them to an ElmerioControl folder on
 * external storage. The file is named from "Image" plus the current time. Any failure to open or
 * write the file is shown to the user as a toast.
 */
package ro.elmerio.control;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoHandler implements Camera.PictureCallback {

    private final Context context;

    /**
     * The context is used only to show the failure toasts.
     */
    public PhotoHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        // The pattern puts seconds first: a time of 14:05:09 gives 091405, followed by an
        // underscore and the day, month and four-digit year.
        String pictureName =
            "Image" +
                new SimpleDateFormat("ssHHmm_ddMMyyyy").format(new Date());

        String fileName = Environment.getExternalStorageDirectory().toString();

        File directoryUmp = new File(fileName + "/ElmerioControl");
        // The result of mkdirs is ignored; when the folder already exists, the write below still
        // goes ahead.
        directoryUmp.mkdirs();
        File fileToUpload;

        try {
            File.createTempFile(pictureName, ".jpg", directoryUmp);
        } catch (IOException e) {
            e.printStackTrace();
        }

        fileToUpload = new File(directoryUmp, pictureName + ".jpg");
        // Two shots in the same second get the same name, so the earlier file is deleted first.
        if (fileToUpload.exists()) {
            fileToUpload.delete();
        }

        // The file is closed also when the write fails; a failure is shown to the user.
        try (FileOutputStream out = new FileOutputStream(fileToUpload)) {
            out.write(data);
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "Fotografia nu a putut fi salvata.", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Fotografia nu a putut fi salvata.", Toast.LENGTH_LONG).show();
        }
    }
}
