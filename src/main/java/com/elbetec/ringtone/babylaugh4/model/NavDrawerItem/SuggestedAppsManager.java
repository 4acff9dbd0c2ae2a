package com.elbetec.ringtone.babylaugh4.model.NavDrawerItem;

import com.elbetec.ringtone.babylaugh4.MyApplication;
import com.elbetec.ringtone.babylaugh4.MyConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the suggested apps that MyServerInfo stored in the application's preferences, as a JSON
 * array of objects with "name", "icon" (address) and "package".
 */
public class SuggestedAppsManager {

    private static SuggestedAppsManager defaultManager;

    public static synchronized SuggestedAppsManager defaultManager() {
        if (defaultManager == null) {
            defaultManager = new SuggestedAppsManager();
        }
        return defaultManager;
    }

    /**
     * @return a new list on each call; empty when nothing is stored or it does not parse.
     */
    public ArrayList<SuggestedApp_DrawerItem> getSuggestedApps() {
        ArrayList<SuggestedApp_DrawerItem> suggestedApps = new ArrayList<>();
        String json = MyApplication.getInstance().sharedPreferences.getString(MyConstants.KEY_SUGGESTIONS_ENTRIES_JSON, "[]");
        try {
            JSONArray entries = new JSONArray(json);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                suggestedApps.add(new SuggestedApp_DrawerItem(entry.getString("name"), entry.getString("icon"), entry.getString("package")));
            }
        } catch (JSONException e) {
            suggestedApps.clear();
        }
        return suggestedApps;
    }
}
