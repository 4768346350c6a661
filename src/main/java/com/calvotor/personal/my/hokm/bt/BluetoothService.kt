package com.calvotor.personal.my.hokm.bt

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.*
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import config.AppConfig
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("MissingPermission")
class BluetoothService(private val context: Context) {
    companion object {
        /**
         * Both the server record and outgoing client sockets use this UUID, so every device must
         * share the same value to find each other.
         */
        private val SERVICE_UUID: UUID = UUID.fromString("6f28c5b2-2d39-4f7f-b0a1-b1a4de0b1c6f")
    }

    interface Listener {
        fun onConnected(device: BluetoothDevice)
        fun onDisconnected(address: String)
        fun onMessage(address: String, message: BtMessage)
        fun onConnectionError(device: BluetoothDevice?, error: Exception)
    }

    private val adapter: BluetoothAdapter? =
        context.getSystemService(BluetoothManager::class.java)?.adapter
    /**
     * Listener callbacks are posted here so they always run on the main thread, never on the IO
     * threads that produce them.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val job = SupervisorJob()
    /**
     * A SupervisorJob keeps one failing read, write or connect coroutine from cancelling the rest.
     */
    private val scope = CoroutineScope(job + Dispatchers.IO)

    private val connections = ConcurrentHashMap<String, Connection>()
    /** Last time we heard from each peer (used for heartbeat timeout). */
    private val lastHeartbeat = ConcurrentHashMap<String, Long>()

    private var serverSocket: BluetoothServerSocket? = null
    private var acceptJob: Job? = null
    private var heartbeatJob: Job? = null

    @Volatile
    private var running = false
    val isRunning: Boolean get() = running
    val isBluetoothAvailable: Boolean get() = adapter != null

    /**
     * Receives connection and message events on the main thread.
     */
    @Volatile
    private var listener: Listener? = null

    /**
     * Sets the [Listener] that receives Bluetooth connection and message callbacks.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Cancels any in-progress Bluetooth discovery, then starts a new scan for nearby devices.
     * Returns false when Bluetooth is unavailable on the device.
     */
    fun startDiscovery(): Boolean {
        val adapter = adapter ?: return false
        if (adapter.isDiscovering) adapter.cancelDiscovery()
        return adapter.startDiscovery()
    }

    /** Cancels a Bluetooth discovery in progress, if any. Safe to call when none is active. */
    fun cancelDiscovery() {
        val adapter = adapter ?: return
        if (adapter.isDiscovering) adapter.cancelDiscovery()
    }

    /**
     * Opens a Bluetooth server socket and begins accepting incoming connections.
     * Stops any existing service before starting. No-op on devices without Bluetooth.
     */
    fun start() {
        // Restarting closes existing peers and the old server socket first, so only one accept
        // loop ever runs.
        stop()
        if (!isBluetoothAvailable) {
            Log.w("BluetoothService", "Device does not support Bluetooth")
            return
        }
        running = true
        acceptJob = scope.launch {
            try {
                serverSocket =
                    adapter?.listenUsingInsecureRfcommWithServiceRecord("HokmBt", SERVICE_UUID)
                while (isActive) {
                    val socket = try {
                        serverSocket?.accept()
                    } catch (e: IOException) {
                        // stop() closes the server socket, which makes accept() throw; by then the
                        // job is cancelled, so that expected exception is not logged.
                        if (isActive) {
                            Log.e("BluetoothService", "Error accepting connection", e)
                        }
                        break
                    } ?: continue
                    addConnection(socket)
                }
            } catch (e: IOException) {
                // For example Bluetooth switched off: no server socket, so this device is not hosting.
                Log.e("BluetoothService", "Could not open the server socket", e)
                running = false
            } finally {
                // Runs on every exit from the accept loop, including cancellation.
                closeServerSocket()
            }
        }
    }

    /** Stops the service, closes all active connections, and releases resources. */
    fun stop() {
        running = false
        acceptJob?.cancel()
        acceptJob = null
        heartbeatJob?.cancel()
        heartbeatJob = null
        closeServerSocket()
        // Copies the values first because close() removes entries from connections while this loop
        // runs.
        connections.values.toList().forEach { it.close(null) }
        lastHeartbeat.clear()
        // Cancels pending sends and read loops but keeps the parent job alive, so start() can
        // launch on this scope again.
        job.cancelChildren()
    }

    /** Sends a raw message to all connected peers. */
    fun sendMessage(message: String) = broadcast(message)

