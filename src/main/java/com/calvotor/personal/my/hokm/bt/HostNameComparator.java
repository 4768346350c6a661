/*
 * Orders lobby players by name, with null names first as compareValues does; refreshLobby sorts
 * remote players with it.
 */
package com.calvotor.personal.my.hokm.bt;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import multiplayer.BtPlayer;

final class HostNameComparator implements Comparator<BtPlayer> {
    @Override
    public int compare(BtPlayer a, BtPlayer b) {
        return ComparisonsKt.compareValues(a.getName(), b.getName());
    }
}
