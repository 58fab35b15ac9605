/*
 * Polling helpers for the link tests. Each wait loops with a short sleep and fails through a JUnit
 * assertion once the shared 10-second limit passes, so a stuck service fails a test instead of
 * hanging it. Reflection reaches the service's private thread fields, and destroy checks that the
 * service's link threads end.
 */
package com.alnolix.pclservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the link tests: the app's side of the local socket, and the service's threads.
 */
final class Links {

    private static final long TIMEOUT_MILLIS = 10000;

    private Links() {
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // The condition is checked before the deadline, so a condition that is already true
        // returns at once, and one last check runs after the limit before the failure.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /**
     * Connects as the app does, once the service's local server is up.
     */
    static LocalSocket connectClient() throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            // Each attempt uses a new socket, because a failed one is closed before the retry;
            // connecting fails until the service's server is up.
            LocalSocket client = new LocalSocket();
            try {
                client.connect(new LocalSocketAddress("127.0.0.1.5184"));
                return client;
            } catch (IOException e) {
                client.close();
                assertTrue("no local server", System.currentTimeMillis() < deadline);
                Thread.sleep(20);
            }
        }
    }

    /**
     * Reads exactly count bytes, failing after the timeout instead of blocking.
     */
    static byte[] read(InputStream in, int count) throws Exception {
        byte[] data = new byte[count];
        int read = 0;
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (read < count) {
            // Reading only when available() reports bytes keeps the loop from blocking past the
            // deadline; read may still return fewer bytes, so the offset advances by what came.
            if (in.available() > 0) {
                read += in.read(data, read, count - read);
            } else {
                assertTrue("timed out reading", System.currentTimeMillis() < deadline);
                Thread.sleep(10);
            }
        }
        return data;
    }

    static Object field(Object target, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            // Wrapping reflection failures in AssertionError makes a renamed or missing field fail
            // the test directly.
            throw new AssertionError(e);
        }
    }

    /**
     * Destroys the service as the host does and checks that each of its threads ends.
     */
    static void destroy(ServiceController<BluetoothService> controller) throws InterruptedException {
        BluetoothService service = controller.get();
        controller.destroy();
        for (Thread thread : new Thread[] {service.mUsbThread, service.mBtThread, service.mSendConnectIpTerminals}) {
            // A thread the service never started stays null and is skipped; each of the others
            // gets up to 10 s to end.
            if (thread != null) {
                thread.join(TIMEOUT_MILLIS);
                assertFalse(thread.getClass().getSimpleName() + " still running", thread.isAlive());
            }
        }
    }
}