    /** Sends a raw message string to every currently connected peer. */
    fun broadcast(message: String) {
        connections.values.forEach { it.send(message) }
    }

    /** Relays a message to every connected peer except the one identified by exceptAddress. */
    private fun broadcastExcept(exceptAddress: String, raw: String) {
        connections.forEach { (address, connection) ->
            if (address != exceptAddress) connection.send(raw)
        }
    }

    /** Initiates an outgoing connection to the given device. Fires onConnectionError on failure. */
    fun connect(device: BluetoothDevice) {
        scope.launch {
            var socket: BluetoothSocket? = null
            try {
                adapter?.cancelDiscovery()
                socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID)
                socket.connect()
                addConnection(socket)
            } catch (e: IOException) {
                Log.e("BluetoothService", "Failed to connect to ${device.address}", e)
                // Releases a socket that was created but failed to connect.
                try { socket?.close() } catch (_: IOException) {}
                handler.post { listener?.onConnectionError(device, e) }
            }
        }
    }

    private inner class Connection(private val socket: BluetoothSocket) {
        private val address = socket.remoteDevice.address
        private val outputStream = socket.outputStream
        private val inputStream = socket.inputStream
        private val mutex = Mutex()
        /** Runs this peer's writes one at a time, in the order send() was called. */
        private val writer = Dispatchers.IO.limitedParallelism(1)
        private val closed = AtomicBoolean(false)
        /**
         * LAZY because the body reads readJob, which is only assigned once construction finishes;
         * start() runs it after the connection is registered.
         */
        private val readJob: Job = scope.launch(start = CoroutineStart.LAZY) {
            val buffer = ByteArray(2048)
            val pending = StringBuilder()
            try {
                while (readJob.isActive && !closed.get()) {
                    val bytes = withContext(Dispatchers.IO) {
                        inputStream.read(buffer)
                    }
                    // -1 means the peer closed the stream; this leaves the loop and closes without
                    // an error.
                    if (bytes == -1) break
                    if (bytes > 0) {
                        pending.append(String(buffer, 0, bytes, Charsets.UTF_8))
                        // Handles every complete line in the buffer and keeps the remainder, e.g.
                        // "a\nb" handles "a" and leaves "b" pending.
                        while (true) {
                            val newline = pending.indexOf("\n")
                            if (newline == -1) break
                            // trim() also drops a trailing "\r", and blank lines are skipped.
                            val line = pending.substring(0, newline).trim()
                            if (line.isNotEmpty()) {
                                handleMessage(address, line)
                            }
                            pending.delete(0, newline + 1)
                        }
                    }
                }
                closeWith(null, fromReadLoop = true)
            } catch (e: IOException) {
                Log.e("BluetoothService", "Read failed for $address", e)
                closeWith(e, fromReadLoop = true)
            }
        }

        /** Launches the read loop coroutine for this connection. */
        fun start() {
            readJob.start()
        }

        /** Closes the connection and cancels the read job if the caller isn't the read loop. */
        fun close(error: IOException?) {
            closeWith(error, fromReadLoop = false)
        }

        /**
         * The real close. Safe to call from either outside or inside
         * readJob — it won't try to cancel a job from inside that same job, and it's safe to call
         * more than once. Removes this from connections/lastHeartbeat, stops the whole
         * heartbeat loop if no connections remain, and posts the error/disconnect callbacks.
         */
        private fun closeWith(error: IOException?, fromReadLoop: Boolean) {
            // Only the first caller gets past this, so the socket is closed and the callbacks are
            // posted once.
            if (!closed.compareAndSet(false, true)) return
            // The read loop ends by returning, so it skips cancelling its own job.
            if (!fromReadLoop && readJob.isActive) {
                readJob.cancel()
            }
            try {
                socket.close()
            } catch (_: IOException) {
            }
            // Removes the entry only if it still maps to this instance, so a newer connection to
            // the same address is left alone.
            connections.remove(address, this)
            lastHeartbeat.remove(address)
            // The heartbeat loop stops with the last peer; addConnection starts it again.
            if (connections.isEmpty()) {
                heartbeatJob?.cancel()
                heartbeatJob = null
            }
            if (error != null) {
                // The error callback is posted before onDisconnected.
                handler.post { listener?.onConnectionError(socket.remoteDevice, error) }
            }
            handler.post { listener?.onDisconnected(address) }
        }

        /** Sends a raw message string to this peer followed by a newline delimiter. */
        fun send(message: String) {
            scope.launch(writer) {
                try {
                    mutex.withLock {
                        val payload = (message + "\n").toByteArray(Charsets.UTF_8)
                        outputStream.write(payload)
                        outputStream.flush()
                    }
                } catch (e: IOException) {
                    Log.e("BluetoothService", "Write failed to $address", e)
                    // Called from a writer coroutine, not the read loop, so this also cancels
                    // readJob.
                    close(e)
                }
            }
        }
    }

    /** Wraps a connected [socket] in a [Connection] and notifies listeners of the new peer. */
    private fun addConnection(socket: BluetoothSocket) {
        val address = socket.remoteDevice.address
        // A second socket from the same device replaces the first, which posts onDisconnected
        // before the new onConnected.
        connections[address]?.close(null)
        val connection = Connection(socket)
        connections[address] = connection
        // Seeding the timestamp gives a new peer the full 15 s before it can time out.
        lastHeartbeat[address] = System.currentTimeMillis()
        connection.start()
        handler.post { listener?.onConnected(socket.remoteDevice) }
        sendHello(connection)
        // Heartbeats only run while the service is started; connections made through connect()
        // alone get none.
        if (running) startHeartbeat()
    }

    /** Sends a "hello" message carrying this device's id to the remote peer. */
    private fun sendHello(connection: Connection) {
        val id = AppConfig.INSTANCE.getUserId()
        connection.send(BtMessage("hello", id, id).encode())
    }

    /** Replies to a received heartbeat so the sender knows this connection is still alive. */
    private fun sendHeartbeatAck(address: String, payload: String) {
        // Echoes the sender's payload back, and does nothing if the peer is already gone.
        connections[address]?.send(
            BtMessage("heartbeat_ack", AppConfig.INSTANCE.getUserId(), payload).encode()
        )
    }

    /** Starts the periodic heartbeat loop that keeps all active connections monitored. */
    private fun startHeartbeat() {
        if (!running || connections.isEmpty()) return
        // Prevents a second loop when several peers connect.
        if (heartbeatJob?.isActive == true) return
        heartbeatJob = scope.launch {
            while (isActive && running) {
                val payload = System.currentTimeMillis().toString()
                val message = BtMessage("heartbeat", AppConfig.INSTANCE.getUserId(), payload).encode()
                connections.values.forEach { it.send(message) }
                // With pings every 5 s and a 15 s limit, a peer is dropped after about three
                // silent intervals.
                delay(5000L)
                checkHeartbeatTimeouts()
            }
        }
    }

    /** Closes any connection that hasn't responded within the heartbeat timeout window. */
    private suspend fun checkHeartbeatTimeouts() {
        if (!running || connections.isEmpty()) return
        val now = System.currentTimeMillis()
        // Addresses are collected first because close() mutates connections.
        val deadPeers = connections.keys.filter { address ->
            val last = lastHeartbeat[address] ?: return@filter false
            (now - last) > 15000L
        }
        for (address in deadPeers) {
            Log.w("BluetoothService", "Heartbeat timeout for $address")
            connections[address]?.close(IOException("Heartbeat timeout"))
        }
    }

    /** Closes the server socket used to accept incoming connections. */
    private fun closeServerSocket() {
        try {
            serverSocket?.close()
        } catch (_: IOException) {
        } finally {
            serverSocket = null
        }
    }

    /**
     * Parses an incoming message and acts on it: updates a peer's heartbeat timestamp,
     * replies to a heartbeat, relays game state messages to other peers, and hands every
     * parsed message off to the listener. Silently ignores messages that don't parse.
     */
    private fun handleMessage(address: String, raw: String) {
        val msg = BtMessage.parse(raw) ?: return
        when (msg.type) {
            "heartbeat" -> {
                lastHeartbeat[address] = System.currentTimeMillis()
                sendHeartbeatAck(address, msg.payload)
            }
            "heartbeat_ack" -> {
                lastHeartbeat[address] = System.currentTimeMillis()
            }
        }

        // Only game messages are relayed, and only while running; the sender is excluded so it
        // does not get its own message back.
        if (running && (msg.type == "set" || msg.type == "hokm" || msg.type == "move")) {
            broadcastExcept(address, raw)
        }
        // Every parsed message, heartbeats included, reaches the listener.
        handler.post { listener?.onMessage(address, msg) }
    }
}
