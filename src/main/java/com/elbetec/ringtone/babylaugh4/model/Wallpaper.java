/*
 * Holds one wallpaper's id, name and aspect ratio read from JSON, with image links built from the
 * id. getJSONObject writes back only id, name and ratio, which is the form the favorites file
 * stores.
 */
package com.elbetec.ringtone.babylaugh4.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallpaper {
    public long id;
    public String thumb_url;
    public String url;
    public String name;
    public float ratio;

    public Wallpaper(JSONObject wallpaperJSONObject) {

        // A missing field stops assignment at that point, so later fields keep their defaults:
        // without "ratio", ratio is 0 and both urls stay null.
        try {
            id = wallpaperJSONObject.getLong("id");
            name = wallpaperJSONObject.getString("name");
            ratio = (float) wallpaperJSONObject.getDouble("ratio");
            thumb_url = "https://media-host.example/WallsForApps/pixabay/allthumbs/" + id + ".jpg";
            url = "https://media-host.example/WallsForApps/pixabay/allfull/" + id + ".jpg";
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public JSONObject getJSONObject() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("name", name);
            obj.put("ratio", ratio);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
