/*
 * Fetches the signed-in user's record from Firebase and copies it into AppState. loadUserProfile
 * checks that database, auth and user id are ready, then starts one asynchronous read;
 * onUserDataReceived parses the device ids DeviceDataLoader later reads, copies name and email,
 * and derives the two notification flags, writing any missing flag back as enabled.
 */
package app.equalizer.preset;

import android.content.Context;
import android.util.Log;

import com.galvafen.melomania.AppState;
import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;
import java.util.Map;

import setup.AppSetup;
import com.google.android.gms.tasks.Task;

public class UserProfileLoader {

    public static Boolean loadUserProfile(Context context) {
            AppSetup.init(context);

        if (AppState.database == null || AppState.auth == null || AppState.auth.getUid() == null) {
            // Returns true once the read is started, not when it succeeds; false means nothing was
            // requested.
            return false;
        }

        AppState.database.child("users").child(AppState.auth.getUid()).get().addOnCompleteListener(task -> onUserDataReceived(context, task));
        return true;
    }

    private static void onUserDataReceived(Context context, Task<DataSnapshot> task) {
        if (!task.isSuccessful()) {
            Log.e("firebase", "Error getting data", task.getException());
        } else {
            // Strip the map syntax and flags, leaving only the device keys
            String sanitizedDevices = String.valueOf(task.getResult().child("devices").getValue()).replaceAll("\\{|\\}|=|true|false| |", "");
            // For example {abc=true, def=false} becomes abc,def and splits into two ids; with no
            // devices node the text "null" stays, giving the single id "null".
            AppState.userDeviceIds = sanitizedDevices.split(",");

            if (AppState.userDeviceIds == null) {
                loadUserProfile(context);
                return;
            }

            // Names are only overwritten when present, so earlier values stay when a field is
            // missing.
            if (!String.valueOf(task.getResult().child("first_name").getValue()).equals("null")) {
                AppState.firstName = String.valueOf(task.getResult().child("first_name").getValue());
            }

            if (!String.valueOf(task.getResult().child("surname").getValue()).equals("null")) {
                AppState.surname = String.valueOf(task.getResult().child("surname").getValue());
            }

            AppState.userEmail = String.valueOf(task.getResult().child("email").getValue());
            // A flag is off only when its text contains false; a missing flag reads as "null" and
            // counts as on.
            AppState.emailNotificationsEnabled = !String.valueOf(task.getResult().child("email_notification_is_enabled").getValue()).contains("false");
            AppState.pushNotificationsEnabled = !String.valueOf(task.getResult().child("push_notification_is_enabled").getValue()).contains("false");

            // Missing flags are written back as the string "true", matching the on state just set
            // in AppState.
            if (String.valueOf(task.getResult().child("email_notification_is_enabled").getValue()).equals("null")) {
                Map<String, Object> emailEnabledMap = new HashMap<>();
                emailEnabledMap.put("email_notification_is_enabled", "true");
                AppState.database.child("users").child(AppState.auth.getUid()).updateChildren(emailEnabledMap);
            }

            if (String.valueOf(task.getResult().child("push_notification_is_enabled").getValue()).equals("null")) {
                Map<String, Object> pushEnabledMap = new HashMap<>();
                pushEnabledMap.put("push_notification_is_enabled", "true");
                AppState.database.child("users").child(AppState.auth.getUid()).updateChildren(pushEnabledMap);
            }
        }
    }
}
