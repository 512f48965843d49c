/*
 * Renders text into a QR code or CODE_128 barcode bitmap off the main thread and passes it to
 * ResultListener on the main thread. prepareQrCode or prepareBarcode must run before execute,
 * since they set the content, context and mode that doInBackground reads. Both encoders load the
 * saved colour into the static color field, shared by all tasks, and the QR encoder may centre the
 * saved logo on the result. Any exception during encoding is logged and delivered as a null
 * bitmap. encodeDotQr separately draws round black dots and finder rings on a fixed 900-pixel
 * canvas.
 */
package app.qrcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.galtetor.scanner.R;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

public class QrBitmapTask extends AsyncTask<Void, Void, Bitmap> {

    public static final int QR_SIZE = 1080;
    public static final int BARCODE_WIDTH = 1080;
    public static final int BARCODE_HEIGHT = 640;
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;
    public static final int MODE_QR = 0;
    public static final int MODE_BARCODE = 1;
    public static final int ALPHA_OPAQUE = 255;
    /**
     * Set per task by its prepare* call.
     */
    public int mode;
    /**
     * Static, so every encode call overwrites it for all tasks; each encoder reloads it from
     * preferences just before drawing.
     */
    public static int color;
    public String content;
    public ResultListener listener;
    @SuppressLint("StaticFieldLeak")
    public Context context;


    public final Bitmap encodeBarcode(String contents) throws WriterException {
        AppPreferences preferences = new AppPreferences(context);
        color = preferences.getColor() == -1 ? BLACK : preferences.getColor();
        // The content is URI-encoded first, so characters outside the URI-safe set appear as %XX
        // escapes in the barcode. A height of 1 requests a single row, since each column becomes
        // one solid stripe.
        BitMatrix result = new MultiFormatWriter().encode(Uri.encode(contents), BarcodeFormat.CODE_128, QrBitmapTask.BARCODE_WIDTH, 1);
        int width = result.getWidth();
        Bitmap bmp = Bitmap.createBitmap(width, QrBitmapTask.BARCODE_HEIGHT, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            int[] col = new int[QrBitmapTask.BARCODE_HEIGHT];
            // Every pixel in column x takes that column's bar value, stretching the one row to
            // BARCODE_HEIGHT pixels.
            Arrays.fill(col, result.get(x, 0) ? color : WHITE);
            bmp.setPixels(col, 0, 1, x, 0, 1, QrBitmapTask.BARCODE_HEIGHT);
        }
        return bmp;
    }

    public final Bitmap encodeQrCode(String contents) throws WriterException {
        AppPreferences preferences = new AppPreferences(context);
        color = preferences.getColor() == -1 ? BLACK : preferences.getColor();
        BitMatrix result;
        try {
            // An IllegalArgumentException, such as for empty contents, yields null; a
            // WriterException still propagates to doInBackground.
            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, QrBitmapTask.QR_SIZE, QrBitmapTask.QR_SIZE, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? color : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, QrBitmapTask.QR_SIZE, 0, 0, width, height);
        // The logo is skipped when none is saved (-1), when R.drawable.ic_block is saved, or when
        // the context's string form contains ResultActivity.
        if (!(preferences.getLogo() == -1) && !(preferences.getLogo() == R.drawable.ic_block) && !String.valueOf(context).contains("ResultActivity")) {
            // The saved int is used directly as a drawable resource ID.
            Bitmap overlay = BitmapFactory.decodeResource(context.getResources(), preferences.getLogo());
            bitmap = overlayBitmap(overlay, bitmap);
        }
        return bitmap;
    }

    public final Bitmap encodeDotQr(String contents) throws WriterException, IOException {

        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

        final ByteMatrix matrix = Encoder
                .encode(
                        contents,
                        ErrorCorrectionLevel.H,
                        hints
                ).getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        }

        final int matrixWidth = matrix.getWidth();
        final int matrixHeight = matrix.getHeight();

        // Adds two modules of quiet border on each side, so a 25-module matrix maps to 29.
        final int mapWidth = matrixWidth + 4;
        final int mapHeight = matrixHeight + 4;

        final int bitmapWidth = Math.max(900, mapWidth);
        final int bitmapHeight = Math.max(900, mapHeight);

        // For a 25-module matrix, patternSize = 900 / 29 = 31 pixels, and the offset is (900 - 25
        // * 31) / 2 = 62.
        final int patternSize = Math.min(bitmapWidth / mapWidth, bitmapHeight / mapHeight);
        final int topLeftOfCenterCircleX = (bitmapWidth - matrixWidth * patternSize) / 2;
        final int topLeftOfCenterCircleY = (bitmapHeight - matrixHeight * patternSize) / 2;

