/*
 * Runs the card table screen: a Game object holds the rules and calls back through TableListener,
 * and this activity animates card views. Game state moves on only when animations end:
 * CardPlayListener reports a played card to the Game and re-lays the hand, and TurnEndListener
 * advances the turn or opens the round-end dialog. In a Bluetooth match the lobby JSON from the
 * Intent fixes this device's seat, maps the other players to seats and may supply a seed. Local
 * plays, trump picks and round-end choices go out as "move", "hokm" and "set" messages, and
 * incoming ones replay through the same animation path, waiting in pendingMoves when they arrive
 * out of turn.
 */
package com.calvotor.personal.my.hokm;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.calvotor.personal.my.hokm.bt.BluetoothService;
import com.calvotor.personal.my.hokm.bt.BtMessage;

import com.squareup.picasso.Picasso;

import cards.Card;
import cards.Direction;
import cards.Game;
import cards.Player;
import cards.Suit;
import cards.TableListener;
import cards.Team;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONArray;
import org.json.JSONObject;

import multiplayer.BtManager;

import views.CardImageView;

/**
 * The Game is constructed with this activity as both its context and its TableListener.
 */
public final class GameActivity extends AppCompatActivity implements TableListener {
    /**
     * Measured card size in pixels. computeCardOffset and layoutCards cache it here and onTrickWon
     * reuses it; it stays zero until a card has been measured.
     */
    private int cardHeight;
    private boolean autoRefreshing;
    public MediaPlayer soundPlayer;
    private boolean resumed;
    private Game game;
    /**
     * Set when the local player taps a playable card and cleared only when that card's flight ends
     * in CardPlayListener, so taps during the animation are ignored.
     */
    private boolean cardLocked;
    private ViewGroup root;
    private Button btnNewGame;
    private ImageView imgHokm;
    private TextView humanScore;
    private TextView opponentScore;
    private TextView tvNameTop;
    private TextView tvNameRight;
    private TextView tvNameLeft;
    private TextView tvNameBottom;
    private TextView tvStatus;
    private AlertDialog dialog;
    private AlertDialog roundEndDialog;
    /**
     * Shared deal seed from the lobby. It is null when there is no lobby, when the lobby has no
     * seed or a seed of 0, or when the JSON fails to parse. The same value is reused when a match
     * restarts.
     */
    private Long seed;
    /**
     * Read once from the Intent; it gates all Bluetooth sending, the remote hokm dialog and the
     * auto-refresh poll.
     */
    private boolean isBtMatch;
    private BluetoothService btService;
    private String lobbyJson;
    private int cardWidth;
    /**
     * One list of card views per seat, indexed by Direction.getValue(). After every change each
     * list is replaced by a copy sorted by suit, then rank.
     */
    private List<CardImageView>[] hands;
    /**
     * Starts at 52, drops by the size of each batch taken in takeCardsFor, and is reset to 52
     * whenever a new set or match begins.
     */
    private int cardsLeft;
    /**
     * Remote moves that arrived out of turn, at most one per seat. A second move from the same
     * seat replaces the first before it is played.
     */
    private final Map<Direction, Pair<Suit, Integer>> pendingMoves;
    /**
     * Table seat of this device. It is BOTTOM unless a Bluetooth lobby assigns another, and it is
     * the origin for toDisplayDirection.
     */
    private Direction mySeat;
    private Handler statusHandler;
    /**
     * Posted two seconds after a hokm announcement to put the turn text back once statusHeldUntil
     * has passed.
     */
    private final Runnable statusResetTask;
    // Until this uptime the status line keeps an announcement, and the turn text waits
    private long statusHeldUntil;
    private Handler refreshHandler;
    /**
     * Runs one refresh and then reposts itself, so the poll repeats every refreshDelayMs until
     * stopAutoRefresh clears autoRefreshing and removes it.
     */
    private final Runnable refreshTask;
    private final long refreshDelayMs;
    private List<CardImageView> cardViews;
    /**
     * Holds the hidden card views that onCardPlayed draws from and the animators it queues until
     * onRoundOver plays them.
     */
    private DealState dealState;
    private String myUserId;
    /**
     * Other players' user ids mapped to their seats; the local user id is never stored here.
     */
    private final HashMap<String, Direction> idToDirection;
    /**
     * Other players' Bluetooth addresses mapped to their seats; empty addresses and "LOCAL" are
     * left out.
     */
    private final HashMap<String, Direction> addressToDirection;

    @SuppressWarnings("unchecked")
    public GameActivity() {
        // Always four hand lists, whatever the player count, each indexed by Direction.getValue().
        hands = new List[4];
        for (int i = 0; i < 4; i++) {
            hands[i] = new ArrayList<>();
        }
        cardsLeft = 52;
        pendingMoves = new LinkedHashMap<>();
        mySeat = Direction.BOTTOM;
        statusResetTask = () -> updateTurnIndicator();
        refreshTask = () -> {
            refreshGameState();
            scheduleRefresh();
        };
        refreshDelayMs = 250L;
        cardViews = new ArrayList<>();
        dealState = new DealState(new ArrayList<>(), new ArrayList<>(), 1.0F);
        myUserId = "";
        idToDirection = new HashMap<>();
        addressToDirection = new HashMap<>();
    }

