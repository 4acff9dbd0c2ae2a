/*
 * Keeps one shared catalogue of wallpapers and one list of favorites, both loaded on first use of
 * getSharedInstance. The catalogue comes from the "data" array of a bundled raw resource, and the
 * favorites come from a private app file holding a bare array. Favorites are separate Wallpaper
 * objects from the catalogue entries, so add, remove and lookup match by id. saveAllFavorites
 * writes the array back in the shape the loader reads.
 */
package com.elbetec.ringtone.babylaugh4.model;

import android.content.Context;
import android.util.Log;

import com.elbetec.ringtone.babylaugh4.MyApplication;
import com.elbetec.ringtone.babylaugh4.MyConstants;
import com.elbetec.ringtone.babylaugh4.R;
import com.elbetec.ringtone.babylaugh4.activity.RingtoneListFragment;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpapersManager {
    private static WallpapersManager sharedInstance;
    private ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
    private ArrayList<Wallpaper> favoriteWallpapers = new ArrayList<Wallpaper>();

    /**
     * Synchronized so only one instance is built. A missing favorites file is caught and logged,
     * leaving favorites empty, and the catalogue is shuffled except on the first launch.
     */
    public static synchronized WallpapersManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new WallpapersManager();
            sharedInstance.initItemsFromJson(true);
            sharedInstance.initItemsFromJson(false);
            if (!MyApplication.getInstance().isFirstLaunch()) {
                Collections.shuffle(sharedInstance.wallpapers);
            }
        }
        return sharedInstance;
    }

    public ArrayList<Wallpaper> getWallpapers() {

        // An empty catalogue is re-read from the raw resource on each call until parsing yields
        // items.
        if (wallpapers.size() == 0) {
            initItemsFromJson(false);
        }
        return wallpapers;
    }

    public ArrayList<Wallpaper> getFavoriteWallpapers() {

        return favoriteWallpapers;
    }

    /**
     * Appends to the target list without clearing it; an IO or JSON error ends the loop and keeps
     * the items added before it.
     */
    private void initItemsFromJson(boolean favorite) {

        try {
            JSONArray wallpaperJSONArray;
            String jsonDataString = readJsonDataFromFile(favorite);
            if(favorite){
                wallpaperJSONArray = new JSONArray(jsonDataString);
            }else {
                JSONObject wallpapersJSONObject = new JSONObject(jsonDataString);
                wallpaperJSONArray  = wallpapersJSONObject.getJSONArray("data");
            }
            for (int i = 0; i < wallpaperJSONArray.length(); i++) {
                JSONObject wallpaperJSONObject = wallpaperJSONArray.getJSONObject(i);
                // The constructor catches its own JSON errors, so an entry missing fields is still
                // added with default values.
                Wallpaper wallpaper = new Wallpaper(wallpaperJSONObject);

                if(favorite) {
                    this.favoriteWallpapers.add(wallpaper);
                }
                else{
                    this.wallpapers.add(wallpaper);
                }
            }

        } catch (IOException | JSONException e) {
            Log.e(RingtoneListFragment.class.getName(), "Unable to parse JSON file.", e);
        }
    }
    /**
     * Joins the source's lines without line breaks and closes the stream in finally, letting read
     * errors pass to the caller.
     */
    private String readJsonDataFromFile(boolean favorite) throws IOException {

        InputStream inputStream = null;
        StringBuilder builder = new StringBuilder();

        try {
            String jsonDataString = null;
            if(favorite){
                inputStream = MyApplication.getInstance().openFileInput(MyConstants.favoriteFileName);
            }else{
                inputStream = MyApplication.getInstance().getResources().openRawResource(R.raw.wallpapers);
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            while ((jsonDataString = bufferedReader.readLine()) != null) {
                builder.append(jsonDataString);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }

        return new String(builder);
    }

    /**
     * Rewrites the whole file on every call, since there is no change flag; write errors are only
     * printed.
     */
    public void saveAllFavorites(){

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < this.favoriteWallpapers.size(); i++) {
            jsonArray.put(this.favoriteWallpapers.get(i).getJSONObject());
        }
        FileOutputStream fos = null;
        try {
            fos = MyApplication.getInstance().openFileOutput(MyConstants.favoriteFileName, Context.MODE_PRIVATE);
            fos.write(jsonArray.toString().getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void addToFavorites(Wallpaper wallpaper){
        // Refuses a second entry with the same id, so each id appears at most once.
        if(!isInFavorites(wallpaper)) {
            favoriteWallpapers.add(wallpaper);

        }
    }
    public void removeFromFavorites(Wallpaper wallpaper){
        // Removes only the first entry sharing the id; no match changes nothing.
        for(int i = 0; i < this.favoriteWallpapers.size(); i++) {
            if (this.favoriteWallpapers.get(i).id == wallpaper.id) {
                this.favoriteWallpapers.remove(i);
                break;
            }
        }

    }

    public boolean isInFavorites(Wallpaper wallpaper){
        for(Wallpaper fWallpaper : this.favoriteWallpapers){
            if(fWallpaper.id == wallpaper.id){
                return true;
            }
        }
        return false;
    }
}
