package androidx.camera.core;

/**
 * Stand-in for CameraX's camera selector: the stand-in device has one camera, the folder of frame
 * files read by CameraFrames.
 */
public final class CameraSelector {

    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
