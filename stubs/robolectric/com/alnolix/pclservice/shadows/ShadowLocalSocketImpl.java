/*
 * Stand-in for Android's local (Unix-domain) socket implementation under Robolectric, whose own
 * local sockets fail with "socket not created": a socket name is backed by a loopback TCP socket
 * inside this JVM.
 */
package com.alnolix.pclservice.shadows;

import android.net.LocalSocketAddress;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
public class ShadowLocalSocketImpl {

    /**
     * The bound socket names and the servers behind them.
     */
    private static final Map<String, ServerSocket> sServers = new ConcurrentHashMap<String, ServerSocket>();

    private String mName;
    private ServerSocket mServer;
    private volatile Socket mSocket;

    /**
     * Creates nothing here, unlike Android, where create opens the socket's file descriptor; in
     * this stub a loopback socket appears only on bind, connect or accept.
     */
    @Implementation
    protected void create(int sockType) {
    }

    @Implementation
    protected void bind(LocalSocketAddress address) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Servers are keyed by the name alone, so the address namespace, which keeps names apart
        // in Android, is ignored here.
        if (sServers.putIfAbsent(address.getName(), server) != null) {
            server.close();
            throw new IOException("Address already in use: " + address.getName());
        }
        mName = address.getName();
        mServer = server;
    }

    /**
     * The backlog is ignored here, unlike Android, which passes it to the socket's listen call.
     */
    @Implementation
    protected void listen(int backlog) {
    }

    @Implementation
    protected void accept(@ClassName("android.net.LocalSocketImpl") Object socket) throws IOException {
        if (mServer == null) {
            throw new IOException("Socket not bound");
        }
        ShadowLocalSocketImpl accepted = Shadow.extract(socket);
        accepted.mSocket = mServer.accept();
    }

    @Implementation
    protected void connect(LocalSocketAddress address, int timeout) throws IOException {
        ServerSocket server = sServers.get(address.getName());
        if (server == null) {
            throw new IOException("Connection refused: " + address.getName());
        }
        mSocket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
    }

    private Socket socket() throws IOException {
        if (mSocket == null) {
            throw new IOException("Socket not connected");
        }
        return mSocket;
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return socket().getInputStream();
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return socket().getOutputStream();
    }

    @Implementation
    protected int available() throws IOException {
        return socket().getInputStream().available();
    }

    @Implementation
    protected void shutdownInput() throws IOException {
        socket().shutdownInput();
    }

    @Implementation
    protected void shutdownOutput() throws IOException {
        socket().shutdownOutput();
    }

    @Implementation
    protected FileDescriptor getFileDescriptor() {
        // Gives null here, unlike Android, which returns the socket's file descriptor.
        return null;
    }

    /**
     * Closing a server frees its name and makes a blocked accept throw a SocketException.
     */
    @Implementation
    protected void close() throws IOException {
        if (mServer != null) {
            sServers.remove(mName, mServer);
            mServer.close();
        }
        if (mSocket != null) {
            mSocket.close();
        }
    }

    @Resetter
    public static void reset() {
        for (ServerSocket server : sServers.values()) {
            try {
                server.close();
            } catch (IOException e) {
                // The name is freed all the same.
            }
        }
        sServers.clear();
    }
}
