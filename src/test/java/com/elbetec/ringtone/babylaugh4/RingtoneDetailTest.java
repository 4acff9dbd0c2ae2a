/*
 * Drives the ringtone detail screen, opened either by tapping the first row of the launched list
 * or from an intent carrying an item id. It checks playing, favourites and up navigation, and
 * setting the three default sounds after the storage and write-settings steps. It also checks the
 * denied-permission snackbars, assigning the ringtone to a picked contact, sharing, and a ringtone
 * that is not yet downloaded or unknown. A contacts provider registered before each test answers
 * every query with one contact and records the last update. Expected media uris are rebuilt from
 * the first row that DeviceMediaStore.rows holds.
 */
package com.elbetec.ringtone.babylaugh4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;

import com.elbetec.ringtone.babylaugh4.activity.MainActivity;
import com.elbetec.ringtone.babylaugh4.activity.RingtoneDetailActivity;
import com.elbetec.ringtone.babylaugh4.model.Ringtone;
import com.elbetec.ringtone.babylaugh4.model.RingtonesManager;

import mediaserver.MediaServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The ringtone detail screen: playing, favourites, setting and sharing, and its error paths. */
public class RingtoneDetailTest extends AppTest {

    /** The contacts provider of a device, with one contact. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * The values of the last update call; static so the test can read them after the framework
         * calls the provider, and reset to null before each test so a cancelled pick shows as no
         * update at all.
         */
        static ContentValues updated;
        /**
         * The uri and selection of that update joined by a space, compared against the contact uri
         * followed by " _id=7".
         */
        static String updatedWhere;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever projection the caller asks for and fills its columns in
            // order with 7, "Grandma" and 1, so the caller's column order decides which value
            // lands in which column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7, "Grandma", 1});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updated = values;
            updatedWhere = uri + " " + selection;
            return 1;
        }
    }

    private Ringtone ringtone;
    private ActivityController<RingtoneDetailActivity> detailController;

    @Before
    public void devicePlaysAndHoldsContacts() {
        // Every data source reports a 12000 ms duration and no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        DeviceContacts.updated = null;
        // Registering under the contacts authority routes the screen's contact queries and updates
        // to DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** Launches the app and taps the first ringtone row once its file is there. */
    private RingtoneDetailActivity openDetail() throws Exception {
        MainActivity main = launch();
        ringtone = RingtonesManager.getSharedInstance().getRingtones().get(0);
        // The row is tapped only once the file is present; a ringtone without its file opens the
        // not-yet-downloaded state that the last test covers.
        waitFor(ringtone::isFileDownloaded);
        row(list(main), 0).performClick();
        // The tap only records the started intent, so the detail activity is built from that
        // intent by hand and taken through setup.
        Intent intent = shadowOf(main).getNextStartedActivity();
        detailController = Robolectric.buildActivity(RingtoneDetailActivity.class, intent).setup();
        idle();
        return detailController.get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String mediaUri() {
        // Joins the recorded row's table uri and _id with a slash; a table uri T with _id 1 gives
        // T/1.
        return DeviceMediaStore.rows.get(0).getAsString("table") + "/" + DeviceMediaStore.rows.get(0).getAsString("_id");
    }

    private static String snackbar(Activity activity) {
        // Reads the text view inside the Material snackbar, so it only works while a snackbar is
        // showing.
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void detailPlaysMarksAFavoriteAndGoesUp() throws Exception {
        RingtoneDetailActivity detail = openDetail();
        assertEquals(ringtone.getName(), ((TextView) detail.findViewById(R.id.ringtone_name_textview)).getText().toString());

        // The first tap must show the pause icon and the progress bar; the second tap switches
        // back to the play icon.
        click(detail, R.id.playButton);
        assertEquals(R.drawable.pause, drawableId(((ImageButton) detail.findViewById(R.id.playButton)).getDrawable()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.playProgressBar).getVisibility());
        click(detail, R.id.playButton);
        assertEquals(R.drawable.play, drawableId(((ImageButton) detail.findViewById(R.id.playButton)).getDrawable()));

        // Favouriting must reach the shared manager as well as swap the icon to the minus heart.
        click(detail, R.id.favButton);
        assertTrue(RingtonesManager.getSharedInstance().isInFavorites(ringtone));
        assertEquals(R.drawable.ic_favorite_minus, drawableId(((ImageButton) detail.findViewById(R.id.favButton)).getDrawable()));

        // clickMenuItem returns true only when the home item was handled, and the parent intent
        // must resolve to MainActivity.
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(detail).getComponent().getClassName());
        // Tearing the detail down must leave one call-state listener, the same count the list test
        // expects after switching lists.
        detailController.pause().stop().destroy();
        assertEquals(1, callStateListeners());
    }

    @Test
    public void setsPhoneNotificationAndAlarmRingtonesOnceAllowed() throws Exception {
        RingtoneDetailActivity detail = openDetail();
        AppOpsManager appOps = detail.getSystemService(AppOpsManager.class);
        // Write-settings is denied and storage not yet granted, so the first tap asks for storage
        // under request code 51.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), detail.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(detail, R.id.standardButton);
        assertEquals(51, shadowOf(detail).getLastRequestedPermission().requestCode);

        // With storage granted, the same tap sends the user to the system write-settings screen
        // instead.
        grantStorage();
        click(detail, R.id.standardButton);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(detail).getNextStartedActivity().getAction());

        // The permission result is delivered by hand with code 51 once write-settings is allowed,
        // which brings up the confirmation dialog for the standard ringtone used at index 0.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), detail.getPackageName(), AppOpsManager.MODE_ALLOWED);
        detail.onRequestPermissionsResult(51, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        int[] buttons = {R.id.standardButton, R.id.notificationButton, R.id.alarmButton};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        // Buttons and types are paired by index; index 0 reuses the dialog already open, and
        // confirming each dialog must make that type's default uri equal the inserted media uri.
        for (int i = 0; i < 3; i++) {
            if (i > 0) click(detail, buttons[i]);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(mediaUri(), RingtoneManager.getActualDefaultRingtoneUri(detail, types[i]).toString());
        }
        // Only the latest toast is readable, so only the alarm message is checked.
        assertEquals("Alarm Ringtone Set - OK", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionsTellWhatToDo() throws Exception {
        RingtoneDetailActivity detail = openDetail();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Code 53 with an explicit denial and no rationale to show gives the open-the-settings
        // snackbar.
        detail.onRequestPermissionsResult(53, storage, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("You have to enable permission: " + storage[0] + " in the app settings(\"Permissions\").", snackbar(detail));

        // With the rationale flag set and an empty result array, code 54 gives the try-again
        // message instead.
        shadowOf(detail.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        detail.onRequestPermissionsResult(54, storage, new int[]{});
        idle();
        assertEquals("Requested permissions denied, please try again and grant all permissions.", snackbar(detail));
    }

    @Test
    public void assignsTheRingtoneToThePickedContact() throws Exception {
        RingtoneDetailActivity detail = openDetail();
        // Both contacts permissions are granted first, so the contact button goes straight to the
        // picker.
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        click(detail, R.id.contactButton);
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, pick.getType());

        // A cancelled result must leave the provider untouched, so updated stays null.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(DeviceContacts.updated);

        // The picked uri ends in 7, the id of the provider's only row; the update must target that
        // contact with _id=7, set its custom ringtone to the media uri, and toast the contact's
        // name.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals(mediaUri(), DeviceContacts.updated.getAsString(ContactsContract.Data.CUSTOM_RINGTONE));
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/7 _id=7", DeviceContacts.updatedWhere);
        assertEquals("Ringtone assigned to: Grandma", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheRingtonesMediaUri() throws Exception {
        RingtoneDetailActivity detail = openDetail();
        click(detail, R.id.shareButton);
        // Without storage permission, sharing fails with a toast that starts with "Permission
        // Error".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission Error"));

        grantStorage();
        click(detail, R.id.shareButton);
        // The started activity carries the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        assertEquals(mediaUri(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    private static RingtoneDetailActivity detailFor(long id) {
        // Opens the detail straight from an item id, skipping the list tap and its file wait.
        Intent intent = new Intent(MyApplication.getInstance(), RingtoneDetailActivity.class).putExtra(RingtoneDetailActivity.ARG_ITEM_ID, id);
        return Robolectric.buildActivity(RingtoneDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aRingtoneNotYetDownloadedOrUnknownShowsNoActions() throws Exception {
        // With the media server stopped, ringtone 2 has no file, so the set button toasts a
        // download message and the play button stays dim; finally restarts the server even when an
        // assertion fails.
        MediaServer.stop();
        try {
            launch();
            RingtoneDetailActivity detail = detailFor(2L);
            click(detail, R.id.standardButton);
            assertEquals("Download in Progress \n Check your Internet Connection", ShadowToast.getTextOfLatestToast());
            click(detail, R.id.playButton);
            assertEquals(R.drawable.play_dim, drawableId(((ImageButton) detail.findViewById(R.id.playButton)).getDrawable()));
        } finally {
            MediaServer.start();
        }
        // Id 404 matches no ringtone, and the whole content layout must be hidden.
        assertEquals(View.GONE, detailFor(404L).findViewById(R.id.contentLayout).getVisibility());
    }
}
