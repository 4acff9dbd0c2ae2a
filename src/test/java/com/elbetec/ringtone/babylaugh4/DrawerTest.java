/*
 * Drives the drawer of a launched MainActivity through AppTest's tap helpers. It checks titles,
 * the fragment in container_body, and the intents the activity starts, read from Robolectric's
 * record of started activities. The suggested-app tests depend on the server being up or stopped,
 * on cleared preferences and on the shared request queue. requests() listens on that queue to see
 * which URLs update() adds.
 */
package com.elbetec.ringtone.babylaugh4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.elbetec.ringtone.babylaugh4.activity.MainActivity;
import com.elbetec.ringtone.babylaugh4.activity.RingtoneListFragment;
import com.elbetec.ringtone.babylaugh4.activity.ThumbFragment;
import com.elbetec.ringtone.babylaugh4.model.NavDrawerItem.SuggestedAppsManager;
import com.elbetec.ringtone.babylaugh4.utils.MyServerInfo;

import mediaserver.MediaServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The drawer: its screens, rate and invite, suggested apps, and the rules of MyServerInfo and SuggestedAppsManager. */
public class DrawerTest extends AppTest {

    /**
     * Returns the fragment the last committed transaction put in the container; tapDrawerItem
     * idles, so the replace has already run.
     */
    private Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Test
    public void mainItemsSwitchTheScreenAndSettingsOpensTheAppPage() throws Exception {
        MainActivity activity = launch();

        // Positions 0 to 4 of the main list are expected to be ringtones, favorite ringtones,
        // wallpapers, favorite wallpapers and settings, in the order of MainActivity's switch
        // cases.
        tapDrawerItem(activity, R.id.mainRecycleView, 1);
        assertEquals("Favorite Ringtones", activity.getTitle().toString());
        assertTrue(((RingtoneListFragment) screen(activity)).isFavoriteFragment);

        tapDrawerItem(activity, R.id.mainRecycleView, 2);
        assertEquals("Wallpapers", activity.getTitle().toString());
        assertTrue(screen(activity) instanceof ThumbFragment);

        tapDrawerItem(activity, R.id.mainRecycleView, 3);
        assertEquals("Favorite Wallpapers", activity.getTitle().toString());
        // The same instance, which shows that the favorites branch keeps its fragment in
        // favThumbsFragment.
        assertEquals(activity.favThumbsFragment, screen(activity));

        tapDrawerItem(activity, R.id.mainRecycleView, 0);
        assertFalse(((RingtoneListFragment) screen(activity)).isFavoriteFragment);

        tapDrawerItem(activity, R.id.mainRecycleView, 4);
        // Settings is an activity start rather than a screen change, and Robolectric records the
        // intent instead of opening it.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void rateOpensTheStorePageAndInviteSharesTheStoreLink() throws Exception {
        MainActivity activity = launch();
        String storePage = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

        // In the support list, position 0 is rate and position 1 is invite.
        tapDrawerItem(activity, R.id.supportRecycleView, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(storePage, rate.getDataString());

        tapDrawerItem(activity, R.id.supportRecycleView, 1);
        // The chooser wraps the share intent in EXTRA_INTENT, so the SEND intent is read from
        // there.
        Intent invite = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        // Only the end is compared, since the text begins with the localized invite string and a
        // space.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith(storePage));
    }

    @Test
    public void suggestedAppsComeFromTheServerAndOpenTheirStorePage() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // Clearing the preferences removes the stored time and any stored suggestions, so the
        // drawer starts empty and update() below is not throttled.
        app.cancelPendingRequests(MyApplication.TAG);
        app.sharedPreferences.edit().clear().apply();
        MainActivity activity = launch();
        RecyclerView suggested = (RecyclerView) activity.findViewById(R.id.suggestedAppsRecycleView);
        assertEquals(0, suggested.getAdapter().getItemCount());
        // waitFor keeps running the main looper until the answer has been delivered and the drawer
        // list shows two apps.
        MyApplication.myServerInfo.update();
        waitFor(() -> suggested.getAdapter().getItemCount() == 2);
        // The icon appears later than the row, so it gets its own wait.
        waitFor(() -> ((ImageView) row(suggested, 1).findViewById(R.id.iconimage)).getDrawable() != null);
        assertEquals("Kids Coloring", text(row(suggested, 1), R.id.title));

        tapDrawerItem(activity, R.id.suggestedAppsRecycleView, 0);
        // Row 0 is expected to be the app with the com.example.lullaby package from the server's
        // answer.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.lullaby",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The requests that update() queues. */
    private List<String> requests(Runnable action) {
        List<String> urls = new ArrayList<>();
        RequestQueue queue = MyApplication.getInstance().getRequestQueue();
        // Volley fires REQUEST_QUEUED inside add, so URLs queued during action.run() are collected
        // before the listener is removed.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) urls.add(request.getUrl());
        };
        queue.addRequestEventListener(listener);
        action.run();
        queue.removeRequestEventListener(listener);
        return urls;
    }

