/*
 * Base class for the app's Robolectric tests. It starts the server once per class, resets
 * singletons before each test and each launch, and puts DeviceMediaStore in place of MediaStore.
 * Tests launch MainActivity with the launcher intent, advance the main looper with idle or poll
 * with waitFor, and drive the UI through layout, row, tap and tapDrawerItem. Those helpers measure
 * and lay out lists by hand so their rows exist before they are used. callStateListeners and
 * drawableId read Robolectric's shadow state.
 */
package com.elbetec.ringtone.babylaugh4;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbetec.ringtone.babylaugh4.activity.MainActivity;
import com.elbetec.ringtone.babylaugh4.model.RingtonesManager;
import com.elbetec.ringtone.babylaugh4.model.WallpapersManager;
import com.elbetec.ringtone.babylaugh4.utils.NotificationCenter;

import mediaserver.MediaServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does, with the replacement server of stubs/server up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        MediaServer.start();
    }

    /** A new launch: the managers read their files again, as in a new process. */
    public static void newProcess() throws Exception {
        // Clearing the static sharedInstance field lets the next access build a new manager; the
        // field name must match the one declared in both managers.
        for (Class<?> manager : new Class<?>[]{RingtonesManager.class, WallpapersManager.class}) {
            Field instance = manager.getDeclaredField("sharedInstance");
            instance.setAccessible(true);
            // The target is null because the field is static.
            instance.set(null, null);
        }
    }

    public static void grant(String... permissions) {
        // Granted on the application's shadow, so a permission check from any of the app's
        // activities sees the grant.
        shadowOf(MyApplication.getInstance()).grantPermissions(permissions);
    }

    public static void grantStorage() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        newProcess();
        // setup() takes the activity through create, start, resume and visible. idle then runs
        // what those steps posted, such as the home fragment's transaction.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static Intent launcherIntent() {
        MyApplication app = MyApplication.getInstance();
        // This intent's action is ACTION_MAIN, so the launched activity is not in picker mode.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public static MainActivity launch() throws Exception {
        return launch(launcherIntent()).get();
    }

    public static void idle() {
        // Advances the paused main looper's clock by 300 ms and runs every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Waits for what the app's background threads hand to the main thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 750 rounds with a 20 ms real sleep give background threads about 15 seconds of real time
        // before the test fails. Each round also moves the looper's clock forward by 300 ms.
        for (int i = 0; i < 750; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The list on screen, laid out so that its rows are bound. */
    public static RecyclerView list(MainActivity activity) {
        // The screen's fragment view is child 0 of container_body, so this cast only works while a
        // ringtone list is the current screen.
        return layout((RecyclerView) ((ViewGroup) activity.findViewById(R.id.container_body)).getChildAt(0));
    }

    public static RecyclerView layout(RecyclerView list) {
        // A fixed box of 480 by 2000 pixels, exact in both directions. Only rows that fit in it
        // are created, and findViewByPosition returns null for rows further down.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        // Lays the list out again first, so rows added since the last layout are bound.
        return layout(list).getLayoutManager().findViewByPosition(position);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static int drawableId(android.graphics.drawable.Drawable drawable) {
        // Robolectric records which resource a drawable was created from, so a test can check the
        // icon by its resource id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * MediaStore as a device with legacy storage keeps it, which the app's code is written for:
     * rows take the _data column, and a delete that finds no row answers 0. (Robolectric's fake
     * MediaStore refuses both.) Each row keeps its collection under "table"; its file is in the cache.
     */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * Static, so tests can seed and read rows directly; every provider instance shares the
         * list, and it is cleared in newDevice.
         */
        public static final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }

        /**
         * With no selection, the uri must equal the row's table, a slash and its _id. With a
         * selection like "column=?", the uri must equal the table and args[0] must equal that
         * column's value. Only args[0] is compared, so a selection with more conditions names no
         * real column and matches nothing.
         */
        private static List<ContentValues> rows(Uri uri, String selection, String[] args) {
            List<ContentValues> found = new ArrayList<>();
            for (ContentValues row : rows) {
                if (selection == null ? uri.toString().equals(row.getAsString("table") + "/" + row.getAsString("_id"))
                        : uri.toString().equals(row.getAsString("table")) && args[0].equals(row.getAsString(selection.replace("=?", "")))) {
                    found.add(row);
                }
            }
            return found;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the projection, and any column the row lacks comes out as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows(uri, selection, args)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            // The first insert into an empty list gets _id 1 and returns the table uri followed by
            // /1.
            row.put("_id", rows.size() + 1);
            row.put("table", uri.toString());
            rows.add(row);
            // rows.size() here equals the _id just stored, so the returned uri names the new row.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            List<ContentValues> found = rows(uri, selection, args);
            rows.removeAll(found);
            // Returns how many rows were removed, so deleting a row that is not there answers 0
            // instead of failing.
            return found.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            List<ContentValues> found = rows(uri, selection, args);
            // putAll overwrites the given columns on the very objects held in the static list, so
            // later queries see the change.
            for (ContentValues row : found) row.putAll(values);
            return found.size();
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file name is "media" plus the uri's last segment, so a uri ending in /5 opens
            // media5 in the cache directory; parseMode turns a mode such as "rw" into open flags.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** Each test is a new process: no listener of an earlier test's screens is left. */
    @Before
    public void newDevice() throws Exception {
        // Sets the private static field back to null, so the next defaultCenter() call builds an
        // empty center.
        Field defaultCenter = NotificationCenter.class.getDeclaredField("defaultCenter");
        defaultCenter.setAccessible(true);
        defaultCenter.set(null, null);
        DeviceMediaStore.rows.clear();
        // Registers a fresh DeviceMediaStore under MediaStore.AUTHORITY for this test, so the
        // app's MediaStore calls reach it.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** How many listeners the app has registered for the call state and not unregistered. */
    public static int callStateListeners() throws Exception {
        // Reads a private field of ShadowTelephonyManager by reflection; the name must match the
        // field in the Robolectric version in use.
        Field registrations = ShadowTelephonyManager.class.getDeclaredField("phoneStateRegistrations");
        registrations.setAccessible(true);
        return ((Map<?, ?>) registrations.get(shadowOf((TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)))).size();
    }

    /** A finger's tap on the view, at x, y within it. */
    public static void tap(View view, float x, float y) {
        tap(view, x, y, SystemClock.uptimeMillis());
    }

    public static void tap(View view, float x, float y, long now) {
        // Down and up share the same coordinates and are 50 ms apart in event time, well under the
        // long-press timeout, so the view sees a plain tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps an item of one of the drawer's lists. */
    public static void tapDrawerItem(MainActivity activity, int listId, int position) {
        RecyclerView list = layout((RecyclerView) activity.findViewById(listId));
        View item = list.getLayoutManager().findViewByPosition(position);
        // Taps one pixel inside the item's top-left corner, in list coordinates, so the list
        // routes the touch to that item. A view posts its click after ACTION_UP, so the idle that
        // follows runs the click and any transaction it commits.
        tap(list, item.getLeft() + 1, item.getTop() + 1);
        idle();
    }
}
