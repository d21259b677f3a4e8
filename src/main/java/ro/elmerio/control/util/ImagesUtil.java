package ro.elmerio.control.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ro.elmerio.control.manager.AnalyticsManager;

public class ImagesUtil {

    /**
     * Scales so the width equals maxImageSize, keeping the aspect ratio, then stamps the
     * timestamp. For example, 4000x3000 with maxImageSize 1600 gives ratio 0.4 and a 1600x1200
     * result. A narrower image is scaled up.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter, String timestamp) {

        float ratio = maxImageSize / realImage.getWidth() ;
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        Log.d("ControlApp", "-> resize ratio: "+ratio);
        Log.d("ControlApp", "-> resize width: "+maxImageSize);
        Log.d("ControlApp", "-> new image width: "+width);
        Log.d("ControlApp", "-> new image height: "+height);
        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);

        newBitmap = timestampPicture(newBitmap, timestamp);

        return newBitmap;
    }

    /**
     * Draws the image onto a new ARGB_8888 copy, then draws the text twice at x=20. The black 8px
     * outline goes first and the white fill on top, so the text reads on light and dark
     * backgrounds. Swapping the order would cover the white text with the stroke.
     */
    private static Bitmap timestampPicture (Bitmap realImage, String timestamp) {
        //Create bitmap with width and height equal to that of the image we want to add a text to
        Bitmap mutableBitmap = Bitmap.createBitmap(realImage.getWidth(), realImage.getHeight(), Bitmap.Config.ARGB_8888);

        //Create canvas
        Canvas canvas = new Canvas(mutableBitmap);

        //Create paint for text 1 - white
        Paint paint = new Paint();
        paint.setTextSize(58);
        paint.setColor(Color.WHITE);

        //Draw original image on canvas
        canvas.drawBitmap(realImage, 0f, 0f, null);

        Rect bounds = new Rect();
        // The "yY" bounds span cap top to descender, so a baseline at height+1 keeps the tallest
        // glyphs below the top edge.
        paint.getTextBounds("yY", 0, 2, bounds);
        float height = bounds.height();

        //Create paint for text 2 - black with outline
        Paint paint2 = new Paint();
        paint2.setTextSize(58);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(8);
        paint2.setColor(Color.BLACK);

        canvas.drawText(timestamp, 20, height+1, paint2);

        //Draw second text on canvas
        canvas.drawText(timestamp, 20f, (height+1), paint);

        return mutableBitmap;
    }

    /**
     * Get the folder where images are saved before upload
     */
    public static String getAppFolder (Context context) {
        // Prefers the app's external files dir. It falls back to internal storage when external
        // storage is not mounted or getExternalFilesDir returns null.
        String imagesFolder;
        // Create the variable where the photos are temporarily stored in order to be uploaded
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File mediaStorageDir = context.getExternalFilesDir(null);
            if (mediaStorageDir == null)
                imagesFolder = context.getFilesDir().getAbsolutePath();
            else
                imagesFolder = mediaStorageDir.getAbsolutePath();
        } else
            imagesFolder = context.getFilesDir().getAbsolutePath();

        return imagesFolder;
    }

    /**
     * Copy an image from the source path to the destination + delete the original file
     * -> used to save the image to the local gallery, and then delete the local one
     * @param src Source path to the image
     * @param dst Destination path to save image, normally gallery folder
     */
    public static void fileMoving(String src, String dst) {
        // The source is deleted only after the whole copy is written and both streams are closed.
        // An IOException leaves the source in place. Copy and delete failures are reported to
        // analytics and never thrown.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            Log.d("copy files", "we copied " + src);

            File f = new File(src);

            try {
                boolean deleted = f.delete();
                if (!deleted) {
                    String msg = "[IMAGES] Images deletion failed";
                    AnalyticsManager.getInstance().logData(msg);
                    Log.d("copy files", "failed to delete");
                } else
                    Log.d("copy files", "deleted successfully");

            } catch (Exception e) {
                String msg = "[IMAGES] Images deletion failed with error: "+e;
                AnalyticsManager.getInstance().logData(msg);

            }

        } catch (IOException e) {
            e.printStackTrace();
            String msg = "[IMAGES] Copying images to pictures folder failed with error: "+e;
            AnalyticsManager.getInstance().logData(msg);
        }
    }


    /**
     * String of date and time for the timestamp text to be put on the image
     */
    public static String getImageDate() {
        // Day first and a 24-hour clock, in the device's default locale and time zone.
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return df.format(Calendar.getInstance().getTime());
    }


    /**
     * Create the picture file used to store the newly taken picture
     * - create the folder and also create the picture path
     * - the final picture is saved on the final location
     *
     * @param context  Application context
     * @param namePrefix - This is the human readable name of the picture, e.g. altercatie
     * @return File path where the picture is saved
     * @throws IOException
     */
    public static File createImageFile(Context context, String namePrefix) throws IOException {
        // Create an image file name
        String imageFileName = namePrefix + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Creates Pictures/ElmerioControl if needed. Names are prefix + yyyyMMdd_HHmmss + ".jpg", so
        // two calls with the same prefix in the same second get the same path.
        File picturesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String privateRootDir = picturesFolder.getAbsolutePath();
        File folder = new File(privateRootDir + "/ElmerioControl/");
        boolean success = true;

        if (!folder.exists()) {
            success = folder.mkdirs();
        }
        // Returns null when the folder cannot be created, so callers must check for it.
        if (success) {

            // The path is stored under "IMG" so the last created file can be read back later.
            // apply() writes asynchronously.
            File image = new File(folder + "/" + imageFileName + ".jpg");

            // Remember the path of the last created picture file
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("IMG", image.getAbsolutePath());
            editor.apply();

            return image;
        } else {
            Log.d("ControlApp", "folder not created");
            return null;
        }
    }


    /**
     * Convert a camera image (Y plane followed by the VU plane, as NV21) to a JPEG-compressed bitmap rotated by 90 degrees
     */
    public static Bitmap imageToBitmap(Image theImage) {
        Bitmap outputBitmap;

        // Plane 0 (Y) followed by plane 2's buffer is taken as NV21 data. This only holds when
        // plane 2 holds the interleaved VU bytes and the buffers have no row padding. get()
        // consumes the buffers, so the same Image cannot be converted twice.
        Image.Plane[] planes = theImage.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer vuBuffer = planes[2].getBuffer();
        int ySize = yBuffer.remaining();
        int vuSize = vuBuffer.remaining();
        byte[] nv21 = new byte[ySize + vuSize];
        yBuffer.get(nv21, 0, ySize);
        vuBuffer.get(nv21, ySize, vuSize);
        YuvImage yuvimage = new YuvImage(nv21, ImageFormat.NV21, theImage.getWidth(), theImage.getHeight(), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressed at JPEG quality 50, then decoded back, so the bitmap carries JPEG artefacts.
        yuvimage.compressToJpeg(new Rect(0, 0, yuvimage.getWidth(), yuvimage.getHeight()), 50, out);
        byte[] imageBytes = out.toByteArray();
        Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        outputBitmap = rotateBitmap(image, 90, false, false);

        return outputBitmap;
    }


    // Rotate and optionally mirror a bitmap, recycling the source when a new bitmap was created
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotationDegrees, boolean flipX, boolean flipY) {
        // Rotation comes first and mirroring after it, so flipX mirrors the already rotated image.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        float scaleX = flipX ? -1 : 1;
        float scaleY = flipY ? -1 : 1;
        matrix.postScale(scaleX, scaleY);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the same instance for an identity matrix. Recycling it then
        // would destroy the result.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

}
