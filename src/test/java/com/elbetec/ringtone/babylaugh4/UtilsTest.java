/*
 * Checks the helpers the screens use, called directly. The notification center matches names
 * exactly and with case, and stops calling a function once it is removed. The bounce interpolator
 * runs from 0, overshoots, and ends near 1. Hue rotation keeps colours at 0 degrees and keeps
 * greys at 120. The contacts permission check requests only what is still missing, under the
 * caller's request code.
 */
package com.elbetec.ringtone.babylaugh4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import com.elbetec.ringtone.babylaugh4.utils.ColorFilterGenerator;
import com.elbetec.ringtone.babylaugh4.utils.NotificationCenter;
import com.elbetec.ringtone.babylaugh4.utils.MyPermissionsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The rules of the utils package that the screens rest on. */
public class UtilsTest extends AppTest {

    @Test
    public void notificationsRunTheFunctionsOfExactlyThatNameUntilRemoved() {
        // Both functions are added under the same name so one post must run both, in the order
        // added.
        List<String> ran = new ArrayList<>();
        Runnable first = () -> ran.add("first");
        Runnable second = () -> ran.add("second");
        NotificationCenter center = NotificationCenter.defaultCenter();
        center.addFunctionForNotification("changed", first);
        center.addFunctionForNotification("changed", second);
        // "Changed" and "other" must run nothing, so names match exactly and with case.
        center.postNotification("Changed");
        center.postNotification("other");
        assertTrue(ran.isEmpty());

        center.postNotification("changed");
        // After removing first, only second runs, which makes the full record first, second,
        // second.
        center.removeFunctionForNotification("changed", first);
        center.postNotification("changed");
        assertEquals(List.of("first", "second", "second"), ran);
    }

    @Test
    public void bounceStartsAtZeroAndSettlesAtOne() {
        // The result is 0 at the start and within 0.01 of 1 at the end, while 0.1 already
        // overshoots past 1.
        assertEquals(0f, MyConstants.bounceInterpolator.getInterpolation(0f), 1e-6);
        assertEquals(1f, MyConstants.bounceInterpolator.getInterpolation(1f), 0.01);
        assertTrue(MyConstants.bounceInterpolator.getInterpolation(0.1f) > 1f);
    }

    @Test
    public void hueZeroKeepsColoursAndOtherAnglesRotateThem() {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) ColorFilterGenerator.adjustHue(0)).getColorMatrix(matrix);
        // adjustHue(0) must give the identity matrix, leaving every colour unchanged.
        assertArrayEquals(new ColorMatrix().getArray(), matrix.getArray(), 1e-6f);

        ((ColorMatrixColorFilter) ColorFilterGenerator.adjustHue(120)).getColorMatrix(matrix);
        // The 4 by 5 matrix is stored row by row, so m[0], m[5] and m[10] are how much red input
        // feeds the red, green and blue outputs, and m[0], m[1] and m[2] are the red row's
        // weights.
        float[] m = matrix.getArray();
        // At 120 degrees red no longer maps onto itself.
        assertNotEquals(1f, m[0], 0.1f);
        // pure red turns green, and each row still sums to 1, so greys stay grey
        assertTrue(m[5] > m[0] && m[5] > m[10]);
        assertEquals(1f, m[0] + m[1] + m[2], 1e-5f);
    }

    @Test
    public void contactsPermissionsAreAskedForUnderTheGivenCode() {
        // A bare Activity is enough, since the helper only checks and requests permissions on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(MyPermissionsHelper.hasExternalStoragePermission(activity));
        // With nothing granted, the check returns false and requests both contacts permissions
        // under the passed code 52.
        assertFalse(MyPermissionsHelper.hasPermissionsForContacts(activity, 52));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(52, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, request.requestedPermissions);

        // With read granted, the new request lists only write, so only missing permissions are
        // asked for.
        grant(Manifest.permission.READ_CONTACTS);
        assertFalse(MyPermissionsHelper.hasPermissionsForContacts(activity, 52));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CONTACTS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Once both contacts permissions are granted the check returns true, and storage is
        // granted here too for the storage check.
        grant(Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(MyPermissionsHelper.hasPermissionsForContacts(activity, 52));
        assertTrue(MyPermissionsHelper.hasExternalStoragePermission(activity));
    }
}
