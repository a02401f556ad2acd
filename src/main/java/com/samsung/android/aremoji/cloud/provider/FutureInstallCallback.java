/*
 * Adapts the pack install callback to a CompletableFuture by completing it with the integer result
 * code the callback receives.
 */
package com.samsung.android.aremoji.cloud.provider;

import com.samsung.android.aremoji.aremojipack.AREmojiPackFunctions;

import java.util.concurrent.CompletableFuture;

public final class FutureInstallCallback implements AREmojiPackFunctions.IInstallResultCallback {
    public final CompletableFuture future;

    public FutureInstallCallback(CompletableFuture future) {
        this.future = future;
    }

    @Override
    public final void onComplete(int result) {
        // Calls after the first completion leave the value unchanged.
        this.future.complete(result);
    }
}
