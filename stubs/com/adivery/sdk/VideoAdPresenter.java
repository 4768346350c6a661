package com.adivery.sdk;

import callbacks.Supplier;

import kotlin.jvm.functions.Function0;

/**
 * Stand-in for the Adivery SDK's presenter of a loaded video ad, shown with a Kotlin function as
 * the show-failure hook.
 */
public abstract class VideoAdPresenter extends AdShower {

    public abstract void show(Function0 onShowFailed);

    @Override
    public void show(Supplier onShowFailed) {
        Function0<Object> hook = onShowFailed == null ? null : onShowFailed::create;
        show(hook);
    }
}
