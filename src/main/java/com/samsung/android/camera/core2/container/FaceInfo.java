/*
 * Parses a flat int array into up to three face rectangles, each with 35 landmark points. The
 * layout is a face count followed, for each face, by 4 rectangle edges and 35 x,y pairs, 74 ints
 * per face.
 */
package com.samsung.android.camera.core2.container;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Arrays;

public class FaceInfo {

    public static final int MAX_FACE_NUM = 3;
    public static final int LD_POINT_NUM = 35;

    public int faceNum;
    public Rect[] faceBounds = new Rect[MAX_FACE_NUM];
    public Point[][] ldPoints = new Point[MAX_FACE_NUM][LD_POINT_NUM];

    public FaceInfo(int[] data) {
        // A null or empty array leaves faceNum at 0 and both arrays filled with nulls.
        if (data == null || data.length == 0) {
            return;
        }

        int read = 0;
        faceNum = data[read++];
        // faceNum must be at most MAX_FACE_NUM and data must hold 1 + 74 × faceNum ints, or
        // indexing throws; for example, 2 faces need 149.
        for (int i = 0; i < faceNum; i++) {
            Rect rect = new Rect(data[read++], data[read++], data[read++], data[read++]);
            Point[] points = new Point[LD_POINT_NUM];
            for (int j = 0; j < LD_POINT_NUM; j++) {
                points[j] = new Point(data[read++], data[read++]);
            }
            faceBounds[i] = rect;
            ldPoints[i] = points;
        }
    }

    @Override
    public String toString() {
        return "FaceInfo{" +
                "faceNum=" + faceNum +
                ", faceBounds=" + Arrays.toString(faceBounds) +
                ", ldPoints=" + Arrays.toString(ldPoints) +
                '}';
    }
}
