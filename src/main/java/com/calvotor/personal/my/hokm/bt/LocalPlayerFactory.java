package com.calvotor.personal.my.hokm.bt;

import callbacks.Supplier;

import config.AppConfig;

import multiplayer.BtPlayer;
import cards.Team;

import kotlin.jvm.internal.Lambda;

/**
 * Builds the local player: address "LOCAL", ALLY team, host flag set, and the user id followed by "
 * (You)" as its name.
 */
final class LocalPlayerFactory extends Lambda implements Supplier {
    public static final LocalPlayerFactory INSTANCE = new LocalPlayerFactory();

    LocalPlayerFactory() {super(0);}

    @Override
    public final BtPlayer create() {
        AppConfig cfg = AppConfig.INSTANCE;
        return new BtPlayer("LOCAL", cfg.getUserId() + " (You)", cfg.getUserId(), Team.ALLY, true);
    }
}