    @Test
    public void suggestionsAreRequestedAtMostOnceADay() {
        MyApplication app = MyApplication.getInstance();
        long now = System.currentTimeMillis();
        // A request made 23 hours ago is still inside the interval, so no request is queued.
        app.sharedPreferences.edit().putLong(MyConstants.timeKey4Suggestions, now - 23 * 3600 * 1000L).apply();
        assertTrue(requests(() -> new MyServerInfo(app).update()).isEmpty());

        // A request made 25 hours ago is past the interval, so exactly one request to the
        // suggestions address is queued.
        app.sharedPreferences.edit().putLong(MyConstants.timeKey4Suggestions, now - 25 * 3600 * 1000L).apply();
        assertEquals(List.of(MyConstants.suggestionsPHP), requests(() -> new MyServerInfo(app).update()));
    }

    @Test
    public void withTheServerDownTheAppStaysUpAndTriesAgainNextTime() throws Exception {
        MyApplication app = MyApplication.getInstance();
        app.cancelPendingRequests(MyApplication.TAG);
        // Stopped inside try, so the finally block always restarts the server for the tests that
        // follow.
        MediaServer.stop();
        try {
            List<Boolean> finished = new ArrayList<>();
            // Records each finished request's canceled flag; waitFor looks for false, a request
            // that ended on its own rather than by cancellation.
            app.getRequestQueue().addRequestFinishedListener(request -> finished.add(request.isCanceled()));
            MainActivity activity = launch();
            new MyServerInfo(app).update();
            waitFor(() -> finished.contains(false));
            // Neither key is written on failure, so the next update() is not throttled.
            assertFalse(app.sharedPreferences.contains(MyConstants.KEY_SUGGESTIONS_ENTRIES_JSON));
            assertFalse(app.sharedPreferences.contains(MyConstants.timeKey4Suggestions));
            // The ringtone list was still built: row 0's play button holds the play_dim drawable.
            assertEquals(R.drawable.play_dim, drawableId(((ImageView) row(list(activity), 0).findViewById(R.id.playButton)).getDrawable()));
        } finally {
            MediaServer.start();
        }
    }

    @Test
    public void anUnparsableStoredValueGivesNoSuggestedApps() {
        MyApplication app = MyApplication.getInstance();
        // The second entry has no "icon", so getString throws and the entry already parsed is
        // cleared too: the list is all or nothing.
        app.sharedPreferences.edit().putString(MyConstants.KEY_SUGGESTIONS_ENTRIES_JSON, "[{\"name\":\"a\",\"icon\":\"b\",\"package\":\"c\"},{\"name\":\"no icon\"}]").apply();
        assertTrue(SuggestedAppsManager.defaultManager().getSuggestedApps().isEmpty());
        // Text that is not a JSON array makes the JSONArray constructor throw, which also gives an
        // empty list.
        app.sharedPreferences.edit().putString(MyConstants.KEY_SUGGESTIONS_ENTRIES_JSON, "<html>").apply();
        assertTrue(SuggestedAppsManager.defaultManager().getSuggestedApps().isEmpty());
    }
}
