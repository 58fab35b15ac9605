/*
 * Checks the UDP connect requests that BluetoothService sends to an activated IP terminal, with a
 * datagram socket on loopback port 65004 playing the terminal. Each test registers and activates a
 * terminal, creates the service, and reads what arrives within a 3-second timeout. The requests
 * are checked byte by byte as tag, length and value fields. A terminal that never connects is
 * expected to get a subnet broadcast after six requests.
 */
package com.alnolix.pclservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.alnolix.pclutilities.PclUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Sends only to loopback: the terminal is at 127.0.0.1, and the Wi-Fi subnet is 127.0.0.0/8.
 */
@RunWith(RobolectricTestRunner.class)
public class SendConnectIpTerminalsTest {

    private static final String MAC = "00:1a:2b:3c:4d:5e";

    private Context context;
    private ServiceController<BluetoothService> controller;
    private DatagramSocket terminal;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        DhcpInfo dhcpInfo = new DhcpInfo();
        // These DHCP values set the Wi-Fi address and mask that the class comment describes, which
        // keeps the service's sends on loopback.
        dhcpInfo.ipAddress = 0x0100007F;
        dhcpInfo.netmask = 0x000000FF;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
        terminal = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 65004));
        // A receive fails with SocketTimeoutException after 3 s, and the tests use this to detect
        // that nothing was sent.
        terminal.setSoTimeout(3000);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) {
            Links.destroy(controller);
        }
        // The socket is closed only after the service is destroyed, which frees the port for the
        // next test.
        terminal.close();
    }

    private void startWithTerminal(String name) {
        PclUtilities pclUtilities = new PclUtilities(context);
        pclUtilities.addIPTerminal(name, "127.0.0.1", MAC, true).activate();
        controller = Robolectric.buildService(BluetoothService.class).create();
    }

    private static DatagramPacket receive(DatagramSocket socket) throws Exception {
        // The 512-byte buffer bounds each datagram read; callers use getLength, not the buffer
        // size.
        DatagramPacket packet = new DatagramPacket(new byte[512], 512);
        socket.receive(packet);
        return packet;
    }

    @Test
    public void sendsTheTlvConnectRequestToTheActivatedTerminal() throws Exception {
        startWithTerminal("Zürich");

        DatagramPacket packet = receive(terminal);
        ByteBuffer request = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
        assertEquals(0x01, request.get());
        assertEquals(4, request.get());
        // The four-byte value of the first field is skipped, not checked.
        request.position(request.position() + 4);
        assertEquals(0x02, request.get());
        // The length byte counts encoded bytes, not characters: with a UTF-8 default charset the
        // name is 7 bytes for 6 characters.
        byte[] name = new byte["Zürich".getBytes().length];
        assertEquals(name.length, request.get());
        request.get(name);
        assertArrayEquals("Zürich".getBytes(), name);
        byte[] rest = new byte[request.remaining()];
        request.get(rest);
        // The request ends with the six MAC bytes taken from the string 00:1a:2b:3c:4d:5e,
        // followed by a field holding one byte.
        assertArrayEquals(new byte[] {0x03, 6, 0x00, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e, 0x04, 1, 1}, rest);
    }

    @Test
    public void nameTooLongForTheBufferSendsNothing() throws Exception {
        char[] name = new char[200];
        Arrays.fill(name, 'n');
        startWithTerminal(new String(name));

        // The encoder refuses the request.
        assertThrows(SocketTimeoutException.class, () -> receive(terminal));
    }

    @Test
    public void reachableTerminalNotConnectedAfterSixRequestsGetsTheBroadcast() throws Exception {
        // A second socket, bound to the loopback subnet's broadcast address on the same port,
        // catches the broadcast.
        try (DatagramSocket broadcast = new DatagramSocket(new InetSocketAddress("127.255.255.255", 65004))) {
            broadcast.setSoTimeout(3000);
            startWithTerminal("Desk5000");

            for (int i = 0; i < 6; i++) {
                receive(terminal);
            }
            receive(broadcast);
            // The shorter 600 ms timeout checks that no further request arrives after the
            // broadcast.
            terminal.setSoTimeout(600);
            assertThrows(SocketTimeoutException.class, () -> receive(terminal));
        }
    }
}
