package androidx.camera.core;

/**
 * Stand-in for CameraX's aspect ratios (device side: the stand-in camera's frames keep the size
 * of their image files).
 */
public final class AspectRatio {

    public static final int RATIO_4_3 = 0;
    public static final int RATIO_16_9 = 1;

    private AspectRatio() {
    }
}
