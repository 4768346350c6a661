package com.calvotor.personal.my.hokm.bt;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.util.ReflectionHelpers;

/** Another device, played by a test: the far end of a Robolectric Bluetooth socket. */
final class BtPeer {
    final BluetoothSocket socket;
    /** Messages the service sent to this peer that next() passed over. */
    final List<BtMessage> received = new ArrayList<>();
    /**
     * Bytes that are not yet a whole line stay here between next() calls.
     */
    private final StringBuilder pending = new StringBuilder();

    BtPeer(BluetoothSocket socket) {
        this.socket = socket;
    }

    static BluetoothDevice device(String address) {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class)
                .getAdapter().getRemoteDevice(address);
    }

    /** Connects a device with this address to a hosting service, through its server socket. */
    static BtPeer connectTo(BluetoothService host, String address) {
        // The field stays null until start() has opened the socket, so this polls for it.
        BluetoothServerSocket server = await(() -> ReflectionHelpers.getField(host, "serverSocket"));
        // The returned socket is the one the service's accept() yields. The peer drives it through
        // its shadow streams.
        return new BtPeer(shadowOf(server).deviceConnected(device(address)));
    }

    /** The socket a service's connect(device) will open, handed to the peer in advance. */
    static BtPeer acceptingFrom(BluetoothDevice host) throws Exception {
        BluetoothSocket socket = host.createRfcommSocketToServiceRecord(null);
        // getRemoteDevice() returns this field. The tests pass it to connect() and expect its
        // address in the events.
        ReflectionHelpers.setField(socket, "mDevice", host);
        return new BtPeer(socket);
    }

    void send(String type, String from, String payload) throws Exception {
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        // Each message is one encoded line ended by "\n", the framing next() reads back.
        feeder.write((new BtMessage(type, from, payload).encode() + "\n").getBytes(UTF_8));
        feeder.flush();
    }

    /** Waits for the next message of this type, keeping the ones before it in received. */
    BtMessage next(String type) {
        return await(() -> {
            try {
                // Only bytes already available are read, so a poll never blocks in read().
                InputStream sink = shadowOf(socket).getOutputStreamSink();
                while (sink.available() > 0) pending.append((char) sink.read());
                // Whole lines are consumed; a partial tail waits in pending for the next poll.
                for (int nl; (nl = pending.indexOf("\n")) >= 0; ) {
                    BtMessage msg = BtMessage.parse(pending.substring(0, nl));
                    pending.delete(0, nl + 1);
                    if (msg.getType().equals(type)) return msg;
                    received.add(msg);
                }
                // Null means nothing matched yet, and await keeps polling.
                return null;
            } catch (Exception e) {
                // The Supplier cannot throw checked exceptions, so they fail the test this way.
                throw new AssertionError(e);
            }
        });
    }

    /** Runs the main looper until the value is there (non-null and not false), for up to 5 s. */
    static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Running the main looper lets posted callbacks, such as the listener's events,
            // happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.get();
            // False counts as not ready, so boolean conditions can be awaited.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        // Never reached, because fail() throws.
        return null;
    }
}
