/*
 * Stand-in for the robot car, a device that is not here: a Robolectric shadow of BluetoothSocket,
 * registered in src/test/resources/robolectric.properties. A socket to the car's own address has
 * the car at its other end; one to any other address fails to connect, as with nothing there.
 * The car answers the app's frames from its own state, as MainActivity and DataMonitor send and
 * parse them (the frame is described at the top of src/main/jni/datacontrol-jni.c), each answer
 * read as one chunk of its own; with the phone's Bluetooth off nothing reaches it. A test may set
 * a reading, the bytes a reading takes, the devices on the bus or the most bytes a read takes, and
 * may have the car send bytes of its own.
 */
package com.example.car;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

@Implements(BluetoothSocket.class)
public class CarSocket extends ShadowBluetoothSocket {

    public static final String ADDRESS = "20:13:05:21:42:17";
    private static final int SERVO = 0x32, ULTRASONIC = 0x76, GYRO = 0x7A, COMPASS = 0x7D;

    // The car, shared by every socket to it.
    private static int motion;
    private static int speed;
    private static final int[] motors = new int[4];
    private static final int[] leds = new int[4];
    private static int[][] bus;                                          // {type, id, id, ...}
    private static final Map<Integer, int[]> readings = new HashMap<>(); // id -> values
    private static final Set<Integer> degaussed = new HashSet<>();
    private static int width;                                            // bytes of a reading but a gyro's
    private static volatile int chunk;                                   // most bytes a read takes
    private static CarSocket open;                                       // the socket connected to it

    /** The car as it is switched on. */
    public static synchronized void reset() {
        motion = 0x36;
        speed = 3;
        Arrays.fill(motors, 0);
        Arrays.fill(leds, 0);
        degaussed.clear();
        readings.clear();
        width = 2;
        chunk = Integer.MAX_VALUE;
        setBus(new int[] {SERVO, 1, 2}, new int[] {COMPASS, 3}, new int[] {GYRO, 4}, new int[] {ULTRASONIC, 5});
        setReading(1, 512);
        setReading(2, 300);
        setReading(3, 90);
        setReading(4, 10, 20, 30, 40, 50, 60);
        setReading(5, 35);
    }

    public static synchronized void setBus(int[]... types) {
        bus = types;
    }

    public static synchronized void setReading(int id, int... values) {
        readings.put(id, values);
    }

    public static synchronized void setWidth(int bytes) {
        width = bytes;
    }

    public static void setChunk(int bytes) {
        chunk = bytes;
    }

    /** The car sends these bytes unasked, as one chunk. */
    public static synchronized void send(byte[] bytes) {
        open.answers.add(bytes);
    }

    public static synchronized int motion() {
        return motion;
    }

    public static synchronized int speed() {
        return speed;
    }

    public static synchronized int motor(int i) {
        return motors[i];
    }

    public static synchronized int led(int i) {
        return leds[i];
    }

    public static synchronized int[] reading(int id) {
        return readings.get(id);
    }

    public static synchronized boolean degaussed(int id) {
        return degaussed.contains(id);
    }

    private static final byte[] CLOSED = new byte[0];

    @RealObject private BluetoothSocket socket;
    private final LinkedBlockingDeque<byte[]> answers = new LinkedBlockingDeque<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    @Implementation
    protected void connect() throws IOException {
        // Here the failure is thrown at once, whereas a real BluetoothSocket.connect blocks until
        // its connection attempt fails before throwing an IOException.
        if (!ADDRESS.equals(socket.getRemoteDevice().getAddress())) {
            throw new IOException("no answer from " + socket.getRemoteDevice().getAddress());
        }
        super.connect();
        synchronized (CarSocket.class) {
            open = this;
        }
    }

    @Implementation
    protected void close() throws IOException {
        answers.add(CLOSED);
        super.close();
    }

