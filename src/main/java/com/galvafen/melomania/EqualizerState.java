package com.galvafen.melomania;

/**
 * Mutable holder for equalizer and connection values. Getters and setters do no range checks.
 */
public class EqualizerState {
    /**
     * mode and target have setters but no getters, so they can only be read inside this package.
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
     * Both patterns start with the placeholder "-.-.-" until set, rather than null or empty.
     */
    String pairingPattern = "-.-.-";
    String sendPattern = "-.-.-";

    /**
     * Strings start empty, not null, but the setters accept null.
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
}
