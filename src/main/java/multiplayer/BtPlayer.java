package multiplayer;

import cards.Team;

/**
 * One row of the Bluetooth lobby: a device address ("LOCAL" for this device), a display name, the
 * player's user id, the team chosen for it and whether it is this device's own player.
 */
public final class BtPlayer {
    private final String address;
    private String name;
    private String id;
    private Team team;
    /**
     * address and host never change; name, id and team are updated as the lobby changes.
     */
    private final boolean host;

    public BtPlayer(String address, String name, String id, Team team, boolean host) {
        this.address = address;
        this.name = name;
        this.id = id;
        this.team = team;
        this.host = host;
    }

    public String getAddress() { return address; }
    public String getName() { return name; }
    public String getId() { return id; }
    public Team getTeam() { return team; }
    public boolean isHost() { return host; }

    public void setName(String name) { this.name = name; }
    public void setId(String id) { this.id = id; }
    public void setTeam(Team team) { this.team = team; }
}
