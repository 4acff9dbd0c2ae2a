/*
 * Hosts the app's screens and keeps itself in a static field for other classes. It records whether
 * the intent asked for the ringtone picker, connects the layout's navigation drawer with this
 * class as its listener, and asks for the storage permission when it is not granted. Drawer taps
 * arrive in onDrawerItemSelected. That method either swaps the fragment in container_body through
 * showScreen or starts another activity: the app's settings page, a store page or a share chooser.
 * The favorite ringtones are written back each time the activity pauses.
 */
package com.elbetec.ringtone.babylaugh4.activity;

import android.Manifest;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.elbetec.ringtone.babylaugh4.MyConstants;
import com.elbetec.ringtone.babylaugh4.R;
import com.elbetec.ringtone.babylaugh4.model.NavDrawerItem.DrawerItem;
import com.elbetec.ringtone.babylaugh4.model.NavDrawerItem.Main_DrawerItem;
import com.elbetec.ringtone.babylaugh4.model.NavDrawerItem.SuggestedApp_DrawerItem;
import com.elbetec.ringtone.babylaugh4.model.RingtonesManager;
import com.elbetec.ringtone.babylaugh4.utils.MyPermissionsHelper;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    /**
     * Replaced in every onCreate, so after the activity is re-created getInstance returns the
     * newest one.
     */
    private static MainActivity instance;

    /**
     * True when started with RingtoneManager.ACTION_RINGTONE_PICKER: the ringtone rows then show
     * their select button and return the choice.
     */
    public boolean appCalledAsRingtonePicker = false;
    public int counterForInterstitial = 0;
    /**
     * Set only when the favorite wallpapers are opened from the drawer, and it keeps that fragment
     * even after another screen replaces it.
     */
    public ThumbFragment favThumbsFragment;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        // A launcher intent carries ACTION_MAIN, so the flag stays false unless the action is
        // exactly the picker action.
        appCalledAsRingtonePicker = RingtoneManager.ACTION_RINGTONE_PICKER.equals(getIntent().getAction());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The drawer fragment is declared in the layout, so it can be found right after
        // setContentView, before any transaction runs.
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setDrawerListener(this);

        // The pager's save, set and share and the picker only check this permission.
        if (!MyPermissionsHelper.hasExternalStoragePermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MyConstants.REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE);
        }

        // Only on a first start: after re-creation the fragment manager restores the screen that
        // was shown, and adding the home list here would replace it.
        if (savedInstanceState == null) {
            showScreen(RingtoneListFragment.newInstance(false), getString(R.string.nav_item_home));
        }
    }

    @Override
    protected void onPause() {
        // The list's hearts change the ringtone favorites; they are saved here.
        RingtonesManager.getSharedInstance().saveAllFavorites();
        super.onPause();
    }

    @Override
    public void onDrawerItemSelected(FragmentDrawer.DrawerItemType type, DrawerItem drawerItem) {
        // Suggested apps only open their store page. Every other type is cast to Main_DrawerItem,
        // so a new item class needs its own branch before that cast.
        if (type == FragmentDrawer.DrawerItemType.SuggestedApp) {
            openStorePage(((SuggestedApp_DrawerItem) drawerItem).appPackageName);
            return;
        }

        Main_DrawerItem item = (Main_DrawerItem) drawerItem;
        // The icon resource identifies the entry, so two entries with the same icon act alike and
        // an icon with no case does nothing.
        switch (item.imageResourceID) {
            case R.drawable.ic_ringtones:
                showScreen(RingtoneListFragment.newInstance(false), item.title);
                break;
            case R.drawable.ic_fav_ringtones:
                showScreen(RingtoneListFragment.newInstance(true), item.title);
                break;
            case R.drawable.ic_wallpapers:
                showScreen(ThumbFragment.newInstance(false), item.title);
                break;
            case R.drawable.ic_fav_wallpapers:
                // Kept in the field before it is shown, so other code can reach the grid of
                // favorites.
                favThumbsFragment = ThumbFragment.newInstance(true);
                showScreen(favThumbsFragment, item.title);
                break;
            case R.drawable.ic_settings:
                // Opens the system details page of this package, where the user can change the
                // app's permissions.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
                break;
            case R.drawable.ic_1star:
                openStorePage(getPackageName());
                break;
            case R.drawable.ic_friends:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the invite string, one space, then the store address, so it
                // ends in details?id= followed by this package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text) + " " + storeAddress(getPackageName()));
                startActivity(Intent.createChooser(shareIntent, item.title));
                break;
        }
    }

    /**
     * replace drops the screen shown before. commit only schedules the transaction, so the new
     * fragment is in container_body only after the main loop runs, while the title changes at
     * once.
     */
    private void showScreen(Fragment fragment, String title) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
        setTitle(title);
    }

    /**
     * Built from the package name alone, so rating, inviting and suggested apps all use the same
     * address form.
     */
    private String storeAddress(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    private void openStorePage(String packageName) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeAddress(packageName))));
    }
}
