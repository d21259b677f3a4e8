package androidx.camera.core;

/**
 * Stand-in for CameraX's use case: what a camera is bound to (Preview, ImageAnalysis).
 */
public abstract class UseCase {

    UseCase() {
    }
}
