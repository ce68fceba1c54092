/*
 * Keeps at most one RFCOMM link to a printer. connect() starts a ConnectThread that blocks on the
 * socket connect; on success, connected() hands the socket to a ConnectedThread that drains input
 * and carries writes, and the state moves from 2 to 3. start, connect and stop first cancel both
 * threads, and every state change and event is posted to the handler. State and thread fields are
 * guarded by the service's monitor, and a failing thread checks that it is still current before
 * reporting.
 */
package com.dratator.dratator.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth SPP link to a receipt printer. Reports to the handler: what 1 (arg1 = state 0 none,
 * 1 listen, 2 connecting, 3 connected), 4 ("device_name"), 5 ("toast"), 6 connection lost,
 * 7 unable to connect.
 */
public class PrinterBluetoothService {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final Handler handler;
    /**
     * Starts at 0 (none) until start or connect is called.
     */
    private int state = 0;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    public PrinterBluetoothService(Context context, Handler handler) {
        this.handler = handler;
    }

    private synchronized void setState(int state) {
        this.state = state;
        // arg2 is always -1; arg1 carries the new state.
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * A null key sends a bare message with no Bundle.
     */
    private void send(int what, String key, String value) {
        Message msg = handler.obtainMessage(what);
        if (key != null) {
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            msg.setData(bundle);
        }
        handler.sendMessage(msg);
    }

    /**
     * Closing the sockets makes a blocked connect or read throw; the threads are not joined.
     */
    private synchronized void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    /** Drops any link and waits for a connect. */
    public synchronized void start() {
        cancelThreads();
        setState(1);
    }

    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        connectThread = new ConnectThread(device);
        connectThread.start();
        // The state becomes 2 only after the thread has started; its result arrives as state 3 or
        // what 7.
        setState(2);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(0);
    }

    public void write(byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            // Writes are dropped silently unless the link is connected; the stream write happens
            // outside the lock, so a slow printer does not block the synchronized methods.
            if (state != 3) return;
            thread = connectedThread;
        }
        thread.write(out);
    }

    /**
     * Runs on the connect thread; an IOException from opening the streams propagates back into
     * ConnectThread.run.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) throws IOException {
        connectThread = null;
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        send(4, "device_name", device.getName());
        setState(3);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private BluetoothSocket socket;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // A running discovery is cancelled first, because discovery slows down connection
                // attempts.
                if (adapter != null) adapter.cancelDiscovery();
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                connected(socket, device);
            } catch (IOException | SecurityException e) {
                cancel();
                synchronized (PrinterBluetoothService.this) {
                    // connectThread is no longer this thread after cancelThreads or a newer
                    // connect replaced it; in that case the failure came from their closing the
                    // socket and is not reported.
                    if (connectThread != this) return;
                    send(7, "toast", "Unable to connect device");
                    setState(0);
                }
            }
        }

        void cancel() {
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream in;
        private final OutputStream out;
        private volatile boolean cancelled;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            this.socket = socket;
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        @Override
        public void run() {
            // The bytes read are discarded; the buffer exists only to keep the stream drained.
            byte[] buffer = new byte[256];
            try {
                // read returns -1 at end of stream, which is turned into the same path as a read
                // error.
                while (in.read(buffer) >= 0) {
                    // the printer's status bytes are not used
                }
                throw new IOException("closed");
            } catch (IOException e) {
                // cancelled is set by cancel() on another thread, so a deliberate close is not
                // reported as a lost connection.
                if (!cancelled) {
                    send(6, "toast", "Device connection was lost");
                    setState(0);
                }
            }
        }

        /**
         * Runs on the caller's thread; a failure sends what 5 but leaves the state unchanged.
         */
        void write(byte[] data) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                send(5, "toast", "Write failed");
            }
        }

        void cancel() {
            cancelled = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
