// Stand-in for ML Kit's TextRecognizer: its on-device model cannot run on the JVM, so Debian's
// tesseract (package tesseract-ocr) reads the image instead.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class TextRecognizer {

    /**
     * Recognizes the text synchronously, so the returned Task is already complete; its listeners
     * still run on the main thread.
     */
    public Task<Text> process(InputImage image) {
        try {
            // Runs tesseract on the calling thread and blocks until it ends, where ML Kit
            // recognizes in the background; any failure, such as a missing tesseract binary,
            // becomes a failed Task.
            return Tasks.forResult(recognize(image));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static Text recognize(InputImage image) throws IOException, InterruptedException {
        // tesseract (through leptonica) reads the format from the file's content, not its name.
        File file = File.createTempFile("mlkit", ".png");
        try {
            Files.write(file.toPath(), image.getEncodedBytes());
            Process process = new ProcessBuilder("tesseract", file.getAbsolutePath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // Output is drained before waiting, so a full pipe cannot stall tesseract; a non-zero
            // exit fails the Task.
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("tesseract exited with " + exit);
            }
            return parse(out.toString(StandardCharsets.UTF_8.name()));
        } finally {
            file.delete();
        }
    }

    /** Blank lines separate blocks; every non-empty line is one Line. */
    private static Text parse(String output) {
        List<Text.TextBlock> blocks = new ArrayList<>();
        List<String> allLines = new ArrayList<>();
        List<Text.Line> lines = new ArrayList<>();
        // tesseract ends each page with a form feed.
        for (String raw : output.replace('\f', '\n').split("\r?\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                if (!lines.isEmpty()) {
                    blocks.add(new Text.TextBlock(lines));
                    lines = new ArrayList<>();
                }
            } else {
                lines.add(new Text.Line(line));
                allLines.add(line);
            }
        }
        if (!lines.isEmpty()) {
            blocks.add(new Text.TextBlock(lines));
        }
        return new Text(String.join("\n", allLines), blocks);
    }
}