        // With patternSize 31 this gives 21, and each dot's radius is 21 * 0.6 = 12.6 pixels.
        final int circleSize = (int) (patternSize * 0.7f);

        final Bitmap bmpQRCode = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmpQRCode);
        final Paint p = new Paint();

        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        canvas.drawRect(0, 0, 900, 900, p);

        p.setColor(Color.BLACK);
        for (int i = 0, y = topLeftOfCenterCircleY; i < matrixHeight; i++, y += patternSize) {
            for (int j = 0, x = topLeftOfCenterCircleX; j < matrixWidth; j++, x += patternSize) {
                if (matrix.get(j, i) == 1 ) {
                    // Modules in the three finder corners are left blank because drawFinders
                    // paints rings there instead.
                    if ((j <= 7 && i <= 7) || (j >= matrixWidth - 7 && i <= 7) || (j <= 7 && i >= matrixHeight - 7)) {
                        // draw nothing
                    } else {
                        canvas.drawCircle(x, y, circleSize * 0.6f, p);
                    }
                }
            }
        }

        // Outer finder radius, for example 31 * 7 / 1.8 = 120.6 pixels.
        final float scale = patternSize * 7 / 1.8f;
        drawFinders(canvas, topLeftOfCenterCircleX, topLeftOfCenterCircleY, scale, p);
        drawFinders(canvas, topLeftOfCenterCircleX + circleSize + (matrixWidth - 7) * patternSize, topLeftOfCenterCircleY, scale, p);
        drawFinders(canvas, topLeftOfCenterCircleX, topLeftOfCenterCircleY + circleSize + (matrixHeight - 7) * patternSize, scale, p);

        return bmpQRCode;

    }

    @Override
    public Bitmap doInBackground(Void... params) {
        try {
            if (mode == MODE_QR) {
                return encodeQrCode(content);
            } else {
                return encodeBarcode(content);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    /**
     * Draws one finder as three concentric circles centred scale / 1.5 right of and below the
     * given corner: black at scale, white at five sevenths, black at three sevenths. These follow
     * the 7:5:3 proportions of a QR finder pattern, and the paint is left black on return.
     */
    public final void drawFinders(Canvas canvas, int topLeftX, int topLeftY, float scale, Paint p) {
        p.setColor(Color.BLACK);
        canvas.drawCircle(
                topLeftX + scale / 1.5f,
                topLeftY + scale / 1.5f,
                scale, p);
        p.setColor(Color.WHITE);
        canvas.drawCircle(
                topLeftX + scale / 1.5f,
                topLeftY + scale / 1.5f,
                scale * 5 / 7f, p);
        p.setColor(Color.BLACK);
        canvas.drawCircle(
                topLeftX + scale / 1.5f,
                topLeftY + scale / 1.5f,
                scale * 3 / 7f, p);
    }

    public void prepareBarcode(String content, Context context) {
        this.content = content;
        this.mode = MODE_BARCODE;
        this.context = context;
    }

    public void prepareQrCode(String content, Context context) {
        this.content = content;
        this.context = context;
        this.mode = MODE_QR;
    }

    /**
     * Draws logo centred over a copy of background. The result keeps background's size and
     * config; a logo larger than background is cropped at both sides.
     */
    public Bitmap overlayBitmap(Bitmap logo, Bitmap background) {
        int height = background.getHeight();
        int width = background.getWidth();
        Bitmap.Config config = background.getConfig();
        // getConfig can return null for some bitmaps, and createBitmap needs a config, so such a
        // background makes this throw.
        Objects.requireNonNull(config);
        Bitmap combined = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(combined);
        // For example, a 200-pixel logo on a 1080-pixel background starts at (1080 - 200) / 2 =
        // 440.
        int center_x = (canvas.getWidth() - logo.getWidth()) / 2;
        int center_y = (canvas.getHeight() - logo.getHeight()) / 2;
        canvas.drawBitmap(background, new Matrix(), null);
        canvas.drawBitmap(logo, center_x, center_y, null);
        return combined;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (listener != null) {
            listener.onResult(bitmap);
        }
    }

    public void setResultListener(ResultListener l) {
        listener = l;
    }

    public interface ResultListener {
        void onResult(Bitmap bitmap);
    }

}
