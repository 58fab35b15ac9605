/*
 * Runs BluetoothService under Robolectric with a shadowed USB serial terminal as the active
 * companion, and checks the bridge between the terminal's bulk endpoints and a client on the local
 * socket. Test devices are built with one data interface and attached with permission through the
 * shadow USB manager. Each is then activated by product name before the service is created. The
 * tests write into and read from the shadow of the service's device connection, found by
 * reflection, and send detach broadcasts to check which devices close the port. A last test checks
 * which vendor and product pairs count as USB companions.
 */
package com.alnolix.pclservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.LocalSocket;
import android.os.Looper;
import android.os.Parcelable;

import com.alnolix.pclutilities.IngenicoUsbId;
import com.alnolix.pclutilities.PclUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UsbLinkTest {

    /**
     * Used both as the endpoints' maximum packet size and as the size of the packet the terminal
     * sends in assertBridged.
     */
    private static final int PACKET_SIZE = 64;

    private Context context;
    private ShadowUsbManager usbManager;
    private ServiceController<BluetoothService> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        usbManager = shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE));
    }

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) {
            Links.destroy(controller);
        }
    }

    /**
     * A device with one interface holding a bulk IN and a bulk OUT endpoint.
     */
    private static UsbDevice device(String name, int vendorId, int productId) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "serial", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        // The endpoint addresses follow the USB rule that bit 0x80 marks the IN direction, so 0x81
        // is bulk IN and 0x02 is bulk OUT.
        usbInterface.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET_SIZE, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET_SIZE, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        // The name goes into both the device path and the product name, and startWithCompanion
        // activates the companion by that product name.
        return new UsbDevice.Builder("/dev/bus/usb/001/" + name, vendorId, productId, 0, 0, 0, "maker", name, "1.0",
                new UsbConfiguration[] {configuration}, "serial", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    private void detach(UsbDevice device) {
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        // Idling the main looper runs the broadcast receivers now, so the assertions after detach
        // see their effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BluetoothService startWithCompanion(UsbDevice device) throws Exception {
        // The true flag grants USB permission in the shadow manager before the service exists.
        usbManager.addOrUpdateUsbDevice(device, true);
        new PclUtilities(context).activateCompanion(device.getProductName());
        controller = Robolectric.buildService(BluetoothService.class).create();
        BluetoothService service = controller.get();
        // The thread opens the port on its own, so the helper waits until that field is set before
        // the tests reach through the connection.
        Links.await("open serial port", () -> Links.field(service.mUsbThread, UsbThread.class, "mUsbSerialPort") != null);
        return service;
    }

    private static UsbDeviceConnection connection(BluetoothService service) {
        // Reflection reaches the thread's private device connection, whose shadow records outgoing
        // data and feeds incoming data.
        return (UsbDeviceConnection) Links.field(service.mUsbThread, UsbThread.class, "mUsbDeviceConnection");
    }

    /**
     * The client's bytes reach the terminal; then a packet of the terminal reaches the client.
     */
    private static void assertBridged(BluetoothService service, LocalSocket client, String marker) throws Exception {
        client.getOutputStream().write(marker.getBytes());
        assertArrayEquals(marker.getBytes(), Links.read(shadowOf(connection(service)).getOutgoingDataStream(), marker.length()));

        byte[] packet = new byte[PACKET_SIZE];
        // A full 64-byte packet filled with the marker's first letter, for example 64 'P' bytes
        // for "PING", gives each call distinct data.
        Arrays.fill(packet, (byte) marker.charAt(0));
        shadowOf(connection(service)).writeIncomingData(packet);
        assertArrayEquals(packet, Links.read(client.getInputStream(), PACKET_SIZE));
    }

    @Test
    public void bridgesActivatedUsbCompanionAndLocalSocketClient() throws Exception {
        BluetoothService service = startWithCompanion(device("desk5000", IngenicoUsbId.VENDOR_INGENICO, IngenicoUsbId.INGENICO_DESK5000));
        LocalSocket client = Links.connectClient();

        assertBridged(service, client, "PING");
        client.close();
    }

    @Test
    public void detachOfTheCompanionClosesItsPortAndNoOtherDetachDoes() throws Exception {
        UsbDevice terminal = device("desk5000", IngenicoUsbId.VENDOR_INGENICO, IngenicoUsbId.INGENICO_DESK5000);
        BluetoothService service = startWithCompanion(terminal);
        Object port = Links.field(service.mUsbThread, UsbThread.class, "mUsbSerialPort");
        LocalSocket client = Links.connectClient();

        // A detach of a device that is not the companion must leave the same port object in place
        // and the bridge still working.
        detach(device("keyboard", 0x046D, 0xC31C));
        assertSame(port, Links.field(service.mUsbThread, UsbThread.class, "mUsbSerialPort"));
        assertBridged(service, client, "STILL");

        // The companion is removed from the manager before its detach broadcast, so the manager no
        // longer lists it when the service handles the detach.
        usbManager.removeUsbDevice(terminal);
        detach(terminal);
        assertNull(Links.field(service.mUsbThread, UsbThread.class, "mUsbSerialPort"));
        // End of stream on the client shows that the service closed the local link along with the
        // port.
        assertEquals(-1, client.getInputStream().read());
        client.close();
    }

    @Test
    public void usbCompanionsAreTheDevicesWhoseVendorAndProductMatchTogether() {
        // Each of these first five devices pairs a vendor with one of that vendor's own product
        // IDs, and all five are expected as companions.
        usbManager.addOrUpdateUsbDevice(device("desk5000", IngenicoUsbId.VENDOR_INGENICO, IngenicoUsbId.INGENICO_DESK5000), true);
        usbManager.addOrUpdateUsbDevice(device("open1000", IngenicoUsbId.VENDOR_INGENICO, IngenicoUsbId.INGENICO_OPEN1xxx), true);
        usbManager.addOrUpdateUsbDevice(device("elc930", IngenicoUsbId.VENDOR_SAGEM, IngenicoUsbId.SAGEM_ELC930), true);
        usbManager.addOrUpdateUsbDevice(device("dx8000", IngenicoUsbId.VENDOR_LANDI, IngenicoUsbId.LANDI_DX8000_UNISOC), true);
        usbManager.addOrUpdateUsbDevice(device("dx8000base", IngenicoUsbId.VENDOR_LANDI_BASE, IngenicoUsbId.LANDI_BASE_DX8000), true);
        // A Sagem ID under Ingenico's vendor, a Landi base ID under Landi's, and an unknown vendor.
        usbManager.addOrUpdateUsbDevice(device("telium", IngenicoUsbId.VENDOR_INGENICO, IngenicoUsbId.SAGEM_TELIUM), true);
        usbManager.addOrUpdateUsbDevice(device("base", IngenicoUsbId.VENDOR_LANDI, IngenicoUsbId.LANDI_BASE_DX8000), true);
        usbManager.addOrUpdateUsbDevice(device("keyboard", 0x046D, IngenicoUsbId.INGENICO_DESK5000), true);

        Set<String> names = new HashSet<String>();
        for (PclUtilities.UsbCompanion companion : new PclUtilities(context).getUsbCompanions()) {
            names.add(companion.getName());
        }
        // Only the five matching pairs count: a known product ID under the wrong vendor, or a
        // vendor that is not known, does not make a companion.
        assertEquals(new HashSet<String>(Arrays.asList("desk5000", "open1000", "elc930", "dx8000", "dx8000base")), names);
    }
}