    @Implementation
    protected InputStream getInputStream() {
        // Each call builds a new stream, unlike BluetoothSocket, which returns the same stream
        // every time. All of these streams take from this socket's one answers queue, so a byte is
        // never read twice.
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                byte[] answer;
                try {
                    answer = answers.take();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                if (answer == CLOSED) {
                    answers.add(CLOSED);
                    throw new IOException("socket closed");
                }
                int n = Math.min(Math.min(len, chunk), answer.length);
                System.arraycopy(answer, 0, b, off, n);
                if (n < answer.length) answers.addFirst(Arrays.copyOfRange(answer, n, answer.length));
                return n;
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // With the phone's Bluetooth off nothing reaches the car.
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) received(b, off, len);
            }
        };
    }

    // Takes each complete frame with a right checksum out of what has arrived.
    private void received(byte[] b, int off, int len) {
        synchronized (CarSocket.class) {
            pending.write(b, off, len);
            byte[] in = pending.toByteArray();
            int start = 0;
            while (in.length - start >= 7) {
                if (in[start] != 0x55 || in[start + 1] != (byte) 0xAA) {
                    start++;
                    continue;
                }
                int end = start + 7 + ((in[start + 4] & 0xFF) << 8 | (in[start + 5] & 0xFF));
                if (end > in.length) break;
                int sum = 0;
                for (int i = start + 2; i < end; i++) sum += in[i];
                if ((sum & 0xFF) == 0) handle(Arrays.copyOfRange(in, start, end));
                start = end;
            }
            pending.reset();
            pending.write(in, start, in.length - start);
        }
    }

    private void handle(byte[] frame) {
        int code = frame[2] & 0xFF;
        List<Integer> data = new ArrayList<>();
        if (code == 0xEC) {
            int command = frame[frame.length - 2];  // after the phone's address
            if (command == 0x52) {
                answer(code, Arrays.asList(0x52, speed));
            } else if (command == 0x34) {
                speed = Math.min(10, speed + 1);
            } else if (command == 0x35) {
                speed = Math.max(0, speed - 1);
            } else {
                motion = command;
            }
            return;
        }
        int pos = frame[6] & 0xFF;
        int value = (short) ((frame[7] & 0xFF) << 8 | (frame[8] & 0xFF));
        switch (code) {
        case 0xF3:
            data.add(0);
            data.add(motors.length);
            for (int motor : motors) add(data, Math.abs(motor), 2);
            break;
        case 0xF1:
            data.add(bus.length);
            for (int[] type : bus) {
                data.add(type[0]);
                data.add(type.length - 1);
            }
            for (int[] type : bus) {
                for (int i = 1; i < type.length; i++) data.add(type[i]);
            }
            break;
        case 0xF7:
            for (int[] type : bus) data.add(bytes(type) * valueCount(type));
            for (int[] type : bus) {
                for (int i = 1; i < type.length; i++) {
                    int[] values = readings.getOrDefault(type[i], new int[valueCount(type)]);
                    for (int v : values) add(data, v, bytes(type));
                }
            }
            break;
        case 0xF4:
            motors[pos] = value;
            break;
        case 0xF5:
            leds[pos] = value;
            break;
        case 0xF6:
            readings.put(pos, new int[] {value});
            break;
        case 0xF8:
            if (value == 2) {
                readings.put(pos, new int[] {0});
            } else {
                degaussed.add(pos);
            }
            break;
        default:
            return;
        }
        answer(code, data);
    }

    // A gyro reads six values, every other device one.
    private static int valueCount(int[] type) {
        return type[0] == GYRO ? 6 : 1;
    }

    // A gyro's values take 2 bytes each, the others width.
    private static int bytes(int[] type) {
        return type[0] == GYRO ? 2 : width;
    }

    private static void add(List<Integer> data, int value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) data.add(value >> 8 * i & 0xFF);
    }

    private void answer(int code, List<Integer> data) {
        byte[] frame = new byte[7 + data.size()];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) code;
        frame[4] = (byte) (data.size() >> 8);
        frame[5] = (byte) data.size();
        int sum = code + frame[4] + frame[5];
        for (int i = 0; i < data.size(); i++) {
            frame[6 + i] = (byte) (int) data.get(i);
            sum += data.get(i);
        }
        frame[frame.length - 1] = (byte) -sum;
        answers.add(frame);
    }
}
