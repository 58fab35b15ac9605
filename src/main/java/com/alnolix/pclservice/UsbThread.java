package com.alnolix.pclservice;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.alnolix.pclutilities.PclLog;
import com.alnolix.pclutilities.PclUtilities;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;

/*
 * This class does all the work for setting up and managing USB connection with
 * a remote device. It runs a thread that reads incoming data and handles
 * outgoing transmissions.
 */
class UsbThread extends ComDriverThread {

    // A reference of usbManager service.
    private UsbManager mUsbManager;

    /**
     * Static, so every UsbThread instance shares one open port. The constructor closes any port a
     * previous instance left open before a new session starts.
     */
    private static UsbSerialPort mUsbSerialPort;

    /**
     * Reads and writes use separate locks so a pending read does not block write(). Code that
     * replaces or closes the port takes both locks, read lock first, then write lock, and must
     * keep that order.
     */
    private static final Object mUsbSerialPortWriteLock = new Object();
    private static final Object mUsbSerialPortReadLock = new Object();


    // A reference to the usbCompanion to connect.
    private PclUtilities.UsbCompanion mUsbCompanion = null;

    // A reference to the usbDeviceConnection to connect.
    private UsbDeviceConnection mUsbDeviceConnection = null;

    // USB connected (by open serial port) or not.
    private boolean mUsbConnected;


