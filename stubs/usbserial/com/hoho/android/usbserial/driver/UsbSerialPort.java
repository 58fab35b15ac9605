/*
 * Stand-in for the USB serial driver library's port interface, which no registry here serves:
 * only the members UsbThread calls.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {

    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    /**
     * @return the number of bytes read, 0 when nothing came within the timeout
     */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    /**
     * @return the number of bytes written
     */
    int write(byte[] src, int timeoutMillis) throws IOException;
}
