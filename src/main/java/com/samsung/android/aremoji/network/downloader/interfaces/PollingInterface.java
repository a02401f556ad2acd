/*
 * Declares a check for whether polling is needed and a way to store the next poll from NextPoll
 * data.
 */
package com.samsung.android.aremoji.network.downloader.interfaces;

import com.samsung.android.aremoji.network.data.server.NextPoll;

public interface PollingInterface {
    boolean isPollingNeeded();
    void updateNextPollPreference(NextPoll data);
}
