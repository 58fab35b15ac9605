/*
 * Sends one UDP datagram to port 65004 about every half second, while not marked connected and
 * while NetworkUtils.isConnected reports true. The datagram is a connect request encoded by a
 * native method from the local IPv4 address, name, MAC and SSL flag. The target starts as the
 * given address, or as the Wi-Fi subnet broadcast if that address is null or cannot be resolved.
 * When the target is unreachable, it is swapped for the IP of a known terminal with the same MAC.
 * When it stays reachable but no connection follows, the target switches to broadcast. Other
 * threads stop the loop with cancel and pause sending with setPclIsConnected.
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.alnolix.pclutilities.PclLog;
import com.alnolix.pclutilities.PclUtilities;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Periodically sends a connect request to an IP terminal over UDP
 */

class SendConnectIpTerminals extends Thread
{
    final static String TAG = "PCLSERVICELIB_2.22.00";
    private final static int DISCOVER_SEND_PORT = 65004;
    /**
     * With the post-increment test, the counter reads 0 to 5 on the first six reachable passes,
     * and broadcast is chosen on the seventh, when it reads 6.
     */
    final static int TRIES_ON_REACHABLE_BEFORE_BROADCAST = 5;
    Context context;
    String name;
    String macAddress;
    InetAddress connectRequestAdress;
    boolean isSSL = false;
    /**
     * Both flags are volatile, so writes from cancel and setPclIsConnected on other threads are
     * seen by the loop.
     */
    private volatile boolean exitTask = false;
    private volatile boolean pclIsConnected = false;
    private PclUtilities pclUtilities;

    static
    {
        // Loaded once at class initialisation; encodeConnectRequestC needs this library.
        System.loadLibrary("pclservice");
    }


    public SendConnectIpTerminals(Context context, PclUtilities pclUtilities, String name, String connectRequestAdress, String macAddress, boolean isSSL)
    {
        this.context = context;
        this.pclUtilities = pclUtilities;
        this.name = name;
        // Resolved once here, with broadcast as the fallback; run may later replace it.
        this.connectRequestAdress = getInetAddress(context, connectRequestAdress);
        this.macAddress = macAddress;
        this.isSSL = isSSL;
    }

    public void cancel()
    {
        // The flag stops the loop after the current pass, and interrupt cuts its sleep short.
        exitTask = true;
        interrupt();
    }

    public void setPclIsConnected(boolean status)
    {
        pclIsConnected = status;
    }

