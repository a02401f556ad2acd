// Stand-in for the Samsung Cloud setting library's sync status observer: told when a sync of the
// app's content starts, progresses, completes (with the result bundle) or is cancelled.
package com.samsung.android.scloud.rpc;

import android.os.Bundle;

public interface SamsungCloudRPCStatusObserver {
    void onStart();

    void onProgress();

    void onComplete(Bundle result);

    void onCancel();
}
