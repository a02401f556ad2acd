/*
 * Builds a capture result with Robolectric's builder that sets only a timestamp and one vendor
 * key, then checks that SemCaptureResult.get returns null for a vendor key the result lacks and
 * the stored value for the key it has.
 */
package com.samsung.android.camera.core2.local.vendorkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.TotalCaptureResultBuilder;

@RunWith(RobolectricTestRunner.class)
public class SemCaptureResultTest {

    @Test
    public void vendorKeyTheCameraDoesNotReportReadsAsNull() {
        TotalCaptureResult result = TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.SENSOR_TIMESTAMP, 1000L)
                .set(SemCaptureResult.CONTROL_LIGHT_CONDITION, 3)
                .build();

        assertNull(SemCaptureResult.get(result, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE));
        assertEquals(Integer.valueOf(3), SemCaptureResult.get(result, SemCaptureResult.CONTROL_LIGHT_CONDITION));
    }
}
