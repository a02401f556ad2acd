// Stand-in for the Bixby SDK's context info: the "contextInfo" bundle of a request. Nothing reads it back.
package com.samsung.android.sdk.bixby2.util;

import android.os.Bundle;

public class BixbyContextInfo {
    public BixbyContextInfo() {
    }

    public BixbyContextInfo(Bundle bundle) {
    }
}
