// Stand-in for the Bixby SDK's context info: the "contextInfo" bundle of a request, kept as given.
package com.samsung.android.sdk.bixby2.util;

import android.os.Bundle;

public class BixbyContextInfo {
    private final Bundle bundle;

    public BixbyContextInfo() {
        this(new Bundle());
    }

    public BixbyContextInfo(Bundle bundle) {
        this.bundle = bundle;
    }
}
