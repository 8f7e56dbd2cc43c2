/*
 * Keeps a single Bluetooth serial link and reports on it through the handler passed in. start()
 * opens a listening AcceptThread, and connect() builds a socket by reflection and hands it to a
 * ConnectThread. Whichever side succeeds calls connected(), which cancels the others and starts a
 * ConnectedThread that posts every read as MESSAGE_READ. The thread fields and mState are guarded
 * by the service's monitor, and the worker threads take that same monitor before touching them, so
 * a thread that finds it has been replaced closes its socket and stays quiet. When a link fails or
 * drops, connectionEnded() toasts and goes back to listening.
 */
package com.example.bluetoothcontrol002;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.UUID;

/**
 * The serial Bluetooth link to the car: listens for an incoming connection, connects to a device,
 * and hands what it reads to MainActivity's handler.
 * States: 0 nothing, 1 listening, 2 connecting, 3 connected.
 */
public class BlueToothChatService {

    private static final String NAME = "BlueToothControl";
    // Serial port profile
    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Starts at 0. Every change goes through setState, so the handler hears each one as
     * MESSAGE_STATE_CHANGE with the new state in arg1.
     */
    private int mState = 0;

    public BlueToothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
    }

    /**
     * Being synchronized, two changes can't interleave between the field write and the message, so
     * the handler sees the states in the order they were set.
     */
    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(MainActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    // Drops the connection under way and listens for an incoming one.
    public synchronized void start() {
        // Any outgoing attempt or live link is closed first. An AcceptThread that is already
        // waiting is kept, so calling start() again never opens a second server socket.
        cancelConnection();
        if (mAcceptThread == null) {
            try {
                mAcceptThread = new AcceptThread();
                mAcceptThread.start();
            } catch (IOException e) {
                // If the server socket can't be opened, the error is only printed and
                // mAcceptThread stays null, so the next start() tries again; the state still
                // becomes 1.
                e.printStackTrace();
            }
        }
        setState(1);
    }

    // Opens the serial socket of the device on channel 1 and connects to it in the background.
    public synchronized void connect(BluetoothDevice device, boolean secure) throws IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
        // Both methods are looked up by name on the device's class and take the channel number.
        // Any reflection failure reaches the caller before anything is cancelled.
        String create = secure ? "createRfcommSocket" : "createInsecureRfcommSocket";
        BluetoothSocket socket = (BluetoothSocket) device.getClass()
                .getMethod(create, int.class).invoke(device, 1);

        // Cancelling only after the socket exists means a failed lookup leaves the current link
        // untouched.
        cancelConnection();
        mConnectThread = new ConnectThread(socket, device);
        mConnectThread.start();
        setState(2);
    }

    /**
     * Runs on the accepting or connecting thread while that thread holds the monitor. Both other
     * threads are cancelled because only one link is ever kept.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        cancelConnection();
        cancelAccept();
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        // The device name goes out before the state change, so the handler already knows the
        // device when it sees state 3.
        send(MainActivity.MESSAGE_DEVICE_NAME, MainActivity.DEVICE_NAME, device.getName());
        setState(3);
    }

    /**
     * Nulling all three fields also silences their threads: when they end, connectionEnded finds
     * them not current and neither toasts nor restarts listening.
     */
    public synchronized void stop() {
        cancelConnection();
        cancelAccept();
        setState(0);
    }

    // Writes to the connected socket; does nothing when not connected.
    public void write(byte[] out) {
        // Only the state check and the field read are under the monitor. The blocking write runs
        // outside it, so a slow socket can't hold up state changes. In state 3 the field is set,
        // because connected() assigns it before setState(3).
        ConnectedThread r;
        synchronized (this) {
            if (mState != 3) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    /**
     * Leaves mAcceptThread alone; start() relies on that to keep listening.
     */
    private void cancelConnection() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private void cancelAccept() {
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
    }

    /**
     * The text rides in a Bundle under the given key rather than in the message's obj.
     */
    private void send(int what, String key, String text) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    // Tells the user, then listens again, unless the thread has been replaced meanwhile.
    private synchronized void connectionEnded(Thread thread, String text) {
        // A thread cancelled by stop(), start() or connected() is no longer in either field, so
        // its late failure is ignored.
        if (thread != mConnectThread && thread != mConnectedThread) return;
        send(MainActivity.MESSAGE_TOAST, MainActivity.TOAST, text);
        // start() also clears this thread from its field, so a second end of the same thread would
        // be ignored.
        start();
    }

    /**
     * Accepts null, and prints and swallows a failing close, so cancel paths never throw.
     */
    private static void close(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a single connection and then ends. A new listener exists only after the next
     * start().
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        AcceptThread() throws IOException {
            mmServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, SERIAL_UUID);
        }

        public void run() {
            try {
                // Blocks until a peer connects or until cancel() closes the server socket, which
                // surfaces here as an IOException.
                BluetoothSocket socket = mmServerSocket.accept();
                synchronized (BlueToothChatService.this) {
                    // The socket is kept only if this thread is still the listener and no link
                    // exists yet, for example when connect() got there first. Otherwise it is
                    // closed.
                    if (mAcceptThread == this && mState != 3) {
                        connected(socket, socket.getRemoteDevice());
                    } else {
                        close(socket);
                    }
                }
            } catch (IOException e) {
                // closed by cancel
            }
        }

        void cancel() {
            close(mmServerSocket);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        ConnectThread(BluetoothSocket socket, BluetoothDevice device) {
            mmSocket = socket;
            mmDevice = device;
        }

        public void run() {
            mAdapter.cancelDiscovery();
            try {
                // Blocks until the connection succeeds or fails, or until cancel() closes the
                // socket.
                mmSocket.connect();
            } catch (IOException e) {
                // A failure caused by cancel() also lands here; connectionEnded then ignores it
                // because this thread is no longer current.
                close(mmSocket);
                connectionEnded(this, "无法连接设备");
                return;
            }
            synchronized (BlueToothChatService.this) {
                if (mConnectThread != this) {
                    close(mmSocket);
                    return;
                }
                // Cleared before connected() so that its cancelConnection() doesn't close
                // mmSocket, which has just connected.
                mConnectThread = null;
                connected(mmSocket, mmDevice);
            }
        }

        void cancel() {
            close(mmSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
        }

        public void run() {
            // A read returns at most 1024 bytes, so a longer burst arrives as several MESSAGE_READ
            // messages and one frame may span more than one message.
            byte[] buffer = new byte[1024];
            try {
                InputStream in = mmSocket.getInputStream();
                int bytes;
                // Ends on end of stream (-1) or on an IOException, including the one that cancel()
                // causes by closing the socket.
                while ((bytes = in.read(buffer)) >= 0) {
                    // a buffer of its own: the UI thread parses it later
                    mHandler.obtainMessage(MainActivity.MESSAGE_READ, bytes, -1,
                            Arrays.copyOf(buffer, bytes)).sendToTarget();
                }
            } catch (IOException e) {
                // lost
            }
            // Reached on both ways out of the loop.
            connectionEnded(this, "设备连接已断开");
        }

        /**
         * Synchronized on the thread object, so concurrent write() calls can't interleave their
         * bytes.
         */
        synchronized void write(byte[] buffer) {
            try {
                OutputStream out = mmSocket.getOutputStream();
                out.write(buffer);
                // The echo carries the caller's own array in obj and is sent only after the write
                // succeeded.
                mHandler.obtainMessage(MainActivity.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        void cancel() {
            close(mmSocket);
        }
    }
}
