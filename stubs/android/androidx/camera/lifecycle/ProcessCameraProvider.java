package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraFrames;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for CameraX's process camera provider, device side: binding use cases to a lifecycle
 * owner starts CameraFrames on the image files of the folder named by the system property
 * {@code camera.frames.dir} (default {@code stubs/camera-frames}, relative to the working
 * directory). Frames flow while the owner is at least STARTED; unbindAll() or the owner's
 * destruction stops them.
 */
public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<Binding> bindings = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new DoneFuture();
    }

    public void bindToLifecycle(LifecycleOwner owner, CameraSelector cameraSelector,
                                UseCase... useCases) {
        File folder = new File(System.getProperty("camera.frames.dir", "stubs/camera-frames"));
        Binding binding = new Binding(owner, new CameraFrames(folder, useCases));
        bindings.add(binding);
        // The owner's state so far is replayed to the new observer.
        owner.getLifecycle().addObserver(binding);
        binding.frames.start();
    }

    public void unbindAll() {
        for (Binding binding : new ArrayList<>(bindings)) {
            binding.unbind();
        }
    }

    private final class Binding implements LifecycleEventObserver {

        final LifecycleOwner owner;
        final CameraFrames frames;

        Binding(LifecycleOwner owner, CameraFrames frames) {
            this.owner = owner;
            this.frames = frames;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbind();
            } else {
                frames.setActive(source.getLifecycle().getCurrentState()
                        .isAtLeast(Lifecycle.State.STARTED));
            }
        }

        void unbind() {
            frames.stop();
            owner.getLifecycle().removeObserver(this);
            bindings.remove(this);
        }
    }

    /** The provider is ready at once: a completed future. */
    private static final class DoneFuture implements ListenableFuture<ProcessCameraProvider> {

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public ProcessCameraProvider get() {
            return INSTANCE;
        }

        @Override
        public ProcessCameraProvider get(long timeout, TimeUnit unit) {
            return INSTANCE;
        }
    }
}
