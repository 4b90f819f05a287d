// Stand-in for the earphones at the far end of the GAIA link (a device, not rebuilt). It keeps
// their state and answers the app's packets (layout in control.EqualizerController) from it,
// changing it when a command says so. gaia.GaiaConnection (stand-in) hands it the packets and
// the firmware images.
//
// Configuration, by a start harness or a test, before the app connects:
//   Earphones.paired = new Earphones("Melomania Touch");   // or "Melomania 1+"; null: none
//   Earphones.paired.leftVersion = "1.9.0";                // any public field
// The phone's side is the harness's: bonded BluetoothDevices with the two addresses, named by
// name(address), and "Device Bluetooth address" in GaiaControlPreferences.
//
// Firmware image (startUpgrade): text of key=value lines (java.util.Properties, '#' comments):
//   version=2.2.0    the firmware version the earbud takes (major.minor.patch, each 0-255)
//   audio_mode=0     the audio mode it takes: 0 low power (D class), 1 high performance (AB class)
// Either key may be left out (that value stays as it is); an image without both is invalid.
// An upgrade changes the earbud that the link is on.
package gaia;

import com.galvafen.melomania.EarphoneUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import static control.EqualizerController.*;

public class Earphones {

    /** The earphones that the phone is paired with, or null. */
    public static Earphones paired;

    public String model;
    /** The app takes an address whose last digit is odd for the left earbud. */
    public String leftAddress = "00:1A:7D:DA:71:13";
    public String rightAddress = "00:1A:7D:DA:71:14";
    public String leftVersion;
    public String rightVersion;
    public int leftBattery = 80;
    public int rightBattery = 75;
    /** 0 low power, 1 high performance. */
    public int leftMode = 1;
    public int rightMode = 1;
    /** In use: 0 SBC, 1 AAC, 2 aptX, 3 aptX TWS+. */
    public int codec = 2;
    /** Enabled: bit 0 AAC, bit 1 aptX. */
    public int codecs = 3;
    public int language = 0;
    public boolean transparency = false;
    public int transparencyLevel = 50;
    /** Bits 0-1 of the first byte: controls 8-9; the second byte: controls 0-7. */
    public byte[] controls = {0x03, (byte) 0xFF};
    public int preset = 1;
    /** Gains of bands 1-5 in tenths of a dB: the custom curve (a built-in preset plays its own). */
    public int[] bands = new int[BANDS];
    /** The built-in presets' curves (EqualizerPreset values 0-5), in tenths of a dB. */
    static final int[][] CURVES = {{0, 0, 0, 0, 0}, {0, -20, 0, 10, 0}, {30, 30, 0, 30, 0}, {0, 40, 0, 10, 50},
            {0, 30, 0, 10, 0}, {-60, -20, 0, 60, 0}};

    /**
     * Firmware 8.1.0 for a "1+" model, else 2.1.0: both above what the app requires.
     */
    public Earphones(String model) {
        this.model = model;
        leftVersion = rightVersion = model.contains("1+") ? "8.1.0" : "2.1.0";
    }

    public boolean has(String address) {
        return leftAddress.equalsIgnoreCase(address) || rightAddress.equalsIgnoreCase(address);
    }

    /** The Bluetooth name of the earbud with this address. */
    public String name(String address) {
        return model + (leftAddress.equalsIgnoreCase(address) ? " L" : " R");
    }

    /**
     * The answer to a packet that came over the link to the earbud at link, in the packet's
     * framing (with the start of frame or without), or null for a malformed packet.
     */
    public byte[] answer(String link, byte[] packet) {
        int transport = packet.length > 0 && (packet[0] & 0xFF) == START_OF_FRAME ? 1 : 0;
        int command = commandOf(transport, packet);
        if (command < 0) {
            return null;
        }
        byte[] reply;
        if (command == STATUS) {
            reply = status(link);
        } else if (command == BATTERY) {
            reply = new byte[] {(byte) leftBattery, (byte) rightBattery};
        } else if (command == LEVEL) {
            reply = new byte[] {(byte) (transparency ? 1 : 0), (byte) transparencyLevel};
        } else {
            reply = new byte[] {(byte) set(command, Arrays.copyOfRange(packet, transport + 3, packet.length))};
        }
        return packet(transport, command | ANSWER, reply);
    }

