/*
 * Launches the main screen and waits until the app has stored its suggestion entries in shared
 * preferences. It then prints the title, the row titles of each of the three drawer lists, and
 * each ringtone row's title and duration. Last, it checks the title, four ringtone rows, a temp
 * directory inside the cache directory, and two suggested apps.
 */
package com.elbetec.ringtone.babylaugh4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.elbetec.ringtone.babylaugh4.activity.MainActivity;

import org.junit.Test;

import java.io.File;

/** The launch; run alone, it prints what the first screen shows (the README's start command). */
public class LaunchTest extends AppTest {

    @Test
    public void launchOpensOnTheRingtoneListWithItsDrawer() throws Exception {
        MyApplication app = MyApplication.getInstance();
        MainActivity activity = launch();
        // The suggested-apps count asserted at the end is read only after this key exists, so that
        // list has its data.
        waitFor(() -> app.sharedPreferences.contains(MyConstants.KEY_SUGGESTIONS_ENTRIES_JSON));

        System.out.println("Title: " + activity.getTitle());
        // Each drawer list is passed through layout before its rows are read by position.
        for (int listId : new int[]{R.id.mainRecycleView, R.id.supportRecycleView, R.id.suggestedAppsRecycleView}) {
            RecyclerView drawerList = layout((RecyclerView) activity.findViewById(listId));
            for (int i = 0; i < drawerList.getAdapter().getItemCount(); i++) {
                System.out.println("Drawer item: " + text(row(drawerList, i), R.id.title));
            }
        }
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            System.out.println("Ringtone: " + text(row(list, i), R.id.tvTitle) + "  " + text(row(list, i), R.id.tvDuration));
        }

        assertEquals("Ringtones", activity.getTitle().toString());
        assertEquals(4, list.getAdapter().getItemCount());
        // The temp directory must be the child named temp of the cache directory, and both must
        // exist as directories.
        assertTrue(app.cacheDir.isDirectory() && new File(app.cacheDir, "temp").equals(app.tempDir) && app.tempDir.isDirectory());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.suggestedAppsRecycleView)).getAdapter().getItemCount());
    }
}
