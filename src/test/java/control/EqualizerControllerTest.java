/*
 * Tests EqualizerController against a GaiaConnection service bound inside Robolectric, checking
 * the requests it sends and how it decodes the answers. Before each test, paired earphones are
 * created, the service's binder is registered for bindService, and LinkActivity is built, after
 * which the main looper runs for one second. LinkActivity creates the controller when the link
 * connects and passes message packets to handlePacket. It records each listener callback in fields
 * that the tests then assert. Requests leave through sendData, and their answers are handled only
 * when the main looper is idled.
 */
package control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.galvafen.melomania.EqualizerState;
import com.galvafen.melomania.activities.ServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gaia.Earphones;
import gaia.GaiaConnection;

@RunWith(RobolectricTestRunner.class)
public class EqualizerControllerTest {

    /** Joins the link as the main screen does: bound service, its messages, the controller. */
    public static class LinkActivity extends ServiceActivity implements EqualizerController.ControllerListener {
        /**
         * Set in onGaiaConnected, so it stays null until the link is up.
         */
        EqualizerController controller;
        EqualizerState info;
        byte[] controls;
        final List<Integer> bands = new ArrayList<>();
        /**
         * -1 until onDeviceIndexChanged reports a preset.
         */
        int preset = -1;
        /**
         * Counts onDeviceInfoReceived deliveries, so a test can prove that refused packets
         * produced none.
         */
        int calls;

        @Override protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bindToService();
        }
        @Override protected void onGaiaMessage(Message msg) {
            // Only messages with what 3 carry a packet; every other message is ignored.
            if (msg.what == 3) controller.handlePacket((byte[]) msg.obj);
        }
        @Override protected void onGaiaConnected() {
            controller = new EqualizerController(this, getTransportType());
        }
        @Override protected void onGaiaDisconnected() {
        }
        @Override public boolean sendData(byte[] data) {
            // Returns false while no service is bound; otherwise the service's own send result is
            // returned.
            return service != null && service.sendPacket(data);
        }
        @Override public void onDeviceInfoReceived(EqualizerState state) {
            info = state;
            calls++;
        }
        @Override public void onDeviceIndexChanged(int index) {
            preset = index;
        }
        @Override public void onEarphoneControlChanged(byte[] command) {
            controls = command;
        }
        @Override public void onBandChanged(int index, int value) {
            // Values are appended in arrival order, so the tests read bands by their position in
            // the order they were reported.
            bands.add(value);
        }
    }

    private Earphones earphones;
    private LinkActivity activity;

    @Before
    public void connect() {
        earphones = Earphones.paired = new Earphones("Melomania Touch");
        earphones.preset = 6; // a custom curve: its bands are reported (a built-in preset reports its own)
        // Gives one band a non-zero gain, so the reported list shows which position it lands in.
        earphones.bands[1] = -15;
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE).edit()
                .putString("Device Bluetooth address", earphones.leftAddress).commit();
        GaiaConnection service = Robolectric.buildService(GaiaConnection.class).create().get();
        // Lets the activity's bindService receive this service's binder instead of finding none.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, GaiaConnection.class), service.onBind(null));
        activity = Robolectric.buildActivity(LinkActivity.class).setup().get();
        // The tests use activity.controller at once, so the connection and onGaiaConnected must
        // have finished within this second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void statusRequestReportsTheDeviceInfo() {
        // The service must report state 2 after setup, before any request is sent.
        assertEquals(2, ServiceActivity.service.getConnectionState());
        activity.controller.requestData(EqualizerController.STATUS);
        shadowOf(Looper.getMainLooper()).idle();

        EqualizerState info = activity.info;
        assertEquals("2.1.0", info.getLeftFirmwareVersion());
        assertEquals(earphones.leftAddress, info.getDeviceAddress());
        assertEquals(earphones.rightAddress, info.getPeerAddress());
        assertEquals(1, info.getRightAudioMode());
        assertEquals(2, info.getCodecInUse());
        assertEquals(3, info.getEnabledCodecs());
        assertEquals(6, activity.preset);
        assertArrayEquals(new byte[] {0x03, (byte) 0xFF}, activity.controls);
        // Five bands arrive in order; the -15 set on bands[1] comes back second.
        assertEquals(List.of(0, -15, 0, 0, 0), activity.bands);
    }

    @Test
    public void settingsAreReadBack() {
        EqualizerController controller = activity.controller;
        byte[] mask = {0x03, 0x00};
        controller.sendControlState(mask, 9);
        controller.setLanguage(3);
        controller.setBandGain(5, 2.5f);
        controller.setPreset(7);
        controller.setCodec(1);
        controller.setTransparencyMode(true);
        controller.setTransparencyLevel(40);
        controller.requestData(EqualizerController.STATUS);
        controller.requestData(EqualizerController.BATTERY);
        controller.requestData(EqualizerController.LEVEL);
        // All the requests are queued first; this one idle handles every answer.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new byte[] {0x01, 0x00}, mask);
        assertArrayEquals(mask, activity.controls);
        assertEquals(7, activity.preset);
        // A 2.5 gain is expected back as 25, the fifth value recorded.
        assertEquals(25, (int) activity.bands.get(4));
        EqualizerState info = activity.info;
        assertEquals(3, info.getVoiceLanguage());
        assertEquals(1, info.getEnabledCodecs());
        assertEquals(80, info.getLeftBatteryLevel());
        assertEquals(75, info.getRightBatteryLevel());
        assertTrue(info.isTransparencyOn());
        assertEquals(40, info.getTransparencyLevel());
    }

    @Test
    public void malformedPacketsAndUnknownCommandsAreRefused() {
        EqualizerController controller = activity.controller;
        // The first argument of packet is a transport type: 1 here, 0 for noStart.
        byte[] battery = EqualizerController.packet(1, EqualizerController.BATTERY + EqualizerController.ANSWER, (byte) 5, (byte) 6);
        byte[] noStart = EqualizerController.packet(0, EqualizerController.BATTERY + EqualizerController.ANSWER, (byte) 5, (byte) 6);
        byte[] longer = battery.clone();
        // Overwriting byte 1 of a valid battery answer has to make the controller refuse it.
        longer[1] = 3;

        assertFalse(controller.handlePacket(longer));
        assertFalse(controller.handlePacket(noStart));
        assertFalse(controller.handlePacket(new byte[] {(byte) 0xFF, 0}));
        assertFalse(controller.handlePacket(EqualizerController.packet(1, 0x8099, (byte) 0)));
        // A status answer carrying only two bytes must be refused.
        assertFalse(controller.handlePacket(EqualizerController.packet(1, EqualizerController.STATUS + EqualizerController.ANSWER, (byte) 1, (byte) 2)));
        assertEquals(0, activity.calls);

        // noStart is refused by the activity's controller but accepted by a controller made with
        // transport 0.
        assertTrue(new EqualizerController(activity, 0).handlePacket(noStart));
        assertTrue(controller.handlePacket(battery));
        // In the battery answer, the second byte (6) is the right earbud's level.
        assertEquals(6, activity.info.getRightBatteryLevel());
    }
}
