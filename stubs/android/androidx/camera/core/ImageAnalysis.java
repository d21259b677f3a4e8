package androidx.camera.core;

import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's image analysis use case: once bound, CameraFrames hands each frame to the
 * analyzer on its executor.
 */
public final class ImageAnalysis extends UseCase {

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {

        /** The stand-in camera's frames keep the size of their files, so the ratio is not used. */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }

    volatile Executor executor;
    volatile Analyzer analyzer;

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }
}
