/*
 * Keeps one shared catalogue of ringtones and one list of favorites, both built on first use of
 * getSharedInstance. The catalogue comes from the "data" array of a bundled raw resource, and the
 * favorites come from a private app file holding a bare array. addToFavorites and
 * removeFromFavorites set favoritesChangeOccur, and saveAllFavorites writes the array back in the
 * shape initItemsFromJson reads. Favorites are separate Ringtone objects from the catalogue
 * entries, so membership is tested by id, not by reference.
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

/**
 * Singleton class holding a ringtone list and providing operation over it.
 */
public class RingtonesManager {
    private static RingtonesManager sharedInstance;
    private ArrayList<Ringtone> ringtones = new ArrayList<Ringtone>();
    private ArrayList<Ringtone> favoriteRingtones = new ArrayList<Ringtone>();
    /**
     * Dirty flag for the favorites list, set by add and remove and cleared only after a successful
     * save.
     */
    public boolean favoritesChangeOccur;
    /**
     * Synchronized so concurrent first calls build only one instance. Favorites load first; if
     * their file is absent, the error is caught and logged and the list stays empty. The catalogue
     * is shuffled on every launch except the first.
     */
    public static synchronized RingtonesManager getSharedInstance() {
        if(sharedInstance == null) {
            sharedInstance = new RingtonesManager();
            sharedInstance.initItemsFromJson(true);
            sharedInstance.initItemsFromJson(false);
            if(!MyApplication.getInstance().isFirstLaunch()){
                Collections.shuffle(sharedInstance.ringtones);
            }
        }
        return sharedInstance;
    }

    public RingtonesManager(){
        this.favoritesChangeOccur = false;
    }

    public ArrayList<Ringtone> getRingtones(){
        // An empty catalogue, for example after a failed parse, triggers another read of the raw
        // resource on each call until items appear.
        if(ringtones.size() == 0) {
            initItemsFromJson(false);
        }

        return this.ringtones;
    }

    public ArrayList<Ringtone> getFavRingtones(){

        return this.favoriteRingtones;
    }

    /**
     * Appends to the target list and never clears it. Any IO or JSON error stops the loop, and
     * items added before the error stay in the list.
     */
    private void initItemsFromJson(boolean favorite) {
        try {
            JSONArray ringtoneJSONArray;
            String jsonDataString = readJsonDataFromFile(favorite);
            if(favorite){
                ringtoneJSONArray = new JSONArray(jsonDataString);
            }else {
                JSONObject ringtonesJSONObject = new JSONObject(jsonDataString);
                ringtoneJSONArray  = ringtonesJSONObject.getJSONArray("data");

            }

            for (int i = 0; i < ringtoneJSONArray.length(); i++) {
                JSONObject ringtoneJSONObject = ringtoneJSONArray.getJSONObject(i);
                long id = ringtoneJSONObject.getLong("id");
                String name = ringtoneJSONObject.getString("name");
                int duration = ringtoneJSONObject.getInt("duration");
                // The file name is derived from the id, so id 42 becomes "42.mp3", the name
                // Ringtone uses for its cache file and download URL.
                String filename = id + ".mp3";
                Ringtone ringtone = new Ringtone(id, name, duration, filename);

                if(favorite){
                    this.favoriteRingtones.add(ringtone);
                }else {
                    this.ringtones.add(ringtone);
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(RingtoneListFragment.class.getName(), "Unable to parse JSON file.", e);
        }
    }
    /**
     * readLine drops line breaks, which JSON tolerates because they may only appear as whitespace
     * between tokens. The stream is closed in finally, and read errors pass to initItemsFromJson.
     */
    private String readJsonDataFromFile(boolean favorite) throws IOException {

        InputStream inputStream = null;
        StringBuilder builder = new StringBuilder();

        try {
            String jsonDataString = null;
            if(favorite){
                inputStream = MyApplication.getInstance().openFileInput(MyConstants.favRingtonesFileName);
            }else{
                inputStream = MyApplication.getInstance().getResources().openRawResource(R.raw.ringtones);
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
     * Finds the Ringtone item object associated with the specified Id.
     * @param id to search for
     * @return the ringtone item if presented, otherwise null.
     */
    public Ringtone findItemForID(long id, boolean favorite)
    {
        // Reset to null after each mismatch, so a failed search returns null rather than the last
        // item checked: with ids 3 and 5 and a search for 7, item ends as null.
        Ringtone item = null;

        for (Object object : (favorite ? this.favoriteRingtones : this.ringtones)) {
            if (object instanceof Ringtone) {
                item = (Ringtone) object;
                if(item.getId() == id){
                    break;
                }else {
                    item = null;
                }

            }
        }
        return item;
    }

    public void saveAllFavorites(){
        // Writes only when a favorite was added or removed. The flag is cleared once the write
        // succeeds, so a failed write is tried again on the next save.
        if(favoritesChangeOccur) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < this.favoriteRingtones.size(); i++) {
                jsonArray.put(this.favoriteRingtones.get(i).getJSONObject());
            }
            FileOutputStream fos = null;
            try {
                fos = MyApplication.getInstance().openFileOutput(MyConstants.favRingtonesFileName, Context.MODE_PRIVATE);
                fos.write(jsonArray.toString().getBytes());
                favoritesChangeOccur = false;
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
    }


    public void addToFavorites(Ringtone ringtone){
        // Same-id duplicates are refused, so each id appears at most once and the flag is set only
        // on a real change.
        if(!isInFavorites(ringtone)) {
            favoriteRingtones.add(ringtone);
            favoritesChangeOccur = true;
        }
    }
    public void removeFromFavorites(Ringtone ringtone){
        // Removes only the first entry with the same id; no match leaves both the list and the
        // flag unchanged.
        for(int i = 0; i < this.favoriteRingtones.size(); i++) {
            if (this.favoriteRingtones.get(i).getId() == ringtone.getId()) {
                this.favoriteRingtones.remove(i);
                favoritesChangeOccur = true;
                break;
            }
        }

    }
    public boolean isInFavorites(Ringtone ringtone){
        for(Ringtone fRingtone : this.favoriteRingtones){
            if(fRingtone.getId() == ringtone.getId()){
                return true;
            }
        }
        return false;
    }
}
