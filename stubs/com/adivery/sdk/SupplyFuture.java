package com.adivery.sdk;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/**
 * Stand-in for the Adivery SDK's future of a network's bid data, completed off the calling thread
 * with what the supplier returns.
 */
public class SupplyFuture<T> extends CompletableFuture<T> {

    public static <T> SupplyFuture<T> supplyAsync(Supplier<T> supplier) {
        SupplyFuture<T> future = new SupplyFuture<>();
        future.completeAsync(supplier);
        return future;
    }
}
