/*
 * Carries one face's recognition feature bytes together with its face ID, the declared data length
 * and the request tag it answers. toString formats all four fields under a fixed locale.
 */
package com.samsung.android.camera.core2.container;

import java.util.Arrays;
import java.util.Locale;

public class FaceRecognitionFeatureData {
    public int nFaceId;
    public byte[] pFeatureData;
    public int nFeatureDataLength;
    public long nFeatureDataRequestTag;

    public FaceRecognitionFeatureData(int nFaceId, byte[] pFeatureData, int nFeatureDataLength,
            long nFeatureDataRequestTag) {
        this.nFaceId = nFaceId;
        this.pFeatureData = pFeatureData;
        this.nFeatureDataLength = nFeatureDataLength;
        this.nFeatureDataRequestTag = nFeatureDataRequestTag;
    }

    @Override
    public String toString() {
        // Locale.UK keeps the number formatting the same on any device locale. Arrays.toString
        // prints the whole byte array, whatever nFeatureDataLength says.
        return String.format(Locale.UK,
                "%s - nFaceId %d, nFeatureDataLength %d, nFeatureDataRequestTag %d, featureData %s",
                this.getClass().getSimpleName(),
                nFaceId, nFeatureDataLength, nFeatureDataRequestTag, Arrays.toString(pFeatureData));
    }
}
