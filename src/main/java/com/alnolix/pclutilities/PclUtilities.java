/*
 * Keeps the activated companion and the list of IP terminals in one private shared-preferences
 * file, and lists the plugged USB devices whose vendor and product IDs match a known terminal.
 * Every read goes back to the preferences, so separate instances in the same app see each other's
 * commits. addIPTerminal reads the stored JSON into a map keyed by name, puts the new terminal
 * into it and writes the whole array back. UsbCompanion and IpTerminal are inner classes bound to
 * the PclUtilities that made them, and they read or set the activated companion through it.
 */
package com.alnolix.pclutilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.BulkUsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialPort;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The companions: the activated one (a Bluetooth address, a USB companion's name or an IP
 * terminal's name), the plugged USB terminals and the known IP terminals. The activated companion
 * and the IP terminals are kept in the context's shared preferences, so every instance agrees.
 */
public class PclUtilities {

    private static final String TAG = "PCLUTIL_2.22.00";
    /**
     * The activated companion is stored as a plain string, and the IP terminals are stored
     * together as one JSON array string.
     */
    private static final String PREFERENCE_FILE = "com.alnolix.pclutilities.PREFERENCE_FILE";
    private static final String KEY_ACTIVATED_COMPANION = "ActivatedCompanion";
    private static final String KEY_IP_TERMINALS = "IpTerminals";

    private final Context mContext;

    public PclUtilities(Context context) {
        mContext = context;
    }

    /**
     * Fetched on every call rather than cached; MODE_PRIVATE limits the file to this app.
     */
    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * @return the activated companion's name, or null when none is activated
     */
    public String getActivatedCompanion() {
        // Null is the default when nothing has been activated yet.
        return getPreferences().getString(KEY_ACTIVATED_COMPANION, null);
    }

    /**
     * @param name a Bluetooth device address, a USB companion's name or an IP terminal's name
     * @return true when it is stored
     */
    public boolean activateCompanion(String name) {
        // commit writes synchronously and reports success. One key holds every kind of companion,
        // so activating one replaces the previous one whatever its kind. Storing null removes the
        // key, which then reads back as no companion.
        return getPreferences().edit().putString(KEY_ACTIVATED_COMPANION, name).commit();
    }

    /**
     * @return one companion per plugged device whose vendor and product IDs are a terminal's
     */
    public Set<UsbCompanion> getUsbCompanions() {
        // Insertion-ordered. UsbCompanion does not override equals, so each matching device gives
        // its own entry.
        Set<UsbCompanion> companions = new LinkedHashSet<UsbCompanion>();
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // Without the USB system service, the returned set is empty.
        if (usbManager != null) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                // Both IDs must match together, as isTerminal requires.
                if (isTerminal(device.getVendorId(), device.getProductId())) {
                    companions.add(new UsbCompanion(usbManager, device));
                }
            }
        }
        return companions;
    }

    /**
     * A vendor ID and a product ID match only together: the same product IDs occur under several
     * vendors.
     */
    private static boolean isTerminal(int vendorId, int productId) {
        // The outer switch picks the vendor and the inner switch checks that vendor's product IDs;
        // a vendor that is not listed falls through to false.
        switch (vendorId) {
            case IngenicoUsbId.VENDOR_INGENICO:
                switch (productId) {
                    case IngenicoUsbId.INGENICO_E532:
                    case IngenicoUsbId.INGENICO_IPP:
                    case IngenicoUsbId.INGENICO_ISC:
                    case IngenicoUsbId.INGENICO_ISC2xx:
                    // Also INGENICO_DESK3200, which has the same ID.
                    case IngenicoUsbId.INGENICO_ISC4xx:
                    case IngenicoUsbId.INGENICO_IWL:
                    case IngenicoUsbId.INGENICO_ICT:
                    case IngenicoUsbId.INGENICO_IPH:
                    case IngenicoUsbId.INGENICO_IRS1:
                    case IngenicoUsbId.INGENICO_IRS2:
                    case IngenicoUsbId.INGENICO_IRS3:
                    case IngenicoUsbId.INGENICO_IPP2xx:
                    case IngenicoUsbId.INGENICO_MOVE5000:
                    case IngenicoUsbId.INGENICO_MOVE3500:
                    case IngenicoUsbId.INGENICO_DESK3xxx:
                    case IngenicoUsbId.INGENICO_LANE7xxx:
                    case IngenicoUsbId.INGENICO_MOVE2500:
                    case IngenicoUsbId.INGENICO_IPP3xx:
                    case IngenicoUsbId.INGENICO_IUNUCI:
                    case IngenicoUsbId.INGENICO_IST:
                    case IngenicoUsbId.INGENICO_IUR250:
                    case IngenicoUsbId.INGENICO_DESK5000:
                    case IngenicoUsbId.INGENICO_AXIUMD7:
                    case IngenicoUsbId.INGENICO_LANE3xxx:
                    case IngenicoUsbId.INGENICO_MOVE5000F:
                    case IngenicoUsbId.INGENICO_LANE5000:
                    case IngenicoUsbId.INGENICO_LANE8xxx:
                    case IngenicoUsbId.INGENICO_LINK2xxx:
                    case IngenicoUsbId.INGENICO_OPEN1xxx:
                    case IngenicoUsbId.INGENICO_AXIUMM7A:
                    case IngenicoUsbId.INGENICO_IUC150B:
                    case IngenicoUsbId.INGENICO_IUR255:
                    case IngenicoUsbId.INGENICO_DESK1500:
                    case IngenicoUsbId.INGENICO_DESK2600:
                    case IngenicoUsbId.INGENICO_LANE3600:
                    case IngenicoUsbId.INGENICO_DESK1200:
                    case IngenicoUsbId.INGENICO_LINK2600:
                    case IngenicoUsbId.INGENICO_DESK1700:
                    case IngenicoUsbId.INGENICO_SELFXXXX:
                    case IngenicoUsbId.INGENICO_SELFXXXX_LE:
                    case IngenicoUsbId.INGENICO_SELF7000:
                    case IngenicoUsbId.INGENICO_SELF8000:
                        // Every product ID listed above shares this return.
                        return true;
                    default:
                        return false;
                }
            case IngenicoUsbId.VENDOR_SAGEM:
                switch (productId) {
                    case IngenicoUsbId.SAGEM_TELIUM:
                    case IngenicoUsbId.SAGEM_TELIUM_PASS:
                    case IngenicoUsbId.SAGEM_P30:
                    case IngenicoUsbId.SAGEM_PPR30:
                    case IngenicoUsbId.SAGEM_ELC930:
                    case IngenicoUsbId.SAGEM_PP30S:
                    case IngenicoUsbId.SAGEM_CAD30USR:
                    case IngenicoUsbId.SAGEM_CAD30VR:
                    case IngenicoUsbId.SAGEM_CAD30VT:
                    case IngenicoUsbId.SAGEM_CAD30UPP:
                        return true;
                    default:
                        return false;
                }
            // This vendor has a single accepted product.
            case IngenicoUsbId.VENDOR_LANDI_BASE:
                return productId == IngenicoUsbId.LANDI_BASE_DX8000;
            case IngenicoUsbId.VENDOR_LANDI:
                switch (productId) {
                    case IngenicoUsbId.LANDI_RX7000_PTP:
                    case IngenicoUsbId.LANDI_RX7000_ADB:
                    case IngenicoUsbId.LANDI_RX7000_MTP:
                    case IngenicoUsbId.LANDI_RX7000_PTP_ADB:
                    case IngenicoUsbId.LANDI_RX7000_MTP_ADB:
                    case IngenicoUsbId.LANDI_RX7000_MASS_STORAGE_ADB:
                    case IngenicoUsbId.LANDI_RX7000_EPAY_DL:
                    case IngenicoUsbId.LANDI_RX7000_MTP_EPAY_DL:
                    case IngenicoUsbId.LANDI_RX7000_RNDIS0:
                    case IngenicoUsbId.LANDI_RX7000_RNDIS0_ADB:
                    case IngenicoUsbId.LANDI_RX7000_PTP_EPAY_DL:
                    case IngenicoUsbId.LANDI_RX7000_MASS_STORAGE_EPAY_DL:
                    case IngenicoUsbId.LANDI_RX7000_RNDIS0_EPAY_DL:
                    case IngenicoUsbId.LANDI_RX7000_MASS_STORAGE:
                    case IngenicoUsbId.LANDI_RX7000_MTP_HID:
                    case IngenicoUsbId.LANDI_RX7000_ACM0_ADB:
                    case IngenicoUsbId.LANDI_RX7000_ACM0_EPAY_DL:
                    case IngenicoUsbId.LANDI_DX8000_QUALCOMM:
                    case IngenicoUsbId.LANDI_DX8000_QUALCOMM_PROD:
                    case IngenicoUsbId.LANDI_DX8000_FILE_TRANSFER_QUALCOMM:
                    case IngenicoUsbId.LANDI_DX8000_FILE_TRANSFER_QUALCOMM_PROD:
                    case IngenicoUsbId.LANDI_DX8000_PTP_QUALCOMM:
                    case IngenicoUsbId.LANDI_DX8000_PTP_QUALCOMM_PROD:
                    case IngenicoUsbId.LANDI_DX8000_UNISOC:
                    case IngenicoUsbId.LANDI_DX8000_UNISOC_PROD:
                    case IngenicoUsbId.LANDI_DX8000_FILE_TRANSFER_UNISOC:
                    case IngenicoUsbId.LANDI_DX8000_FILE_TRANSFER_UNISOC_PROD:
                    case IngenicoUsbId.LANDI_DX8000_PTP_UNISOC:
                    case IngenicoUsbId.LANDI_DX8000_PTP_UNISOC_PROD:
                    case IngenicoUsbId.LANDI_APOSA8_MTP:
                    case IngenicoUsbId.LANDI_APOSA8_MTP_PROD:
                    case IngenicoUsbId.LANDI_APOSA8_PTP:
                    case IngenicoUsbId.LANDI_APOSA8_PTP_PROD:
                    case IngenicoUsbId.LANDI_APOSA8_MASS_STORAGE:
                    case IngenicoUsbId.LANDI_APOSA8_MASS_STORAGE_PROD:
                        return true;
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    /**
     * Stores an IP terminal; one of the same name is replaced.
     */
    public IpTerminal addIPTerminal(String name, String ip, String mac, boolean ssl) {
        Map<String, IpTerminal> terminals = readIPTerminals();
        IpTerminal terminal = new IpTerminal(name, ip, mac, ssl);
        // LinkedHashMap.put keeps an existing key's position, so re-adding a name updates that
        // entry in place instead of moving it to the end.
        terminals.put(name, terminal);
        JSONArray array = new JSONArray();
        try {
            for (IpTerminal t : terminals.values()) {
                // Each entry is an object with the keys "name", "ip", "mac" and "ssl", the same
                // keys readIPTerminals reads back.
                array.put(new JSONObject().put("name", t.mName).put("ip", t.mIp).put("mac", t.mMac).put("ssl", t.mSsl));
            }
        } catch (JSONException e) {
            PclLog.w(TAG, e);
        }
        // The commit result is not checked; the new terminal is returned either way.
        getPreferences().edit().putString(KEY_IP_TERMINALS, array.toString()).commit();
        return terminal;
    }

    /**
     * @return the stored IP terminals
     */
    public Set<IpTerminal> getIPTerminals() {
        // Copied into a new set, so changing it leaves the stored list alone; iteration follows
        // the stored order.
        return new LinkedHashSet<IpTerminal>(readIPTerminals().values());
    }

    private Map<String, IpTerminal> readIPTerminals() {
        Map<String, IpTerminal> terminals = new LinkedHashMap<String, IpTerminal>();
        try {
            // With no stored value, the "[]" default yields an empty map.
            JSONArray array = new JSONArray(getPreferences().getString(KEY_IP_TERMINALS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Keyed by name, so when two stored entries share a name, the later one wins but
                // keeps the first one's position.
                terminals.put(o.getString("name"), new IpTerminal(o.getString("name"), o.getString("ip"),
                        o.getString("mac"), o.getBoolean("ssl")));
            }
        } catch (JSONException e) {
            // A malformed entry ends the reading; the entries read before it are still returned.
            PclLog.w(TAG, e);
        }
        return terminals;
    }

    /**
     * A plugged USB terminal.
     */
    public class UsbCompanion {
        private final UsbManager mUsbManager;
        private final UsbDevice mUsbDevice;
        /**
         * Set by openDevice and cleared by closeDevice; it is null while the device is closed.
         */
        private UsbDeviceConnection mConnection = null;

        UsbCompanion(UsbManager usbManager, UsbDevice usbDevice) {
            mUsbManager = usbManager;
            mUsbDevice = usbDevice;
        }

        public UsbDevice getUsbDevice() {
            return mUsbDevice;
        }

        /**
         * @return the product name the device reports
         */
        public String getName() {
            // UsbDevice.getProductName can be null when the device reports no name; such a
            // companion is never activated.
            return mUsbDevice.getProductName();
        }

        public boolean isActivated() {
            // Compared with the stored name on each call, so an activation made through any
            // instance shows up here at once.
            return (getName() != null) && getName().equals(getActivatedCompanion());
        }

        public UsbDeviceConnection openDevice() {
            // UsbManager.openDevice returns null when the device cannot be opened, for example
            // without USB permission. The result is kept so that closeDevice can close it.
            mConnection = mUsbManager.openDevice(mUsbDevice);
            return mConnection;
        }

        public void closeDevice() {
            // Does nothing when the device is not open, and clearing the field makes a second call
            // a no-op.
            if (mConnection != null) {
                mConnection.close();
                mConnection = null;
            }
        }

        public UsbSerialPort getUsbSerialPort() {
            // Builds a new port object wrapping the device on every call.
            return new BulkUsbSerialPort(mUsbDevice);
        }
    }

    /**
     * An IP terminal the app knows.
     */
    public class IpTerminal {
        private final String mName;
        private final String mIp;
        private final String mMac;
        private final boolean mSsl;

        /**
         * Package-private, so instances only come from readIPTerminals or addIPTerminal.
         */
        IpTerminal(String name, String ip, String mac, boolean ssl) {
            mName = name;
            mIp = ip;
            mMac = mac;
            mSsl = ssl;
        }

        public String getName() {
            return mName;
        }

        public String getIp() {
            return mIp;
        }

        public String getMac() {
            return mMac;
        }

        public boolean isSsl() {
            return mSsl;
        }

        /**
         * Makes this terminal the activated companion.
         */
        public boolean activate() {
            // Stores only the name. Getting the IP, MAC and SSL flag back means matching the name
            // against getIPTerminals, as BluetoothService.onCreate does.
            return activateCompanion(mName);
        }

        @Override
        public String toString() {
            // For example, name "T1" with SSL on prints as "T1 (IP, MAC, ssl)", where IP and MAC
            // are the stored values; with SSL off, the ", ssl" part is left out.
            return mName + " (" + mIp + ", " + mMac + (mSsl ? ", ssl)" : ")");
        }
    }
}
