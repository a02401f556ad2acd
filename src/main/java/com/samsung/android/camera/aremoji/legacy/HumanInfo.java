/*
 * Turns a native face buffer into a FaceInfo and decides whether its first face should be shown.
 * getFaceInfo reads a version, a face count and, when at least one face is reported, one face's
 * rectangle and pose from fixed byte offsets. visibleTest then hides that face by camera mode,
 * using the face area and, in mode 102, a pitch hysteresis. That hysteresis is kept in the static
 * pitchFade, shared by all callers across calls until resetVisibleTest clears it.
 */
package com.samsung.android.camera.aremoji.legacy;

import android.graphics.Rect;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;

public class HumanInfo {
    /**
     * Zero means the face may be shown. Each call where abs(pitch) is at least 35 sets it between
     * 17 and 30, and later calls decay it.
     */
    private static float pitchFade = 0f;

    protected HumanInfo() {
    }
    
    public static FaceInfo getFaceInfo(byte[] data) {
        FaceInfo objectData = new FaceInfo();

        // Null or short buffers give an empty FaceInfo with version 0.
        if (data == null || data.length < 49464) {
            return objectData;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        ((Buffer) buffer).position(0);
        objectData.version = buffer.getInt();

        ((Buffer) buffer).position(20);
        int deviceFaceNum = buffer.getInt();

        // Negative counts are treated as zero, and at most one face is parsed, however large the
        // count.
        deviceFaceNum = Math.max(deviceFaceNum, 0);
        if (deviceFaceNum > 0) {
            Face face = new Face();

            ((Buffer) buffer).position(24);
            int rectLeft = buffer.getInt();
            int rectTop = buffer.getInt();
            int rectRight = buffer.getInt();
            int rectBottom = buffer.getInt();

            face.setFaceRect(new Rect(rectLeft, rectTop, rectRight, rectBottom));

            FacePose pose = new FacePose();
            {
                ((Buffer) buffer).position(41504);
                pose.roll = buffer.getFloat();

                ((Buffer) buffer).position(41544);
                pose.yaw = buffer.getFloat();

                ((Buffer) buffer).position(41584);
                pose.pitch = buffer.getFloat();
            }

            face.setFacePose(pose);
            objectData.faces.add(face);
            objectData.visibleFaceNum++;
        }

        return objectData;
    }

    public static void visibleTest(FaceInfo info, int cameraMode) {
        if (info.faces.size() > 0) {
            final Face face = info.faces.peekFirst();
            if (face == null) {
                return;
            }

            if (cameraMode == 101) {
                // The area is an int product scaled by 2.5e-7, so the threshold hides faces of 400
                // square pixels or less. For example, 20 by 20 gives exactly 1e-4 and is hidden.
                float faceArea = face.faceRect.width() * face.faceRect.height();
                faceArea = faceArea * 2.5E-7f;
                if (faceArea <= 0.0001f) {
                    face.setVisible(false);
                }
            } else if (cameraMode == 102) {
                float absPitch = Math.abs(face.facePose.pitch);
                // Trace from pitchFade 0: at pitch 40 it becomes max(0, 15) + 2 = 17 and the face
                // is hidden. Then, at pitch 10, it falls 17, 13, 9, 5, 1, 0, so the fifth such
                // call shows the face again. Between 30 and 35 the step shrinks: at 32.5
                // smoothstep is 0.5, so the step is 0.55.
                if (absPitch < 35.0f) {
                    if (absPitch > 30.0f) {
                        float smooth = smoothstep(30.0f, 35.0f, absPitch);
                        pitchFade = Math.max(pitchFade - (1.0f - (smooth * 0.9f)), 0.0f);
                    } else if (absPitch > 25.0f) {
                        pitchFade = Math.max(pitchFade - 2.0f, 0.0f);
                    } else {
                        pitchFade = Math.max(pitchFade - 4.0f, 0.0f);
                    }

                    face.setVisible(pitchFade == 0.0f);
                } else {
                    pitchFade = Math.max(pitchFade, 15.0f);
                    pitchFade = Math.min(pitchFade + 2.0f, 30.0f);
                    face.setVisible(false);
                }

                float faceArea = face.faceRect.width() * face.faceRect.height();
                faceArea = faceArea * 2.5E-7f;
                if (faceArea <= 1.0E-4f) {
                    face.setVisible(false);
                }
            }

            info.visibleFaceNum = face.getVisible()?1:0;
        }
    }

    /** Clears the pitch hysteresis, so the next visibleTest starts from a face shown. */
    protected static void resetVisibleTest() {
        pitchFade = 0f;
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        // Clamps x to its 0..1 position between the edges, then applies the cubic ease 3x² − 2x³.
        x = Math.max(Math.min((x - edge0) / (edge1 - edge0), 1.0f), 0.0f);
        return x * x * (3.0f - (x * 2.0f));
    }

    public static class FacePose {
        public float pitch = 0;
        public float yaw = 0;
        public float roll = 0;

        FacePose() {
        }
    }

    public static class Face implements Comparable<Face> {

        private final Rect faceRect = new Rect();
        private final FacePose facePose = new FacePose();
        private int trackingId = -1;
        private int registerId = -1;
        private boolean visible = true;

        @Override
        public int compareTo(Face face) {
            if (faceRect.width() < face.getFaceRect().width()) {
                return 1;
            } else if (faceRect.width() > face.getFaceRect().width()) {
                return -1;
            }

            return 0;
        }

        public FacePose getFacePose() {
            return facePose;
        }

        public Rect getFaceRect() {
            return faceRect;
        }

        public int getRegisterID() {
            return registerId;
        }

        public int getTrackingID() {
            return trackingId;
        }

        public boolean getVisible() {
            return visible;
        }

        protected void setFacePose(FacePose pose) {
            // Copies values into the face's own FacePose, so later changes to the argument do not
            // affect this face.
            facePose.pitch = pose.pitch;
            facePose.yaw = pose.yaw;
            facePose.roll = pose.roll;
        }

        protected void setFaceRect(Rect rect) {
            faceRect.set(rect);
        }

        protected void setRegisterID(int id) {
            this.registerId = id;
        }

        protected void setTrackingID(int id) {
            this.trackingId = id;
        }

        protected void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    public static class FaceInfo {

        public ArrayDeque<Face> faces = new ArrayDeque<>();
        public int version = 0;
        public int visibleFaceNum = 0;

        FaceInfo() {
        }
    }
}
