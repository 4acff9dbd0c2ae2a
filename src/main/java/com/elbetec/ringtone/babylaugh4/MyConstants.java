/*
 * Holds app-wide static constants. They cover shared animation interpolators, keys for passing
 * view geometry and item data between screens, and notification names posted through the
 * notification center. They also include permission and request codes, server endpoints,
 * stored-preference keys, and timing thresholds for suggestions and prompts. The two interpolators
 * are single instances shared by every class that reads them.
 */
package com.elbetec.ringtone.babylaugh4;

import android.view.animation.AccelerateDecelerateInterpolator;

import com.elbetec.ringtone.babylaugh4.utils.MyBounceInterpolator;

public class MyConstants {

    public final static AccelerateDecelerateInterpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    public final static MyBounceInterpolator bounceInterpolator = new MyBounceInterpolator(0.2, 20);

    /**
     * Keys for storing a view's x, y, width and height, so a receiving screen can start an
     * animation from the view's on-screen bounds.
     */
    public static final String view_x="view_x";
    public static final String view_y="view_y";
    public static final String view_w="view_w";
    public static final String view_h="view_h";

    public static final String storeSeparator="..";
    public static final String default_store="play";


    //dev information
    public static final String developer_name = "Example Studio";
    public static final String developer_email = "developer@mail.example";

    public static final String Notification_PagerAdapterPrimaryItemChanged="Notification_PagerAdapterPrimaryItemChanged";
    /**
     * FragmentDrawer subscribes to this name to reload its suggested-apps list whenever new
     * entries are stored.
     */
    public static final String Notification_SuggestionEntriesUpdatedInPreferences = "Notification_SuggestionEntriesUpdatedInPreferences";

    public static final int PERMISSIONS_DONOT_HANDLE_CODE=50;
    public static final int PERMISSIONS_FOR_STANDARD_RINGTONE=51;
    public static final int PERMISSIONS_FOR_CONTACTS=52;
    public static final int PERMISSIONS_FOR_NOTIFICATION_RINGTONE=53;
    public static final int PERMISSIONS_FOR_ALARM_RINGTONE=54;
    public static final int PERMISSIONS_ALL=1;
    public static final int REQUEST_CODE_FOR_PERMISSION_REQUEST_CONTACT = 1000;
    public static final int REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE = 2000;
    public static final String DOWNLOAD_COMPLETE_NOTIFICATION = "DOWNLOAD_COMPLETE_NOTIFICATION";
    public static final String DOWNLOADED_ITEM_ID_KEY = "DOWNLOADED_ITEM_ID_KEY";
    public static final String ringtones_base_address = "http://ringtones.example/RingTones/db/mc/";
    /**
     * Read by MyApplication.isFirstLaunch, which checks only whether the key is present, not its
     * stored value.
     */
    public static final String FIRSTLAUNCH_KEY = "FIRSTLAUNCH_KEY";
    public static final String VIEW_INFO_EXTRA = "VIEW_INFO_EXTRA";
    public static final String favoriteFileName="favorite.json";
    public static final String favRingtonesFileName="favRingtones.json";
    public static final String key_position="position";
    public static final String key_isfavorite="isfavorite";

    public static final boolean forSamsung=false;




    public static final String suggestionsPHP="http://ringtones.example/AppsRelated/android/get_suggestions_in_json.php";
    public static final String KEY_SUGGESTIONS_ENTRIES_JSON="suggestionEntries";
    public static final String timeKey4Suggestions = "seggestionsTimeKey";
    /**
     * 24 * 60 = 1440 minutes, so suggestions are requested at most about once a day.
     */
    public static final int minutesBetweenSuggestionsRequest = 24 * 60;

    public static final String transition_name_icon= "iconTransition";

    public static final boolean shouldRandomizeDataOnEachLaunch =true;

    public static final int LAUNCHES_UNTIL_PROMPT =7;
    public static final int DAYS_UNTIL_PROMPT = 2;
}
