/*
 * Builds UseYourLoactionActivity with the permission to request given in the "useLocation" extra,
 * and checks what each of its two buttons does. The allow button requests exactly that permission
 * and keeps the activity open until a result arrives. The decline text stores a flag and closes
 * the activity.
 */
package com.galvafen.melomania.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galvafen.melomania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UseYourLoactionActivityTest {

    private UseYourLoactionActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UseYourLoactionActivity.class)
                .putExtra("useLocation", Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(UseYourLoactionActivity.class, intent).setup().get();
    }

    @Test
    public void allowAsksForTheNamedPermissionThenCloses() {
        UseYourLoactionActivity activity = start();
        activity.findViewById(R.id.bt_use_location).performClick();
        // Robolectric records the last permission request, including its request code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // The activity stays open while the request is pending.
        assertFalse(activity.isFinishing());

        // The result is delivered by hand; even a denial closes the activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noThanksIsRememberedAndCloses() {
        UseYourLoactionActivity activity = start();
        activity.findViewById(R.id.tv_no_thanks).performClick();
        // Declining is stored as isNoThanks = true in the "SAVE" preferences.
        assertTrue(activity.getSharedPreferences("SAVE", Context.MODE_PRIVATE).getBoolean("isNoThanks", false));
        assertTrue(activity.isFinishing());
    }
}
