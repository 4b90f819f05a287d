package control;

import android.util.Log;

import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.EqualizerState;

import java.util.Arrays;

/**
 * The app's side of the earphone protocol. It builds a command packet for each request and
 * setting the screens make, hands it to the listener's sendData, and turns the earphones'
 * packets (handlePacket) into listener calls.
 *
 * Packet: [0xFF, RFCOMM transport (1) only] [payload length] [command id, 2 bytes] [payload].
 * Values of two bytes are written most significant byte first. An answer carries the id of its
 * command with ANSWER set.
 *
 * Commands and the payload of their answers:
 * - STATUS (2), "status": 36 bytes: left and right firmware (3 bytes each, major.minor.patch,
 *   0.0.0 unknown), the connected earbud's and the other earbud's address (6 bytes each), left
 *   and right audio mode (0 low power, 1 high performance, -1 unknown), codec in use (0 SBC,
 *   1 AAC, 2 aptX, 3 aptX TWS+, -1 unknown), enabled codecs (bit 0 AAC, bit 1 aptX), voice
 *   language, EQ preset (EqualizerPreset value), touch controls (2 bytes: bits 0-1 of the first
 *   are controls 8-9, the second holds controls 0-7), gains of bands 1-5 (2 bytes each, signed,
 *   tenths of a dB).
 * - BATTERY (3), "battery": left and right battery, 0-100.
 * - LEVEL (4), "level": transparency on (1) or off (0), transparency level 0-100.
 * - SET_CONTROLS (2 bytes as in STATUS), SET_LANGUAGE, SET_CODEC (enabled codecs),
 *   SET_TRANSPARENCY (1 on, 0 off), SET_TRANSPARENCY_LEVEL, SET_PRESET (1 byte each) and
 *   SET_BAND_GAIN (band 1-5, gain as in STATUS): one byte, DONE, REFUSED (bad value or length)
 *   or UNKNOWN (command not known). The new value is read back through the next STATUS or LEVEL.
 */
public class EqualizerController {

    public interface ControllerListener {
        boolean sendData(byte[] data);

        void onDeviceInfoReceived(EqualizerState state);

        void onDeviceIndexChanged(int index);

        void onEarphoneControlChanged(byte[] command);

        void onBandChanged(int index, int value);
    }

    public static final int START_OF_FRAME = 0xFF;
    /**
     * An answer's id is its command plus 0x8000, so a STATUS answer carries 0x8002.
     */
    public static final int ANSWER = 0x8000;

    public static final int STATUS = 2;
    public static final int BATTERY = 3;
    public static final int LEVEL = 4;
    public static final int SET_CONTROLS = 0x10;
    public static final int SET_LANGUAGE = 0x11;
    public static final int SET_CODEC = 0x12;
    public static final int SET_TRANSPARENCY = 0x13;
    public static final int SET_TRANSPARENCY_LEVEL = 0x14;
    public static final int SET_PRESET = 0x15;
    public static final int SET_BAND_GAIN = 0x16;

    public static final int STATUS_LENGTH = 36;
    public static final int BANDS = 5;

    public static final int DONE = 0;
    public static final int REFUSED = 1;
    public static final int UNKNOWN = 2;

    private final ControllerListener listener;
    /**
     * 1 or 0. The header is transport + 3 bytes, so the payload starts at byte 4 on RFCOMM and at
     * byte 3 otherwise.
     */
    private final int transport;
    /**
     * One state for all reports: each report fills its part and hands on the whole.
     */
    private final EqualizerState state = new EqualizerState();

    public EqualizerController(ControllerListener listener, int transport) {
        this.listener = listener;
        this.transport = transport;
    }

    /**
     * 2 asks for the status, 3 for the batteries, 4 for the transparency (see the class comment).
     */
    public void requestData(int report) {
        // Sent with an empty payload. On RFCOMM a STATUS request is FF 00 00 02.
        send(report);
    }

    /**
     * @param band 1 to 5
     * @param gain in dB, sent in tenths of a dB: -1.5 is sent as -15
     */
    public void setBandGain(int band, float gain) {
        byte[] payload = new byte[3];
        payload[0] = (byte) band;
        // Math.round rounds halves up: -1.25 dB gives -12.5 and is sent as -12. As two bytes, -15
        // is FF F1.
        EarphoneUtils.writeIntToBytes(Math.round(gain * 10), payload, 1, 2, false);
        send(SET_BAND_GAIN, payload);
    }

    /**
     * @param presetValue an EqualizerPreset value
     * @return false when it could not be sent
     */
    public boolean setPreset(int presetValue) {
        // Only this setter returns sendData's result. The others drop it.
        return send(SET_PRESET, (byte) presetValue);
    }

    /**
     * Sends the two touch-control bytes; {0, 0} turns every control off.
     */
    public void sendCommand(byte[] command) {
        send(SET_CONTROLS, command);
    }

    /**
     * Turns touch control index (0-9) over in mask, in place so the caller's copy stays current,
     * and sends the mask.
     */
    public void sendControlState(byte[] mask, int index) {
        if (index < 8) {
            // Index 3 flips 0x08 in mask[1]. Index 9 flips 0x02 in mask[0].
            mask[1] ^= 1 << index;
        } else {
            mask[0] ^= 1 << (index - 8);
        }
        sendCommand(mask);
    }

