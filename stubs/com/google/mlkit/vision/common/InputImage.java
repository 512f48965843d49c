// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common): holds the image file's bytes.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputImage {
    private final byte[] encoded;

    private InputImage(byte[] encoded) {
        this.encoded = encoded;
    }

    /** Reads the encoded image (PNG, JPEG, ...) behind the URI. */
    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        // Keeps the file's bytes undecoded, whereas ML Kit decodes the URI into a bitmap.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new InputImage(out.toByteArray());
        }
    }

    /** The image file's bytes as read, for the recognizer. */
    public byte[] getEncodedBytes() {
        return encoded;
    }
}
