/*
 * Holds a face recognition feature data request for up to three faces: a count, the face IDs and
 * one request tag per face. Both constructors cap the count at 3 and copy that many entries into
 * the fixed three-slot arrays.
 */
package com.samsung.android.camera.core2.container;

public class FRFeatureDataRequest {
    /**
     * Number of requested face
     */
    public int requestFaceCount = 0;

    /**
     * Request face IDs
     */
    public int[] requestFaceIDs = new int[3];
    /**
     * Request tags for face recognition feature data
     */
    public long[] requestTags = new long[3];

    public FRFeatureDataRequest(int faceCount, int faceIDs[], long tags[]) {
        // A count above 3 is cut to 3, so 5 faces copies only indices 0 to 2. A negative count is
        // stored as given and copies nothing. The source arrays must hold at least the capped
        // count of entries, or the loop throws.
        this.requestFaceCount = Math.min(faceCount, 3);

        for (int i = 0; i < requestFaceCount; i++) {
            requestFaceIDs[i] = faceIDs[i];
            requestTags[i] = tags[i];
        }
    }

    public FRFeatureDataRequest(FRFeatureDataRequest request) {
        this.requestFaceCount = Math.min(request.requestFaceCount, 3);

        for (int i = 0; i < requestFaceCount; i++) {
            requestFaceIDs[i] = request.requestFaceIDs[i];
            requestTags[i] = request.requestTags[i];
        }
    }
}
