/*
 * One process-wide instance holds the Bluetooth service and a hosting flag: one screen stores them
 * and a later one reads them back. Until set, the service is null and isHost is false.
 */
package multiplayer;

import com.calvotor.personal.my.hokm.bt.BluetoothService;

/**
 * Hands the lobby's Bluetooth session on to the game screen.
 */
public final class BtManager {
    public static final BtManager INSTANCE = new BtManager();

    private BluetoothService service;
    private boolean hosting;

    private BtManager() {
    }

    public void attachService(BluetoothService service) { this.service = service; }
    public BluetoothService getService() { return service; }
    public void setHosting(boolean hosting) { this.hosting = hosting; }
    public boolean isHost() { return hosting; }
}
