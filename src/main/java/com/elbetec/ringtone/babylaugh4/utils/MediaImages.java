package com.elbetec.ringtone.babylaugh4.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

public class MediaImages {

    /**
     * Saves the bitmap as a JPEG in MediaStore's external images.
     * @return the new image's Uri as a String, or null when it could not be saved.
     */
    public static String insertImage(ContentResolver contentResolver, Bitmap source, String title, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);

        Uri uri = null;
        try {
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream imageOut = contentResolver.openOutputStream(uri);
            try {
                source.compress(Bitmap.CompressFormat.JPEG, 90, imageOut);
            } finally {
                imageOut.close();
            }
        } catch (Exception e) {
            if (uri != null) {
                contentResolver.delete(uri, null, null);
                uri = null;
            }
        }
        return uri == null ? null : uri.toString();
    }
}
