/*
 * Mutable holder for equalizer settings and earphone status values, with setters and getters that
 * store and return values unchanged and check no ranges. The fields are package-private, so code
 * in this package can also read and write them directly without going through the accessors. A new
 * instance starts with zeros, false, empty strings and placeholder version strings.
 */
package com.galvafen.melomania;

public class EqualizerState {
    /**
     * mode and target have setters but no getters, so only direct field access from this package
     * reads them.
     */
    int mode = 0;
    int target = 0;
    int level = 0;
    int preset = 0;

    int bass = 0;
    int treble = 0;

    int volume = 0;
    int balance = 0;
    int gainBand = 0;
    int tone = 0;

    boolean connected = false;

    /**
     * Both patterns start as "-.-.-", the same placeholder AppState gives its firmware versions.
     */
    String pairingPattern = "-.-.-";
    String sendPattern = "-.-.-";

    /**
     * These start as empty strings rather than null, so callers need no null check unless a setter
     * later stores null.
     */
    String deviceName = "";
    String statusText = "";

    public int getVolume() {
        return volume;
    }

    public int getBalance() {
        return balance;
    }

    public int getGainBand() {
        return gainBand;
    }

    public int getTone() {
        return tone;
    }

    public String getPairingPattern() {
        return pairingPattern;
    }

    public String getSendPattern() {
        return sendPattern;
    }

    public int getLevel() {
        return level;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getPreset() {
        return preset;
    }

    public String getStatusText() {
        return statusText;
    }

    public int getBass() {
        return bass;
    }

    public int getTreble() {
        return treble;
    }


    /**
     * Setters store any int unchanged, with no clamping to a band, level or volume range.
     */
    public void setBass(int bass) {
        this.bass = bass;
    }

    public void setTreble(int treble) {
        this.treble = treble;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setGainBand(int gainBand) {
        this.gainBand = gainBand;
    }

    public void setTone(int tone) {
        this.tone = tone;
    }

    public void setPairingPattern(String pairingPattern) {
        this.pairingPattern = pairingPattern;
    }

    public void setSendPattern(String sendPattern) {
        this.sendPattern = sendPattern;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setPreset(int preset) {
        this.preset = preset;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * The earphones' device-info report, under the names of the AppState fields that the main
     * screen copies them into. Firmware versions are "0.0.0" when unknown; deviceAddress is the
     * connected earbud's and peerAddress the other's; audio modes are 0 low power, 1 high
     * performance, -1 unknown; codecInUse is 0 SBC, 1 AAC, 2 aptX, 3 aptX TWS+, -1 unknown;
     * enabledCodecs has bit 0 for AAC and bit 1 for aptX.
     */
    boolean transparencyOn = false;
    /**
     * Defaults here differ from AppState's: firmware versions start as "0.0.0" here but "-.-.-"
     * there, and audio modes start at -1 here but 0 there, so copying from a fresh instance
     * changes those values.
     */
    int voiceLanguage = 0;
    int leftBatteryLevel = 0;
    int rightBatteryLevel = 0;
    int transparencyLevel = 0;
    String leftFirmwareVersion = "0.0.0";
    String rightFirmwareVersion = "0.0.0";
    String deviceAddress = "";
    String peerAddress = "";
    int leftAudioMode = -1;
    int rightAudioMode = -1;
    int codecInUse = -1;
    /**
     * A bit mask: test single bits, for example (enabledCodecs & 2) != 0, rather than comparing
     * the whole value; 3 means both bits are set.
     */
    int enabledCodecs = 0;

    public boolean isTransparencyOn() {
        return transparencyOn;
    }

    public int getVoiceLanguage() {
        return voiceLanguage;
    }

    public int getLeftBatteryLevel() {
        return leftBatteryLevel;
    }

    public int getRightBatteryLevel() {
        return rightBatteryLevel;
    }

    public int getTransparencyLevel() {
        return transparencyLevel;
    }

    public String getLeftFirmwareVersion() {
        return leftFirmwareVersion;
    }

    public String getRightFirmwareVersion() {
        return rightFirmwareVersion;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getPeerAddress() {
        return peerAddress;
    }

    public int getLeftAudioMode() {
        return leftAudioMode;
    }

    public int getRightAudioMode() {
        return rightAudioMode;
    }

    /**
     * Returns -1 until a value is set, so callers that use the result as an index must check for
     * it first.
     */
    public int getCodecInUse() {
        return codecInUse;
    }

    public int getEnabledCodecs() {
        return enabledCodecs;
    }

    public void setTransparencyOn(boolean transparencyOn) {
        this.transparencyOn = transparencyOn;
    }

    public void setVoiceLanguage(int voiceLanguage) {
        this.voiceLanguage = voiceLanguage;
    }

    public void setLeftBatteryLevel(int leftBatteryLevel) {
        this.leftBatteryLevel = leftBatteryLevel;
    }

    public void setRightBatteryLevel(int rightBatteryLevel) {
        this.rightBatteryLevel = rightBatteryLevel;
    }

    public void setTransparencyLevel(int transparencyLevel) {
        this.transparencyLevel = transparencyLevel;
    }

    /**
     * Accepts null or a string of any shape; nothing checks the version format.
     */
    public void setLeftFirmwareVersion(String leftFirmwareVersion) {
        this.leftFirmwareVersion = leftFirmwareVersion;
    }

    public void setRightFirmwareVersion(String rightFirmwareVersion) {
        this.rightFirmwareVersion = rightFirmwareVersion;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setPeerAddress(String peerAddress) {
        this.peerAddress = peerAddress;
    }

    public void setLeftAudioMode(int leftAudioMode) {
        this.leftAudioMode = leftAudioMode;
    }

    public void setRightAudioMode(int rightAudioMode) {
        this.rightAudioMode = rightAudioMode;
    }

    public void setCodecInUse(int codecInUse) {
        this.codecInUse = codecInUse;
    }

    public void setEnabledCodecs(int enabledCodecs) {
        this.enabledCodecs = enabledCodecs;
    }
}
