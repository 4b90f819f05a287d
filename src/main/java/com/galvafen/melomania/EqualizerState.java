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

    /**
     * The earphones' device-info report, under the names of the AppState fields that the main
     * screen copies them into: transparency on (connecting), voice language (batteryLevel),
     * left and right battery (signalStrength, presetIndex), transparency level (retryCount),
     * left and right firmware (lastCommand, lastResponse, "0.0.0" when unknown), the connected
     * and the other earbud's address (deviceAddress, deviceLabel), left and right audio mode
     * (sequenceNumber, readCount: 0 low power, 1 high performance, -1 unknown), codec in use
     * (lastSelectedPreset: 0 SBC, 1 AAC, 2 aptX, 3 aptX TWS+, -1 unknown) and enabled codecs
     * (eventCount: bit 0 AAC, bit 1 aptX).
     */
    boolean connecting = false;
    int batteryLevel = 0;
    int signalStrength = 0;
    int presetIndex = 0;
    int retryCount = 0;
    String lastCommand = "0.0.0";
    String lastResponse = "0.0.0";
    String deviceAddress = "";
    String deviceLabel = "";
    int sequenceNumber = -1;
    int readCount = -1;
    int lastSelectedPreset = -1;
    int eventCount = 0;

    public boolean isConnecting() {
        return connecting;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public int getPresetIndex() {
        return presetIndex;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getLastCommand() {
        return lastCommand;
    }

    public String getLastResponse() {
        return lastResponse;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceLabel() {
        return deviceLabel;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getLastSelectedPreset() {
        return lastSelectedPreset;
    }

    public int getEventCount() {
        return eventCount;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setPresetIndex(int presetIndex) {
        this.presetIndex = presetIndex;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setLastCommand(String lastCommand) {
        this.lastCommand = lastCommand;
    }

    public void setLastResponse(String lastResponse) {
        this.lastResponse = lastResponse;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setDeviceLabel(String deviceLabel) {
        this.deviceLabel = deviceLabel;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setLastSelectedPreset(int lastSelectedPreset) {
        this.lastSelectedPreset = lastSelectedPreset;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }
}
