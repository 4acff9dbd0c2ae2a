package com.elbetec.ringtone.babylaugh4;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elbetec.ringtone.babylaugh4.activity.MainActivity;
import com.elbetec.ringtone.babylaugh4.model.RingtonesManager;
import com.elbetec.ringtone.babylaugh4.model.WallpapersManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as a launcher does, and waits for what its background threads hand back. */
public class TestSupport {

    /** A new launch: the managers read their files again, as in a new process. */
    public static void newProcess() throws Exception {
        for (Class<?> manager : new Class<?>[]{RingtonesManager.class, WallpapersManager.class}) {
            java.lang.reflect.Field instance = manager.getDeclaredField("sharedInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public static void grantStorage() {
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        newProcess();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static MainActivity launch() throws Exception {
        Intent launcher = MyApplication.getInstance().getPackageManager().getLaunchIntentForPackage(MyApplication.getInstance().getPackageName());
        return launch(launcher).get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Lays the list out, so that its rows are bound. */
    public static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }
}
