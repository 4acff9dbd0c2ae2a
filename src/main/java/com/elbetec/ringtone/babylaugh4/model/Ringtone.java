package com.elbetec.ringtone.babylaugh4.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.elbetec.ringtone.babylaugh4.MyApplication;
import com.elbetec.ringtone.babylaugh4.MyConstants;
import com.elbetec.ringtone.babylaugh4.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ringtone item. Each item is a ringtone's data model. Includes the information read from the JSON data.
 */
public class Ringtone  {
    /**
     * Holds a drawable resource id. It starts dim and switches to the play icon once the file is
     * in the cache.
     */
    public int buttonImageDrawable;
    public int progressBarVisibility; // The ringtone button's progress bar visibility.
    public int progress;    // The ringtone button's progress bar value.
    public int positionInList;    // The ringtone button's position in the ringtone list.

    private final String name;
    private final String filename;
    private final long id;
    private final int duration;

    /**
     * Each ringtone has its own client, used only by download().
     */
    private AsyncHttpClient client = new AsyncHttpClient();

    public Ringtone(long id, String name, int duration, String filename) {
        progressBarVisibility = View.GONE;
        buttonImageDrawable = R.drawable.play_dim;
        progress = 0;
        positionInList = 0;

        this.id = id;
        this.name = name;
        this.duration = duration;
        this.filename = filename;
    }

    /**
     * @return a JSONObject representing the ringtone properties.
     */
    public JSONObject getJSONObject() {

        // Only id, name and duration are written. The filename is not stored because the manager
        // rebuilds it from the id when loading.
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("name", name);
            obj.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    public String getName() { return this.name; }
    public String getFilename() { return this.filename; }
    public long getId() { return this.id; }
    public int getDuration() { return this.duration; }


    /**
     * Sets the ringtone item initial state. Called when the look should be reset to it's initial settings.
     */
    public void resetStatus() {
        progressBarVisibility = View.GONE;
        progress = 0;
        // The play icon is shown only when the cached file exists; otherwise the dim icon is
        // shown.
        if (isFileDownloaded()) {
            buttonImageDrawable = R.drawable.play;
        } else {
            buttonImageDrawable = R.drawable.play_dim;
        }
    }


    /**
     * @return - true if the ringtone has already been downloaded to the cache.
     */
    public Boolean isFileDownloaded() {
        File cacheDir = MyApplication.getInstance().cacheDir;
        // The cache path is cacheDir + "/" + filename. getFile, redownload and download build the
        // same path, so they must stay in step.
        File cacheFile = new File(cacheDir + "/" + filename);
        return cacheFile.exists();
    }

    /**
     * Get the appropriate uri to be set when changing ringtone. The uri is a location on the phone's memory.
     * If the uri does not exist, it will be created.
     * @return - the created/preexisting uri that indicates the location of the ringtone on the phone's memory.
     */
    public Uri getFileMediaUri() {
        // Returns null when the ringtone has not been downloaded to the cache yet.
        File fl = getFile();
        if(fl == null){
            return null;
        }

        File newFile;
        String folderLocation;
        File folder = new File(Environment.getExternalStorageDirectory(), "/myRingtonFolder/Audio/");
        if(!folder.exists()){
            folder.mkdirs();
        }

        folderLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myRingtonFolder/Audio/";
        // The copy is named by id, so id 42 gives ".../myRingtonFolder/Audio/42.mp3". An existing
        // copy is reused and never overwritten.
        newFile = new File(folderLocation + "/", id + ".mp3");
        if(!newFile.exists()){
            try (FileInputStream fis = new FileInputStream(fl);
                 FileOutputStream out = new FileOutputStream(newFile)) {
                byte[] buf = new byte[1024];
                int n;
                while ((n = fis.read(buf)) != -1)
                    out.write(buf, 0, n);

            } catch (Exception e) {
                // Any failure while copying removes the partial copy and makes the method return
                // null, so the caller gets no uri.
                newFile.delete();
                return null;
            }
        }
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath());
        String pathToCompare = newFile.getAbsolutePath();

        // Looks up an existing media row by absolute path in the DATA column, so a file already
        // registered is returned rather than inserted again.
        Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri,
                new String[] { MediaStore.MediaColumns._ID },
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{pathToCompare},
                null);

        if (cursor != null && cursor.moveToFirst()) {
            // This local id is the media row id and shadows the ringtone id field. Row 17 gives
            // the content uri with "/17" appended.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(uri, Integer.toString(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }

            // Put file into the content provider
            ContentResolver contentResolver = MyApplication.getInstance().getContentResolver();
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, newFile.length());
            values.put(MediaStore.Audio.Media.ARTIST, MyApplication.getInstance().getString(R.string.app_name));
            // These flags mark the entry as usable for ringtone, notification, alarm and music.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

            //Delete the existing record if exists.
            contentResolver.delete(uri,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{newFile.getAbsolutePath()});
            //Insert the new record in the uri
            return contentResolver.insert(uri, values);
        }
    }

    public File getFile() {
        File cacheDir = MyApplication.getInstance().cacheDir;
        File cacheFile = new File(cacheDir + "/" + filename);
        if(!cacheFile.exists()){
            return null;
        }

        return cacheFile;
    }

    public void redownload(){
        File cacheDir = MyApplication.getInstance().cacheDir;
        File cacheFile = new File(cacheDir + "/" + filename);
        // The cached file is removed first; otherwise download() would see it and skip the
        // request.
        cacheFile.delete();
        download();
    }
    /**
     * Download the file from the server. Once completed it will send a broadcast message
     * indicating that this file has been downloaded
     */
    public void download(){

        try {
            MyApplication context = MyApplication.getInstance();
            String base_url = "https://media-host.example/RingTones/db/mc/";
            String url = base_url + filename;
            File tempFile = new File(context.tempDir + "/" + filename);
            File cache = new File(context.cacheDir + "/" + filename);
            // Downloads only when the file is not already cached. The body goes to tempDir first
            // and is moved into the cache on success.
            if(!cache.exists()){
                client.get(url, new FileAsyncHttpResponseHandler(tempFile) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {

                        MyApplication context = MyApplication.getInstance();
                        // The temp file was created with the ringtone's filename, so this name
                        // matches the cache path the other methods build.
                        String fileName = response.getName();

                        try {
                            File cacheFile = new File(context.cacheDir + "/" + fileName);
                            // If the file is already in the cache, nothing changes and no
                            // broadcast is sent.
                            if(!cacheFile.exists()) {
                                response.renameTo(cacheFile);
                                buttonImageDrawable = R.drawable.play;
                                //Notify the UI that the file associated with this ID has been downloaded.
                                Intent doneNotificationIntent = new Intent(MyConstants.DOWNLOAD_COMPLETE_NOTIFICATION);
                                // Receivers match the action DOWNLOAD_COMPLETE_NOTIFICATION and read
                                // the ringtone id from DOWNLOADED_ITEM_ID_KEY.
                                doneNotificationIntent.putExtra(MyConstants.DOWNLOADED_ITEM_ID_KEY, Ringtone.this.getId());
                                LocalBroadcastManager.getInstance(context).sendBroadcast(doneNotificationIntent);
                            }
                        } catch (Exception ex) {
                            Log.e("ToneItem", "Failed while renaming " + fileName, ex);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        Log.w("ToneItem", "Failed to download file:" + file.getName());
                    }
                });
            }
        } catch (Exception ex) {
            Log.w("ToneItem", "Failed while downloading " + filename, ex);
        }
    }


}
