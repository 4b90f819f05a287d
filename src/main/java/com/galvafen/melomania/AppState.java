/*
 * Holds process-wide mutable state in public static fields, which other classes read and write
 * directly with no accessors or synchronization. It keeps the Firebase auth and database handles,
 * the connected earphone's status values, the user's name and email, and six string lists that
 * start empty.
 */
package com.galvafen.melomania;

import com.google.firebase.auth.FirebaseAuth;

public class AppState {

    /**
     * auth and database are null until other code assigns them.
     */
    public static FirebaseAuth auth;
    public static com.google.firebase.database.DatabaseReference database;

    public static boolean upgradeInProgress;
    public static boolean emailNotificationsEnabled;
    public static boolean aptxTwsPlusInUse;
    public static boolean transparencyOn;
    public static boolean pushNotificationsEnabled;

    public static boolean signInFromSettings = false;
    public static boolean deviceInfoUploaded = false;

    /**
     * These four start at -1, unlike the 0 defaults further down, so an initial -1 can be told
     * apart from a stored 0.
     */
    public static int selectedDevice = -1;
    public static int currentPresetIndex = -1;
    public static int codecInUse = -1;
    public static int starRating = -1;

    public static int voiceLanguage;
    public static int leftBatteryLevel;
    public static int rightBatteryLevel;

    public static int enabledCodecs = 0;
    public static int transparencyLevel;
    public static int leftAudioMode = 0;
    public static int rightAudioMode = 0;

    public static String peerAddress;
    public static String deviceAddress;
    public static String firstName = "";
    public static String surname = "";
    /**
     * Both firmware versions start as the placeholder "-.-.-" rather than null.
     */
    public static String leftFirmwareVersion = "-.-.-";
    public static String rightFirmwareVersion = "-.-.-";
    public static String userEmail;

    public static String[] userDeviceIds;
    public static String[] activeDeviceIds;

    public static android.bluetooth.BluetoothDevice connectionEventDevice;
    public static android.bluetooth.BluetoothDevice connectedDevice;
    /**
     * Two bytes, both initially 0xFF, so every bit starts set.
     */
    public static byte[] earphoneControlMask = new byte[]{(byte) 255, (byte) 255};

    /**
     * These lists are created once and are never reassigned in this class, so callers change their
     * contents in place; they are plain ArrayLists with no synchronization.
     */
    public static java.util.ArrayList<String> deviceModels = new java.util.ArrayList<String>();
    public static java.util.ArrayList<String> deviceDates = new java.util.ArrayList<String>();
    public static java.util.ArrayList<String> deviceMacAddresses = new java.util.ArrayList<String>();
    public static java.util.ArrayList<String> deviceFirmwareVersions = new java.util.ArrayList<String>();
    public static java.util.ArrayList<String> deviceSerials = new java.util.ArrayList<String>();
    public static java.util.ArrayList<String> deviceNicknames = new java.util.ArrayList<String>();

}
