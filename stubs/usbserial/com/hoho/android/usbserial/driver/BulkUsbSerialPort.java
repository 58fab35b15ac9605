/*
 * Stand-in for the USB serial driver library's drivers, which no registry here serves: a serial
 * port over a device interface with a bulk IN and a bulk OUT endpoint.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BulkUsbSerialPort implements UsbSerialPort {

    private final UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mReadEndpoint;
    private UsbEndpoint mWriteEndpoint;
    private UsbRequest mReadRequest;

    /**
     * Waits for the queued read request, so that read() can give up after its timeout while the
     * request stays queued for the next read().
     */
    private ExecutorService mReader;
    private Future<ByteBuffer> mPendingRead;

    public BulkUsbSerialPort(UsbDevice device) {
        mDevice = device;
    }

    @Override
    public void open(UsbDeviceConnection connection) throws IOException {
        // Opening a port that is already open is not refused here, unlike the library's ports,
        // which throw an IOException; a second open claims an interface again and overwrites the
        // connection, request and reader.
        for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = mDevice.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }
            if ((in != null) && (out != null)) {
                if (!connection.claimInterface(usbInterface, true)) {
                    throw new IOException("Could not claim the interface");
                }
                mConnection = connection;
                mInterface = usbInterface;
                mReadEndpoint = in;
                mWriteEndpoint = out;
                mReadRequest = new UsbRequest();
                mReadRequest.initialize(connection, in);
                mReader = Executors.newSingleThreadExecutor();
                return;
            }
        }
        throw new IOException("No interface with bulk endpoints");
    }

    @Override
    public void close() throws IOException {
        if (mConnection == null) {
            throw new IOException("Port not open");
        }
        mReadRequest.cancel();
        mReadRequest.close();
        mReader.shutdownNow();
        mConnection.releaseInterface(mInterface);
        mConnection = null;
        mPendingRead = null;
    }

    /**
     * Reads one packet of the IN endpoint at most.
     */
    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        final UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            throw new IOException("Port not open");
        }
        if (mPendingRead == null) {
            final ByteBuffer buffer = ByteBuffer.allocate(Math.min(dest.length, mReadEndpoint.getMaxPacketSize()));
            mPendingRead = mReader.submit(new Callable<ByteBuffer>() {
                @Override
                public ByteBuffer call() throws IOException {
                    if (!mReadRequest.queue(buffer) || (connection.requestWait() == null)) {
                        throw new IOException("Read request failed");
                    }
                    return buffer;
                }
            });
        }
        try {
            // A timeout of 0 gives 0 at once when no packet is ready, unlike the library's
            // drivers, where 0 waits without limit; the unfinished read stays in mPendingRead for
            // the next call.
            ByteBuffer buffer = mPendingRead.get(timeoutMillis, TimeUnit.MILLISECONDS);
            mPendingRead = null;
            buffer.flip();
            int length = buffer.remaining();
            buffer.get(dest, 0, length);
            return length;
        } catch (TimeoutException e) {
            return 0;
        } catch (ExecutionException e) {
            mPendingRead = null;
            throw new IOException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        }
    }

    @Override
    public int write(byte[] src, int timeoutMillis) throws IOException {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            throw new IOException("Port not open");
        }
        int written = connection.bulkTransfer(mWriteEndpoint, src, src.length, timeoutMillis);
        if (written < 0) {
            throw new IOException("Bulk transfer failed");
        }
        return written;
    }
}
