package com.c3.jbz.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures saved from pages go to the jbzApp folder and into the gallery.
 */
public class SaveImageUtil {
    private SaveImageUtil() {
    }

    /**
     * Downloads the image into the gallery folder; runs on the caller's thread.
     *
     * @return whether it was saved
     */
    public static boolean saveImage(Context context, String url) {
        File photoDir = new File(Environment.getExternalStorageDirectory(), "jbzApp");
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(photoDir, fileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            photoDir.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        } catch (Exception e) {
            file.delete();
            return false;
        }
        savePhotoToMedia(context, file, fileName);
        return true;
    }

    /**
     * Adds the saved file to the system gallery and tells the media scanner.
     */
    public static void savePhotoToMedia(Context context, File file, String fileName) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
