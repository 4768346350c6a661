/*
 * Plays Bluetooth matches end to end. The test opens the lobby on this device, either hosting or
 * joining, and plays the other devices through BtPeer sockets: it reads the "hello", "start",
 * "hokm", "move" and "set" messages this device sends and sends its own. host() and join() build a
 * lobby with connected peers, and startMatch() and startGame() move on to GameActivity from the
 * start intent. Helpers built on await wait for state that arrives over the sockets, and game
 * state is read by reflection on the fields "game", "mySeat", "hokm" and "asked".
 */
package com.calvotor.personal.my.hokm.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cards.Card;
import cards.Direction;
import cards.Game;
import cards.Suit;
import cards.TableListener;

import com.calvotor.personal.my.hokm.GameActivity;
import com.calvotor.personal.my.hokm.R;

import config.AppConfig;

import core.LazyValue;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import multiplayer.BtManager;
import multiplayer.BtPlayer;
import multiplayer.LobbyAdapter;

import views.CardImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Bluetooth lobby and the match it starts, on a hosting and on a joined device; the other
 * devices are played by the test through their sockets (BtPeer).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {
    /**
     * lobbyScreen keeps the lobby's controller so a test can end its life cycle, and activity is
     * the lobby it built.
     */
    private Application app;
    private ActivityController<BluetoothActivity> lobbyScreen;
    private BluetoothActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted so the lobby can connect, scan and advertise without asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        // The local player's id, which the lobby and the start payload use unless a test saves
        // another.
        AppConfig.INSTANCE.setUserId("P-HOST");
        // Animations end at their first frame, as with the animator duration scale set to off.
        ValueAnimator.setDurationScale(0f);
    }

    @Test
    public void hostStartsMatchOnlyWithValidTeamsAndSendsSeatsToEveryPeer() throws Exception {
        BluetoothService service = host();
        BtPeer a = join(service, "00:00:00:00:00:0A", "P-A");
        BtPeer b = join(service, "00:00:00:00:00:0B", "P-B");
        ((Spinner) activity.findViewById(R.id.spinner_player_count)).setSelection(1);

        // The second player-count entry is selected with three players in the lobby; with no ally
        // chosen, starting only shows the team hint toast and starts nothing.
        click(R.id.btn_start_match);
        assertEquals(app.getString(R.string.team_composition_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With P-B as ally the start succeeds: the ally sits TOP, opposite the host at BOTTOM, and
        // the other peer takes RIGHT.
        chooseAlly("P-B");
        click(R.id.btn_start_match);
        // Both peers receive the same start payload, and it is also the lobby JSON handed to the
        // game.
        String payload = a.next("start").getPayload();
        assertEquals(payload, b.next("start").getPayload());
        Map<String, String> seats = seats(payload);
        assertEquals("BOTTOM", seats.get("P-HOST"));
        assertEquals("TOP", seats.get("P-B"));
        assertEquals("RIGHT", seats.get("P-A"));
        assertEquals("P-HOST", new JSONObject(payload).getJSONArray("players").getJSONObject(0).getString("name"));
        assertGameLaunched(payload);
        // The hosted service is handed to BtManager for the game, with this device marked as host.
        assertTrue(BtManager.INSTANCE.isHost());
        assertSame(service, BtManager.INSTANCE.getService());
    }

    @Test
    public void fourPlayersSeatTheAllyOppositeAndTheOpponentsAtTheSides() throws Exception {
        BluetoothService service = host();
        join(service, "00:00:00:00:00:0B", "P-B");
        join(service, "00:00:00:00:00:0C", "P-C");
        join(service, "00:00:00:00:00:0D", "P-D");
        ((Spinner) activity.findViewById(R.id.spinner_player_count)).setSelection(2);
        // With four players the chosen ally takes TOP and the other two fill RIGHT and LEFT; they
        // are compared as a set because the test does not fix which of them gets which side.
        chooseAlly("P-C");
        click(R.id.btn_start_match);
        Map<String, String> seats = seats(shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_LOBBY_JSON"));
        assertEquals("TOP", seats.get("P-C"));
        assertEquals(Set.of("RIGHT", "LEFT"), Set.of(seats.get("P-B"), seats.get("P-D")));
    }

    @Test
    public void joinedDeviceGoesFromItsIdAndScanToAMatchWithTheHost() throws Exception {
        // Built without hosting, so this lobby joins another device's match.
        activity = (lobbyScreen = Robolectric.buildActivity(BluetoothActivity.class).setup()).get();
        EditText edit = activity.findViewById(R.id.edt_my_id);
        edit.setText("   ");
        // A blank id is not saved, so the stored id stays P-HOST.
        click(R.id.btn_save_id);
        assertEquals("P-HOST", AppConfig.INSTANCE.getUserId());
        // Spaces around an id are trimmed before the id is saved and shown.
        edit.setText(" P-JOIN ");
        click(R.id.btn_save_id);
        assertEquals("P-JOIN", AppConfig.INSTANCE.getUserId());
        assertEquals("My ID: P-JOIN", ((TextView) activity.findViewById(R.id.txt_my_id)).getText().toString());

        // Scanning disables the scan button until the discovery-finished broadcast arrives.
        click(R.id.btn_scan);
        assertFalse(activity.findViewById(R.id.btn_scan).isEnabled());
        BluetoothDevice hostDevice = BtPeer.device("00:00:00:00:00:0A");
        // The host device is reported twice but listed once, so the list holds two hosts.
        found(hostDevice);
        found(BtPeer.device("00:00:00:00:00:0E"));
        found(hostDevice);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        BtPeer.await(() -> activity.findViewById(R.id.btn_scan).isEnabled());
        ListView hosts = activity.findViewById(R.id.list_hosts);
        assertEquals(2, hosts.getAdapter().getCount());

        // With no row checked, tapping join only shows a toast.
        click(R.id.btn_join);
        assertEquals(app.getString(R.string.select_host_first), ShadowToast.getTextOfLatestToast());
        // Row 0 is the first device found, which is the host.
        hosts.setItemChecked(0, true);
        // The test takes the host's end of the connection before join is tapped.
        BtPeer host = BtPeer.acceptingFrom(hostDevice);
        click(R.id.btn_join);
        // The joining device greets with its own id as the payload, and the host's reply below
        // completes the handshake.
        assertEquals("P-JOIN", host.next("hello").getPayload());
        host.send("hello", "P-HOST", "P-HOST");
        // Seed 2 with two players: the host sits at BOTTOM on the ALLY team and this device at
        // RIGHT.
        String payload = "{\"hostId\":\"P-HOST\",\"seed\":2,\"playerCount\":2,\"players\":["
                + "{\"id\":\"P-HOST\",\"name\":\"P-HOST\",\"team\":\"ALLY\",\"address\":\"LOCAL\",\"host\":true,\"seat\":\"BOTTOM\"},"
                + "{\"id\":\"P-JOIN\",\"name\":\"P-JOIN\",\"team\":\"OPPONENT\",\"address\":\"00:00:00:00:00:0J\",\"host\":false,\"seat\":\"RIGHT\"}]}";
        host.send("start", "P-HOST", payload);
        // The lobby finishes once it has handled the start message, and the game is then built
        // from the intent the lobby launched.
        BtPeer.await(activity::isFinishing);
        GameActivity game = startGame(assertGameLaunched(payload));
        assertFalse(BtManager.INSTANCE.isHost());
        Game table = ReflectionHelpers.getField(game, "game");
        // This device sits RIGHT, so the host (BOTTOM) is drawn on its left.
        assertEquals(Direction.RIGHT, ReflectionHelpers.getField(game, "mySeat"));
        // Each device draws its own player at the bottom, labelled "(You)".
        assertEquals("P-JOIN (You)", ((TextView) game.findViewById(R.id.tv_name_bottom)).getText().toString());
        assertEquals("P-HOST", ((TextView) game.findViewById(R.id.tv_name_left)).getText().toString());

        // Seed 2 makes the host hakem: after five cards each the deal waits for its hokm.
        BtPeer.await(() -> game.getHands()[1].size() == 5);
        // The hokm arrives over the socket from the host, and the deal then goes on to 13 cards.
        host.send("hokm", "P-HOST", "{\"suit\":\"SPADE\"}");
        BtPeer.await(() -> game.getHands()[1].size() == 13);
        assertEquals(Suit.SPADE, ReflectionHelpers.getField(table, "hokm"));
        // The host's own table, from the same seed, holds the same cards in every seat.
        Game hostTable = new Game(app, (TableListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TableListener.class}, (proxy, method, args) -> null), 2L, Direction.BOTTOM);
        // The listener proxy answers every call with null, so this table runs without a screen;
        // start, phase 5, hokm SPADE and deal(4) give it hands to compare with the device's table.
        hostTable.start();
        hostTable.setPhase(5);
        hostTable.setHokm(Suit.SPADE);
        hostTable.deal(4);
        // All four seats are compared, even in a two-player match.
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(names(hostTable.getSeats().get(seat).getHand()), names(table.getSeats().get(seat).getHand()));
        }

        // The host leads, through the socket; then this device answers, back through it.
        BtPeer.await(() -> ReflectionHelpers.<Boolean>getField(table, "asked"));
        // Seat 0 is the host at BOTTOM; its hand matches the host's own table, so the test leads
        // with a card the host really holds.
        List<Card> hostHand = table.getSeats().get(0).getHand();
        Card lead = hostHand.get(0);
        host.send("move", "P-HOST", move(lead));
        // The lead has been applied once the card leaves seat 0's hand.
        BtPeer.await(() -> !hostHand.contains(lead));
        // Then a card from seat 1, this device's own hand, becomes playable.
        BtPeer.await(() -> myTurn(game, table, 1));
        Card mine = tap(game, 1);
        // The card this device played goes out as a move from P-JOIN, in the same format the test
        // used for the host's lead.
        BtMessage answer = host.next("move");
        assertEquals("P-JOIN", answer.getFrom());
        assertEquals(move(mine), answer.getPayload());
        // The host's exit from the round-end dialog closes this screen too.
        host.send("set", "P-HOST", "{\"action\":\"end\"}");
        BtPeer.await(game::isFinishing);
    }

    @Test
    public void hostPicksHokmAndMovesCrossBothWaysAnEarlyOneWaitingItsTurn() throws Exception {
        BtPeer peer = join(host(), "00:00:00:00:00:0A", "P-A");
        // Seed 2 makes this device (BOTTOM) the hakem.
        GameActivity game = startMatch(peer, 2);
        Game table = ReflectionHelpers.getField(game, "game");

        // Waits for the hokm picker, recognised as the dialog with a heart button.
        Dialog picker = BtPeer.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.findViewById(R.id.btn_heart) != null ? dialog : null;
        });
        picker.findViewById(R.id.btn_heart).performClick();
        // The chosen suit goes to the peer as a hokm message, and this device then leads.
        assertEquals("{\"suit\":\"HEART\"}", peer.next("hokm").getPayload());
        BtPeer.await(() -> myTurn(game, table, 0));

        // The peer's answer comes before this device leads: it waits for RIGHT's turn.
        Card lead = game.getHands()[0].get(0).getCard();
        List<Card> right = table.getSeats().get(1).getHand();
        Card early = right.get(0);
        // The peer plays the last card in its hand that follows the lead's suit, or its first card
        // if none does.
        for (Card c : right) if (c.getSuit() == lead.getSuit()) early = c;
        peer.send("move", "P-A", move(early));
        // A second passes, yet the early move is not applied, because it is not yet RIGHT's turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(right.contains(early));
        // The first card in this device's hand is taken as the lead and is sent to the peer.
        assertEquals(lead, tap(game, 0));
        assertEquals(move(lead), peer.next("move").getPayload());
        Card played = early;
        // After the lead, the peer's waiting move is applied.
        BtPeer.await(() -> !right.contains(played));

        // A round-end button pressed here reaches the peer as a "set" message.
        game.onTrickWon(Direction.BOTTOM, 7, new ArrayList<>(), true, false);
        roundEnd().findViewById(R.id.action_exit).performClick();
        assertEquals("{\"action\":\"end\"}", peer.next("set").getPayload());
    }

    @Test
    public void anIdSavedInTheLobbyIsTheLocalPlayersInTheListAndTheStartPayload() throws Exception {
        BluetoothService service = host();
        ((EditText) activity.findViewById(R.id.edt_my_id)).setText("P-AB12");
        // The id typed in the lobby is saved and becomes the local player's id in place of P-HOST.
        click(R.id.btn_save_id);
        ListView list = activity.findViewById(R.id.list_connected_players);
        // Row 0 of the lobby is the local player; its view is built here through the adapter.
        TextView ownRow = lobby().getView(0, null, list).findViewById(R.id.txt_player_name);
        assertEquals("P-AB12 (You)", ownRow.getText().toString());

        BtPeer peer = join(service, "00:00:00:00:00:0A", "P-A");
        // With one peer and the default player count, the match starts without an ally being
        // chosen.
        click(R.id.btn_start_match);
        Map<String, String> seats = seats(peer.next("start").getPayload());
        assertEquals("BOTTOM", seats.get("P-AB12"));
        assertEquals("RIGHT", seats.get("P-A"));
    }

    @Test
    public void aRestartHereOrFromThePeerLeavesThePeersSeatToThePeer() throws Exception {
        BtPeer peer = join(host(), "00:00:00:00:00:0A", "P-A");
        // Seed 3 makes the peer (RIGHT) the hakem: every deal waits at five cards for its hokm.
        GameActivity game = startMatch(peer, 3);

        // Brings up the round-end dialog; its restart button sends a "set" restart action to the
        // peer.
        game.onTrickWon(Direction.BOTTOM, 7, new ArrayList<>(), true, false);
        roundEnd().findViewById(R.id.action_restart).performClick();
        assertEquals("{\"action\":\"restart\"}", peer.next("set").getPayload());
        // The new deal stops at five cards, because the peer is hakem and has sent no hokm.
        assertDealWaitsForThePeersHokm(game);

        // The current Game object is kept so the test can see the peer's restart replace it with a
        // new one.
        Game before = ReflectionHelpers.getField(game, "game");
        peer.send("set", "P-A", "{\"action\":\"restart\"}");
        BtPeer.await(() -> ReflectionHelpers.getField(game, "game") != before);
        assertDealWaitsForThePeersHokm(game);
    }

    @Test
    public void leavingTheLobbyWithoutAMatchClosesItsSession() throws Exception {
        BluetoothService service = host();
        join(service, "00:00:00:00:00:0A", "P-A");
        // Back finishes the lobby before any match is started, and destroying the lobby must stop
        // the hosted service.
        activity.onBackPressed();
        lobbyScreen.pause().stop().destroy();
        assertFalse(service.isRunning());
    }

    /**
     * Waits for five cards in this device's hand, then lets five more seconds pass; a count still
     * at five shows the deal is held until the peer sends its hokm.
     */
    private static void assertDealWaitsForThePeersHokm(GameActivity game) {
        BtPeer.await(() -> game.getHands()[0].size() == 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5, game.getHands()[0].size());
    }

    /**
     * Waits for the latest dialog to be the round-end one, recognised by its exit action, and
     * returns it.
     */
    private static Dialog roundEnd() {
        return BtPeer.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.findViewById(R.id.action_exit) != null ? dialog : null;
        });
    }

    /**
     * Opens a fresh lobby, taps host and returns the service read from the activity's lazy
     * "session" field, which must be running.
     */
    private BluetoothService host() {
        activity = (lobbyScreen = Robolectric.buildActivity(BluetoothActivity.class).setup()).get();
        click(R.id.btn_host);
        BluetoothService service = (BluetoothService) ((LazyValue) ReflectionHelpers.getField(activity, "session")).getValue();
        assertTrue(service.isRunning());
        return service;
    }

    /** Connects a peer that says HELLO with its id, and waits until the lobby lists it under that id. */
    private BtPeer join(BluetoothService service, String address, String id) throws Exception {
        // The lobby lists the peer by address first, and the peer's id arrives only with its
        // hello.
        BtPeer peer = BtPeer.connectTo(service, address);
        BtPeer.await(() -> lobbyRow(address) >= 0);
        // The lobby's own hello is read before the peer answers, so later reads see only the
        // messages after it.
        peer.next("hello");
        peer.send("hello", id, id);
        BtPeer.await(() -> id.equals(lobby().getItem(lobbyRow(address)).getId()));
        return peer;
    }

    /**
     * Each row whose id matches gets its team button tapped; the row view is built through the
     * adapter, so it does not need to be on screen.
     */
    private void chooseAlly(String id) {
        for (int i = 0; i < lobby().getCount(); i++) {
            if (lobby().getItem(i).getId().equals(id)) {
                ListView list = activity.findViewById(R.id.list_connected_players);
                lobby().getView(i, null, list).findViewById(R.id.btn_player_team).performClick();
            }
        }
    }

    private LobbyAdapter lobby() {
        return (LobbyAdapter) ((ListView) activity.findViewById(R.id.list_connected_players)).getAdapter();
    }

    /**
     * Returns the index of the lobby row with the given address, or -1 if there is none; join()
     * waits on this.
     */
    private int lobbyRow(String address) {
        for (int i = 0; i < lobby().getCount(); i++) {
            BtPlayer p = lobby().getItem(i);
            if (p.getAddress().equals(address)) return i;
        }
        return -1;
    }

    /**
     * Idling the looper runs the work the click posted before the test checks the result.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Broadcasts one discovery result for the device, as the adapter would, and lets the lobby
     * handle it.
     */
    private void found(BluetoothDevice device) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the match and shows its game on this device, dealt from the given seed. */
    private GameActivity startMatch(BtPeer peer, long seed) throws Exception {
        // The seed in the intent's lobby JSON is overwritten with the given seed so the deal is
        // fixed; the rest of the JSON is the payload the peer received.
        click(R.id.btn_start_match);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        intent.putExtra("EXTRA_LOBBY_JSON", new JSONObject(peer.next("start").getPayload()).put("seed", seed).toString());
        return startGame(intent);
    }

    /** Shows the game the lobby started, then lets the finished lobby go, as a device does. */
    private GameActivity startGame(Intent intent) {
        // The lobby is destroyed only after the game is set up, the order in which one screen
        // replaces another.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        lobbyScreen.pause().stop().destroy();
        return game;
    }

    /** Whether a card of this device's hand (hands are kept by table seat) may be played now. */
    private static boolean myTurn(GameActivity game, Game table, int seat) {
        // True as soon as any card in the seat's hand passes canPlay.
        for (CardImageView view : game.getHands()[seat]) if (table.canPlay(view.getCard())) return true;
        return false;
    }

    /** Taps this device's cards until one is taken (a wrong one only shows a toast); returns it. */
    private static Card tap(GameActivity game, int seat) {
        // A copy of the hand is walked because a taken card may leave it; the toast count is reset
        // before each tap, so only that tap's toast counts.
        for (CardImageView view : new ArrayList<>(game.getHands()[seat])) {
            ShadowToast.reset();
            view.performClick();
            if (ShadowToast.shownToastCount() == 0) return view.getCard();
        }
        // Reached only when every card in the hand was refused.
        throw new AssertionError("no card taken");
    }

    /**
     * Hands are compared by their cards' short names, so separate Card objects for the same card
     * match.
     */
    private static List<String> names(List<Card> cards) {
        List<String> names = new ArrayList<>();
        for (Card card : cards) names.add(card.shortName());
        return names;
    }

    /**
     * Builds the move payload; for example, a HEART of rank 5 gives {"suit":"HEART","value":5}.
     */
    private static String move(Card card) {
        return "{\"suit\":\"" + card.getSuit().name() + "\",\"value\":" + card.getRank() + "}";
    }

    /**
     * Checks that the lobby started GameActivity as a Bluetooth match with this payload as its
     * lobby JSON and is finishing, then returns that intent for startGame().
     */
    private Intent assertGameLaunched(String payload) {
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("EXTRA_IS_BLUETOOTH_MATCH", false));
        assertEquals(payload, game.getStringExtra("EXTRA_LOBBY_JSON"));
        assertTrue(activity.isFinishing());
        return game;
    }

    /**
     * Maps each player's id to its seat; a player with no seat maps to an empty string.
     */
    private static Map<String, String> seats(String payload) throws Exception {
        JSONArray players = new JSONObject(payload).getJSONArray("players");
        Map<String, String> seats = new HashMap<>();
        for (int i = 0; i < players.length(); i++) {
            seats.put(players.getJSONObject(i).getString("id"), players.getJSONObject(i).optString("seat"));
        }
        return seats;
    }
}
