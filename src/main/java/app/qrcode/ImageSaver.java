/*
 * Saves a bitmap as a PNG off the main thread and reports the location through SaveCallback on the
 * main thread. On Android 10 and later, a normal save inserts a MediaStore image under
 * Pictures/QRCodes; earlier versions write straight to a QRCodes folder at the external storage
 * root. In share mode, both branches instead pass the bitmap to the AppUtils cache and share
 * helpers. The callback must be set before the task finishes, and a null location marks a failed
 * save.
 */
package app.qrcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageSaver extends AsyncTask<Void, Void, String> {
    public final String fileName;
    public final Bitmap bitmap;
    @SuppressLint("StaticFieldLeak")
    public Activity activity;
    public SaveCallback callback;
    public boolean mShare = false;

    public ImageSaver(final String fileName, Bitmap bitmap, Activity activity) {
        this.fileName = fileName;
        this.bitmap = bitmap;
        this.activity = activity;
    }

    public ImageSaver(final String fileName, Bitmap bitmap) {
        this.fileName = fileName;
        this.bitmap = bitmap;
    }

    public ImageSaver(final String fileName, Bitmap bitmap, Activity activity, boolean share) {
        this.fileName = fileName;
        this.bitmap = bitmap;
        this.activity = activity;
        this.mShare = share;
    }


    @Override
    public String doInBackground(Void... args) {
        String fileLocation;
        if (AppUtils.isQOrLater()) {
            // Android 10 & up save
            if (!mShare) {
                try {
                    ContentResolver resolver = activity.getContentResolver();
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                    // This local shadows the fileName field, so the stored name is PIC_ followed
                    // by a yyyyMMddHHmmss stamp and the passed name plays no part.
                    String fileName = "PIC_" + timeStamp;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/QRCodes");
                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                    // If insert returns null, no bytes are written.
                    if (imageUri != null) {
                        OutputStream fos = resolver.openOutputStream(imageUri);
                        // Quality 100 has no effect for PNG, which is lossless.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                    return null;
                }
                // This is a path relative to shared storage, not an absolute one. A write that
                // throws returns null above.
                fileLocation = Environment.DIRECTORY_PICTURES + "/QRCodes/" + fileName + ".png";
            } else {
                // In share mode the result is whatever AppUtils.shareBitmap returns, not a saved
                // path.
                AppUtils.saveBitmapToCache(activity, bitmap);
                fileLocation = AppUtils.shareBitmap(activity, bitmap);
            }
        } else {
            if (!mShare) {
                fileLocation = saveLegacy(bitmap);
            } else {
                AppUtils.saveBitmapToCache(activity, bitmap);
                fileLocation = AppUtils.shareBitmap(activity, bitmap);
            }
        }
        return fileLocation;
    }


    /**
     * Builds an absolute path under QRCodes at the external storage root, creating the folder
     * first. If mkdirs fails, the FileOutputStream in saveLegacy throws, and the save returns
     * null.
     */
    public final String buildOutputPath() {
        final String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        final String file = "PIC_" + timeStamp;
        File path = new File(Environment.getExternalStorageDirectory().getPath(), "QRCodes");
        if (!path.exists()) {
            path.mkdirs();
        }
        return path.getAbsolutePath() + "/" + file + ".png";
    }

    @Override
    public void onPostExecute(String fileLocation) {
        super.onPostExecute(fileLocation);
        if (callback != null) {
            callback.onSaved(fileLocation);
        }

    }

    public final String saveLegacy(Bitmap bitmap) {
        final String path = buildOutputPath();
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            AppUtils.logException(e);
            // A failed write reports no path.
            return null;
        }
        return path;
    }

    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    public interface SaveCallback {
        void onSaved(String filePath);
    }
}
