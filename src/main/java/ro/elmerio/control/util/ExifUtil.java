/*
 * Reads the orientation tag of an image file and, for the three pure rotation values, builds a
 * rotated copy of a bitmap decoded from that file. rotateBitmap asks getExifOrientation for the
 * tag and maps it to a rotation matrix. A failed read yields 0, which falls into the unchanged
 * branch.
 */
package ro.elmerio.control.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Rotates a bitmap according to the orientation tag stored in the exif data of its image file.
 * Bitmaps whose orientation needs no rotation are returned unchanged.
 */
public class ExifUtil {

    public static Bitmap rotateBitmap(String src, Bitmap bitmap) {

        Matrix matrix = new Matrix();
        int orientation = getExifOrientation(src);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(270);
                break;
            default:
                return bitmap;
        }
        try {
            Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // After a successful copy the input bitmap is recycled, so callers must use only the
            // returned bitmap from then on.
            bitmap.recycle();
            return oriented;
        }
        catch (OutOfMemoryError e){
            e.printStackTrace();
        }

        // Reached only when the copy ran out of memory; the original, not yet recycled, is
        // returned unrotated.
        return bitmap;
    }

    // Retrieve the file image orientation tag
    private static int getExifOrientation(String src) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(src);

            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("ControlApp","got orientation "+orientation);
        return orientation;
    }
}
