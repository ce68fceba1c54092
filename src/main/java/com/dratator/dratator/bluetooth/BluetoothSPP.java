/*
 * Manages one outgoing RFCOMM connection at a time to a device reached by address. connect starts
 * a LinkThread that opens the socket, reads incoming bytes in a loop and tears down. State changes
 * and every listener callback are posted to the main looper through mHandler. mLink is the shared
 * current link: connect and disconnect swap it under the object's lock, and send writes through
 * whichever link is current. mServiceAvailable decides whether a failed or ended link falls back
 * to STATE_LISTEN or STATE_NONE.
 */
package com.dratator.dratator.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/** Classic Bluetooth serial (SPP) client link; listeners are called on the main thread. */
public class BluetoothSPP {
    /**
     * The standard Serial Port Profile service UUID, used to open the RFCOMM socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);

        /**
         * Both overloads are called for every received chunk, the length form first.
         */
        void onDataReceived(byte[] data, int length);
    }

    public interface BluetoothStateListener {
        void onServiceStateChanged(int state);
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    /**
     * Null on devices without Bluetooth; isBluetoothEnabled guards for that.
     */
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnDataReceivedListener mDataListener;
    private BluetoothStateListener mStateListener;
    private BluetoothConnectionListener mConnectionListener;
    /**
     * Chooses the state a dropped or failed link falls back to: LISTEN when true, NONE when false.
     */
    private boolean mServiceAvailable;
    private int mState = BluetoothState.STATE_NONE;
    private LinkThread mLink;

    /**
     * The context is not kept.
     */
    public BluetoothSPP(Context context) {
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        mDataListener = listener;
    }

    public void setBluetoothStateListener(BluetoothStateListener listener) {
        mStateListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        mConnectionListener = listener;
    }

    public boolean isBluetoothEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    public boolean isServiceAvailable() {
        return mServiceAvailable;
    }

    public void setupService() {
        mServiceAvailable = true;
    }

    /** Ready for a connect(); this side only dials out, it accepts no incoming links. */
    public void startService(boolean isAndroid) {
        mServiceAvailable = true;
        setState(BluetoothState.STATE_LISTEN);
    }

    public void stopService() {
        disconnect();
        mServiceAvailable = false;
        setState(BluetoothState.STATE_NONE);
    }

    public BluetoothDevice connect(Intent data) {
        String address = data.getStringExtra(BluetoothState.EXTRA_DEVICE_ADDRESS);
        connect(address);
        // Returns the device for the same address. The link opens on its own thread, so the device
        // is not yet connected when this returns.
        return mAdapter.getRemoteDevice(address);
    }

    public synchronized void connect(String address) {
        // Any earlier link is cancelled first by closing its socket, so only one link is current.
        // The old thread then finds mLink pointing elsewhere and skips its disconnect callback.
        if (mLink != null) mLink.cancel();
        mLink = new LinkThread(mAdapter.getRemoteDevice(address));
        // CONNECTING is set and posted before the thread starts, so a fast failure's fallback
        // state is posted after it and is never overwritten by it.
        setState(BluetoothState.STATE_CONNECTING);
        mLink.start();
    }

    public synchronized void disconnect() {
        if (mLink != null) {
            mLink.cancel();
            mLink = null;
        }
    }

    public void send(byte[] data, boolean crlf) {
        // Reads mLink once into a local, so a concurrent disconnect cannot null it between the
        // check and the write.
        LinkThread link = mLink;
        if (link == null) return;
        if (crlf) {
            // Example: 3 bytes become 5, with CR (0x0D) and LF (0x0A) in the last two slots.
            // copyOf makes a new array, so the caller's array is unchanged.
            data = Arrays.copyOf(data, data.length + 2);
            data[data.length - 2] = 0x0D;
            data[data.length - 1] = 0x0A;
        }
        // Bytes sent before the link thread has its output stream are dropped, because write skips
        // a null mOut.
        link.write(data);
    }

    private void setState(final int state) {
        mState = state;
        // The state value is captured now, but the listener is looked up when the posted task
        // runs, so a listener set in between still gets the call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStateListener != null) mStateListener.onServiceStateChanged(state);
            }
        });
    }

    public int getServiceState() {
        return mState;
    }

    /**
     * Owns one connection attempt and its read loop. cancel may be called from another thread,
     * hence the volatile fields.
     */
    private class LinkThread extends Thread {
        private final BluetoothDevice mDevice;
        private volatile BluetoothSocket mSocket;
        private volatile OutputStream mOut;
        private volatile boolean mCancelled;

        LinkThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            InputStream in;
            try {
                // An active discovery slows connecting, so it is stopped first.
                mAdapter.cancelDiscovery();
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                // Catches a cancel that arrived before the socket existed, when close had nothing
                // to close.
                if (mCancelled) throw new IOException("cancelled");
                // Blocks until connected or failed; a close from cancel makes it throw.
                mSocket.connect();
                in = mSocket.getInputStream();
                mOut = mSocket.getOutputStream();
            } catch (IOException e) {
                close();
                // A cancelled attempt ends quietly; only a real failure changes state and reports
                // onDeviceConnectionFailed.
                if (!mCancelled) {
                    setState(mServiceAvailable ? BluetoothState.STATE_LISTEN : BluetoothState.STATE_NONE);
                    post(new Runnable() {
                        public void run() { mConnectionListener.onDeviceConnectionFailed(); }
                    });
                }
                return;
            }
            setState(BluetoothState.STATE_CONNECTED);
            post(new Runnable() {
                public void run() { mConnectionListener.onDeviceConnected(mDevice.getName(), mDevice.getAddress()); }
            });
            // Each read fills at most 1024 bytes. The chunk is copied because the next read reuses
            // buffer before the posted task may have run.
            byte[] buffer = new byte[1024];
            try {
                int n;
                // The loop ends at end of stream (-1), or through the catch below on an
                // IOException such as the one close causes.
                while ((n = in.read(buffer)) > 0) {
                    final byte[] chunk = Arrays.copyOf(buffer, n);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDataListener != null) {
                                mDataListener.onDataReceived(chunk, chunk.length);
                                // new String decodes with the platform default charset.
                                mDataListener.onDataReceived(chunk, new String(chunk));
                            }
                        }
                    });
                }
            } catch (IOException ignored) {
            }
            close();
            // Uses the same lock as connect. If a newer link has replaced this one, its state must
            // not be overwritten, so this thread exits without a callback.
            synchronized (BluetoothSPP.this) {
                if (mLink != null && mLink != this) return;
            }
            setState(mServiceAvailable ? BluetoothState.STATE_LISTEN : BluetoothState.STATE_NONE);
            post(new Runnable() {
                public void run() { mConnectionListener.onDeviceDisconnected(); }
            });
        }

        private void post(final Runnable r) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the callback when no connection listener is set at the time the task
                    // runs.
                    if (mConnectionListener != null) r.run();
                }
            });
        }

        void write(byte[] data) {
            try {
                if (mOut != null) mOut.write(data);
            } catch (IOException e) {
                // A failed write closes the socket, which ends the read loop and leads into the
                // disconnect path.
                close();
            }
        }

        void cancel() {
            // The flag is set before close, so the failing connect or read in run already sees it.
            mCancelled = true;
            close();
        }

        private void close() {
            try {
                if (mSocket != null) mSocket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
