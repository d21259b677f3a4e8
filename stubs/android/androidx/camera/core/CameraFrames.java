/*
 * Runs one daemon thread that reads the folder's images in name order and feeds them to the bound
 * use cases. The constructor keeps the last ImageAnalysis and the last Preview among its
 * arguments. setActive() gates the loop through the shared lock, and stop() interrupts the thread,
 * which ends the loop at its next wait. Each analysis frame's latch is awaited, so closing the
 * proxy releases the next file. After the last file the thread ends, unlike a real camera, which
 * keeps streaming.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;

/**
 * Stand-in for the camera device behind CameraX (not a CameraX class; ProcessCameraProvider
 * drives it). Frames are the image files (png/jpg, sorted by name) of a folder, each delivered
 * once, on a background thread, while the camera is active. Each frame goes to the bound
 * Preview's surface provider as it is, and to the ImageAnalysis' analyzer as a YUV_420_888 Image
 * of the bitmap turned by -90 degrees (the sensor is landscape, as on a phone): plane 0 = Y (full
 * range BT.601), plane 2 = the interleaved V,U bytes (NV21 order), plane 1 = the same bytes from
 * the first U; no row padding. The next frame waits until the analyzer closes the previous one.
 */
public final class CameraFrames {

    private final File folder;
    private final ImageAnalysis analysis;
    private final Preview preview;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private boolean active;
    private Thread thread;

    public CameraFrames(File folder, UseCase... useCases) {
        ImageAnalysis analysis = null;
        Preview preview = null;
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                analysis = (ImageAnalysis) useCase;
            } else if (useCase instanceof Preview) {
                preview = (Preview) useCase;
            }
        }
        this.folder = folder;
        this.analysis = analysis;
        this.preview = preview;
    }

    /** Starts the frames when an ImageAnalysis is bound; they flow only while active. */
    public void start() {
        // A Preview bound without an ImageAnalysis gets no frames here, whereas CameraX streams to
        // a lone Preview.
        if (analysis != null) {
            thread = new Thread(this::run, "camera-frames");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void setActive(boolean active) {
        synchronized (lock) {
            this.active = active;
            lock.notifyAll();
        }
    }

    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void run() {
        File[] files = folder.listFiles((dir, name) ->
                name.toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g)"));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        try {
            for (File file : files) {
                Bitmap frame;
                try (InputStream in = new FileInputStream(file)) {
                    frame = BitmapFactory.decodeStream(in);
                }
                if (frame == null) {
                    continue;
                }
                synchronized (lock) {
                    while (!active) {
                        lock.wait();
                    }
                }
                Preview.SurfaceProvider surface = preview == null ? null : preview.surfaceProvider;
                if (surface != null) {
                    mainHandler.post(() -> surface.onFrame(frame));
                }
                ImageAnalysis.Analyzer analyzer = analysis.analyzer;
                if (analyzer != null) {
                    FrameProxy proxy = new FrameProxy(toSensorImage(frame));
                    analysis.executor.execute(() -> analyzer.analyze(proxy));
                    proxy.closed.await();
                }
            }
        } catch (IOException | InterruptedException | RejectedExecutionException e) {
            // Stopped: a file not readable, unbound, the owner destroyed, or the analyzer's
            // executor shut down.
        }
    }

    private static FrameImage toSensorImage(Bitmap frame) {
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        Bitmap sensor = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(),
                matrix, true);
        // 4:2:0 needs even sides.
        int width = sensor.getWidth() & ~1;
        int height = sensor.getHeight() & ~1;
        int[] argb = new int[width * height];
        sensor.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] y = new byte[width * height];
        byte[] vu = new byte[width * height / 2];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = argb[row * width + col];
                int r = (c >> 16) & 0xFF;
                int g = (c >> 8) & 0xFF;
                int b = c & 0xFF;
                y[row * width + col] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int i = row / 2 * width + col;
                    vu[i] = (byte) (128 + (500 * r - 419 * g - 81 * b) / 1000);
                    vu[i + 1] = (byte) (128 + (-169 * r - 331 * g + 500 * b) / 1000);
                }
            }
        }
        return new FrameImage(width, height, y, vu);
    }

    private static final class FrameProxy implements ImageProxy {

        private final FrameImage image;
        final CountDownLatch closed = new CountDownLatch(1);

        FrameProxy(FrameImage image) {
            this.image = image;
        }

        @Override
        public Image getImage() {
            return image;
        }

        @Override
        public int getWidth() {
            return image.getWidth();
        }

        @Override
        public int getHeight() {
            return image.getHeight();
        }

        @Override
        public void close() {
            image.close();
            closed.countDown();
        }
    }

    private static final class FrameImage extends Image {

        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;

        FrameImage(int width, int height, byte[] y, byte[] vu) {
            this.width = width;
            this.height = height;
            planes = new Plane[]{
                    new FramePlane(ByteBuffer.wrap(y), width, 1),
                    new FramePlane(ByteBuffer.wrap(vu, 1, vu.length - 1).slice(), width, 2),
                    new FramePlane(ByteBuffer.wrap(vu), width, 2)};
            mIsImageValid = true;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }

    private static final class FramePlane extends Image.Plane {

        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        FramePlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
