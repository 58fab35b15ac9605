package com.alnolix.pclservice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.LocalSocket;
import android.os.ParcelFileDescriptor;

import com.alnolix.pclutilities.PclLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * This thread runs during a connection with a remote
 * device. It handles all incoming and outgoing
 * transmissions.
 */
class BluetoothThread extends ComDriverThread {
	private BluetoothDevice mmBtDevice;

	private BluetoothSocket mmBtSocket;
	private InputStream		mmBtInStream;
	private OutputStream	mmBtOutStream;
	private boolean			mmBtSocketClosed = true;

	//Lock for synchronizing on Bluetooth socket
    private static final Object mBtSocketLock = new Object();

    // Remembers whether the insecure or the standard connection works
    //      0 - Connection mode not fixed yet
    //      1 - Insecure connection works
    //      2 - Secure connection works
    private int mmConnectMode = 0;
    /**
     * Saved so later threads start with the last working connection type.
     */
    private void writeConnectMode(int i) {
        if(bluetoothService != null) {
            SharedPreferences.Editor LocalValues = bluetoothService.getApplicationContext().getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE).edit();
            LocalValues.putInt("ConnectMode", i);
            LocalValues.commit();
        }
    }
    /**
     * Returns 0, meaning both modes are tried, when there is no service or nothing is stored.
     */
    private int readConnectMode() {
        if(bluetoothService != null) {
            SharedPreferences LocalValues = bluetoothService.getApplicationContext().getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE);
            return LocalValues.getInt("ConnectMode", 0);

        }
        return 0;
    }

    BluetoothThread(BluetoothService bluetoothService) {
		super(bluetoothService);
	}

    @Override
    public void close() {
        // Only the input stream is closed, which makes the blocked read in forwardData fail and
        // take the disconnect path.
        closeInStream();
    }

    /**
     * Mode 0 tries the insecure socket first and then, after one second, the standard one; mode 1
     * tries only insecure and mode 2 only standard. Any failure resets the mode to 0 and saves it,
     * so when mode 1 fails here the standard socket is still tried in the same call. The first
     * success in mode 0 fixes the mode. Throws InterruptedException when idle or interrupted.
     */
    private boolean connect() throws InterruptedException {
        bluetoothService.mBtConnected = false;
        if(mmConnectMode != 2)
        {
            if (!checkIdle(new InterruptedException())) {
                // Attempt to create a Bluetooth socket using a private method
                Method m;
                try {
                    m = mmBtDevice.getClass().getMethod(
                            "createInsecureRfcommSocket", int.class);
                    try {
                        mmBtSocket = (BluetoothSocket) m.invoke(
                                mmBtDevice, 7);
                        mmBtSocketClosed = false;
                    } catch (Exception e) {
                        PclLog.d(TAG, "BtThread: Failed to create socket(1)");
                        PclLog.d(TAG, e);
                        //If current mode fail to open socket, change mode to 0 and retry in all mode.
                        if (mmConnectMode != 0) {
                            mmConnectMode = 0;
                            writeConnectMode(mmConnectMode);
                        }
                        checkInterruption(e);
                    }
                } catch (Exception e) {
                    PclLog.d(TAG, "BtThread: Failed to get method(1)");
                    PclLog.d(TAG, e);
                    //If current mode fail to get socket method, change mode to 0 and retry in all mode.
                    if (mmConnectMode != 0) {
                        mmConnectMode = 0;
                        writeConnectMode(mmConnectMode);
                    }
                    checkInterruption(e);
                }
                // Make a connection to the BluetoothSocket
                if(mmBtSocket != null && !checkIdle(new InterruptedException()))
                {
                    // This is a blocking call and will only return on a successful connection or an failure
                    PclLog.d(TAG, "BtThread: Trying to connect(1)");
                    try {
                        mmBtSocket.connect();
                        bluetoothService.mBtConnected = true;
                        if (mmConnectMode == 0)
                        {
                            mmConnectMode = 1;
                            writeConnectMode(mmConnectMode);
                        }
                    }
                    catch (IOException e) {
                        PclLog.d(TAG, "BtThread: Connection failed(1)");
                        //If current mode fail to open socket, change mode to 0 and retry in all mode.
                        if (mmConnectMode != 0) {
                            mmConnectMode = 0;
                            writeConnectMode(mmConnectMode);
                        }
                        // Close the socket
                        closeBtSocket();
                    }
                }
            }
        }

        // Reached when the insecure attempt failed or was skipped; a failed mode 1 has already
        // been reset to 0 above.
        if (mmConnectMode != 1 && !bluetoothService.mBtConnected && !checkIdle(new InterruptedException())){
            sleep(1000);
            try {
                mmBtSocketClosed = false;
                mmBtSocket = mmBtDevice.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
            } catch (IOException e) {
                PclLog.d(TAG, "BtThread: Failed to create socket(2)");
                PclLog.d(TAG, e);
            }

            // Make a connection to the BluetoothSocket
            if(mmBtSocket != null && !checkIdle(new InterruptedException())) {
                // This is a blocking call and will only return on a successful connection or an failure
                PclLog.d(TAG, "BtThread: Trying to connect(2)");
                try {
                    mmBtSocket.connect();
                    bluetoothService.mBtConnected = true;
                    if (mmConnectMode == 0)
                    {
                        mmConnectMode = 2;
                        writeConnectMode(mmConnectMode);
                    }
                }
                catch (IOException e) {
                    PclLog.d(TAG, "BtThread: Connection failed(2)");
                    //If current mode fail to open socket, change mode to 0 and retry in all mode.
                    if (mmConnectMode != 0) {
                        mmConnectMode = 0;
                        writeConnectMode(mmConnectMode);
                    }
                    // Close the socket
                    closeBtSocket();
                }
            }
        }

        if(bluetoothService.mBtConnected)
        {
            PclLog.d(TAG, "BtThread: Connection succeeded");
        }

		return bluetoothService.mBtConnected;
	}

    /**
     * Moves data read from Bluetooth into IpTxQueue until stopped or disconnected. A read error
     * leaves bytes at -1 and is handled like end of stream; zero-byte reads are dropped.
     */
    protected void forwardData() throws InterruptedException {
		byte[] buffer = new byte[8192];
		int bytes;
		
		// Keep listening to the InputStream while connected
		while (!checkInterruption(new InterruptedException()) && bluetoothService.mBtConnected) {
			Arrays.fill(buffer, (byte) 0);
			// Read from the InputStream
			bytes = -1;
			try
			{
                if(mmBtInStream != null) {
                    bytes = mmBtInStream.read(buffer); // This is a blocking call and will only return on > 0 for a success or an failure
                }
			} catch (IOException e) {
                PclLog.d(TAG, "BtThread: read IOException (stream closed)");
			}
			if (bytes != -1 && !checkInterruption(new InterruptedException()))
			{
                if (bytes > 0)
                {
                    // Copy the valid bytes of the buffer
                    byte[] readMessage = Arrays.copyOf(buffer, bytes);
                    // IpTxQueue holds no elements, so put blocks until IpTxThread takes the buffer
                    // and reading pauses while it is busy.
                    IpTxQueue.put(readMessage);
                }
            }
			else
			{
				// The remote device disconnected!
                PclLog.d(TAG, "BtThread: read returns -1 (end stream)");
                // closeBtStreams clears mBtConnected, so the loop ends after the pause and run()
                // connects again.
                closeBtStreams();

                manageDisconnectedSocket();

                // Throws if the thread went idle meanwhile, skipping the pause.
                checkIdle(new InterruptedException());

                //To avoid busy loop
                sleep(4000);
			}
		}
    }

	/**
	 * Waits for a configured address, connects with backoff and forwards data until disconnected,
	 * repeating while the adapter is enabled and the thread is neither idle nor stopping. Idle or
	 * interruption ends it by InterruptedException; finally always releases streams and helper
	 * threads.
	 */
	public void run() {		
		PclLog.d(TAG, "BtThread: Started");

        try {
			// Cancel discovery process if currently on, as it slows connection attempts
			bluetoothService.mBtAdapter.cancelDiscovery();
            checkIdle(new InterruptedException());

            mmConnectMode = readConnectMode();

            int retry = 0;
            // Runs while the adapter stays enabled
            while (!checkIdle(new InterruptedException()) && bluetoothService.mBtAdapter.isEnabled()) {
                while(true)
                {
                    // Polled every second until an address is configured.
                    bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress();
                    if(bluetoothService.mBtRemoteAddress != null)
                    {
                        break;
                    }
                    else if(checkIdle(new InterruptedException()))
                    {
                        break;
                    }
                    else
                    {
                        PclLog.d(TAG, "BtThread: No terminal configured!");
                        sleep(1000);
                    }
                }
                mmBtDevice = bluetoothService.mBtAdapter.getRemoteDevice(bluetoothService.mBtRemoteAddress);

                if(!connect() && !checkIdle(new InterruptedException()))
                {
                    // Backoff of 1 s, 2 s, 4 s, then 8 s for every further failure, since retry
                    // stops at 3: 1000 * 2^3 = 8000 ms.
                    sleep((long)(1000*Math.pow(2, retry)));
                    if(retry < 3)
                    {
                        retry ++;
                    }
                    continue;
                }

                // Get the BluetoothSocket input and output streams
                try {
                    // A failure here is only logged; a missing or closed input stream then reads
                    // as end of stream in forwardData.
                    mmBtInStream = mmBtSocket.getInputStream();
                    mmBtOutStream = mmBtSocket.getOutputStream();
                } catch (IOException e) {
                    PclLog.i(TAG, e);
                }

                manageConnectedSocket();
                forwardData();
                // The next outage starts the backoff at 1 s again.
                retry = 0;
            }
        }
        catch(InterruptedException e)
        {
            PclLog.i(TAG, e);
        }
        finally
        {
            closeBtStreams();
            manageDisconnectedSocket();
        }
		PclLog.d(TAG, "BtThread: Ended");
	}

    /**
     * Runs on IpRxThread. The lock keeps a write from overlapping the closing of streams. A write
     * IOException is only logged and the buffer is lost; nothing is written once stopping.
     */
    public void write(byte[] buffer) throws InterruptedException {
		// Write to the OutputStream
        synchronized (mBtSocketLock) {
			if(mmBtOutStream != null && !checkInterruption(new InterruptedException()))
			{
				try {
					mmBtOutStream.write(buffer);
				} catch (IOException e) {
					PclLog.d(TAG, "BtThread: write IOException (stream closed)");
				}
			}
        }
    }

    /**
     * Finally cancel the thread
     */
    @Override void cancel() {
        // Closing the streams makes a blocked read fail; the interrupt then wakes sleeps and queue
        // waits.
        super.cancel();
        closeBtStreams();
		//Interrupt threads so it won't remain in blocked IO
		interrupt();
	}

    /**
     * Closes input, output, then the socket, and always clears mBtConnected, which ends the
     * forwardData loop.
     */
    private void closeBtStreams() {
        closeInStream();

        synchronized (mBtSocketLock) {
			// Close the output stream
			if(mmBtOutStream != null) {
				try {
					mmBtOutStream.close();
				} catch (IOException e) {
					PclLog.i(TAG, e);
				}
				mmBtOutStream = null;
			}
		}

		// Close the Bluetooth socket
		closeBtSocket();

        bluetoothService.mBtConnected = false;
	}

    public void closeInStream() {
        synchronized (mBtSocketLock) {
			// Close the input stream
			if(mmBtInStream != null) {
				try {
					mmBtInStream.close();
				} catch (IOException e) {
					PclLog.i(TAG, e);
				}
			}
			// Note: We don't throw away the reference to the input stream,
			//       in case it gets blocked on it. If the close call blocks
			//       the close thread, we can't do anything else.
		}
    }

	/** Close a Bluetooth socket
	 * @param mBtSocket Socket to close.
	 */
    private static void cleanClose(BluetoothSocket mBtSocket) {
		// Both steps run even when the first throws; errors are logged, not rethrown.
		if (mBtSocket != null) {
            try {
				cleanCloseFix(mBtSocket);
			} catch (Exception e) {
                checkInterruption(e);
				PclLog.e(TAG, "Exception during BluetoothSocket close bug fix: "
						+ e.toString());
			}

			try {
			    mBtSocket.close();
			} catch (Exception e) {
                checkInterruption(e);
			    PclLog.e(TAG, "Exception during BluetoothSocket close: "
						+ e.toString());
			}
		}
	}

	/*
	 * Clean close BluetoothSocket fix.
	 */
	private static void cleanCloseFix(BluetoothSocket mBtSocket)
			throws IOException {
		// Reads BluetoothSocket's private fields mSocket and mPfd by reflection, shuts down and
		// closes each, then sets the field to null so the following BluetoothSocket.close() does
		// not reach them again. A missing field is logged and that part skipped. An IOException
		// from shutdown or close goes to cleanClose and skips the remaining steps here.
		Field realSocketField = null;
		LocalSocket realSocket = null;
		Field pfd = null;
		ParcelFileDescriptor mPfd;
		synchronized (mBtSocket) {
            try {
				realSocketField = mBtSocket.getClass().getDeclaredField(
						"mSocket");
				realSocketField.setAccessible(true);
				realSocket = (LocalSocket) realSocketField.get(mBtSocket);
			} catch (Exception e) {
                checkInterruption(e);
				PclLog.e(TAG,
						"Exception getting mSocket in cleanCloseFix(): "
								+ e.toString());
			}
			if (realSocket != null) {
                // This shutdown will cause all threads trying to access it
                // as input or output, or threads waiting on a connection,
                // to throw an IOException. This will give us a chance to
                // properly release resources.
				realSocket.shutdownInput();
				realSocket.shutdownOutput();
				realSocket.close();
				try {
					realSocketField.set(mBtSocket, null);
				} catch (Exception e) {
                    checkInterruption(e);
					PclLog.e(TAG,
							"Exception setting mSocket = null in cleanCloseFix(): "
									+ e.toString());
				}
			}
			try {
				pfd = mBtSocket.getClass().getDeclaredField("mPfd");
				pfd.setAccessible(true);
				mPfd = (ParcelFileDescriptor) pfd.get(mBtSocket);
			} catch (Exception e) {
                checkInterruption(e);
				PclLog.e(TAG,
						"Exception getting mPfd in cleanCloseFix(): "
								+ e.toString());
				mPfd = null;
			}
			if (mPfd != null) {
				mPfd.close();
				try {
					pfd.set(mBtSocket, null);
				} catch (Exception e) {
                    checkInterruption(e);
					PclLog.e(TAG,
							"Exception setting mPfd = null in cleanCloseFix(): "
									+ e.toString());
				}
			}
		}
	}

    /**
     * Re-sets the interrupt flag when the caught exception is an InterruptedException, so later
     * isInterrupted checks still see it.
     */
    static void checkInterruption(Exception e) {
        if((e instanceof InterruptedException) && !currentThread().isInterrupted())
        {
            currentThread().interrupt();
        }
    }

    /**
     * mmBtSocketClosed makes this close each socket once, since both connect failures and
     * closeBtStreams call it.
     */
    private void closeBtSocket() {
        synchronized (mBtSocketLock) {
            if (mmBtSocket != null && !mmBtSocketClosed) {
                cleanClose(mmBtSocket);
                mmBtSocketClosed = true;
            }
        }
    }
}
