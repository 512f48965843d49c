/*
 * Drives a legacy android.hardware.Camera preview into the surface of a CodeScannerView and runs
 * zxing's MultiFormatReader on every preview frame. Two flags coordinate this. surfaceReady
 * follows the SurfaceHolder lifecycle and decoding gates work on each frame. As a result,
 * startScanner and surfaceCreated may come in either order, and whichever comes second starts the
 * preview. A successful decode clears decoding before the callback runs, so only one result is
 * delivered per startScanner call. stopScanner releases the camera, and the next startScanner
 * opens it again.
 */
package com.galtetor.scanner.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Opens the back camera into a {@link CodeScannerView} and decodes its preview frames with zxing.
 * The first code found stops decoding until the next {@link #startScanner()} and goes to the
 * result callback. Frames arrive on the thread that opened the camera (the main thread here).
 */
public class CodeScanner implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface ResultCallback {
        void onResult(Result result);
    }

    private final SurfaceHolder holder;
    /**
     * Shared by every frame. Its hints are set once in the constructor, and its state is reset
     * after each decode attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private ResultCallback resultCallback;
    private Camera camera;
    /**
     * Preview dimensions read when the camera opens. onPreviewFrame treats each frame as a
     * luminance plane of exactly this size.
     */
    private int previewWidth;
    private int previewHeight;
    private boolean surfaceReady;
    /**
     * Gate for frame work. startScanner sets it, and both stopScanner and the first successful
     * decode clear it.
     */
    private boolean decoding;

    public CodeScanner(Context context, CodeScannerView view) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Restricts decoding to QR and these 1D formats. TRY_HARDER makes zxing spend more effort
        // on each frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);

        holder = view.getPreviewHolder();
        // Registered here, before any camera exists, so surface events are tracked from the start.
        holder.addCallback(this);
    }

    public void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    /** Opens the camera if it is not open yet and (re)starts decoding frames. */
    public void startScanner() {
        // Set before the early return, so calling this on an already open camera simply resumes
        // decoding after a delivered result.
        decoding = true;
        if (camera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        // With no camera at all, decoding stays true but camera stays null, so no frames ever
        // arrive.
        if (count == 0) {
            return;
        }
        // Falls back to camera 0 when no back-facing camera is found, for example on a device with
        // only a front camera.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        camera = Camera.open(id);
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera.setPreviewCallback(this);
        // Without a surface the preview starts in surfaceCreated.
        if (surfaceReady) {
            showPreview();
        }
    }

    /** Stops decoding and releases the camera. */
    public void stopScanner() {
        decoding = false;
        if (camera == null) {
            return;
        }
        // Stops the preview and detaches this callback before release. Nulling camera makes the
        // next startScanner open it again.
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
    }

    private void showPreview() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException ignored) {
            // no preview picture, but frames still come
        }
        camera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decoding || data == null) {
            return;
        }
        // Uses the whole frame as the decode area (left 0, top 0, full width and height), not
        // mirrored. The source reads the first previewWidth*previewHeight bytes of data as the
        // luminance plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return;
        } finally {
            // Runs on both the found and not-found paths, so no reader state carries from one
            // frame to the next.
            reader.reset();
        }
        // Cleared before the callback, so later frames are dropped until startScanner is called
        // again.
        decoding = false;
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Recorded even when no camera is open, so a later startScanner can start the preview
        // itself.
        surfaceReady = true;
        if (camera != null) {
            showPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        // Stops the preview but keeps the camera open. surfaceCreated restarts the preview on the
        // next surface.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
