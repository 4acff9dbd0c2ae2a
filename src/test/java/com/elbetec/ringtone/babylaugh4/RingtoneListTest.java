/*
 * Launches the main ringtone list and checks four things: row text and the downloaded file,
 * playback across two rows including a pause on an incoming call, favourites that survive a fresh
 * process, and picker mode returning a media uri. Before each test every media data source is made
 * playable with a 12000 ms duration and no preparation delay. Taps on row buttons are followed by
 * idle so the adapter and the ringtone's icon field are updated before the assertions read them.
 */
package com.elbetec.ringtone.babylaugh4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.elbetec.ringtone.babylaugh4.activity.MainActivity;
import com.elbetec.ringtone.babylaugh4.model.Ringtone;
import com.elbetec.ringtone.babylaugh4.model.RingtonesManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The ringtone list: downloads, playback, favourites and the ringtone picker. */
public class RingtoneListTest extends AppTest {

    @Before
    public void everyFileIsPlayable() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(12000, 0));
    }

    private static List<Ringtone> ringtones() {
        return RingtonesManager.getSharedInstance().getRingtones();
    }

    private static void tapRow(RecyclerView list, int position, int buttonId) {
        // Clicks a button inside the row at that position, then runs pending work so icons and
        // visibility reflect the click.
        row(list, position).findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void rowsShowNameAndDurationAndBrightenOnceTheirFileIsDownloaded() throws Exception {
        RecyclerView list = list(launch());
        Ringtone first = ringtones().get(0);
        assertEquals(first.getName(), text(row(list, 0), R.id.tvTitle));
        // The duration is shown after a fixed "00:" prefix, so a model value of 12 shows as
        // "00:12".
        assertEquals("00:" + first.getDuration(), text(row(list, 0), R.id.tvDuration));

        // Waits for the plain play icon, then the downloaded file must match the stub file under
        // stubs/server/files byte for byte.
        waitFor(() -> drawableId(((ImageButton) row(list, 0).findViewById(R.id.playButton)).getDrawable()) == R.drawable.play);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/RingTones/db/mc/" + first.getFilename())),
                Files.readAllBytes(first.getFile().toPath()));
    }

    @Test
    public void playPausesRestartsSwitchesRowsAndPausesWhenACallRings() throws Exception {
        MainActivity main = launch();
        RecyclerView list = list(main);
        Ringtone first = ringtones().get(0), second = ringtones().get(1);
        // Both rows need their files before playback is tried on either of them.
        waitFor(() -> first.isFileDownloaded() && second.isFileDownloaded());

        tapRow(list, 0, R.id.playButton);
        assertEquals(R.drawable.pause, first.buttonImageDrawable);
        ProgressBar progressBar = row(list, 0).findViewById(R.id.playProgressBar);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        // The progress must already be past zero right after starting, not only visible.
        assertTrue(progressBar.getProgress() > 0);

        // A second tap pauses and hides the bar; a third tap resumes and shows the pause icon
        // again.
        tapRow(list, 0, R.id.playButton);
        assertEquals(R.drawable.play, first.buttonImageDrawable);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.playProgressBar).getVisibility());
        tapRow(list, 0, R.id.playButton);
        assertEquals(R.drawable.pause, first.buttonImageDrawable);

        // Starting the second row must reset the first row's icon, so only one row plays at a
        // time.
        tapRow(list, 1, R.id.playButton);
        assertEquals(R.drawable.play, first.buttonImageDrawable);
        assertEquals(R.drawable.pause, second.buttonImageDrawable);

        TelephonyManager telephony = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call state must pause the playing row and give it back the play icon.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(R.drawable.play, second.buttonImageDrawable);

        // After switching the drawer to favourites, exactly one call-state listener must be
        // registered.
        tapDrawerItem(main, R.id.mainRecycleView, 1);
        assertEquals(1, callStateListeners());
    }

    @Test
    public void heartsKeepFavoritesAcrossLaunches() throws Exception {
        // The controller is kept so the activity can be paused before the fresh-process check
        // below.
        ActivityController<MainActivity> controller = launch(launcherIntent());
        MainActivity activity = controller.get();
        Ringtone first = ringtones().get(0), second = ringtones().get(1);
        tapRow(list(activity), 0, R.id.favButton);
        tapRow(list(activity), 1, R.id.favButton);
        assertEquals(R.drawable.ic_favorite_minus, drawableId(((ImageButton) row(list(activity), 1).findViewById(R.id.favButton)).getDrawable()));

        // Drawer entry 1 shows the favourites list, which must hold both hearted rows.
        tapDrawerItem(activity, R.id.mainRecycleView, 1);
        RecyclerView favorites = list(activity);
        assertEquals(2, favorites.getAdapter().getItemCount());
        // Un-hearting the first favourite removes it from the list at once, leaving the second
        // ringtone in row 0.
        tapRow(favorites, 0, R.id.favButton);
        assertEquals(1, favorites.getAdapter().getItemCount());
        assertEquals(second.getName(), text(row(favorites, 0), R.id.tvTitle));

        // The activity is paused before newProcess, and the favourites read afterwards must hold
        // only the second ringtone.
        controller.pause();
        newProcess();
        List<Ringtone> kept = RingtonesManager.getSharedInstance().getFavRingtones();
        assertEquals(1, kept.size());
        assertEquals(second.getId(), kept.get(0).getId());
        // indexOf relies on the ringtone's equals, so the first ringtone must be absent by that
        // check as well as by id.
        assertEquals(-1, kept.indexOf(first));
    }

    @Test
    public void thePickerReturnsTheChosenRingtonesMediaUri() throws Exception {
        grantStorage();
        // Launching with the ringtone picker action shows a select button on each row once its
        // file is downloaded.
        MainActivity activity = launch(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)).get();
        RecyclerView list = list(activity);
        waitFor(() -> ringtones().get(0).isFileDownloaded());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.selectRingtoneButton).getVisibility());

        // Selecting must finish the activity with RESULT_OK and the picked uri, which is row 1 of
        // the first recorded media table, titled with the ringtone's name.
        tapRow(list, 0, R.id.selectRingtoneButton);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri picked = shadowOf(activity).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        assertEquals(DeviceMediaStore.rows.get(0).getAsString("table") + "/1", picked.toString());
        assertEquals(ringtones().get(0).getName(), DeviceMediaStore.rows.get(0).getAsString(MediaStore.MediaColumns.TITLE));
    }
}
