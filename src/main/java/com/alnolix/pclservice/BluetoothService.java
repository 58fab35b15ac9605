/*
 * Keeps the terminal links running in the background. onCreate starts a USB driver thread, starts
 * a Bluetooth driver thread only when the device has an adapter, and starts an IP connector for
 * the activated companion only when its name matches a stored IP terminal. A registered broadcast
 * receiver forwards USB detach events to the USB thread. onDestroy undoes each of these steps, and
 * START_STICKY asks the system to recreate the service after it has been killed.
 */
package com.alnolix.pclservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;

import com.alnolix.pclutilities.PclUtilities;

import java.util.UUID;

/**
 * Started service linking the activated terminal (Bluetooth, USB or IP) to the app: terminal bytes
 * are bridged to the client of the local socket "127.0.0.1.5184".
 */
public class BluetoothService extends Service {

    /**
     * Serial port profile.
     */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    BluetoothAdapter mBtAdapter;
    String mBtRemoteAddress;
    /**
     * Volatile, so a value written by one thread is seen by reads on other threads without
     * locking.
     */
    volatile boolean mBtConnected;
    PclUtilities mPclUtil;

    UsbThread mUsbThread;
    BluetoothThread mBtThread;
    SendConnectIpTerminals mSendConnectIpTerminals;

    private final BroadcastReceiver mUsbDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The detached device arrives as the broadcast's EXTRA_DEVICE parcelable.
            mUsbThread.onUsbDeviceDetached((UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
        }
    };

    /**
     * @return the activated companion when it is a Bluetooth address, else null
     */
    String getBluetoothAddress() {
        String companion = mPclUtil.getActivatedCompanion();
        // checkBluetoothAddress accepts only six colon-separated upper-case hex pairs, so an IP
        // terminal's name or a USB companion's name gives null here.
        return ((companion != null) && BluetoothAdapter.checkBluetoothAddress(companion)) ? companion : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mPclUtil = new PclUtilities(this);
        registerReceiver(mUsbDetachReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));

        mUsbThread = new UsbThread(this);
        mUsbThread.start();
        // getDefaultAdapter returns null on devices without Bluetooth, and mBtThread then stays
        // null.
        if (mBtAdapter != null) {
            mBtThread = new BluetoothThread(this);
            mBtThread.start();
        }
        String companion = mPclUtil.getActivatedCompanion();
        for (PclUtilities.IpTerminal terminal : mPclUtil.getIPTerminals()) {
            // A null companion never equals a name, so no IP connector is started; stored names
            // are unique because readIPTerminals keys them by name.
            if (terminal.getName().equals(companion)) {
                mSendConnectIpTerminals = new SendConnectIpTerminals(this, mPclUtil, terminal.getName(),
                        terminal.getIp(), terminal.getMac(), terminal.isSsl());
                mSendConnectIpTerminals.start();
                break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mUsbDetachReceiver);
        // mBtThread is null when there was no adapter, hence the null check.
        for (ComDriverThread thread : new ComDriverThread[] {mUsbThread, mBtThread}) {
            if (thread != null) {
                thread.setIdle(true);
                thread.cancel();
            }
        }
        if (mSendConnectIpTerminals != null) {
            mSendConnectIpTerminals.cancel();
        }
        super.onDestroy();
    }
}
