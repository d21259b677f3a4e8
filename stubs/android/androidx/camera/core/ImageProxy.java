package androidx.camera.core;

import android.media.Image;

/**
 * Stand-in for CameraX's image proxy: one camera frame, handed to an analyzer. The camera sends
 * no further frame until it is closed.
 */
public interface ImageProxy extends AutoCloseable {

    Image getImage();

    int getWidth();

    int getHeight();

    @Override
    void close();
}
