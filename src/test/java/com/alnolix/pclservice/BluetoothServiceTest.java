/*
 * Runs BluetoothService under Robolectric with a Bluetooth terminal as the active companion, and
 * checks that bytes pass both ways between the terminal's RFCOMM socket and a client on the local
 * socket. Each test activates the companion and then creates the service. It then polls until the
 * service reports the Bluetooth link, and reads the service's private socket by reflection to
 * drive the shadow's streams. Further tests check the connect mode kept in shared preferences, and
 * that destroying the service ends its threads and closes the client.
 */
package com.alnolix.pclservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.LocalSocket;

import com.alnolix.pclutilities.PclUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {

    private static final String TERMINAL_ADDRESS = "00:11:22:33:44:55";

    private Context context;
    private ServiceController<BluetoothService> controller;

    /**
     * A terminal on which the standard socket's connect fails.
     */
    @Implements(BluetoothDevice.class)
    public static class ShadowStandardSocketFails extends ShadowBluetoothDevice {
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Only the standard socket creation is overridden; the insecure creation keeps the
            // parent shadow's behaviour.
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            // Robolectric's socket fails to connect once closed.
            socket.close();
            return socket;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() throws InterruptedException {
        // One test destroys the service itself and clears controller, so the service is destroyed
        // at most once.
        if (controller != null) {
            Links.destroy(controller);
        }
    }

    private BluetoothService startService(String companion) {
        // The companion is activated before the service is created, so the service starts with it
        // already chosen.
        new PclUtilities(context).activateCompanion(companion);
        controller = Robolectric.buildService(BluetoothService.class).create();
        return controller.get();
    }

    private SharedPreferences connectModePreferences() {
        // The file name and the "ConnectMode" key must match what the service writes, or the reads
        // below only return the -1 default.
        return context.getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE);
    }

    @Test
    public void bridgesBluetoothTerminalAndLocalSocketClient() throws Exception {
        BluetoothService service = startService(TERMINAL_ADDRESS);
        // The link comes up asynchronously, so the test polls mBtConnected rather than asserting
        // it at once.
        Links.await("Bluetooth connection", () -> service.mBtConnected);
        BluetoothSocket terminal = (BluetoothSocket) Links.field(service.mBtThread, BluetoothThread.class, "mmBtSocket");
        LocalSocket client = Links.connectClient();

        client.getOutputStream().write("APP".getBytes());
        assertArrayEquals("APP".getBytes(), Links.read(shadowOf(terminal).getOutputStreamSink(), 3));

        // In the reverse direction, all 8 bytes fed into the terminal's input stream must reach
        // the client unchanged.
        shadowOf(terminal).getInputStreamFeeder().write("TERMINAL".getBytes());
        assertArrayEquals("TERMINAL".getBytes(), Links.read(client.getInputStream(), 8));

        // The insecure socket worked first, so the mode is kept for the next threads.
        assertEquals(1, connectModePreferences().getInt("ConnectMode", -1));
        client.close();
    }

    @Test
    @Config(shadows = ShadowStandardSocketFails.class)
    public void failedConnectResetsTheKeptModeSoTheInsecureSocketIsTriedAgain() throws Exception {
        // Presets a kept mode other than 1; the failing standard connect must reset it, so that
        // the insecure socket, mode 1, is tried and connects.
        connectModePreferences().edit().putInt("ConnectMode", 2).commit();
        BluetoothService service = startService(TERMINAL_ADDRESS);

        Links.await("Bluetooth connection", () -> service.mBtConnected);
        assertEquals(1, connectModePreferences().getInt("ConnectMode", -1));
    }

    @Test
    public void companionThatIsNoBluetoothAddressGivesNoBluetoothAddress() {
        // A companion string that is not in Bluetooth address form gives a null address.
        assertNull(startService("Desk/5000").getBluetoothAddress());
    }

    @Test
    public void destroyEndsTheLinkThreadsAndClosesTheClientsSocket() throws Exception {
        BluetoothService service = startService(TERMINAL_ADDRESS);
        Links.await("Bluetooth connection", () -> service.mBtConnected);
        LocalSocket client = Links.connectClient();
        client.getOutputStream().write("APP".getBytes());
        BluetoothSocket terminal = (BluetoothSocket) Links.field(service.mBtThread, BluetoothThread.class, "mmBtSocket");
        // Reading the 3 bytes proves the bridge is live before destroy, so the end of stream that
        // follows comes from the teardown.
        Links.read(shadowOf(terminal).getOutputStreamSink(), 3);

        Links.destroy(controller);
        controller = null;
        // A read of -1 means the client's socket reached end of stream, so the service has closed
        // its side.
        assertEquals(-1, client.getInputStream().read());
        client.close();
    }
}