    private int set(int command, byte[] value) {
        if (command < SET_CONTROLS || command > SET_BAND_GAIN) {
            return UNKNOWN;
        }
        if (value.length != (command == SET_CONTROLS ? 2 : command == SET_BAND_GAIN ? 3 : 1)) {
            return REFUSED;
        }
        switch (command) {
            case SET_CONTROLS:
                controls = value;
                break;
            case SET_LANGUAGE:
                language = value[0];
                break;
            case SET_CODEC:
                codecs = value[0];
                // The phone takes the best codec left: aptX, else AAC, else SBC. TWS+ stays.
                if (codec != 3) codec = (codecs & 2) != 0 ? 2 : codecs & 1;
                break;
            case SET_TRANSPARENCY:
                transparency = value[0] == 1;
                break;
            case SET_TRANSPARENCY_LEVEL:
                if (value[0] < 0 || value[0] > 100) return REFUSED;
                transparencyLevel = value[0];
                break;
            case SET_PRESET:
                // Leaving a built-in preset for a custom one, the custom curve starts as its curve.
                if (preset < CURVES.length && value[0] >= CURVES.length) bands = CURVES[preset].clone();
                preset = value[0];
                break;
            default:
                if (value[0] < 1 || value[0] > BANDS) return REFUSED;
                bands[value[0] - 1] = EarphoneUtils.readShortFromBytes(value, 1, 2, false);
        }
        return DONE;
    }

    private byte[] status(String link) {
        boolean left = leftAddress.equalsIgnoreCase(link);
        byte[] status = new byte[STATUS_LENGTH];
        put(status, 0, leftVersion.split("\\."), 10);
        put(status, 3, rightVersion.split("\\."), 10);
        put(status, 6, link.split(":"), 16);
        put(status, 12, (left ? rightAddress : leftAddress).split(":"), 16);
        status[18] = (byte) leftMode;
        status[19] = (byte) rightMode;
        status[20] = (byte) codec;
        status[21] = (byte) codecs;
        status[22] = (byte) language;
        status[23] = (byte) preset;
        status[24] = controls[0];
        status[25] = controls[1];
        for (int i = 0; i < BANDS; i++) {
            EarphoneUtils.writeIntToBytes((preset < CURVES.length ? CURVES[preset] : bands)[i], status, 26 + 2 * i, 2, false);
        }
        return status;
    }

    private static void put(byte[] into, int offset, String[] numbers, int radix) {
        for (int i = 0; i < numbers.length; i++) {
            into[offset + i] = (byte) Integer.parseInt(numbers[i], radix);
        }
    }

    /**
     * The image in file, or null when it can't be read or is not valid (see the top).
     */
    static Properties readImage(File file) {
        Properties image = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            image.load(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        String version = image.getProperty("version");
        String mode = image.getProperty("audio_mode");
        boolean valid = (version != null || mode != null)
                && (version == null || version.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}"))
                && (mode == null || mode.equals("0") || mode.equals("1"));
        return valid ? image : null;
    }

    /** The earbud at link takes the image. */
    void install(String link, Properties image) {
        if (leftAddress.equalsIgnoreCase(link)) {
            leftVersion = image.getProperty("version", leftVersion);
            leftMode = Integer.parseInt(image.getProperty("audio_mode", String.valueOf(leftMode)));
        } else {
            rightVersion = image.getProperty("version", rightVersion);
            rightMode = Integer.parseInt(image.getProperty("audio_mode", String.valueOf(rightMode)));
        }
    }
}
