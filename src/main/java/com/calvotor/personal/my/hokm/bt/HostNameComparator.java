package com.calvotor.personal.my.hokm.bt;

import java.util.Comparator;

import comparisons.TextOrder;

import multiplayer.BtPlayer;

/**
 * Orders lobby players by display name; refreshLobby uses it for remote players.
 */
final class HostNameComparator implements Comparator<BtPlayer> {
    @Override
    public int compare(BtPlayer a, BtPlayer b) {
        return TextOrder.compare(a.getName(), b.getName());
    }
}
