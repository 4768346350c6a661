/*
 * Binds the lobby's player list to list rows, reusing recycled row views. setPlayers replaces the
 * list's contents in place and asks for a redraw. A team click changes the BtPlayer object itself
 * before the callback is told, so the adapter's data already holds the new team.
 */
package multiplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import callbacks.BiResultFunction;

import cards.Team;

import com.calvotor.personal.my.hokm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the lobby's players, one row each with the name and the team. The team button of a remote
 * player switches it between ALLY and OPPONENT and reports (player, team) to onTeamChanged; the
 * local player (host flag) always stays ALLY.
 */
public final class LobbyAdapter extends BaseAdapter {
    private final Context context;
    private final List<BtPlayer> players;
    private final BiResultFunction<BtPlayer, Team, Object> onTeamChanged;

    public LobbyAdapter(Context context, ArrayList<BtPlayer> players, BiResultFunction<BtPlayer, Team, Object> onTeamChanged) {
        this.context = context;
        // The list passed in is kept as is, so setPlayers also clears and refills the caller's
        // list.
        this.players = players;
        this.onTeamChanged = onTeamChanged;
    }

    public void setPlayers(List<BtPlayer> newPlayers) {
        players.clear();
        players.addAll(newPlayers);
        notifyDataSetChanged();
    }

    @Override public int getCount() { return players.size(); }
    @Override public BtPlayer getItem(int position) { return players.get(position); }
    /**
     * The id is just the position, so ids change whenever setPlayers reorders rows.
     */
    @Override public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still has the old player's click listener, which is why every bind sets
        // text, enabled state and listener again.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_lobby_player, parent, false);
        BtPlayer player = getItem(position);
        ((TextView) row.findViewById(R.id.txt_player_name)).setText(player.getName());
        Button team = row.findViewById(R.id.btn_player_team);
        team.setText(player.getTeam().name());
        // Only this device's own player (host flag) gets a disabled button, so its team cannot be
        // changed here.
        team.setEnabled(!player.isHost());
        team.setOnClickListener(v -> {
            // The team is read at click time, so clicks toggle: ALLY goes to OPPONENT, and a
            // second click goes back to ALLY.
            Team next = player.getTeam() == Team.ALLY ? Team.OPPONENT : Team.ALLY;
            player.setTeam(next);
            team.setText(next.name());
            // The callback's return value is ignored.
            onTeamChanged.apply(player, next);
        });
        return row;
    }
}
