package com.google.mlkit.vision.text;

import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for ML Kit's text recognizer (its recognizer is native code for phones): the frame's
 * luminance (plane 0), turned upright by the image's rotation, is written as a binary PGM and
 * read by Debian's {@code tesseract <file> stdout} on a background thread. Each paragraph (group
 * of lines between blank lines) of its output is a TextBlock of its non-empty lines. The Task
 * fails when tesseract can't be run or exits with an error.
 */
public class TextRecognizer {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "text-recognizer");
        thread.setDaemon(true);
        return thread;
    });

    TextRecognizer() {
    }

    public Task<Text> process(InputImage image) {
        // The pixels are copied now: the caller may close the frame once the Task completes.
        Image media = image.getMediaImage();
        int width = media.getWidth();
        int height = media.getHeight();
        Image.Plane plane = media.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int turns = (image.getRotationDegrees() % 360 + 360) % 360 / 90;
        int outWidth = turns % 2 == 0 ? width : height;
        int outHeight = turns % 2 == 0 ? height : width;
        byte[] pixels = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int dx = turns == 1 ? height - 1 - y : turns == 2 ? width - 1 - x : turns == 3 ? y : x;
                int dy = turns == 1 ? x : turns == 2 ? height - 1 - y : turns == 3 ? width - 1 - x : y;
                // Absolute reads leave the buffer's position to the app.
                pixels[dy * outWidth + dx] =
                        buffer.get(y * plane.getRowStride() + x * plane.getPixelStride());
            }
        }
        TaskCompletionSource<Text> result = new TaskCompletionSource<>();
        WORKER.execute(() -> {
            try {
                result.setResult(recognize(pixels, outWidth, outHeight));
            } catch (Exception e) {
                result.setException(e);
            }
        });
        return result.getTask();
    }

    /** Holds nothing of its own: tesseract runs as a process for each frame. */
    public void close() {
    }

    private static Text recognize(byte[] pixels, int width, int height)
            throws IOException, InterruptedException {
        File pgm = File.createTempFile("frame", ".pgm");
        try {
            try (OutputStream out = new FileOutputStream(pgm)) {
                out.write(("P5\n" + width + " " + height + "\n255\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(pixels);
            }
            Process process = new ProcessBuilder("tesseract", pgm.getPath(), "stdout").start();
            String output = new String(process.getInputStream().readAllBytes(),
                    StandardCharsets.UTF_8);
            String errors = new String(process.getErrorStream().readAllBytes(),
                    StandardCharsets.UTF_8);
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("tesseract exited with " + exit + ": " + errors.trim());
            }
            return parse(output);
        } finally {
            pgm.delete();
        }
    }

    private static Text parse(String output) {
        List<Text.TextBlock> blocks = new ArrayList<>();
        List<Text.Line> lines = new ArrayList<>();
        for (String row : output.split("\n")) {
            // trim() also drops the form feed that may end tesseract's page.
            String line = row.trim();
            if (!line.isEmpty()) {
                lines.add(new Text.Line(line));
            } else if (!lines.isEmpty()) {
                blocks.add(new Text.TextBlock(lines));
                lines = new ArrayList<>();
            }
        }
        if (!lines.isEmpty()) {
            blocks.add(new Text.TextBlock(lines));
        }
        return new Text(blocks);
    }
}