    public void setLanguage(int language) {
        send(SET_LANGUAGE, (byte) language);
    }

    /**
     * @param codecs enabled codecs: bit 0 AAC, bit 1 aptX
     */
    public void setCodec(int codecs) {
        send(SET_CODEC, (byte) codecs);
    }

    public void setTransparencyMode(boolean on) {
        send(SET_TRANSPARENCY, (byte) (on ? 1 : 0));
    }

    public void setTransparencyLevel(int level) {
        send(SET_TRANSPARENCY_LEVEL, (byte) level);
    }

    private boolean send(int command, byte... payload) {
        return listener.sendData(packet(transport, command, payload));
    }

    /**
     * Returns false, and calls no listener, for a packet that is malformed (see commandOf), an
     * answer of the wrong length, or a command this side does not know.
     */
    public boolean handlePacket(byte[] data) {
        int command = commandOf(transport, data);
        // p is the header length, and so the offset of the payload.
        int p = transport + 3;
        // A malformed packet gets -1, so no branch below matches it.
        int length = command < 0 ? -1 : data.length - p;
        if (command == STATUS + ANSWER && length == STATUS_LENGTH) {
            state.setLeftFirmwareVersion(version(data, p));
            state.setRightFirmwareVersion(version(data, p + 3));
            state.setDeviceAddress(address(data, p + 6));
            state.setPeerAddress(address(data, p + 12));
            // The bytes are signed, so 0xFF arrives as -1, the unknown value.
            state.setLeftAudioMode(data[p + 18]);
            state.setRightAudioMode(data[p + 19]);
            state.setCodecInUse(data[p + 20]);
            state.setEnabledCodecs(data[p + 21]);
            state.setVoiceLanguage(data[p + 22]);
            // The EQ preset goes to the listener, not into state.
            listener.onDeviceIndexChanged(data[p + 23]);
            // The two control bytes, in the order sendCommand and sendControlState take them.
            listener.onEarphoneControlChanged(Arrays.copyOfRange(data, p + 24, p + 26));
            for (int band = 1; band <= BANDS; band++) {
                // Band 1 is at p + 26 and band 5 at p + 34, ending at the 36th payload byte.
                // Values stay in tenths of a dB, so -15 means -1.5 dB.
                listener.onBandChanged(band, EarphoneUtils.readShortFromBytes(data, p + 24 + 2 * band, 2, false));
            }
        } else if (command == BATTERY + ANSWER && length == 2) {
            state.setLeftBatteryLevel(data[p]);
            state.setRightBatteryLevel(data[p + 1]);
        } else if (command == LEVEL + ANSWER && length == 2) {
            // Any value other than 1 reads as off.
            state.setTransparencyOn(data[p] == 1);
            state.setTransparencyLevel(data[p + 1]);
        } else if (command >= SET_CONTROLS + ANSWER && command <= SET_BAND_GAIN + ANSWER && length == 1) {
            if (data[p] != DONE) {
                Log.w("EqualizerController", "command " + (command - ANSWER) + " refused: " + data[p]);
            }
            return true;
        } else {
            return false;
        }
        // Reached only by STATUS, BATTERY and LEVEL answers, each handing on the whole shared
        // state.
        listener.onDeviceInfoReceived(state);
        return true;
    }

    /**
     * Builds a packet for the transport (1 RFCOMM, with the start of frame; 0 without).
     */
    public static byte[] packet(int transport, int command, byte... payload) {
        // On RFCOMM, SET_PRESET with one byte gives 5 bytes: FF 01 00 15 and the value.
        byte[] packet = new byte[transport + 3 + payload.length];
        if (transport == 1) {
            packet[0] = (byte) START_OF_FRAME;
        }
        // The payload length must fit one byte, at most 255. commandOf reads it back unsigned.
        packet[transport] = (byte) payload.length;
        EarphoneUtils.writeIntToBytes(command, packet, transport + 1, 2, false);
        System.arraycopy(payload, 0, packet, transport + 3, payload.length);
        return packet;
    }

    /**
     * The packet's command id, or -1 when it is malformed: shorter than its header, without the
     * start of frame on RFCOMM, or not as long as its length byte says.
     */
    public static int commandOf(int transport, byte[] packet) {
        // Reading the length with & 0xFF accepts lengths 128 to 255 as well.
        if (packet == null || packet.length < transport + 3
                || (transport == 1 && (packet[0] & 0xFF) != START_OF_FRAME)
                || packet.length != transport + 3 + (packet[transport] & 0xFF)) {
            return -1;
        }
        // Read as 0 to 65535. Answers are 0x8000 and up.
        return EarphoneUtils.readIntFromBytes(packet, transport + 1, 2, false);
    }

    private static String version(byte[] data, int offset) {
        // Each part is read unsigned, so 0xFF shows as 255. 0.0.0 means unknown.
        return (data[offset] & 0xFF) + "." + (data[offset + 1] & 0xFF) + "." + (data[offset + 2] & 0xFF);
    }

    private static String address(byte[] data, int offset) {
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // %X formats a negative byte as unsigned, so -86 prints as AA.
            address.append(i == 0 ? "" : ":").append(String.format("%02X", data[offset + i]));
        }
        return address.toString();
    }
}
