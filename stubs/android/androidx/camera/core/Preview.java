package androidx.camera.core;

import android.graphics.Bitmap;

/**
 * Stand-in for CameraX's preview use case: once bound, CameraFrames shows each frame through the
 * surface provider.
 */
public final class Preview extends UseCase {

    /**
     * Where the preview goes. The stand-in camera has no surfaces: it hands over each frame as a
     * bitmap, on the main thread.
     */
    public interface SurfaceProvider {
        void onFrame(Bitmap frame);
    }

    public static final class Builder {

        public Preview build() {
            return new Preview();
        }
    }

    volatile SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }
}
