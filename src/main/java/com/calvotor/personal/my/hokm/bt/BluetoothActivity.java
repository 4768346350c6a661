/*
 * Runs the Bluetooth lobby for a card match: the player picks an id, then either hosts (enable
 * Bluetooth, become discoverable, start the session) or scans for hosts and connects to one.
 * Connection events and incoming messages from the lazily built BluetoothService update a map of
 * remote players keyed by device address, and each change rebuilds the lobby list with the local
 * player first. When the chosen player count and the team split fit, the host builds one JSON
 * start payload with a seed and seat directions. It sends that payload to peers and opens the game
 * with it. A client opens the game with the payload it receives. Before GameActivity starts, the
 * session is handed to BtManager so it outlives this screen.
 */
package com.calvotor.personal.my.hokm.bt;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import callbacks.BiResultFunction;
import callbacks.Supplier;

import cards.Direction;

import kotlin.collections.CollectionsKt;

import com.calvotor.personal.my.hokm.GameActivity;
import com.calvotor.personal.my.hokm.R;

import config.AppConfig;

import core.LazyKt;
import core.LazyValue;
import kotlin.Unit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import multiplayer.BtManager;
import multiplayer.BtPlayer;
import multiplayer.LobbyAdapter;
import cards.Team;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class BluetoothActivity extends AppCompatActivity {

    private TextView txtMyId;
    private EditText edtMyId;
    private Button btnSaveId;

    private TextView txtHostStatus;
    private TextView txtLog;

    private Button btnHost;
    private Button btnStopHost;
    private Button btnScan;
    private Button btnJoin;
    private Button btnStartMatch;

    private ListView listHosts;
    private ListView listConnected;
    private Spinner spinnerPlayerCount;

    private View layoutMatchConfig;
    private TextView txtTeamHint;

    /**
     * Built on the first getSession() call, which onCreate makes when it installs
     * connectionListener; every later call returns the same instance.
     */
    private final LazyValue session = LazyKt.lazy(new Supplier() {
        @Override public BluetoothService create() { return new BluetoothService(BluetoothActivity.this); }
    });

    /**
     * Holds null when the device has no BluetoothManager; getAdapter() callers check for that
     * before using it.
     */
    private final LazyValue bluetoothAdapter = LazyKt.lazy(new Supplier() {
        @Override
        public BluetoothAdapter create() {
            BluetoothManager manager = getSystemService(BluetoothManager.class);
            return manager == null ? null : manager.getAdapter();
        }
    });

    /**
     * Stays index-aligned with hostsAdapter: both are cleared together and appended together.
     * connectToSelectedHost relies on this to map a checked list row back to a device.
     */
    private final List discoveredDevices = new ArrayList();
    /**
     * Remote players keyed by Bluetooth address. The listener, the HELLO handler and stopHosting
     * change it, and the lobby and match-validation code read it.
     */
    private final java.util.concurrent.ConcurrentHashMap remotePlayers = new java.util.concurrent.ConcurrentHashMap();

    private ArrayAdapter hostsAdapter;
    private LobbyAdapter lobbyAdapter;

    /**
     * Set once the discovery receiver is registered, so onDestroy unregisters only a receiver that
     * was actually registered.
     */
    private boolean receiverRegistered;

    /**
     * Pending continuations for the enable and discoverable system prompts. Each holds at most one
     * callback, and a new request replaces any earlier one.
     */
    private Supplier enableCallback;
    private Supplier discoverableCallback;

    /**
     * Launchers are registered at field initialisation, which the activity result API requires to
     * happen before the activity is started.
     */
    private final ActivityResultLauncher enableLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                BluetoothAdapter adapter = getAdapter();
                // Treated as enabled if the adapter now reports enabled or the prompt returned
                // RESULT_OK, so either signal alone lets hosting continue.
                boolean enabled = adapter != null && adapter.isEnabled() || result.getResultCode() == Activity.RESULT_OK;
                if (enabled) {
                    Supplier callback = enableCallback;
                    if (callback != null) {
                        callback.create();
                    }
                }
                // Cleared whether or not it ran, so a refused prompt can never fire a stale
                // continuation later.
                enableCallback = null;
            }
    );

    /**
     * The discoverable prompt's result code carries the granted duration rather than RESULT_OK, so
     * success is judged by the adapter's scan mode instead.
     */
    private final ActivityResultLauncher discoverableLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                BluetoothAdapter adapter = getAdapter();
                if (adapter != null && adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    Supplier callback = discoverableCallback;
                    if (callback != null) {
                        callback.create();
                    }
                }
                discoverableCallback = null;
            }
    );

    /**
     * Receives session events and keeps remotePlayers and the lobby view in step with connections
     * and messages.
     */
    private final BluetoothService.Listener connectionListener = new BluetoothService.Listener() {
        @Override
        public void onConnected(BluetoothDevice device) {
            appendLog("Connected: " + (device.getName() != null ? device.getName() : device.getAddress()));
            // A new connection starts with its address as both id and address, on the OPPONENT
            // team and not host. A later HELLO replaces the id and name with the sender's user id.
            remotePlayers.put(device.getAddress(), new BtPlayer(
                    device.getAddress(),
                    device.getName() != null ? device.getName() : device.getAddress(),
                    device.getAddress(),
                    Team.OPPONENT,
                    false
            ));
            refreshLobby();
        }

        @Override
        public void onDisconnected(String address) {
            appendLog("Disconnected: " + address);
            remotePlayers.remove(address);
            refreshLobby();
        }

        // Dispatches on the message type; any type other than hello, lobby or start is ignored.
        @Override
        public void onMessage(String fromAddress, BtMessage message) {
            String type = message.getType();
            if ("hello".equals(type)) { onHelloReceived(fromAddress, message); }
            else if ("lobby".equals(type)) { onLobbyReceived(message); }
            else if ("start".equals(type)) { onStartReceived(message); }
        }

        // Only logs; no entry was added to remotePlayers for a failed connection, so there is
        // nothing to remove.
        @Override
        public void onConnectionError(BluetoothDevice device, Exception error) {
            appendLog("Connection failed: " + (device.getName() != null ? device.getName() : device.getAddress())
                    + " (" + error.getMessage() + ')');
        }
    };

    /**
     * Fills the host list during a scan and re-enables the scan button when discovery ends.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if (action == null) return;
            switch (action) {
                case BluetoothDevice.ACTION_FOUND: {
                    // From Tiramisu on, the typed getParcelableExtra overload is used; older
                    // releases only have the untyped one.
                    BluetoothDevice device = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class)
                            : intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null) return;
                    // Devices can be reported more than once per scan, so a device whose address
                    // is already listed is dropped.
                    for (Object d : discoveredDevices) {
                        if (((BluetoothDevice) d).getAddress().equals(device.getAddress())) return;
                    }
                    // Added to both lists in the same step to keep row positions matching device
                    // indexes.
                    discoveredDevices.add(device);
                    hostsAdapter.add(describeDevice(device));
                    hostsAdapter.notifyDataSetChanged();
                    break;
                }
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    appendLog("Discovery started…");
                    break;
                // Pairs with startDiscovery, which disables the scan button while a scan runs.
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    appendLog("Discovery finished");
                    btnScan.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Created on first access, which in onCreate is refreshLobby, after ensureHostId has stored an
     * id; later id changes go through saveMyId.
     */
    private final LazyValue localPlayer = LazyKt.lazy(LocalPlayerFactory.INSTANCE);

    /**
     * The order matters: views are bound before use, an id exists before it is shown or read by
     * the local player, and the adapters exist before refreshLobby fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(getString(R.string.bluetooth_title));

        bindViews();
        ensureHostId();
        refreshMyIdViews();

        setupLists();
        requestBluetoothPermissions();
        checkLocationSetup();
        showMiuiDialog();
        registerDiscoveryReceiver();

        getSession().setListener(connectionListener);

        btnSaveId.setOnClickListener(v -> saveMyId());
        btnHost.setOnClickListener(v -> startHosting());
        btnStopHost.setOnClickListener(v -> stopHosting());
        btnScan.setOnClickListener(v -> startDiscovery());
        btnJoin.setOnClickListener(v -> connectToSelectedHost());
        btnStartMatch.setOnClickListener(v -> startMatch());

        // Player-count choices are 2, 3 and 4; the spinner starts on its first entry, and
        // getPlayerCount parses the selected text.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                CollectionsKt.listOf(new String[] { "2", "3", "4" })
        );
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPlayerCount.setAdapter(spinnerAdapter);
        // A count change re-runs updateMatchUi, since whether Start is enabled depends on the
        // count.
        spinnerPlayerCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { updateMatchUi(); }
            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });

        refreshLobby();
        updateHostingUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A session handed to BtManager by launchGame keeps the game's listener and stays open
        // after finish(); any other session closes with the lobby.
        if (BtManager.INSTANCE.getService() != getSession()) {
            getSession().setListener(null);
            getSession().stop();
        }
        // Discovery is cancelled in both branches, because a scan is not tied to which component
        // owns the session.
        getSession().cancelDiscovery();
        if (receiverRegistered) unregisterReceiver(discoveryReceiver);
    }

    private void bindViews() {
        txtMyId = findViewById(R.id.txt_my_id);
        edtMyId = findViewById(R.id.edt_my_id);
        btnSaveId = findViewById(R.id.btn_save_id);

        txtHostStatus = findViewById(R.id.txt_host_status);
        txtLog = findViewById(R.id.txt_log);

        btnHost = findViewById(R.id.btn_host);
        btnStopHost = findViewById(R.id.btn_stop_host);
        btnScan = findViewById(R.id.btn_scan);
        btnJoin = findViewById(R.id.btn_join);
        btnStartMatch = findViewById(R.id.btn_start_match);

        listHosts = findViewById(R.id.list_hosts);
        listConnected = findViewById(R.id.list_connected_players);
        spinnerPlayerCount = findViewById(R.id.spinner_player_count);
        layoutMatchConfig = findViewById(R.id.layout_match_config);
        txtTeamHint = findViewById(R.id.txt_team_hint);
    }

    /**
     * Gives a first run a generated id of "P-" plus the first 8 characters of a random UUID
     * string; a stored id is never replaced here.
     */
    private void ensureHostId() {
        AppConfig cfg = AppConfig.INSTANCE;
        if (cfg.getStoredUserId() == null) {
            String raw = UUID.randomUUID().toString();
            String shortId = raw.substring(0, 8);
            cfg.setUserId("P-" + shortId);
        }
    }

    private void refreshMyIdViews() {
        String uid = AppConfig.INSTANCE.getUserId();
        txtMyId.setText(getString(R.string.my_id_format, uid));
        edtMyId.setText(uid);
    }

    /**
     * The host list allows a single checked row, which connectToSelectedHost reads. Team changes
     * made through LobbyAdapter's callback re-run updateMatchUi.
     */
    private void setupLists() {
        hostsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        listHosts.setAdapter(hostsAdapter);
        listHosts.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lobbyAdapter = new LobbyAdapter(
                this,
                new ArrayList(),
                new BiResultFunction<BtPlayer, Team, Object>() {
                    @Override
                    public Object apply(BtPlayer btPlayer, Team team) {
                        updateMatchUi();
                        return Unit.INSTANCE;
                    }
                }
        );
        listConnected.setAdapter(lobbyAdapter);
    }

    /**
     * Blank or whitespace-only input is ignored; otherwise the trimmed id is stored, applied to
     * the local player and shown.
     */
    private void saveMyId() {
        String newId = StringsKt.trim(edtMyId.getText().toString()).toString();
        if (!newId.isEmpty()) {
            AppConfig.INSTANCE.setUserId(newId);
            // The local player, built once with the id of the lobby's start, takes the new id.
            getLocalPlayer().setId(newId);
            getLocalPlayer().setName(newId + " (You)");
            refreshMyIdViews();
            refreshLobby();
            appendLog("ID updated to " + newId);
            Toast.makeText(this, R.string.id_saved, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * From Android 12 (S) on, only the three Bluetooth runtime permissions are asked for. Older
     * releases need fine location to scan instead. Nothing is requested if all are already
     * granted.
     */
    private void requestBluetoothPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(android.Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(android.Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(android.Manifest.permission.BLUETOOTH_ADVERTISE);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            // Request code 1001 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), 1001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks location after any answer; checkLocationSetup itself tests whether the scan
        // permission ended up granted.
        if (requestCode == 1001) {
            checkLocationSetup();
        }
    }

    /**
     * Before Android 12, scans need system location turned on, so with scan permission granted and
     * location off a dialog offers the location settings. From S on it returns at once.
     */
    private void checkLocationSetup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return;
        if (!hasScanPermission()) return;
        if (isLocationEnabled()) return;

        // Any failure building or showing the dialog is swallowed, so it cannot break onCreate.
        try {
            new AlertDialog.Builder(this)
                    .setTitle("\u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc \u0645\u06a9\u0627\u0646")
                    .setMessage("\u0628\u0631\u0627\u06cc \u0627\u0633\u06a9\u0646 \u0628\u0644\u0648\u062a\u0648\u062b \u062f\u0631 \u0628\u0631\u062e\u06cc \u062f\u0633\u062a\u06af\u0627\u0647\u200c\u0647\u0627 \u0628\u0627\u06cc\u062f \u00ab\u062e\u062f\u0645\u0627\u062a \u0645\u06a9\u0627\u0646\u00bb \u0631\u0648\u0634\u0646 \u0628\u0627\u0634\u062f. \u0644\u0637\u0641\u0627\u064b \u0645\u06a9\u0627\u0646 \u0631\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f.")
                    .setPositiveButton("\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a", (d,w) -> {
                        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(i);
                    })
                    .setNegativeButton("\u0628\u0639\u062f\u0627\u064b", (d,w) -> d.dismiss())
                    .show();
        } catch (Exception ignored) {}
    }

    private boolean hasScanPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * A missing LocationManager counts as disabled.
     */
    private boolean isLocationEnabled() {
        Object service = getSystemService(Context.LOCATION_SERVICE);
        LocationManager lm = service instanceof LocationManager ? (LocationManager) service : null;
        if (lm == null) return false;
        // From Pie on, one call reports the overall setting. Before that, GPS or network being on
        // is enough. Each provider query has its own try, so one throwing does not hide the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        } else {
            boolean gps = false, net = false;
            try { gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER); } catch (Exception ignored) {}
            try { net = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER); } catch (Exception ignored) {}
            return gps || net;
        }
    }

    /**
     * Shows a permissions dialog when the manufacturer matches the hard-coded name
     * (case-insensitive) or, on M and later, the overlay permission is not granted. Any exception
     * is swallowed.
     */
    private void showMiuiDialog() {
        try {
            boolean isXiaomi = StringsKt.equals(Build.MANUFACTURER, "Xiaomi", true);
            boolean overlayMissing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this);
            if (!isXiaomi && !overlayMissing) return;

            new AlertDialog.Builder(this)
                    .setTitle("\u0645\u062c\u0648\u0632\u0647\u0627\u06cc \u0646\u0645\u0627\u06cc\u0634 \u0633\u0631\u06cc\u0639")
                    .setMessage("\u0628\u0631\u0627\u06cc \u0646\u0645\u0627\u06cc\u0634 \u062f\u0631\u0633\u062a \u062f\u06cc\u0627\u0644\u0648\u06af\u200c\u0647\u0627/\u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627 \u062f\u0631 \u0628\u0631\u062e\u06cc \u06af\u0648\u0634\u06cc\u200c\u0647\u0627 (MIUI)\u060c \u0645\u0645\u06a9\u0646 \u0627\u0633\u062a \u0646\u06cc\u0627\u0632 \u0628\u0647 \u0645\u062c\u0648\u0632\u0647\u0627\u06cc \u00ab\u067e\u0646\u062c\u0631\u0647 \u0628\u0627\u0632\u0634\u0648\u00bb\u060c \u00ab\u0646\u0645\u0627\u06cc\u0634 \u0631\u0648\u06cc \u0635\u0641\u062d\u0647 \u0642\u0641\u0644\u00bb \u06cc\u0627 \u00ab\u0645\u06cc\u0627\u0646\u0628\u0631 \u0635\u0641\u062d\u0647 \u0627\u0635\u0644\u06cc\u00bb \u0628\u0627\u0634\u062f.")
                    .setPositiveButton("\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u0645\u062c\u0648\u0632\u0647\u0627\u06cc MIUI", (d,w) -> {
                        // Falls back to the app's details settings when neither vendor editor
                        // screen could be opened.
                        if (!openMiuiPermissionEditor()) openAppSettings();
                    })
                    .setNeutralButton("\u0627\u062c\u0627\u0632\u0647 \u067e\u0646\u062c\u0631\u0647 \u0628\u0627\u0632\u0634\u0648", (d,w) -> openOverlaySettings())
                    .setNegativeButton("\u0628\u0633\u062a\u0646", (d,w) -> d.dismiss())
                    .show();
        } catch (Exception ignored) {}
    }

    /**
     * Tries two vendor permission-editor components in order, stopping at the first that
     * startActivity accepts. It returns false only when both throw.
     */
    private boolean openMiuiPermissionEditor() {
        java.util.List intents = CollectionsKt.listOf(new Intent[] {
                new Intent("miui.intent.action.APP_PERM_EDITOR").setClassName(
                        "com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity"
                ).putExtra("extra_pkgname", getPackageName()),
                new Intent("miui.intent.action.APP_PERM_EDITOR").setClassName(
                        "com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
                ).putExtra("extra_pkgname", getPackageName())
        });
        for (Object i : intents) {
            try {
                startActivity((Intent) i);
                return true;
            } catch (Exception ignored) {}
        }
        return false;
    }

    /**
     * Does nothing below M, where there is no overlay permission screen; a failed launch is
     * ignored.
     */
    private void openOverlaySettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(i);
            } catch (Exception ignored) {}
        }
    }

    private void openAppSettings() {
        try {
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            startActivity(i);
        } catch (Exception ignored) {}
    }

    /**
     * Runs a chain of checks: Bluetooth support, then enable (possibly through a system prompt),
     * then discoverable (possibly through a prompt), and only then starts the session. A refused
     * prompt ends the chain without hosting.
     */
    private void startHosting() {
        if (!getSession().isBluetoothAvailable()) {
            Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        requestEnable(new Supplier() {
            @Override
            public Object create() {
                requestDiscoverable(new Supplier() {
                    @Override public Object create() { host(); return Unit.INSTANCE; }
                    private void host() {
                        // A running discovery scan is stopped before the session starts accepting
                        // connections.
                        getSession().cancelDiscovery();
                        getSession().start();
                        appendLog("Hosting started");
                        updateHostingUi();
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Connected players are dropped from the lobby along with the session, so a later hosting run
     * starts empty.
     */
    private void stopHosting() {
        getSession().stop();
        getSession().cancelDiscovery();
        appendLog("Hosting stopped");
        remotePlayers.clear();
        refreshLobby();
        updateHostingUi();
    }

    /**
     * Without scan permission it only asks for permissions; the user must press Scan again after
     * granting.
     */
    private void startDiscovery() {
        if (!hasScanPermission()) {
            requestBluetoothPermissions();
            return;
        }
        // Both lists are cleared together so row positions keep matching devices.
        discoveredDevices.clear();
        hostsAdapter.clear();
        // The scan button stays disabled until the receiver sees ACTION_DISCOVERY_FINISHED; if the
        // scan fails to start it stays enabled and the failure is logged.
        if (getSession().startDiscovery()) {
            btnScan.setEnabled(false);
        } else {
            appendLog("Unable to start discovery");
        }
    }

    /**
     * Connects to the device behind the checked row, stopping discovery first. getOrNull turns a
     * position past the end of discoveredDevices into a silent no-op.
     */
    private void connectToSelectedHost() {
        int pos = listHosts.getCheckedItemPosition();
        if (pos == ListView.INVALID_POSITION) { Toast.makeText(this, R.string.select_host_first, Toast.LENGTH_SHORT).show(); return; }
        BluetoothDevice device = (BluetoothDevice) CollectionsKt.getOrNull(discoveredDevices, pos);
        if (device != null) {
            appendLog("Connecting to " + (device.getName() != null ? device.getName() : device.getAddress()));
            getSession().cancelDiscovery();
            getSession().connect(device);
        }
    }

    /**
     * Host-side start: validates count and teams, builds one payload, and sends it to peers. The
     * same string is then used to launch locally, so every device shares the seed and the seats.
     */
    private void startMatch() {
        int playerCount = getPlayerCount();
        if (!canStartMatch(playerCount, true)) return;
        int needed = playerCount - 1;
        if (remotePlayers.size() < needed) {
            Toast.makeText(this, "Need " + needed + " remote players", Toast.LENGTH_SHORT).show();
            return;
        }
        // The local player comes first, followed by remote players in the map's own iteration
        // order (not the sorted lobby order).
        List configuredPlayers = new ArrayList();
        configuredPlayers.add(getLocalPlayer());
        Collection remote = remotePlayers.values();
        java.util.Iterator it = remote.iterator();
        while (it.hasNext()) {
            configuredPlayers.add(it.next());
        }
        JSONObject payload = buildStartPayload(configuredPlayers, playerCount);
        BtMessage message = new BtMessage("start", AppConfig.INSTANCE.getUserId(), payload.toString());
        getSession().sendMessage(message.encode());
        appendLog("Match configuration sent to players");
        launchGame(payload.toString());
    }

    private JSONObject buildStartPayload(java.util.List players, int playerCount) {
        try {
            JSONObject root = new JSONObject();
            root.put("hostId", AppConfig.INSTANCE.getUserId());
            // The seed is the host's current time in milliseconds; clients read it from the
            // payload rather than making their own.
            root.put("seed", System.currentTimeMillis());
            root.put("playerCount", playerCount);
            Map seatMap = buildSeatMap(players, playerCount);
            JSONArray array = new JSONArray();
            java.util.Iterator it = players.iterator();
            while (it.hasNext()) {
                BtPlayer player = (BtPlayer) it.next();
                JSONObject node = new JSONObject();
                node.put("id", player.getId());
                // The local player is sent under its id; GameActivity adds " (You)" on each device.
                node.put("name", player.isHost() ? player.getId() : player.getName());
                node.put("team", player.getTeam().name());
                node.put("address", player.getAddress());
                node.put("host", player.isHost());
                // The host is keyed under the user id, which matches the local player's id because
                // saveMyId updates both; a player with no seat entry gets no "seat" field.
                Direction direction = (Direction) seatMap.get(player.getId());
                if (direction != null) node.put("seat", direction.name());
                array.put(node);
            }
            root.put("players", array);
            return root;
        } catch (JSONException e) {
            // JSONException is checked; sneakyThrow passes it on unwrapped, so this method
            // declares nothing and a failure propagates out of startMatch.
            throw sneakyThrow(e);
        }
    }

    /**
     * The host always sits at BOTTOM. The seats opened by the count are queued: RIGHT for 2
     * players, plus TOP for 3, plus LEFT for 4. Non-host players are handed seats in list order.
     */
    private Map buildSeatMap(java.util.List players, int playerCount) {
        String hostId = AppConfig.INSTANCE.getUserId();
        Map seatMap = new LinkedHashMap<>();
        seatMap.put(hostId, Direction.BOTTOM);
        ArrayDeque teammatePositions = new ArrayDeque();
        ArrayDeque opponentPositions = new ArrayDeque();
        if (playerCount > 1) opponentPositions.add(Direction.RIGHT);
        if (playerCount > 2) teammatePositions.add(Direction.TOP);
        if (playerCount > 3) opponentPositions.add(Direction.LEFT);
        ArrayList others = new ArrayList();
        java.util.Iterator it = players.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            BtPlayer player = (BtPlayer) item;
            if (!Intrinsics.areEqual(player.getId(), hostId)) others.add(item);
        }
        // An ALLY takes a teammate seat while one is left, and anyone else takes the next opponent
        // seat. Example with 4 players: remotes OPPONENT, ALLY, OPPONENT get RIGHT, TOP, LEFT.
        // When all seats are used, TOP is assigned again.
        for (Object obj : others) {
            BtPlayer player = (BtPlayer) obj;
            boolean wantsTeammate = player.getTeam() == Team.ALLY;
            Direction direction;
            if (wantsTeammate && !teammatePositions.isEmpty()) {
                direction = (Direction) teammatePositions.removeFirst();
            } else if (!opponentPositions.isEmpty()) {
                direction = (Direction) opponentPositions.removeFirst();
            } else if (!teammatePositions.isEmpty()) {
                direction = (Direction) teammatePositions.removeFirst();
            } else {
                direction = Direction.TOP;
            }
            seatMap.put(player.getId(), direction);
        }
        return seatMap;
    }

    /**
     * The count starts at one ally because the host is always on the ALLY team. Valid splits are
     * 1v1 for 2 players, 2 allies vs 1 opponent for 3, and 2v2 for 4. Players with any other team
     * value count toward neither side, so total falls short. Example: 4 players with remotes
     * OPPONENT, OPPONENT, ALLY gives allies 2, opponents 2, total 4, which is valid.
     */
    private boolean canStartMatch(int playerCount, boolean showToast) {
        int allies = 1;
        int opponents = 0;
        java.util.Iterator it = remotePlayers.values().iterator();
        while (it.hasNext()) {
            BtPlayer player = (BtPlayer) it.next();
            if (player.getTeam() == Team.ALLY) allies++;
            else if (player.getTeam() == Team.OPPONENT) opponents++;
        }
        int total = allies + opponents;
        boolean valid = total == playerCount && ((playerCount == 2 && allies == 1 && opponents == 1)
                || (playerCount == 3 && allies == 2 && opponents == 1)
                || (playerCount == 4 && allies == 2 && opponents == 2));
        if (!valid && showToast) {
            Toast.makeText(this, R.string.team_composition_hint, Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    /**
     * Used by both host and client. The session is attached to BtManager before finish(), so
     * onDestroy sees it as the manager's service and leaves it open for the game. A launch failure
     * only logs and keeps the lobby open.
     */
    private void launchGame(String lobbyJson) {
        try {
            getSession().cancelDiscovery();
            BtManager manager = BtManager.INSTANCE;
            manager.attachService(getSession());
            // The hosting flag copies isRunning at launch time.
            manager.setHosting(getSession().isRunning());
            Intent game = new Intent(this, GameActivity.class);
            game.putExtra("EXTRA_IS_BLUETOOTH_MATCH", true);
            game.putExtra("EXTRA_LOBBY_JSON", lobbyJson);
            startActivity(game);
            finish();
        } catch (Exception e) {
            appendLog("Failed to launch game: " + e.getMessage());
        }
    }

    private void onHelloReceived(String address, BtMessage msg) {
        String name = msg.getPayload();
        // The HELLO payload is the sender's user id, kept as its name and id; a message without
        // one changes nothing.
        if (name == null) return;
        // HELLO can come from an address not yet in the map; in that case a new OPPONENT entry is
        // made with the received value as id and name.
        BtPlayer existing = (BtPlayer) remotePlayers.get(address);
        if (existing != null) {
            existing.setName(name);
            existing.setId(name);
        } else {
            remotePlayers.put(address, new BtPlayer(address, name, name, Team.OPPONENT, false));
        }
        refreshLobby();
        appendLog("HELLO from " + name);
    }

    /**
     * Lobby snapshots are only logged; they do not change remotePlayers.
     */
    private void onLobbyReceived(BtMessage msg) {
        appendLog("Lobby snapshot received from " + msg.getFrom());
    }

    /**
     * Client-side start: the payload must parse and have a players array whose entries each carry
     * string name and team fields. Otherwise an exception is thrown before launchGame and only a
     * log line is written.
     */
    private void onStartReceived(BtMessage msg) {
        appendLog("Start message received from " + msg.getFrom());
        String payload = msg.getPayload();
        if (payload == null) return;
        try {
            JSONObject root = new JSONObject(payload);
            JSONArray arr = root.getJSONArray("players");
            ArrayList lines = new ArrayList();
            int i = 0, n = arr.length();
            while (i < n) {
                JSONObject playerObj = arr.getJSONObject(i);
                lines.add(playerObj.getString("name") + " - " + playerObj.getString("team"));
                i++;
            }
            txtTeamHint.setText(getString(R.string.team_hint_starting));
            launchGame(payload);
        } catch (Exception e) {
            appendLog("Failed to parse start payload: " + e.getMessage());
        }
    }

    /**
     * Rebuilds the list shown in the lobby: the local player first, then remote players sorted by
     * name. Match controls are then recomputed, since membership affects them.
     */
    private void refreshLobby() {
        Collection remoteCollection = remotePlayers.values();
        java.util.List sortedPlayers = CollectionsKt.sortedWith(remoteCollection, new HostNameComparator());
        java.util.List allPlayers = new ArrayList();
        allPlayers.add(getLocalPlayer());
        allPlayers.addAll(sortedPlayers);
        lobbyAdapter.setPlayers(allPlayers);
        updateMatchUi();
    }

    /**
     * Host and Stop buttons are enabled in opposite states, following whether the session is
     * running.
     */
    private void updateHostingUi() {
        boolean running = getSession().isRunning();
        txtHostStatus.setText(running ? "Hosting…" : "Not hosting");
        btnHost.setEnabled(!running);
        btnStopHost.setEnabled(running);
        updateMatchUi();
    }

    /**
     * Match settings show only while hosting. Start needs at least count - 1 remote players and a
     * valid team split. The hint text is reset on each call.
     */
    private void updateMatchUi() {
        boolean hosting = getSession().isRunning();
        boolean canStart = false;
        if (hosting) {
            layoutMatchConfig.setVisibility(View.VISIBLE);
            txtTeamHint.setText(getString(R.string.team_composition_hint));
            int playerCount = getPlayerCount();
            // Example: with 3 chosen, 2 connected players make the room full.
            boolean roomFull = remotePlayers.size() >= playerCount - 1;
            canStart = roomFull && canStartMatch(playerCount, false);
            btnStartMatch.setEnabled(canStart);
        } else {
            layoutMatchConfig.setVisibility(View.GONE);
            txtTeamHint.setText(getString(R.string.team_hint_idle));
            btnStartMatch.setEnabled(false);
        }
    }

    private BluetoothAdapter getAdapter() {
        return (BluetoothAdapter) bluetoothAdapter.getValue();
    }

    private BtPlayer getLocalPlayer() {
        return (BtPlayer) localPlayer.getValue();
    }

    private BluetoothService getSession() {
        return (BluetoothService) session.getValue();
    }

    /**
     * A missing adapter ends the chain with a toast. An adapter that is already on runs the
     * callback at once. Otherwise the callback waits in enableCallback for the prompt's result.
     */
    private void requestEnable(Supplier callback) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) {
            Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        if (adapter.isEnabled()) {
            callback.create();
            return;
        }
        enableCallback = callback;
        enableLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    /**
     * Request BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE to enable advertising. If already
     * discoverable we immediately invoke the callback and skip firing the activity result.
     */
    private void requestDiscoverable(final Supplier callback) {
        final BluetoothAdapter adapter = getAdapter();
        // Returns silently without an adapter; startHosting's chain has already reported that case
        // in requestEnable.
        if (adapter == null) return;

        if (adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            callback.create();
            return;
        }

        // store and launch
        discoverableCallback = callback;
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // discoverable duration in seconds
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        discoverableLauncher.launch(intent);
    }

    /**
     * The guard keeps a second call from registering the receiver twice.
     */
    private void registerDiscoveryReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            registerReceiver(discoveryReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Falls back to 4 when nothing is selected or the text is not an integer.
     */
    private int getPlayerCount() {
        Object selected = spinnerPlayerCount.getSelectedItem();
        String selectedValue = selected == null ? null : selected.toString();
        Integer asInt = selectedValue == null ? null : StringsKt.toIntOrNull(selectedValue);
        return asInt != null ? asInt : 4;
    }

    /**
     * Each entry is written as a bullet followed by a newline, appended to the log view.
     */
    private void appendLog(String message) {
        txtLog.append("• " + message + "\n");
    }

    /**
     * A device with no name is listed as "Unknown", followed by its address in parentheses.
     */
    private String describeDevice(BluetoothDevice device) {
        String name = device.getName();
        if (name == null) name = "Unknown";
        return name + " (" + device.getAddress() + ")";
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
