/*
 * Tests BluetoothService under Robolectric, with BtPeer playing the far device. Each test builds a
 * new service whose listener writes every callback as one text line into events. The tests then
 * wait on that list, or on what the peer reads from its socket. As a joiner, the service opens a
 * socket prepared in advance and must send hello first; as a host, start lets peers connect
 * through its server socket. The service is stopped after each test.
 */
package com.calvotor.personal.my.hokm.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;

import org.robolectric.RuntimeEnvironment;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
    /**
     * Listener callbacks in the order they arrive, as text; a message becomes "type from payload
     * via address".
     */
    private final List<String> events = new ArrayList<>();
    private BluetoothService service;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The id the service sends as hello's from and payload, which the first test checks.
        AppConfig.INSTANCE.setUserId("P-ME");
        service = new BluetoothService(app);
        service.setListener(new BluetoothService.Listener() {
            @Override public void onConnected(BluetoothDevice device) { events.add("connected " + device.getAddress()); }
            @Override public void onDisconnected(String address) { events.add("disconnected " + address); }
            @Override public void onMessage(String address, BtMessage message) {
                events.add(message.getType() + " " + message.getFrom() + " " + message.getPayload() + " via " + address);
            }
            @Override public void onConnectionError(BluetoothDevice device, Exception error) { events.add("error"); }
        });
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void joinedDeviceSaysHelloAndHearsTheHost() throws Exception {
        // acceptingFrom prepares the socket that connect will open, so the test already holds its
        // far end.
        BtPeer host = BtPeer.acceptingFrom(BtPeer.device("00:00:00:00:00:0A"));
        service.connect(host.socket.getRemoteDevice());
        // next runs the main looper for up to 5 s until a line of this type arrives; hello has to
        // come, and anything before it is kept in received.
        BtMessage hello = host.next("hello");
        assertEquals("P-ME", hello.getFrom());
        assertEquals("P-ME", hello.getPayload());

        host.send("move", "P-HOST", "{\"suit\":\"CLUB\",\"value\":9}");
        // Delivery to the listener is asynchronous, so the event is awaited rather than read at
        // once.
        BtPeer.await(() -> events.contains("move P-HOST {\"suit\":\"CLUB\",\"value\":9} via 00:00:00:00:00:0A"));
        // The connection is reported before any message.
        assertEquals("connected 00:00:00:00:00:0A", events.get(0));
    }

    @Test
    public void messagesReachAPeerInTheOrderTheyWereSent() throws Exception {
        BtPeer host = BtPeer.acceptingFrom(BtPeer.device("00:00:00:00:00:0A"));
        service.connect(host.socket.getRemoteDevice());
        host.next("hello");
        // Payloads "0" to "99"; the read loop fails on the first message that is missing or out of
        // place.
        for (int i = 0; i < 100; i++) service.sendMessage(new BtMessage("move", "P-ME", "" + i).encode());
        for (int i = 0; i < 100; i++) assertEquals("" + i, host.next("move").getPayload());
    }

    @Test
    public void hostAnswersHeartbeatAndRelaysMovesButNotHeartbeats() throws Exception {
        // start must run first: connectTo polls by reflection for the server socket that start
        // opens.
        service.start();
        BtPeer a = BtPeer.connectTo(service, "00:00:00:00:00:0A");
        BtPeer b = BtPeer.connectTo(service, "00:00:00:00:00:0B");
        a.next("hello");
        b.next("hello");

        a.send("heartbeat", "P-A", "42");
        // The heartbeat is answered with heartbeat_ack carrying the same payload, 42.
        assertEquals("42", a.next("heartbeat_ack").getPayload());
        a.send("move", "P-A", "{\"suit\":\"SPADE\",\"value\":14}");
        BtMessage relayed = b.next("move");
        // The relayed move keeps A's id as its sender rather than the host's.
        assertEquals("P-A", relayed.getFrom());
        assertEquals("{\"suit\":\"SPADE\",\"value\":14}", relayed.getPayload());
        // Every message B passed over before the move has the host's own id; a heartbeat relayed
        // from A would carry P-A and fail here.
        for (BtMessage m : b.received) assertTrue(m.getFrom().equals("P-ME"));
        BtPeer.await(() -> events.contains("move P-A {\"suit\":\"SPADE\",\"value\":14} via 00:00:00:00:00:0A"));
    }
}
