package com.calvotor.personal.my.hokm.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvotor.personal.my.hokm.GameActivity;
import com.calvotor.personal.my.hokm.R;

import config.AppConfig;

import core.LazyValue;

import java.util.HashMap;
import java.util.Map;

import multiplayer.BtManager;
import multiplayer.BtPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothActivityTest {
    private Application app;
    private BluetoothActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        AppConfig.INSTANCE.init(app);
        AppConfig.INSTANCE.setUserId("P-HOST");
    }

    @Test
    public void hostStartsMatchOnlyWithValidTeamsAndSendsSeatsToEveryPeer() throws Exception {
        BluetoothService service = host();
        BtPeer a = join(service, "00:00:00:00:00:0A", "P-A");
        BtPeer b = join(service, "00:00:00:00:00:0B", "P-B");
        ((Spinner) activity.findViewById(R.id.spinner_player_count)).setSelection(1);

        click(R.id.btn_start_match);
        assertEquals(app.getString(R.string.team_composition_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        chooseAlly("P-B");
        click(R.id.btn_start_match);
        String payload = a.next("start").getPayload();
        assertEquals(payload, b.next("start").getPayload());
        Map<String, String> seats = seats(payload);
        assertEquals("BOTTOM", seats.get("P-HOST"));
        assertEquals("TOP", seats.get("P-B"));
        assertEquals("RIGHT", seats.get("P-A"));
        assertGameLaunched(payload);
        assertTrue(BtManager.INSTANCE.isHost());
        assertSame(service, BtManager.INSTANCE.getService());
    }

    @Test
    public void twoAndFourPlayerMatchesSeatOpponentsRightThenLeft() throws Exception {
        BluetoothService service = host();
        join(service, "00:00:00:00:00:0A", "P-A");
        ((Spinner) activity.findViewById(R.id.spinner_player_count)).setSelection(0);
        click(R.id.btn_start_match);
        assertEquals("RIGHT", seats(launchedPayload()).get("P-A"));

        service = host();
        join(service, "00:00:00:00:00:0B", "P-B");
        join(service, "00:00:00:00:00:0C", "P-C");
        join(service, "00:00:00:00:00:0D", "P-D");
        ((Spinner) activity.findViewById(R.id.spinner_player_count)).setSelection(2);
        chooseAlly("P-C");
        click(R.id.btn_start_match);
        Map<String, String> seats = seats(launchedPayload());
        assertEquals("TOP", seats.get("P-C"));
        assertEquals("LEFTRIGHT", seats.get("P-B").compareTo(seats.get("P-D")) < 0
                ? seats.get("P-B") + seats.get("P-D") : seats.get("P-D") + seats.get("P-B"));
    }

    @Test
    public void joinedDeviceSavesItsIdFindsTheHostAndStartsWithTheHostsPayload() throws Exception {
        activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.edt_my_id);
        edit.setText("   ");
        click(R.id.btn_save_id);
        assertEquals("P-HOST", AppConfig.INSTANCE.getUserId());
        edit.setText(" P-JOIN ");
        click(R.id.btn_save_id);
        assertEquals("P-JOIN", AppConfig.INSTANCE.getUserId());
        assertEquals("My ID: P-JOIN", ((TextView) activity.findViewById(R.id.txt_my_id)).getText().toString());

        click(R.id.btn_scan);
        assertFalse(activity.findViewById(R.id.btn_scan).isEnabled());
        BluetoothDevice hostDevice = BtPeer.device("00:00:00:00:00:0A");
        found(hostDevice);
        found(BtPeer.device("00:00:00:00:00:0E"));
        found(hostDevice);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        BtPeer.await(() -> activity.findViewById(R.id.btn_scan).isEnabled());
        ListView hosts = activity.findViewById(R.id.list_hosts);
        assertEquals(2, hosts.getAdapter().getCount());

        click(R.id.btn_join);
        assertEquals(app.getString(R.string.select_host_first), ShadowToast.getTextOfLatestToast());
        hosts.setItemChecked(0, true);
        BtPeer host = BtPeer.acceptingFrom(hostDevice);
        click(R.id.btn_join);
        assertEquals("P-JOIN", host.next("hello").getPayload());
        host.send("hello", "P-HOST", "P-HOST");
        String payload = "{\"hostId\":\"P-HOST\",\"seed\":7,\"playerCount\":2,\"players\":["
                + "{\"id\":\"P-HOST\",\"name\":\"P-HOST (You)\",\"team\":\"ALLY\",\"address\":\"LOCAL\",\"host\":true,\"seat\":\"BOTTOM\"},"
                + "{\"id\":\"P-JOIN\",\"name\":\"P-JOIN\",\"team\":\"OPPONENT\",\"address\":\"00:00:00:00:00:0J\",\"host\":false,\"seat\":\"RIGHT\"}]}";
        host.send("start", "P-HOST", payload);
        BtPeer.await(activity::isFinishing);
        assertGameLaunched(payload);
        assertFalse(BtManager.INSTANCE.isHost());
    }

    private BluetoothService host() {
        activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        click(R.id.btn_host);
        BluetoothService service = (BluetoothService) ((LazyValue) ReflectionHelpers.getField(activity, "session")).getValue();
        assertTrue(service.isRunning());
        return service;
    }

    /** Connects a peer that says HELLO with its id, and waits until the lobby lists it under that id. */
    private BtPeer join(BluetoothService service, String address, String id) throws Exception {
        BtPeer peer = BtPeer.connectTo(service, address);
        BtPeer.await(() -> lobbyRow(address) >= 0);
        peer.next("hello");
        peer.send("hello", id, id);
        BtPeer.await(() -> id.equals(lobby().getItem(lobbyRow(address)).getId()));
        return peer;
    }

    private void chooseAlly(String id) {
        for (int i = 0; i < lobby().getCount(); i++) {
            if (lobby().getItem(i).getId().equals(id)) {
                ListView list = activity.findViewById(R.id.list_connected_players);
                lobby().getView(i, null, list).findViewById(R.id.btn_player_team).performClick();
            }
        }
    }

    private multiplayer.LobbyAdapter lobby() {
        return (multiplayer.LobbyAdapter) ((ListView) activity.findViewById(R.id.list_connected_players)).getAdapter();
    }

    private int lobbyRow(String address) {
        for (int i = 0; i < lobby().getCount(); i++) {
            BtPlayer p = lobby().getItem(i);
            if (p.getAddress().equals(address)) return i;
        }
        return -1;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void found(BluetoothDevice device) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String launchedPayload() {
        Intent game = shadowOf(activity).getNextStartedActivity();
        return game.getStringExtra("EXTRA_LOBBY_JSON");
    }

    private void assertGameLaunched(String payload) {
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("EXTRA_IS_BLUETOOTH_MATCH", false));
        assertEquals(payload, game.getStringExtra("EXTRA_LOBBY_JSON"));
        assertTrue(activity.isFinishing());
    }

    private static Map<String, String> seats(String payload) throws Exception {
        JSONArray players = new JSONObject(payload).getJSONArray("players");
        Map<String, String> seats = new HashMap<>();
        for (int i = 0; i < players.length(); i++) {
            seats.put(players.getJSONObject(i).getString("id"), players.getJSONObject(i).optString("seat"));
        }
        return seats;
    }
}