    /**
     * Builds a dialog with one button per suit. Each button passes the dialog to pickHokm so it
     * can be dismissed after the choice is applied.
     */
    private void showHokmSelectionDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_choose_hokm, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.select_hokm)).setView(view).create();
        view.findViewById(R.id.btn_heart).setOnClickListener(v -> pickHokm(this, dialog, Suit.HEART));
        view.findViewById(R.id.btn_spade).setOnClickListener(v -> pickHokm(this, dialog, Suit.SPADE));
        view.findViewById(R.id.btn_diamond).setOnClickListener(v -> pickHokm(this, dialog, Suit.DIAMOND));
        view.findViewById(R.id.btn_club).setOnClickListener(v -> pickHokm(this, dialog, Suit.CLUB));
        dialog.show();
    }

    /**
     * The icon and the Game's hokm are set first; the choice is then broadcast, announced as a
     * local pick and the dialog closed.
     */
    private static void pickHokm(GameActivity activity, AlertDialog dialog, Suit suit) {
        activity.showHokmIcon(suit);
        activity.game.setHokm(suit);
        if (activity.isBtMatch) {
            try {
                Log.d("HOKM_BT", "=== SENDING MANUAL HOKM ===");
                Log.d("HOKM_BT", "BtSession.service is null: " + (BtManager.INSTANCE.getService() == null));
                Log.d("HOKM_BT", "isBtMatch: " + activity.isBtMatch);
                Log.d("HOKM_BT", "Sending hokm selection (critical): " + suit.name());
                // The payload is {"suit": enum name}, which handleRemoteHokm on the receiving
                // device turns back into a Suit with valueOf.
                JSONObject payload = new JSONObject().put("suit", suit.name());
                BtMessage msg = new BtMessage("hokm", AppConfig.INSTANCE.getUserId(), payload.toString());
                Log.d("HOKM_BT", "Message created: " + msg.encode());
                BluetoothService service = BtManager.INSTANCE.getService();
                // With no service nothing is sent, but the local choice still stands.
                if (service != null) {
                    service.sendMessage(msg.encode());
                }
                Log.d("HOKM_BT", "sendCriticalMessage called successfully");
            } catch (Exception e) {
                Log.e("HOKM_BT", "Error sending hokm: " + e.getMessage());
                Log.e("HOKM_BT", "Stack trace: ", e);
            }
        }
        // Announced as a local pick, so this device shows no opponent dialog.
        activity.announceHokm(suit, true);
        dialog.dismiss();
    }

    /**
     * Only the local seat's cards get this listener, bound in dealCardsAnimated;
     * animateCardToTable removes it once the card is played.
     */
    private void bindCardClick(CardImageView cardImageView) {
        cardImageView.setOnClickListener(v -> {
            try {
                // Taps are ignored while one of our cards is still in flight.
                if (cardLocked) {
                    return;
                }
                if (game.canPlay(cardImageView.getCard())) {
                    // Locked before sending and animating so a fast second tap cannot play another
                    // card; CardPlayListener unlocks it.
                    cardLocked = true;
                    if (isBtMatch) {
                        try {
                            Log.d("CARD_PLAY_BT", "=== SENDING CARD MOVE ===");
                            Log.d("CARD_PLAY_BT", "BtSession.service is null: " + (BtManager.INSTANCE.getService() == null));
                            Log.d("CARD_PLAY_BT", "isBtMatch: " + isBtMatch);
                            JSONObject payload = new JSONObject();
                            // A move is identified by suit name and rank only; the receiver looks
                            // up the card with these two values in the hand of the sender's seat.
                            payload.put("suit", cardImageView.getCard().getSuit().name());
                            payload.put("value", cardImageView.getCard().getRank());
                            BtMessage msg = new BtMessage("move", AppConfig.INSTANCE.getUserId(), payload.toString());
                            Log.d("CARD_PLAY_BT", "Sending MOVE message: " + cardImageView.getCard().getSuit().name() + " "
                                    + cardImageView.getCard().getRank());
                            Log.d("CARD_PLAY_BT", "Message created: " + msg.encode());
                            BluetoothService service = BtManager.INSTANCE.getService();
                            if (service != null) {
                                service.sendMessage(msg.encode());
                            }
                            Log.d("CARD_PLAY_BT", "sendCriticalMessage called successfully");
                        } catch (Exception e) {
                            Log.e("CARD_PLAY_BT", "Error sending card move: " + e.getMessage());
                            Log.e("CARD_PLAY_BT", "Stack trace: ", e);
                        }
                    }
                    // A local play goes through the same onCardTaken path as remote moves, and the
                    // Game records it only when the flight ends.
                    onCardTaken(cardImageView.getCard(), mySeat);
                } else {
                    Toast.makeText(this, getString(R.string.not_valid_card), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any exception inside the handler is caught and shown as a generic toast.
                Toast.makeText(this, "Error: ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns a new sorted list and leaves the input untouched. Suits compare by enum declaration
     * order, and ties are broken by ascending rank.
     */
    private List<CardImageView> sortCards(List<CardImageView> cards) {
        List<CardImageView> sorted = new ArrayList<>(cards);
        sorted.sort(Comparator.comparing((CardImageView view) -> view.getCard().getSuit())
                .thenComparingInt(view -> view.getCard().getRank()));
        return sorted;
    }

    /**
     * Writes the announcement to the status line and holds it there for two seconds. For a remote
     * pick in a Bluetooth match it also opens a dialog.
     */
    private void announceHokm(Suit suit, boolean isLocalPick) {
        String suitName = suitName(suit);
        String announcement;
        if (isLocalPick) {
            announcement = getString(R.string.hokm_selected_by_you, suitName);
        } else {
            announcement = getString(R.string.hokm_selected_by_opponent, suitName);
        }
        tvStatus.setText(announcement);
        if (isBtMatch && !isLocalPick) {
            showOpponentHokmDialog(suit);
        }
        Toast.makeText(this, announcement, Toast.LENGTH_SHORT).show();
        // updateTurnIndicator will not overwrite the status text until this uptime has passed.
        statusHeldUntil = SystemClock.uptimeMillis() + 2000L;
        // Any earlier reset is removed first, so only one is pending and the latest announcement
        // gets its full two seconds.
        getStatusHandler().removeCallbacks(statusResetTask);
        getStatusHandler().postDelayed(statusResetTask, 2000L);
    }

    /**
     * Does nothing outside a Bluetooth match or when the poll is already running, so repeated
     * onResume calls never stack refresh tasks.
     */
    private void startAutoRefresh() {
        if (!autoRefreshing && isBtMatch) {
            autoRefreshing = true;
            Log.d("GameActivity", "Starting auto-refresh system");
            scheduleRefresh();
        }
    }

    /**
     * Removes every tracked card view from the root layout and forgets it; the hand lists are not
     * touched.
     */
    private void removeCardViews() {
        for (CardImageView civ : cardViews) {
            root.removeView(civ);
        }
        cardViews.clear();
    }

    /**
     * Rebuilds both seat maps from the lobby and passes seat sets to the Game. A parse error is
     * swallowed; if it happens mid-loop, the maps stay partly filled and neither Game setter runs.
     */
    private void applyLobbyPlayers(String json) {
        try {
            JSONArray players = new JSONObject(json).getJSONArray("players");
            idToDirection.clear();
            addressToDirection.clear();
            String myUid = AppConfig.INSTANCE.getUserId();
            Set<Direction> remoteSeats = new LinkedHashSet<>();
            // This set gathers every seat: mine plus the seat of each lobby entry.
            remoteSeats.add(mySeat);
            int n = players.length();
            for (int i = 0; i < n; i++) {
                JSONObject p = players.getJSONObject(i);
                String id = p.getString("id");
                // A missing or unknown seat string falls back to BOTTOM through parseSeat.
                String seatStr = p.optString("seat", "BOTTOM");
                Direction seat = parseSeat(seatStr);
                if (Objects.equals(id, myUid)) {
                    remoteSeats.add(seat);
                } else {
                    idToDirection.put(id, seat);
                    remoteSeats.add(seat);
                    String addr = p.optString("address", "");
                    if (addr.length() > 0 && !Objects.equals(addr, "LOCAL")) {
                        addressToDirection.put(addr, seat);
                    }
                }
            }
            // Only other players' seats go to setRemoteSeats, as a fresh set built from the map's
            // values.
            game.setRemoteSeats(new LinkedHashSet<>(idToDirection.values()));
            Set<Direction> localRemoteSeats = new LinkedHashSet<>();
            localRemoteSeats.addAll(remoteSeats);
            game.setLocalRemoteSeats(localRemoteSeats);
        } catch (Exception e) {
        }
    }

    /**
     * Acts only while the poll runs. The flag is cleared before the task is removed, so a refresh
     * that is already executing will not post itself again.
     */
    private void stopAutoRefresh() {
        if (autoRefreshing) {
            autoRefreshing = false;
            getRefreshHandler().removeCallbacks(refreshTask);
            Log.d("GameActivity", "Stopping auto-refresh system");
        }
    }

    // Rotates a table seat so that the local player is always shown at the bottom.
    private Direction toDisplayDirection(Direction direction) {
        // Adding nSeats keeps the offset non-negative. Offset 0 is BOTTOM, 1 is RIGHT, 2 is TOP
        // and anything else is LEFT. With four seats, mySeat value 2 and a seat of value 1 give (1
        // - 2 + 4) % 4 = 3, so that seat is drawn on the LEFT.
        int nSeats = Direction.values().length;
        int diff = (direction.getValue() - mySeat.getValue() + nSeats) % nSeats;
        return diff != 0 ? diff != 1 ? diff != 2 ? Direction.LEFT : Direction.TOP : Direction.RIGHT : Direction.BOTTOM;
    }

    /**
     * Gives the local player a user id before the lobby lookups. A stored id of null or
     * "P-UNKNOWN" is replaced by "P-" plus the first eight characters of a random UUID, and any
     * error is swallowed.
     */
    private void ensureUserId() {
        try {
            AppConfig config = AppConfig.INSTANCE;
            String uid = config.getStoredUserId();
            if (uid == null || Objects.equals(uid, "P-UNKNOWN")) {
                String random = UUID.randomUUID().toString();
                String newUid = "P-" + random.substring(0, 8);
                config.setUserId(newUid);
                Log.d("HOKM_BT", "Generated new user ID in GameActivity: " + newUid);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays the queued remote move of whichever seat now has the turn, if there is one. It is
     * called after every card and trick animation and by the refresh poll.
     */
    private void tryConsumePending() {
        Direction dir = game.getCurrentTurn();
        Log.d("CARD_PLAY_BT", "tryConsumePending: Current turn is " + dir);
        // The entry is removed before the lookup, so a move whose card is not in that hand is
        // dropped rather than retried.
        Pair<Suit, Integer> pending = pendingMoves.remove(dir);
        if (pending == null) {
            return;
        }
        Log.d("CARD_PLAY_BT", "Found pending move for " + dir + ": " + pending.getFirst() + " " + pending.getSecond().intValue());
        Suit suit = pending.getFirst();
        int value = pending.getSecond().intValue();
        Card found = null;
        // The card is matched by suit and rank within the seat's current hand.
        for (Card it : game.getSeats().get(dir.getValue()).getHand()) {
            if (it.getSuit() == suit && it.getRank() == value) {
                found = it;
                break;
            }
        }
        Card card = found;
        if (card == null) {
            return;
        }
        // Posted to the UI thread because this is also reached from the Bluetooth receive path.
        // The card view is pointed at the seat before onCardTaken animates it.
        runOnUiThread(() -> {
            Log.d("CARD_PLAY_BT", "Processing pending move on UI thread");
            getOrCreateCardView(card).setDirection(dir);
            Log.d("CARD_PLAY_BT", "Set pending card image direction to: " + dir);
            onCardTaken(card, dir);
            updateTurnIndicator();
            refreshCardViews();
            Log.d("CARD_PLAY_BT", "Immediate UI refresh triggered after processing pending move");
        });
    }

    /**
     * Finds this device's seat in the lobby by trying, in order: the user id, then the entry
     * flagged host when this device hosts, then the adapter's Bluetooth address compared ignoring
     * case. It returns BOTTOM when nothing matches or parsing fails.
     */
    private Direction determineMySeat(String json) {
        try {
            JSONArray players = new JSONObject(json).getJSONArray("players");
            String uid = AppConfig.INSTANCE.getUserId();
            int n = players.length();
            for (int i = 0; i < n; i++) {
                JSONObject p = players.getJSONObject(i);
                if (Objects.equals(p.optString("id", ""), uid)) {
                    String seatStr = p.optString("seat", "BOTTOM");
                    return parseSeat(seatStr);
                }
            }
            if (BtManager.INSTANCE.isHost()) {
                n = players.length();
                for (int i = 0; i < n; i++) {
                    JSONObject p = players.getJSONObject(i);
                    if (p.optBoolean("host", false)) {
                        String seatStr = p.optString("seat", "BOTTOM");
                        return parseSeat(seatStr);
                    }
                }
            }
            // On a device without Bluetooth either lookup can give null, which leaves the address
            // null and skips the address match.
            BluetoothManager btManager = getSystemService(BluetoothManager.class);
            BluetoothAdapter btAdapter;
            String mac;
            if (btManager != null && (btAdapter = btManager.getAdapter()) != null) {
                mac = btAdapter.getAddress();
            } else {
                mac = null;
            }
            if (mac != null && !mac.trim().isEmpty()) {
                n = players.length();
                for (int i = 0; i < n; i++) {
                    JSONObject p = players.getJSONObject(i);
                    if (p.optString("address", "").equalsIgnoreCase(mac)) {
                        String seatStr = p.optString("seat", "BOTTOM");
                        return parseSeat(seatStr);
                    }
                }
            }
            return Direction.BOTTOM;
        } catch (Exception e) {
            return Direction.BOTTOM;
        }
    }

    /**
     * All four labels are blanked first, so seats absent from the lobby show no name, and an entry
     * without a name shows its id.
     */
    private void updateOpponentNames(String json) {
        try {
            JSONArray players = new JSONObject(json).getJSONArray("players");
            String myUid = AppConfig.INSTANCE.getUserId();
            tvNameBottom.setText("");
            tvNameRight.setText("");
            tvNameLeft.setText("");
            tvNameTop.setText("");
            int n = players.length();
            for (int i = 0; i < n; i++) {
                JSONObject p = players.getJSONObject(i);
                String id = p.getString("id");
                String name = p.optString("name", id);
                String seatStr = p.optString("seat", "BOTTOM");
                // Seats become screen positions, so the entry whose seat equals mySeat lands on
                // the bottom label. A later entry on the same label overwrites an earlier one.
                Direction dir = toDisplayDirection(parseSeat(seatStr));
                if (Objects.equals(id, myUid)) {
                    name = name + " (You)";
                }
                TextView label;
                switch (dir) {
                    case BOTTOM:
                        label = tvNameBottom;
                        break;
                    case RIGHT:
                        label = tvNameRight;
                        break;
                    case TOP:
                        label = tvNameTop;
                        break;
                    case LEFT:
                        label = tvNameLeft;
                        break;
                    default:
                        continue;
                }
                label.setText(name);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the current turn's seat label at full opacity and dims the other three to half. The
     * status text changes only when no announcement is being held.
     */
    private void updateTurnIndicator() {
        Direction current = game.getCurrentTurn();
        Direction display = toDisplayDirection(current);
        tvNameBottom.setAlpha(display == Direction.BOTTOM ? 1.0F : 0.5F);
        tvNameTop.setAlpha(display == Direction.TOP ? 1.0F : 0.5F);
        tvNameRight.setAlpha(display == Direction.RIGHT ? 1.0F : 0.5F);
        tvNameLeft.setAlpha(display != Direction.LEFT ? 0.5F : 1.0F);
        if (SystemClock.uptimeMillis() >= statusHeldUntil) {
            tvStatus.setText(getString(current == mySeat ? R.string.turn_yours : R.string.turn_waiting));
        }
    }

    /**
     * Created lazily on the main looper, so refreshTask always runs on the UI thread.
     */
    private Handler getRefreshHandler() {
        if (refreshHandler == null) {
            refreshHandler = new Handler(Looper.getMainLooper());
        }
        return refreshHandler;
    }

    /**
     * Claims the views for a dealt batch: views whose card is in the list are given the seat and
     * their cards that seat's Player, and the batch is returned sorted. cardsLeft drops by the
     * batch size, for example from 52 to 47 for a batch of 5.
     */
    private List<CardImageView> takeCardsFor(List<Card> cards, Direction dir) {
        List<CardImageView> list = new ArrayList<>();
        for (CardImageView civ : cardViews) {
            if (cards.contains(civ.getCard())) {
                list.add(civ);
            }
        }
        for (CardImageView civ : list) {
            civ.setDirection(dir);
            try {
                // A failure to attach the Player is ignored, and the view keeps its new direction.
                civ.getCard().setPlayer(game.getSeats().get(dir.getValue()));
            } catch (Exception e) {
            }
        }
        List<CardImageView> sorted = sortCards(list);
        cardsLeft -= list.size();
        return sorted;
    }

    /**
     * Distance a dealt card travels from the center toward its seat, along the axis that
     * animationProperty picks. On a 1080 x 1920 screen with a 200 x 300 card, BOTTOM gives 1920 /
     * 2 - 300 = 660 and TOP -660, while RIGHT gives 1080 / 2 - 200 = 340 and LEFT -340.
     */
    private float computeCardOffset(CardImageView cardImageView, Direction direction) {
        // This measures the card before layout, so the size is known for the first animation.
        cardImageView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The measured size is stored in the shared fields that layoutCards and onTrickWon also
        // read.
        cardHeight = cardImageView.getMeasuredHeight();
        cardWidth = cardImageView.getMeasuredWidth();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float halfWidth = dm.widthPixels / 2;
        float vertical = dm.heightPixels / 2 - cardHeight;
        float horizontal = halfWidth - cardWidth;
        float offset;
        switch (toDisplayDirection(direction)) {
            case BOTTOM:
                offset = vertical;
                break;
            case RIGHT:
                offset = horizontal;
                break;
            case TOP:
                offset = -vertical;
                break;
            case LEFT:
                offset = -horizontal;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return offset;
    }

    /**
     * Top and bottom seats move on Y and side seats on X, matching the sign of the offset from
     * computeCardOffset.
     */
    private String animationProperty(Direction direction) {
        String property;
        switch (toDisplayDirection(direction)) {
            case BOTTOM:
            case TOP:
                property = "translationY";
                break;
            case RIGHT:
            case LEFT:
                property = "translationX";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return property;
    }

    /**
     * Lazily created main-looper handler for the status reset; onDestroy clears every callback
     * posted to it.
     */
    private Handler getStatusHandler() {
        if (statusHandler == null) {
            statusHandler = new Handler(Looper.getMainLooper());
        }
        return statusHandler;
    }

    /**
     * Localized suit name used in announcements and dialogs.
     */
    private String suitName(Suit suit) {
        String name;
        switch (suit) {
            case CLUB:
                name = getString(R.string.suit_club);
                break;
            case DIAMOND:
                name = getString(R.string.suit_diamond);
                break;
            case HEART:
                name = getString(R.string.suit_heart);
                break;
            case SPADE:
                name = getString(R.string.suit_spade);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return name;
    }

    /**
     * Applies a trump suit chosen on another device. The payload is parsed on the calling thread,
     * and the icon, Game, announcement and refresh are then handled on the UI thread. A null
     * payload is ignored, and a bad suit name throws in valueOf and is only logged.
     */
    private void handleRemoteHokm(BtMessage msg) {
        try {
            String payload = msg.getPayload();
            if (payload == null) {
                return;
            }
            Suit suit = Suit.valueOf(new JSONObject(payload).getString("suit"));
            runOnUiThread(() -> {
                Log.d("HOKM_BT", "Received hokm selection: " + suit.name() + " from " + msg.getFrom());
                showHokmIcon(suit);
                game.setHokm(suit);
                announceHokm(suit, false);
                refreshCardViews();
                updateTurnIndicator();
                Log.d("HOKM_BT", "Immediate UI refresh triggered after remote hokm selection");
            });
        } catch (Exception e) {
            Log.e("HOKM_BT", "Error handling remote hokm: " + e.getMessage());
        }
    }

    /**
     * Works out which seat sent a move, then plays it now or queues it. The lookup tries the user
     * id, then the Bluetooth address, then a scan of the lobby JSON that caches what it finds; a
     * move with no seat is dropped.
     */
    private void handleRemoteMove(String address, BtMessage msg) {
        try {
            Direction fromDir = idToDirection.get(msg.getFrom());
            if (fromDir == null) {
                fromDir = addressToDirection.get(address);
            }
            if (fromDir == null) {
                String lobby = lobbyJson;
                if (lobby != null) {
                    Direction mapped = null;
                    try {
                        JSONArray players = new JSONObject(lobby).getJSONArray("players");
                        int n = players.length();
                        for (int i = 0; i < n; i++) {
                            JSONObject p = players.getJSONObject(i);
                            String pid = p.optString("id", "");
                            String paddr = p.optString("address", "");
                            // An entry matches when its id equals the sender id or its address
                            // equals the link address, ignoring case.
                            if (!Objects.equals(pid, msg.getFrom()) && !paddr.equalsIgnoreCase(address)) {
                                continue;
                            }
                            String seatStr = p.optString("seat", "BOTTOM");
                            Direction seat = parseSeat(seatStr);
                            idToDirection.put(msg.getFrom(), seat);
                            // Empty and "LOCAL" addresses are not cached, as in applyLobbyPlayers.
                            if (!address.trim().isEmpty() && !Objects.equals(address, "LOCAL")) {
                                addressToDirection.put(address, seat);
                            }
                            mapped = seat;
                            break;
                        }
                    } catch (Exception e) {
                    }
                    if (mapped != null) {
                        try {
                            Log.d("CARD_PLAY_BT", "Fallback mapped " + msg.getFrom() + " / " + address + " to " + mapped);
                        } catch (Exception e) {
                        }
                        fromDir = mapped;
                    }
                }
            }
            if (fromDir == null) {
                Log.w("CARD_PLAY_BT", "MOVE with unknown mapping: fromId=" + msg.getFrom() + ", address=" + address + ". Dropping.");
                return;
            }
            Log.d("CARD_PLAY_BT", "Received MOVE from " + msg.getFrom() + " (direction: " + fromDir + ")");
            String payload = msg.getPayload();
            if (payload == null) {
                return;
            }
            JSONObject obj = new JSONObject(payload);
            Suit suit = Suit.valueOf(obj.getString("suit"));
            int value = obj.getInt("value");
            Log.d("CARD_PLAY_BT", "Card details: " + suit + " " + value);
            // An out-of-turn move is queued, and a consume attempt is posted to the UI thread; it
            // plays at once if the turn has reached that seat by then.
            if (game.getCurrentTurn() != fromDir) {
                Log.d("CARD_PLAY_BT", "Not player's turn. Current turn: " + game.getCurrentTurn() + ", Player: " + fromDir
                        + ". Adding to pending.");
                pendingMoves.put(fromDir, new Pair<>(suit, value));
                runOnUiThread(() -> tryConsumePending());
                return;
            }
            Card found = null;
            for (Card it : game.getSeats().get(fromDir.getValue()).getHand()) {
                if (it.getSuit() == suit && it.getRank() == value) {
                    found = it;
                    break;
                }
            }
            Card card = found;
            // A card that is not in the sender's hand is ignored without a log entry.
            if (card == null) {
                return;
            }
            Log.d("CARD_PLAY_BT", "Found card in player's hand. Playing card.");
            Direction direction = fromDir;
            // The effectively final copy is needed because fromDir is reassigned above and cannot
            // be captured. The view update and onCardTaken run on the UI thread.
            runOnUiThread(() -> {
                getOrCreateCardView(card).setDirection(direction);
                Log.d("CARD_PLAY_BT", "Set card image direction to: " + direction);
                onCardTaken(card, direction);
                updateTurnIndicator();
                refreshCardViews();
                Log.d("CARD_PLAY_BT", "Immediate UI refresh triggered after remote move");
            });
        } catch (Exception e) {
            Log.e("CARD_PLAY_BT", "Error handling remote move: " + e.getMessage());
        }
    }

    /**
     * "restart" clears the match scores and makes a new Game with the match's seed and players. "next"
     * keeps the Game and scores and prepares the next set. "end" closes the screen. Other actions do nothing.
     */
    private void handleRemoteAction(BtMessage msg) {
        // The payload is parsed on the calling thread; a null payload or bad JSON makes the
        // message do nothing.
        try {
            String payload = msg.getPayload();
            if (payload == null) {
                return;
            }
            String action = new JSONObject(payload).optString("action", "");
            runOnUiThread(() -> {
                // The other device's button also answers this device's round-end dialog.
                if (roundEndDialog != null) roundEndDialog.dismiss();
                if ("restart".equals(action)) {
                    AppConfig.INSTANCE.resetMatch();
                    // Mirrors the buttons of showRoundEndDialog but sends nothing back, so a
                    // received action is never echoed to the other devices.
                    for (List<CardImageView> hand : hands) {
                        hand.clear();
                    }
                    cardsLeft = 52;
                    game = new Game(this, this, seed, mySeat);
                    // Lobby seats are applied again so the new Game also gets the remote seat
                    // sets.
                    if (isBtMatch && lobbyJson != null) applyLobbyPlayers(lobbyJson);
                    refreshTable(true);
                    game.start();
                } else if ("next".equals(action)) {
                    for (List<CardImageView> hand : hands) {
                        hand.clear();
                    }
                    cardsLeft = 52;
                    refreshTable(true);
                    game.prepareNextSet();
                    game.start();
                } else if ("end".equals(action)) {
                    finish();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * A seat counts as occupied when it is mine, has cards in its hand list or belongs to a known
     * remote player.
     */
    private boolean isSeatOccupied(Direction direction) {
        if (direction == mySeat) {
            return true;
        }
        int index = direction.getValue();
        if (index < hands.length && !hands[index].isEmpty()) {
            return true;
        }
        return idToDirection.containsValue(direction);
    }

    /**
     * Flies a played card to its slot around the screen center and leaves the rest of the play to
     * CardPlayListener. On a 1080 x 1920 screen with a 200 x 300 card the targets are BOTTOM (440,
     * 810), TOP (440, 510), RIGHT (540, 660) and LEFT (340, 660). Top and bottom stack on the
     * vertical center line, and the side cards sit either side of it.
     */
    private void animateCardToTable(CardImageView cardImageView, Card card) {
        try {
            // Own cards lose their click listener, so a card already on the table cannot be tapped
            // again.
            if (cardImageView.getDirection() == mySeat) {
                disableCardClick(cardImageView);
            }
            cardImageView.reset();
            cardImageView.setVisibility(View.VISIBLE);
            cardImageView.setAlpha(1.0F);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float x = metrics.widthPixels / 2;
            float centerY = metrics.heightPixels / 2;
            AnimatorSet animatorSet = new AnimatorSet();
            // Uses this view's own last measurement, not the cached cardWidth and cardHeight
            // fields.
            int cardWidth = cardImageView.getMeasuredWidth();
            int cardHeight = cardImageView.getMeasuredHeight();
            int halfCardHeight = cardHeight / 2;
            int halfCardWidth = cardWidth / 2;
            Direction displayDirection = toDisplayDirection(cardImageView.getDirection());
            Log.d("CARD_PLAY_BT", "Animation for card " + card.getSuit() + " " + card.getRank() + ", direction: "
                    + cardImageView.getDirection() + ", display direction: " + displayDirection);
            float y;
            switch (displayDirection) {
                case BOTTOM:
                    x -= halfCardWidth;
                    y = centerY - halfCardHeight;
                    Log.d("CARD_PLAY_BT", "BOTTOM position: x=" + x + ", y=" + y);
                    break;
                case RIGHT:
                    y = centerY - cardHeight;
                    Log.d("CARD_PLAY_BT", "RIGHT position: x=" + x + ", y=" + y);
                    break;
                case TOP:
                    x -= halfCardWidth;
                    y = centerY - cardHeight - halfCardHeight;
                    Log.d("CARD_PLAY_BT", "TOP position: x=" + x + ", y=" + y);
                    break;
                case LEFT:
                    x -= cardWidth;
                    y = centerY - cardHeight;
                    Log.d("CARD_PLAY_BT", "LEFT position: x=" + x + ", y=" + y);
                    break;
                default:
                    x = 0.0F;
                    y = 0.0F;
                    break;
            }
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(cardImageView, "x", x);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(cardImageView, "y", y);
            // The listener runs after the 500 ms flight; that is where the hand shrinks and the
            // Game records the card.
            animatorSet.addListener(new CardPlayListener(card, cardImageView, this));
            animatorSet.playTogether(animatorX, animatorY);
            animatorSet.setDuration(500L);
            Log.d("CARD_PLAY_BT", "Starting animation set for card " + card.getSuit() + " " + card.getRank()
                    + " to position (" + x + ", " + y + ")");
            animatorSet.start();
        } catch (Exception e) {
            Toast.makeText(this, "Animation error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays the slide sound only while the screen is resumed.
     */
    private void startSound() {
        try {
            if (resumed && soundPlayer != null) {
                getSoundPlayer().start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the root again and forces every card view on it to redraw and re-layout, then
     * refreshes the turn display.
     */
    private void refreshCardViews() {
        ViewGroup root = findViewById(R.id.root);
        if (root != null) {
            int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = root.getChildAt(i);
                if (child instanceof CardImageView) {
                    child.invalidate();
                    child.requestLayout();
                }
            }
        }
        updateTurnIndicator();
    }

    /**
     * One poll step: consume a waiting move, update the turn labels, then redraw the cards. Errors
     * are logged, so the poll keeps rescheduling.
     */
    private void refreshGameState() {
        try {
            tryConsumePending();
            updateTurnIndicator();
            // runOnUiThread runs the action at once when already on the UI thread, which is where
            // the handler-driven poll runs.
            runOnUiThread(() -> refreshCardViews());
        } catch (Exception e) {
            Log.e("GameActivity", "Error during game state refresh", e);
        }
    }

    private void disableCardClick(CardImageView imageView) {
        imageView.setOnClickListener(null);
    }

    /**
     * Posts a single run, and only while autoRefreshing is set; refreshTask calls this again after
     * each run.
     */
    private void scheduleRefresh() {
        if (autoRefreshing) {
            getRefreshHandler().postDelayed(refreshTask, refreshDelayMs);
        }
    }

    /**
     * Turns a seat name into a Direction by enum name; null, unknown or differently cased names
     * become BOTTOM.
     */
    private Direction parseSeat(String seatStr) {
        Direction seat;
        try {
            seat = Direction.valueOf(seatStr);
        } catch (Exception e) {
            seat = Direction.BOTTOM;
        }
        return seat;
    }

    /**
     * The background is resolved by drawable name from AppConfig at runtime, so that name has to
     * match a drawable resource in this package.
     */
    private void applyTableBackground() {
        int resId = getResources().getIdentifier(AppConfig.INSTANCE.getTableBackground(), "drawable", getPackageName());
        root.setBackground(ContextCompat.getDrawable(this, resId));
    }

    /**
     * Shows the trump icon by drawable name. If setting the resource throws, Picasso loads the
     * same resource id instead; an unknown name is only logged.
     */
    private void showHokmIcon(Suit suit) {
        Log.d("HOKM_BT", "setHokmImage called with suit: " + suit.name());
        String name;
        switch (suit) {
            case CLUB:
                name = "clubs1";
                break;
            case DIAMOND:
                name = "diamonds1";
                break;
            case HEART:
                name = "hearts1";
                break;
            case SPADE:
                name = "spades1";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        Log.d("HOKM_BT", "Setting hokm icon: " + name);
        // getIdentifier returns 0 when no drawable has that name.
        int resourceId = getResources().getIdentifier(name, "drawable", getPackageName());
        if (resourceId != 0) {
            try {
                imgHokm.setImageResource(resourceId);
                imgHokm.setVisibility(View.VISIBLE);
                Log.d("HOKM_BT", "Hokm image set successfully and made visible");
            } catch (Exception e) {
                Log.e("HOKM_BT", "Error setting hokm image resource: " + e.getMessage());
                try {
                    Picasso.get().load(resourceId).into(imgHokm);
                    imgHokm.setVisibility(View.VISIBLE);
                    Log.d("HOKM_BT", "Hokm image set via Picasso and made visible");
                } catch (Exception e2) {
                    Log.e("HOKM_BT", "Error setting hokm image via Picasso: " + e2.getMessage());
                }
            }
        } else {
            Log.e("HOKM_BT", "Could not find resource identifier for: " + name);
        }
    }

    /**
     * Returns null for an index outside the list instead of throwing.
     */
    private static <T> T getOrNull(List<T> list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * Builds the end-of-set or end-of-match dialog from AppConfig's set scores: the first value is
     * this side, the second the opponents. A match counts as won once this side has at least
     * Game.SETS_PER_MATCH sets. A set counts as won when the winning seat's Player has this seat's
     * Team; a null winner or unknown team counts as lost.
     */
    private void showRoundEndDialog(Direction playerWon, boolean matchOver) {
        Pair<Integer, Integer> scores = AppConfig.INSTANCE.getScores();
        int humanSets = scores.getFirst();
        int aiSets = scores.getSecond();
        Player myPlayer = getOrNull(game.getSeats(), mySeat.getValue());
        Team myTeam = myPlayer != null ? myPlayer.getTeam() : null;
        boolean myTeamWon;
        if (playerWon != null && myTeam != null) {
            Player winnerPlayer = getOrNull(game.getSeats(), playerWon.getValue());
            myTeamWon = Objects.equals(winnerPlayer != null ? winnerPlayer.getTeam() : null, myTeam);
        } else {
            myTeamWon = false;
        }
        String title = getString(matchOver ? R.string.end_of_match : R.string.end_of_set);
        String message = getString(matchOver
                ? (humanSets >= Game.SETS_PER_MATCH ? R.string.match_won : R.string.match_lost)
                : (myTeamWon ? R.string.set_human_won : R.string.set_ai_won));
        String score = getString(R.string.current_sets, humanSets, aiSets);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_round_end, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        // Kept so that a round-end action arriving from another device can close this dialog.
        roundEndDialog = dialog;
        ((TextView) dialogView.findViewById(R.id.title_text)).setText(title);
        ((TextView) dialogView.findViewById(R.id.message_text)).setText(message);
        ((TextView) dialogView.findViewById(R.id.score_text)).setText(score);
        // Next keeps the Game and the scores. Hands are emptied, card views rebuilt and queued,
        // the Game prepares and starts the next set, and peers are told last.
        dialogView.findViewById(R.id.action_next).setOnClickListener(v -> {
            for (List<CardImageView> hand : hands) {
                hand.clear();
            }
            cardsLeft = 52;
            refreshTable(true);
            game.prepareNextSet();
            game.start();
            dialog.dismiss();
            sendSetAction("next");
        });
        // Restart clears the match scores and builds a new Game with the same seed and seat. In a
        // Bluetooth match the lobby seats are applied again, and the Game then starts.
        dialogView.findViewById(R.id.action_restart).setOnClickListener(v -> {
            AppConfig.INSTANCE.resetMatch();
            for (List<CardImageView> hand : hands) {
                hand.clear();
            }
            cardsLeft = 52;
            game = new Game(this, this, seed, mySeat);
            if (isBtMatch && lobbyJson != null) applyLobbyPlayers(lobbyJson);
            refreshTable(true);
            game.start();
            dialog.dismiss();
            sendSetAction("restart");
        });
        // Exit finishes the screen and tells peers to end as well.
        dialogView.findViewById(R.id.action_exit).setOnClickListener(v -> {
            finish();
            dialog.dismiss();
            sendSetAction("end");
        });
        dialog.show();
    }

    /** In a Bluetooth match, tells the other devices which round-end button was pressed here. */
    private void sendSetAction(String action) {
        BluetoothService service = BtManager.INSTANCE.getService();
        // Nothing is sent outside a Bluetooth match or when there is no service.
        if (!isBtMatch || service == null) return;
        try {
            JSONObject payload = new JSONObject().put("action", action);
            service.sendMessage(new BtMessage("set", AppConfig.INSTANCE.getUserId(), payload.toString()).encode());
        } catch (Exception e) {
            Log.e("HOKM_BT", "Error sending set action: " + e.getMessage());
        }
    }

    /**
     * Shows which suit another player chose. Any older dialog held in the field is dismissed
     * first, so they never stack.
     */
    private void showOpponentHokmDialog(Suit suit) {
        String suitName = suitName(suit);
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        AlertDialog newDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.hokm_chosen_title))
                .setMessage(getString(R.string.hokm_chosen_message, suitName))
                .setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss()).create();
        this.dialog = newDialog;
        newDialog.show();
    }

    /**
     * Starts at initialDirection and deals one batch to each seat in Game.nextDirection order. All
     * card flights play one after another in a single sequence, and DealAnimationListener runs at
     * the end.
     */
    public final void dealCardsAnimated(Direction initialDirection, List<Card>[] nextCards, boolean openPicker, Suit hokm) {
        Direction currentDirection = initialDirection;
        List<Animator> animations = new ArrayList<>();
        int playersCount;
        // Falls back to four seats when there is no Game.
        if (game != null) {
            playersCount = game.getPlayerCount();
        } else {
            playersCount = 4;
        }
        for (int i = 0; i < playersCount; i++) {
            // nextCards is indexed by seat value. Each batch needs at least one card, because its
            // first view is measured below.
            List<CardImageView> dealt = takeCardsFor(nextCards[currentDirection.getValue()], currentDirection);
            // Only the local seat's cards become tappable.
            if (currentDirection == mySeat) {
                for (CardImageView civ : dealt) {
                    bindCardClick(civ);
                }
            }
            hands[currentDirection.getValue()].addAll(dealt);
            // The merged hand is re-sorted into a new list, so cards from successive batches
            // interleave by suit and rank.
            hands[currentDirection.getValue()] = new ArrayList<>(sortCards(hands[currentDirection.getValue()]));
            // One offset per seat, taken from the batch's first card, is used for every card of
            // that batch.
            float toMove = computeCardOffset(dealt.get(0), currentDirection);
            String property = animationProperty(currentDirection);
            int index = 0;
            for (CardImageView card : dealt) {
                card.setVisibility(View.VISIBLE);
                card.setAlpha(1.0F);
                // Each animator moves its card along one axis to the seat offset; they are
                // collected here and played later in sequence.
                Animator animator = ObjectAnimator.ofFloat(card, property, toMove);
                Direction cardDirection = currentDirection;
                int cardIndex = index;
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            // Each landing rewinds the slide sound so the next card plays it from
                            // the start.
                            if (soundPlayer != null && getSoundPlayer().isPlaying()) {
                                getSoundPlayer().pause();
                                getSoundPlayer().seekTo(0);
                            }
                        } catch (Exception e) {
                        }
                        // Once the last card of this hand has landed, lay the whole hand out.
                        if (cardIndex == dealt.size() - 1) {
                            layoutCards(getHands()[cardDirection.getValue()], cardDirection, true);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        try {
                            if (soundPlayer != null) {
                                startSound();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                animations.add(animator);
                index++;
            }
            // Seats are visited in the Game's order, starting from the seat passed in; onHandDealt
            // passes the hakem.
            currentDirection = game.nextDirection(currentDirection);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // The deal listener runs once, after every flight for every seat has finished.
        animatorSet.addListener(new DealAnimationListener(hokm, this, openPicker));
        animatorSet.playSequentially(animations);
        animatorSet.start();
    }

    /**
     * Finds the view for a card by equals. If there is none, it makes a hidden one off-screen at
     * (-200, -200) so a remote card without a view can still be animated. New views join root and
     * cardViews, so the next lookup finds them.
     */
    public final CardImageView getOrCreateCardView(Card card) {
        for (CardImageView civ : cardViews) {
            if (Objects.equals(civ.getCard(), card)) {
                return civ;
            }
        }
        Log.d("CARD_PLAY_BT", "Creating new CardImageView for remote card: " + card.getSuit() + " " + card.getRank());
        CardImageView newImageView = new CardImageView(card, this);
        newImageView.setX(-200.0F);
        newImageView.setY(-200.0F);
        newImageView.setVisibility(View.INVISIBLE);
        ((ViewGroup) findViewById(R.id.root)).addView(newImageView);
        cardViews.add(newImageView);
        return newImageView;
    }

    /**
     * Places a seat's cards on screen. The bottom hand is a fan scaled to fit the width, side
     * hands are columns mostly off-screen, and the top hand is a centered row above the top edge.
     * An empty list does nothing.
     */
    public final void layoutCards(List<CardImageView> cards, Direction direction, boolean rotate) {
        if (cards.isEmpty()) {
            return;
        }
        // Measures the first card only if no size has been cached yet.
        if (cardHeight == 0 || cardWidth == 0) {
            cards.get(0).measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardHeight = cards.get(0).getMeasuredHeight();
            cardWidth = cards.get(0).getMeasuredWidth();
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        float margin = getResources().getDisplayMetrics().density * 16.0F;
        Direction display = toDisplayDirection(direction);
        if (display == Direction.BOTTOM) {
            float desiredFanSpan = cardWidth * 0.6F;
            float fanSpanAtScale = !cards.isEmpty() ? desiredFanSpan * (cards.size() - 1) + cardWidth : 0.0F;
            float availableWidth = screenWidth;
            // Scale is clamped between 0.7 and 1. With cardWidth 200, screen width 1080 and margin
            // 44, eight cards span 0.6 * 200 * 7 + 200 = 1040, so scale = (1080 - 88) / 1040 =
            // 0.954.
            float scale = Math.min(1.0F, Math.max((availableWidth - margin * 2.0F) / fanSpanAtScale, 0.7F));
            float scaledCardWidth = cardWidth * scale;
            float fanSpan = 0.6F * scaledCardWidth;
            // Centers the scaled fan. In the eight-card case the span is 0.6 * 190.8 * 7 + 190.8 =
            // 992, which leaves 44 on each side; a span wider than the screen pins the padding to
            // 0.
            float leftPadding = Math.max(
                    (availableWidth - (!cards.isEmpty() ? (cards.size() - 1) * fanSpan + scaledCardWidth : 0.0F)) / 2.0F,
                    0.0F);
            float y = screenHeight - cardHeight * scale - margin * 1.5F;
            for (int i = 0; i < cards.size(); i++) {
                CardImageView civ = cards.get(i);
                civ.reset();
                civ.setRotation(0.0F);
                civ.setScaleX(scale);
                civ.setScaleY(scale);
                float position = i;
                // Z rises with the index, so each card overlaps the one before it.
                civ.setTranslationZ(position);
                civ.setX(position * fanSpan + leftPadding);
                civ.setY(y);
                civ.setVisibility(View.VISIBLE);
                civ.setAlpha(1.0F);
            }
            return;
        }
        // Side cards step down by 40% of a card height, starting two margins below the top. They
        // stop at maxY, so the tail of a long column piles up at that limit.
        float step = cardHeight * 0.4F;
        float top = margin * 2.0F;
        float maxY = screenHeight - (cardHeight * 2.4F + 2 * margin) - cardHeight * 0.5F;
        for (int i = 0; i < cards.size(); i++) {
            CardImageView civ = cards.get(i);
            float position = i;
            civ.setTranslationZ(position);
            switch (display) {
                case RIGHT:
                    // Rotation is applied only when rotate is true, which dealCardsAnimated
                    // passes. Relayouts after a play pass false and keep the current rotation.
                    if (rotate) {
                        civ.setRotation(90.0F);
                    }
                    civ.setScaleX(0.8F);
                    civ.setScaleY(0.8F);
                    // Only a fifth of the card width stays on screen at the right edge; LEFT
                    // mirrors this with x = -0.8 card width.
                    civ.setX(screenWidth - cardWidth * 0.2F);
                    civ.setY(Math.min(position * step + top, maxY));
                    civ.setVisibility(View.VISIBLE);
                    civ.setAlpha(1.0F);
                    break;
                case TOP: {
                    civ.setScaleX(0.85F);
                    civ.setScaleY(0.85F);
                    civ.setRotation(0.0F);
                    // The top row is centered on its own scaled width, with each card 55% of a
                    // tile after the previous one.
                    float tileWidth = cardWidth * 0.85F;
                    float tileStep = 0.55F * tileWidth;
                    civ.setX(Math.max((screenWidth - (!cards.isEmpty() ? tileWidth + (cards.size() - 1) * tileStep : 0.0F))
                            / 2.0F, 0.0F) + position * tileStep);
                    // Placed one card height above the top of the screen.
                    civ.setY(-cardHeight);
                    civ.setVisibility(View.VISIBLE);
                    civ.setAlpha(1.0F);
                    break;
                }
                case LEFT:
                    if (rotate) {
                        civ.setRotation(90.0F);
                    }
                    civ.setScaleX(0.8F);
                    civ.setScaleY(0.8F);
                    civ.setX(-cardWidth * 0.8F);
                    civ.setY(Math.min(position * step + top, maxY));
                    civ.setVisibility(View.VISIBLE);
                    civ.setAlpha(1.0F);
                    break;
                default:
                    break;
            }
        }
    }

    public final List<CardImageView>[] getHands() {
        return hands;
    }

    public final MediaPlayer getSoundPlayer() {
        return soundPlayer;
    }

    /**
     * Draws the last hidden card queued in dealState and queues a 500 ms move toward the given
     * seat without starting it; onRoundOver plays the queue. Throws NoSuchElementException when no
     * hidden card remains.
     */
    @Override
    public void onCardPlayed(Card card, Direction direction) {
        CardImageView iv = dealState.takeTopCard();
        iv.setVisibility(View.VISIBLE);
        iv.setAlpha(1.0F);
        float offset = computeCardOffset(iv, direction);
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv, animationProperty(direction), offset);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (soundPlayer != null && getSoundPlayer().isPlaying()) {
                        getSoundPlayer().pause();
                        getSoundPlayer().seekTo(0);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                try {
                    startSound();
                    iv.reset();
                } catch (Exception e) {
                }
            }
        });
        animator.setDuration(500L);
        dealState.getAnimations().add(animator);
        // Depth grows by one for each queued card, so later cards draw above earlier ones.
        dealState.setDepth(dealState.getDepth() + 1.0F);
        iv.setTranslationZ(dealState.getDepth());
    }

    @Override
    public void onRoundOver() {
        // After the queued flights finish, the table is rebuilt with cards visible and the Game is
        // moved to the deal phase.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                refreshTable(false);
                game.setPhase(Game.PHASE_DEAL);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        // playSequentially reads the list when it is called, so clearing it afterwards leaves the
        // set intact and the queue empty for the next round.
        animatorSet.playSequentially(dealState.getAnimations());
        dealState.getAnimations().clear();
        animatorSet.start();
    }

    /**
     * Sets the score labels and adds a fresh hidden, transparent view for every card in the Game's
     * deck. With delay true, those views are also queued in dealState for onCardPlayed.
     */
    public final void updateScores(boolean delay) {
        Pair<Integer, Integer> scores = AppConfig.INSTANCE.getScores();
        humanScore.setText(getString(R.string.your_score_label) + scores.getFirst());
        opponentScore.setText(getString(R.string.opponent_score_label) + scores.getSecond());
        for (Card card : game.getDeck().getCards()) {
            CardImageView civ = new CardImageView(card, this);
            root.addView(civ);
            cardViews.add(civ);
            if (delay) {
                dealState.getCardImages().add(civ);
            }
            civ.setVisibility(View.INVISIBLE);
            civ.setAlpha(0.0F);
        }
    }

    /**
     * Loads the slide sound once. On failure soundPlayer stays null, and every sound call checks
     * for that.
     */
    public final void loadSoundEffect() {
        try {
            setSoundPlayer(MediaPlayer.create(this, R.raw.cardslide7));
            getSoundPlayer().setLooping(false);
        } catch (Exception e) {
        }
    }

    /**
     * Dealing starts at the hakem seat given by the Game.
     */
    @Override
    public void onHandDealt(int cardsLeft, Direction hakem, List<Card>[] hands, boolean openPicker, Suit hokm) {
        dealCardsAnimated(hakem, hands, openPicker, hokm);
    }

    /**
     * Entry point for every card play, local or remote; the Game's own record of the play waits
     * until the flight ends.
     */
    @Override
    public void onCardTaken(Card card, Direction direction) {
        Log.d("CARD_PLAY_BT", "cardPlayed called: " + card.getSuit() + " " + card.getRank() + " from direction " + direction);
        CardImageView cardImageView = getOrCreateCardView(card);
        Log.d("CARD_PLAY_BT", "Found card image for " + card.getSuit() + " " + card.getRank());
        animateCardToTable(cardImageView, card);
    }

    /**
     * After a one-second pause, sweeps the trick's cards, shrunk to 45%, onto a pile: on the
     * partner's screen side when this team won, otherwise on the right. Piles grow by half a card
     * per trick. With a 200 x 300 card and margin 44, the third trick won by this team lands at x
     * = 2 * 100 + 44 = 244 when the partner is shown at the top.
     */
    @Override
    public void onTrickWon(Direction winner, int trickCount, List<Card> tableCards, boolean setOver, boolean matchOver) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        float margin = dm.density * 16.0F;
        float smallCardWidth = cardWidth * 0.5F;
        float smallCardHeight = cardHeight * 0.5F;
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        for (Card card : tableCards) {
            CardImageView iv = getOrCreateCardView(card);
            Player myPlayer = getOrNull(game.getSeats(), mySeat.getValue());
            Team myTeam = myPlayer != null ? myPlayer.getTeam() : null;
            Team winTeam = null;
            if (winner != null) {
                Player winnerPlayer = getOrNull(game.getSeats(), winner.getValue());
                if (winnerPlayer != null) {
                    winTeam = winnerPlayer.getTeam();
                }
            }
            boolean myTeamWon = myTeam != null && winTeam != null && Objects.equals(myTeam, winTeam);
            // The partner is two seats on from mySeat in Direction order.
            Direction partner = Direction.values()[(mySeat.getValue() + 2) % Direction.values().length];
            if (myTeamWon) {
                isSeatOccupied(partner);
            }
            Direction zoneDir = myTeamWon ? toDisplayDirection(partner) : Direction.RIGHT;
            float targetX;
            float targetY;
            switch (zoneDir) {
                case BOTTOM:
                    targetX = (trickCount - 1) * smallCardWidth + margin;
                    targetY = screenHeight - cardHeight * 0.6F - 2 * margin;
                    break;
                case RIGHT:
                    targetX = screenWidth - cardWidth * 0.6F - 2 * margin;
                    targetY = (trickCount - 1) * smallCardHeight + margin;
                    break;
                case TOP:
                    targetX = (trickCount - 1) * smallCardWidth + margin;
                    targetY = cardHeight * 0.2F + margin;
                    break;
                case LEFT:
                    targetX = cardWidth * 0.2F + margin;
                    targetY = (trickCount - 1) * smallCardHeight + margin;
                    break;
                default:
                    targetX = 0.0F;
                    targetY = 0.0F;
                    break;
            }
            iv.setScaleX(0.45F);
            iv.setScaleY(0.45F);
            iv.setVisibility(View.VISIBLE);
            Animator moveX = ObjectAnimator.ofFloat(iv, "x", targetX);
            ObjectAnimator moveY = ObjectAnimator.ofFloat(iv, "y", targetY);
            // Only the X move carries the listener, so each card is turned face up and upright
            // once, as the sweep starts.
            moveX.addListener(new CardRevealListener(iv));
            animators.add(moveX);
            animators.add(moveY);
        }
        // setOver and matchOver go to TurnEndListener, which chooses between the round-end dialog
        // and the next turn.
        animatorSet.addListener(new TurnEndListener(setOver, this, winner, matchOver));
        animatorSet.setDuration(500L);
        // The delay keeps the whole trick visible before it is swept away.
        animatorSet.setStartDelay(1000L);
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    /**
     * Drops all card views and creates a new set from the Game's current deck; hideCards decides
     * whether they are also queued for onCardPlayed.
     */
    public final void refreshTable(boolean hideCards) {
        removeCardViews();
        updateScores(hideCards);
    }

    public final void setSoundPlayer(MediaPlayer player) {
        soundPlayer = player;
    }

    /**
     * Setup order matters: views first, then seat and seed from the lobby, then the Game, then the
     * Bluetooth listener and lobby seats, and last the card views and game.start().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        root = findViewById(R.id.root);
        btnNewGame = findViewById(R.id.btn_new_game);
        imgHokm = findViewById(R.id.img_hokm);
        humanScore = findViewById(R.id.human_score);
        opponentScore = findViewById(R.id.opponent_score);
        tvNameTop = findViewById(R.id.tv_name_top);
        tvNameRight = findViewById(R.id.tv_name_right);
        tvNameLeft = findViewById(R.id.tv_name_left);
        tvNameBottom = findViewById(R.id.tv_name_bottom);
        tvStatus = findViewById(R.id.tv_status);
        applyTableBackground();
        loadSoundEffect();
        Intent intent = getIntent();
        isBtMatch = intent.getBooleanExtra("EXTRA_IS_BLUETOOTH_MATCH", false);
        String lobby = getIntent().getStringExtra("EXTRA_LOBBY_JSON");
        lobbyJson = lobby;
        if (isBtMatch && lobby != null) {
            ensureUserId();
            mySeat = determineMySeat(lobby);
            Log.d("GameActivity", "Extracted mySeat from lobby: " + mySeat);
        }
        if (lobby != null) {
            try {
                long optSeed = new JSONObject(lobby).optLong("seed", 0L);
                if (optSeed != 0L) {
                    seed = optSeed;
                } else {
                    seed = null;
                }
            } catch (Exception e) {
                seed = null;
            }
        } else {
            seed = null;
        }
        // Built after mySeat is known, so the Game gets this device's seat.
        game = new Game(this, this, seed, mySeat);
        if (isBtMatch && lobby != null) {
            Log.d("HOKM_BT", "=== INITIALIZING BLUETOOTH MATCH ===");
            Log.d("HOKM_BT", "isBtMatch: " + isBtMatch);
            Log.d("HOKM_BT", "lobbyJson: " + lobby);
            myUserId = AppConfig.INSTANCE.getUserId();
            Log.d("HOKM_BT", "My User ID: " + myUserId);
            btService = BtManager.INSTANCE.getService();
            Log.d("HOKM_BT", "BtSession.service is null: " + (btService == null));
            if (btService != null) {
                // Replaces the service's listener with one that routes incoming messages by type;
                // onDestroy removes it again.
                btService.setListener(new BluetoothService.Listener() {
                    @Override
                    public void onDisconnected(String address) {
                        Log.d("HOKM_BT", "=== DEVICE DISCONNECTED ===");
                        Log.d("HOKM_BT", "Address: " + address);
                    }

                    @Override
                    public void onConnectionError(BluetoothDevice device, Exception error) {
                        Log.e("HOKM_BT", "=== CONNECTION FAILED ===");
                        Log.e("HOKM_BT", "Device: " + device.getName() + " (" + device.getAddress() + ")");
                        Log.e("HOKM_BT", "Error: " + error.getMessage());
                    }

                    @Override
                    public void onConnected(BluetoothDevice device) {
                        Log.d("HOKM_BT", "=== DEVICE CONNECTED ===");
                        Log.d("HOKM_BT", "Device: " + device.getName() + " (" + device.getAddress() + ")");
                    }

                    @Override
                    public void onMessage(String address, BtMessage message) {
                        Log.d("HOKM_BT", "=== MESSAGE RECEIVED ===");
                        Log.d("HOKM_BT", "Message received: type=" + message.getType() + ", from=" + message.getFrom()
                                + ", payload=" + message.getPayload());
                        Log.d("HOKM_BT", "Address: " + address);
                        Log.d("HOKM_BT", "My User ID: " + myUserId);
                        switch (message.getType()) {
                            case "move":
                                Log.d("CARD_PLAY_BT", "Processing MOVE message");
                                handleRemoteMove(address, message);
                                return;
                            case "hokm":
                                Log.d("HOKM_BT", "Processing HOKM message");
                                handleRemoteHokm(message);
                                return;
                            case "set":
                                Log.d("HOKM_BT", "Processing SET message");
                                handleRemoteAction(message);
                                return;
                            default:
                                break;
                        }
                        Log.d("HOKM_BT", "Unknown message type: " + message.getType());
                    }
                });
            }
            // Lobby seats reach the Game before it starts below.
            applyLobbyPlayers(lobby);
            updateOpponentNames(lobby);
        }
        // Card views are created and queued before start, so they exist when the Game makes its
        // first callbacks.
        updateScores(true);
        game.start();
    }

    /**
     * Stops the poll and any pending status reset, dismisses the hokm dialog, releases the sound
     * and detaches the Bluetooth listener, so messages no longer reach this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAutoRefresh();
        getStatusHandler().removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
        }
        try {
            if (soundPlayer != null) {
                try {
                    getSoundPlayer().stop();
                } catch (Exception e) {
                }
                getSoundPlayer().release();
            }
        } catch (Exception e) {
        }
        try {
            if (isBtMatch) {
                BluetoothService service = BtManager.INSTANCE.getService();
                if (service != null) {
                    service.setListener(null);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAutoRefresh();
        // With resumed false, animation listeners no longer start the sound.
        resumed = false;
        try {
            if (soundPlayer != null && getSoundPlayer().isPlaying()) {
                getSoundPlayer().pause();
                getSoundPlayer().seekTo(0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full screen is set again on every resume because the system can clear it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // The background is looked up again and each card view is refreshed.
        applyTableBackground();
        try {
            for (CardImageView civ : cardViews) {
                civ.refresh();
            }
        } catch (Exception e) {
        }
        // resumed is set last, after the poll has started.
        startAutoRefresh();
        resumed = true;
    }

    /**
     * Shared by onCardPlayed and onRoundOver: cardImages is a stack of hidden views taken from its
     * end, animations is the queue that onRoundOver plays, and depth is the last Z given, starting
     * at 1.
     */
    public static final class DealState {
        private List<CardImageView> cardImages;
        private List<Animator> animations;
        private float depth;

        public DealState(List<CardImageView> cardImages, List<Animator> animations, float depth) {
            this.cardImages = cardImages;
            this.animations = animations;
            this.depth = depth;
        }

        public final float getDepth() {
            return depth;
        }

        public final List<CardImageView> getCardImages() {
            return cardImages;
        }

        public final List<Animator> getAnimations() {
            return animations;
        }

        /**
         * Removes and returns the last view; throws NoSuchElementException when the list is empty.
         */
        public final CardImageView takeTopCard() {
            if (cardImages.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            return cardImages.remove(cardImages.size() - 1);
        }

        public final void setDepth(float depth) {
            this.depth = depth;
        }
    }

    /**
     * Each invoke returns a new Handler on the main looper.
     */
    static final class MainHandlerProvider extends Lambda<Handler>
            implements Function0<Handler> {
        public static final MainHandlerProvider INSTANCE = new MainHandlerProvider();

        @Override
        public final Handler invoke() {
            return new Handler(Looper.getMainLooper());
        }

        MainHandlerProvider() {
            super(0);
        }
    }

    /**
     * Behaves exactly like MainHandlerProvider.
     */
    static final class MainHandlerFactory extends Lambda<Handler>
            implements Function0<Handler> {
        public static final MainHandlerFactory INSTANCE = new MainHandlerFactory();

        @Override
        public final Handler invoke() {
            return new Handler(Looper.getMainLooper());
        }

        MainHandlerFactory() {
            super(0);
        }
    }

    /**
     * Attached to a trick sweep's X move. Side cards are turned upright, and every card is shown
     * face up and fully opaque.
     */
    public static final class CardRevealListener implements Animator.AnimatorListener {
        final CardImageView cardImage;

        CardRevealListener(CardImageView cardImage) {
            this.cardImage = cardImage;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");
            // Tests the seat direction stored on the view, not its screen position.
            if (cardImage.getDirection() == Direction.RIGHT || cardImage.getDirection() == Direction.LEFT) {
                cardImage.setRotation(0f);
            }
            cardImage.showFace();
            cardImage.setVisibility(View.VISIBLE);
            cardImage.setAlpha(1f);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");
        }

    }

    /**
     * Runs after a trick has been swept away. On the last trick of a set it opens the round-end
     * dialog; otherwise it advances the Game's turn, updates the labels and plays any move queued
     * for the new turn.
     */
    public static final class TurnEndListener implements Animator.AnimatorListener {
        final boolean roundOver;
        final GameActivity activity;
        final Direction direction;
        final boolean matchOver;

        TurnEndListener(boolean roundOver, GameActivity activity, Direction direction, boolean matchOver) {
            this.roundOver = roundOver;
            this.activity = activity;
            this.direction = direction;
            this.matchOver = matchOver;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");

            if (roundOver) {
                activity.showRoundEndDialog(direction, matchOver);
            } else {
                Game game = activity.game;
                if (game == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("game");
                }
                game.nextTurn();
                activity.updateTurnIndicator();
                activity.tryConsumePending();
            }

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");

        }

    }

    /**
     * Key function that returns the card's suit.
     */
    static final class CardRankKey extends Lambda
            implements Function1 {
        public static final CardRankKey INSTANCE = new CardRankKey();

        public final Comparable<?> rankOf(CardImageView cardImage) {
            Intrinsics.checkNotNullParameter(cardImage, "it");
            return cardImage.getCard().getSuit();
        }

        @Override
        public Object invoke(Object o) {
            return rankOf((CardImageView) o);
        }

        CardRankKey() {
            super(1);
        }
    }

    /**
     * Key function that returns the card's rank.
     */
    static final class CardSuitKey extends Lambda
            implements Function1 {
        public static final CardSuitKey INSTANCE = new CardSuitKey();

        public final Comparable<?> suitOf(CardImageView cardImage) {
            Intrinsics.checkNotNullParameter(cardImage, "it");
            return cardImage.getCard().getRank();
        }

        @Override
        public Object invoke(Object o) {
            return suitOf((CardImageView) o);
        }

        CardSuitKey() {
            super(1);
        }
    }

    /**
     * Finishes a card play after its flight: rewinds the sound, removes the view from its seat's
     * hand, tells the Game, re-lays the hand without rotating, unlocks local taps and retries
     * queued moves. Any error is logged and shown as a toast.
     */
    public static final class CardPlayListener implements Animator.AnimatorListener {
        final Card card;
        final CardImageView cardImage;
        final GameActivity activity;

        CardPlayListener(Card card, CardImageView cardImage, GameActivity activity) {
            this.card = card;
            this.cardImage = cardImage;
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");
            try {
                Log.d("CARD_PLAY_BT", "Animation started for card " + card.getSuit() + " " + card.getRank() + ", direction: " + cardImage.getDirection());
                Log.d("CARD_PLAY_BT", "Card visibility: " + cardImage.getVisibility() + ", position: (" + cardImage.getX() + ", " + cardImage.getY() + ")");

                activity.startSound();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");

            try {
                Log.d("CARD_PLAY_BT", "Animation ended for card " + card.getSuit() + " " + card.getRank() + ", direction: " + cardImage.getDirection());

                if (activity.soundPlayer != null && activity.getSoundPlayer().isPlaying()) {
                    activity.getSoundPlayer().pause();
                    activity.getSoundPlayer().seekTo(0);
                }

                int seatIndex = cardImage.getDirection().getValue();
                Log.d("CARD_PLAY_BT", "Removing card from hands[" + seatIndex + "], current size: " + activity.getHands()[seatIndex].size());

                // The hand is found from the direction stored on the view, which was set when the
                // card was dealt or when a remote move arrived.
                activity.getHands()[seatIndex].remove(cardImage);
                List<CardImageView>[] hands = activity.getHands();
                hands[seatIndex] = CollectionsKt.toMutableList(activity.sortCards(activity.getHands()[seatIndex]));

                Log.d("CARD_PLAY_BT", "After removal, hands[" + seatIndex + "] size: " + activity.getHands()[seatIndex].size());

                Game game = activity.game;
                if (game == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("game");
                }
                // The Game is told only after the view has left the hand list, and the hand is
                // laid out after this call.
                game.cardPlayed(card, cardImage.getDirection());
                Log.d("CARD_PLAY_BT", "Called game.cardPlayed for " + card.getSuit() + " " + card.getRank());

                activity.layoutCards(activity.getHands()[seatIndex], cardImage.getDirection(), false);
                // Only a card from the local seat releases cardLocked.
                if (cardImage.getDirection() == activity.mySeat) {
                    activity.cardLocked = false;
                }
                activity.updateTurnIndicator();
                activity.tryConsumePending();
            } catch (Exception e) {
                Log.e("CARD_PLAY_BT", "Animation error: " + e.getMessage(), e);
                Toast.makeText(activity, "Animation error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");

        }

    }

    /**
     * Runs when a whole deal sequence has landed. It shows a trump suit supplied by the deal and,
     * in a Bluetooth match, broadcasts it; it then either opens the local picker or moves the game
     * on.
     */
    public static final class DealAnimationListener implements Animator.AnimatorListener {
        final Suit suit;
        final GameActivity activity;
        final boolean openPicker;

        DealAnimationListener(Suit suit, GameActivity activity, boolean openPicker) {
            this.suit = suit;
            this.activity = activity;
            this.openPicker = openPicker;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");
            if (suit != null) {

                Log.d("HOKM_BT", "Setting hokm from dealCards: " + suit.name());
                activity.showHokmIcon(suit);
                // The suit goes out in the same "hokm" message format that pickHokm uses.
                if (activity.isBtMatch) {
                    try {
                        Log.d("HOKM_BT", "=== SENDING AI HOKM ===");
                        Log.d("HOKM_BT", "BtSession.service is null: " + (BtManager.INSTANCE.getService() == null));
                        Log.d("HOKM_BT", "isBtMatch: " + activity.isBtMatch);

                        Log.d("HOKM_BT", "Sending AI-determined hokm (critical): " + suit.name());
                        JSONObject p = new JSONObject()
                                .put("suit", suit.name());
                        BtMessage msg = new BtMessage(
                                "hokm",
                                AppConfig.INSTANCE.getUserId(),
                                p.toString()
                        );
                        Log.d("HOKM_BT", "Message created: " + msg.encode());
                        BluetoothService service = BtManager.INSTANCE.getService();
                        if (service != null) {
                            service.sendMessage(msg.encode());
                        }

                        Log.d("HOKM_BT", "sendCriticalMessage called successfully");

                    } catch (Exception e) {
                        Log.e("HOKM_BT", "Error sending AI hokm: " + e.getMessage());
                        Log.e("HOKM_BT", "Stack trace: ", e);
                    }
                }
            }
            // When the local player must choose, the game waits for pickHokm instead of dealing
            // again or advancing the turn.
            if (openPicker) {
                activity.showHokmSelectionDialog();
            } else {
                Game game = activity.game;
                if (game == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("game");
                }
                // With 4 players, 16 or more cards left to deal triggers another deal of 4 each.
                // Fewer advances the turn instead.
                if (game.getDealtCount() >= game.getPlayerCount() * 4) {
                    game.deal(4);
                } else {
                    game.nextTurn();
                    activity.updateTurnIndicator();
                    activity.tryConsumePending();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Intrinsics.checkNotNullParameter(animation, "animation");

        }
    }
}