    @Override
    public void run()
    {
        DatagramSocket sendingSocket = null;
        // Counts consecutive reachable passes that have not led to a connection.
        int forceRegisterAfterInaccessibility = 0;
        while (!exitTask)
        {
            try
            {
                if (!pclIsConnected && NetworkUtils.isConnected(context))
                {
                    // The native encoder fills this 200-byte buffer and reports the length used in
                    // outDataCompleteSize[0].
                    byte[] connectRequestTlvtreebuffer = new byte[200];
                    // A new socket is made every pass and always closed in finally, including
                    // after exceptions. Each one may send to the subnet broadcast address, which
                    // needs SO_BROADCAST enabled on the socket.
                    sendingSocket = new DatagramSocket();
                    sendingSocket.setBroadcast(true);
                    long ipAddressLong = getIPAddress();
                    long tm = System.currentTimeMillis();
                    // Waits up to 500 ms, so a pass can take up to about a second in total.
                    boolean isreachable = connectRequestAdress.isReachable(500);
                    if (!isreachable)
                    {
                        PclLog.i(TAG, connectRequestAdress.getHostAddress() + " unreachable");

                        // The first terminal with a matching MAC whose IP resolves becomes the new
                        // target and is activated; a match that fails to resolve is logged and the
                        // search goes on.
                        for (PclUtilities.IpTerminal connectedTerminal : pclUtilities.getIPTerminals())
                        {
                            if (macAddress.equals(connectedTerminal.getMac()))
                            {
                                PclLog.d(TAG, "same mac address found: " + connectedTerminal);
                                try
                                {
                                    connectRequestAdress = InetAddress.getByName(connectedTerminal.getIp());
                                    connectedTerminal.activate();
                                    break;
                                } catch (UnknownHostException e)
                                {
                                    PclLog.w(TAG, e);
                                }
                            }
                        }

                        forceRegisterAfterInaccessibility = 0;
                    }
                    else
                    {
                        // Reachable but still not connected after several tries: fall back to broadcast
                        if (forceRegisterAfterInaccessibility++ > TRIES_ON_REACHABLE_BEFORE_BROADCAST)
                        {
                            PclLog.i(TAG, "reachable address does not connect. Trying broadcast");
                            // A null address falls back to the subnet broadcast address, kept
                            // for the following passes.
                            connectRequestAdress = getInetAddress(context, null);
                            forceRegisterAfterInaccessibility = 0;
                        }
                    }

                    Log.w(TAG, "isreachable " + (System.currentTimeMillis() - tm));

                    int[] outDataCompleteSize = new int[1];
                    // The name is converted with the platform default charset; the SSL flag is
                    // passed as 1 or 0.
                    boolean encodeTlvtreeReturn = encodeConnectRequestC((int) ipAddressLong, name.getBytes(), name.getBytes().length,
                            macStringToByteArray(macAddress), macStringToByteArray(macAddress).length,
                            isSSL ? 1 : 0,
                            connectRequestTlvtreebuffer, outDataCompleteSize);

                    PclLog.d(TAG, "encodeConnectRequest:name=%s mac=%s to %s", name, macAddress, connectRequestAdress.getHostAddress());


                    // A failed encoding throws into the catch below, so nothing is sent on this
                    // pass.
                    if (!encodeTlvtreeReturn)
                        throw new Exception("Unable to encode TLV_Tree");

                    DatagramPacket sendPacket = new DatagramPacket(connectRequestTlvtreebuffer, outDataCompleteSize[0], connectRequestAdress, DISCOVER_SEND_PORT);
                    sendingSocket.send(sendPacket);
                }
                else
                {
                    // Being connected or offline resets the reachable-pass count.
                    forceRegisterAfterInaccessibility = 0;
                }
            } catch (Exception e)
            {
                // Any failure in a pass is logged and the loop continues.
                Log.e(TAG, Log.getStackTraceString(e));
            } finally
            {
                if (sendingSocket != null)
                {
                    sendingSocket.close();
                    sendingSocket = null;
                }

                try
                {
                    Thread.sleep(500);
                } catch (InterruptedException e)
                {
                    // Restores the interrupt flag cleared by the exception; after cancel, exitTask
                    // then ends the loop.
                    interrupt();
                    Log.w(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Expects colon-separated hex, for example "00:1A:2B:3C:4D:5E" gives
     * {0x00,0x1A,0x2B,0x3C,0x4D,0x5E}. The result is always 6 bytes; fewer parts leave trailing
     * zeros, and more than six throw ArrayIndexOutOfBoundsException.
     */
    private static byte[] macStringToByteArray(String mac)
    {
        mac = mac.toLowerCase();
        String[] values = mac.split(":");

        byte[] macbyte = new byte[6];
        for (int i = 0; i < values.length; i++)
        {
            macbyte[i] = (byte) Integer.parseInt(values[i], 16);
        }
        return macbyte;
    }

    // find ip address
    public long getIPAddress()
    {
        // Returns the first site-local address without a colon (IPv4) in enumeration order, or 0
        // if there is none or an error occurs.
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isSiteLocalAddress())
                    {
                        String ip = inetAddress.getHostAddress();
                        if (ip.indexOf(':') < 0)
                        {
                            return ipToLong(ip);
                        }
                    }
                }
            }
        } catch (Exception ex)
        {
            Log.d(this.getClass().getName(), "Error:" + ex);
        }
        return 0;
    }

    // convert ip to long, first octet in the lowest byte
    public long ipToLong(String ipAddress)
    {
        String[] ipAddressInArray = ipAddress.split("\\.");
        long result = 0;
        for (int i = 0; i < ipAddressInArray.length; i++)
        {
            int ip = Integer.parseInt(ipAddressInArray[i]);
            result += ip * Math.pow(256, i);
        }
        return result;
    }

    /**
     * Returns false on failure; on success it writes the encoded bytes and their length into the
     * two output arguments.
     */
    private native boolean encodeConnectRequestC(int ipAddressLong, byte[] name, int nameSize, byte[] macAddress, int macAddressSize, int useSsl,
                                                 byte[] outDatabuffer, int[] outDataCompleteSize);

    private InetAddress getInetAddress(Context context, String end_ip)
    {
        InetAddress inetAddress = null;
        try
        {
            if (end_ip != null)
                inetAddress = InetAddress.getByName(end_ip);
        } catch (UnknownHostException e)
        {
            PclLog.w(TAG, e);
        }

        // DhcpInfo stores the first octet in the lowest byte, the same order ipToLong uses, so
        // quads is filled from the low byte up.
        if (inetAddress == null)
        {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifi.getDhcpInfo();
            int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++)
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            try
            {
                inetAddress = InetAddress.getByAddress(quads);
            } catch (UnknownHostException e)
            {
                Log.i(this.getClass().getName(), "Error" + e);
            }
        }
        return inetAddress;
    }
}