    /**
     * Constructor. Prepares a new USB session.
     *
     * @param bluetoothService The BluetoothService instance.
     */
    public UsbThread(BluetoothService bluetoothService) {

        super(bluetoothService);

        mUsbManager = (UsbManager) bluetoothService.getSystemService(Context.USB_SERVICE);

        // Close serialPort if opened
        if (mUsbSerialPort != null) {
            try {
                mUsbSerialPort.close();
            } catch (IOException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            mUsbSerialPort = null;
        }
    }


    /* (non-Javadoc)
     * @see ComDriverThread#close()
     */
    @Override
    public void close() {
        closeUsbSerialPort();
    }


    /**
     * Connect and open the said usbDeviceConnection. Synchronized like onUsbDeviceDetached(), so
     * a detach cannot clear mUsbCompanion halfway through.
     */
    private synchronized boolean connect() {

        // Reset first so that every failure path below leaves the read loop in run() disabled.
        mUsbConnected = false;

        UsbDevice usbDevice = null;

        if (mUsbCompanion != null) {
            usbDevice = mUsbCompanion.getUsbDevice();
        }

        if (usbDevice != null) {

            // USB device detected

            PclLog.d(TAG, "UsbThread: connect to "
                    + mUsbCompanion.getName());

            if (mUsbManager.hasPermission(usbDevice)) {

                mUsbDeviceConnection = mUsbCompanion.openDevice();

                if (mUsbDeviceConnection != null) {

                    // UsbDeviceConnection opened

                    synchronized (mUsbSerialPortReadLock) {
                        synchronized (mUsbSerialPortWriteLock) {

                            // The port is assigned while both locks are held, so the read loop and
                            // write() never use a port that is being swapped.
                            mUsbSerialPort = mUsbCompanion.getUsbSerialPort();

                            if (mUsbSerialPort != null) {

                                // UsbDeviceConnection is related to a UsbSerialPort

                                try {
                                    mUsbSerialPort.open(mUsbDeviceConnection);
                                } catch (IOException e) {

                                    // Serial port cannot be opened

                                    if (mUsbCompanion != null) {
                                        // Opening the port failed, so the device opened by
                                        // openDevice() is released before returning.
                                        mUsbCompanion.closeDevice();
                                    }

                                    return false;
                                }

                                mUsbConnected = true;

                                return true;
                            } else {
                                PclLog.e(TAG,
                                        "UsbThread: connect getUsbSerialPort returns null!");
                                // The device opened by openDevice() is released, as above.
                                mUsbCompanion.closeDevice();
                            }
                        }
                    }
                } else {
                    PclLog.e(TAG,
                            "UsbThread: connect openDevice returns null!");
                }
            } else {
                PclLog.e(TAG,
                        "UsbThread: connect hasPermission returns false!");
            }
        } else {
            PclLog.e(TAG, "UsbThread: connect device is null!");
        }

        return false;
    }


    /**
     * Used to know if the activated companion is currently plugged
     */
    boolean findCompanion() throws InterruptedException {

        if (bluetoothService.mPclUtil != null) {
            Set<PclUtilities.UsbCompanion> companions = bluetoothService.mPclUtil.getUsbCompanions();

            // Idle check between querying the companions and scanning them. Its boolean result is
            // not used here.
            checkIdle(new InterruptedException());

            if (companions != null) {
                for (PclUtilities.UsbCompanion companion : companions) {
                    // Only the first activated companion met is kept. If several are activated,
                    // the set's iteration order decides which one.
                    if (companion.isActivated()) {
                        mUsbCompanion = companion;
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /* (non-Javadoc)
     * @see ComDriverThread#run()
     */
    public void run() {

        PclLog.d(TAG, "UsbThread: Started");

        String activatedCompanion = "";

        try {

            // Loop until the thread goes idle
            while (!checkIdle(new InterruptedException())) {

                // Wait for activated usb device
                while ((bluetoothService.mPclUtil != null) &&
                        (activatedCompanion = bluetoothService.mPclUtil.getActivatedCompanion()) == null &&
                        !checkIdle(new InterruptedException())) {
                    // No usb device activated. Wait 1 second and try again...
                    sleep(1000L);
                }

                PclLog.i(TAG, "UsbThread: Activated companion = " + activatedCompanion);

                // Wait for the activated companion to be plugged
                while (!findCompanion() && !checkIdle(new InterruptedException())) {
                    sleep(1000L);
                }

                PclLog.i(TAG, "UsbThread: Activated companion is plugged!");

                // When the thread is idle, a failed connect still enters this branch.
                // mUsbConnected is then false, so the read loop is skipped and the disconnect path
                // runs.
                if (connect() || checkIdle(new InterruptedException())) {

                    manageConnectedSocket();

                    final byte[] buffer = new byte[8192];

                    int byteReads = 0;

                    while (!checkInterruption(new InterruptedException()) && mUsbConnected) {

                        Arrays.fill(buffer, (byte) 0);

                        synchronized (mUsbSerialPortReadLock) {
                            if (mUsbSerialPort != null) {
                                try {
                                    // A 100 ms timeout makes the loop recheck interruption and
                                    // mUsbConnected at least that often. A read of 0 bytes queues
                                    // nothing.
                                    byteReads = mUsbSerialPort.read(buffer, 100);
                                } catch (IOException e) {
                                    byteReads = -1;
                                    PclLog.d(TAG, "UsbThread: read IOException (serial port closed)");
                                }
                            } else {
                                byteReads = -1;
                            }
                        }

                        // -1 stands for both an IOException and a missing port.
                        // closeUsbSerialPort() clears mUsbConnected, which ends the loop.
                        if ((byteReads == -1) || checkInterruption(new InterruptedException())) {
                            // end of stream or error
                            closeUsbSerialPort();

                            manageDisconnectedSocket();
                        } else if (byteReads > 0) {
                            // Only the bytes read are copied because the buffer is reused. For
                            // example, a 12-byte read queues a new 12-byte array.
                            byte[] readBuf = Arrays.copyOf(buffer, byteReads);
                            IpTxQueue.put(readBuf);
                        }

                    }

                    PclLog.w(TAG, "UsbThread: After Running && Connected");

                    // Disconnection is also reported in the finally block, so a session can report
                    // it more than once.
                    manageDisconnectedSocket();

                    // Read once: a detach on another thread may clear mUsbCompanion meanwhile.
                    PclUtilities.UsbCompanion usbCompanion = mUsbCompanion;
                    if (usbCompanion != null) {
                        usbCompanion.closeDevice();
                    }

                } else {
                    PclLog.e(TAG, "UsbThread: connect failed!");
                    sleep(1000L);
                }
            }
        }
        catch (InterruptedException e) {
            PclLog.i(TAG, e);
        }
        finally {
            // Runs after both interruption and a normal exit, so the port and device are released
            // either way.
            closeUsbSerialPort();

            PclUtilities.UsbCompanion usbCompanion = mUsbCompanion;
            if (usbCompanion != null) {
                usbCompanion.closeDevice();
            }

            // Always notify the disconnection when the thread ends
            manageDisconnectedSocket();

            PclLog.d(TAG, "UsbThread: Ended");
        }
    }


    /**
     * @see ComDriverThread#write(byte[])
     */
    public void write(byte[] buffer) throws InterruptedException {

        synchronized (mUsbSerialPortWriteLock) {

            int bytesWrite = 0;

            // With no open port, the data is dropped without an error.
            if (mUsbSerialPort != null) {

                // Repeats until every byte is sent, an IOException occurs, or interruption is
                // detected.
                do {
                    try {
                        // Each pass sends only the unsent tail. For example, with a 300-byte
                        // buffer and a first write returning 256, the next pass sends the last 44
                        // bytes.
                        byte[] remaining = Arrays.copyOfRange(buffer, bytesWrite, buffer.length);
                        bytesWrite += mUsbSerialPort.write(remaining, 100);
                    } catch (IOException e) {
                        PclLog.w(TAG, "UsbThread: write IOException (stream closed)");
                        break;
                    }

                    // check that the connection is still running

                } while (!checkInterruption(new InterruptedException()) && (bytesWrite < buffer.length));
            }
        }
    }


    /*
     * (non-javadoc)
     * @see ComDriverThread#cancel()
     */
    void cancel() {
        super.cancel();
        // The port is closed before the interrupt, so the read loop finds it gone on its next
        // pass.
        closeUsbSerialPort();
        interrupt();
    }


    /**
     * Close the USB serial port, then the USB device connection.
     */
    void closeUsbSerialPort() {

        PclLog.w(TAG, "UsbThread: closeUsbSerialPort");

        // Cleared before taking the locks so the read loop stops at its next check, even while a
        // read holds the read lock.
        mUsbConnected = false;

        // Same lock order as connect(): read lock, then write lock.
        synchronized (mUsbSerialPortReadLock) {
            synchronized (mUsbSerialPortWriteLock) {
                if (mUsbSerialPort != null) {
                    try {
                        mUsbSerialPort.close();
                    } catch (IOException e) {
                        PclLog.w(TAG, e);
                    }

                    mUsbSerialPort = null;
                }
            }
        }

        // The device connection is closed after the port, outside the locks.
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.close();
        }
    }


    /**
     * Called when a device is detached.
     *
     * @param uDevice detached device
     */
    public synchronized void onUsbDeviceDetached(UsbDevice uDevice) {

        if (uDevice != null) {
            PclLog.w(TAG, "UsbThread: Device detached\n" + uDevice);

            // Only detachment of the current companion's device tears the session down; other
            // detachments are just logged. With mUsbCompanion cleared, run() waits in
            // findCompanion() again.
            if ((mUsbCompanion != null) && uDevice.equals(mUsbCompanion.getUsbDevice())) {
                closeUsbSerialPort();
                mUsbCompanion.closeDevice();
                mUsbCompanion = null;
            }

        }
    }
}
