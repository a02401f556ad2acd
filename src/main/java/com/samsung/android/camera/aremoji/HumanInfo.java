package com.samsung.android.camera.aremoji;

import java.util.HashMap;
import java.util.Map;

/**
 * The human info of the multi-avatar processor. It reads faces with the parsing of the legacy
 * HumanInfo, whose FaceInfo, Face and FacePose it shares.
 */
public class HumanInfo extends com.samsung.android.camera.aremoji.legacy.HumanInfo {

    private final Map<Long, Integer> anchors = new HashMap<>();
    private final Map<Integer, byte[]> humanData = new HashMap<>();
    private byte[] trackingData;
    private int[] visibleFaceIdxList;
    private int arEmojiMode;
    private int deviceOrientation;

    public HumanInfo() {
    }

    /** Starts a session in the given emoji mode, with no tracking data yet. */
    public synchronized void initialize(int arEmojiMode) {
        this.arEmojiMode = arEmojiMode;
        humanData.clear();
        trackingData = null;
        visibleFaceIdxList = null;
    }

    public synchronized void setHumanInfo(int infoType, byte[] data) {
        humanData.put(infoType, data);
    }

    public synchronized void setHumanInfo(byte[] data, int[] visibleFaceIdxList) {
        trackingData = data;
        this.visibleFaceIdxList = visibleFaceIdxList;
    }

    public synchronized void setDeviceOrientation(int orientation) {
        deviceOrientation = orientation;
    }

    /** Ties the entity to the face with the given anchor id. */
    public synchronized void setAnchor(Entity entity, int anchorId) {
        anchors.put(entity.getUUID(), anchorId);
    }

    /** The anchor id the entity is tied to, or -1. */
    public synchronized int getAnchor(Entity entity) {
        Integer anchorId = anchors.get(entity.getUUID());
        return anchorId == null ? -1 : anchorId;
    }

    public synchronized void removeAnchor(Entity entity) {
        anchors.remove(entity.getUUID());
    }

    /** The new entity takes over the anchor of the one it replaces. */
    public synchronized void updateAnchor(Entity replaced, Entity entity) {
        Integer anchorId = anchors.remove(replaced.getUUID());
        if (anchorId != null) {
            anchors.put(entity.getUUID(), anchorId);
        }
    }

    public synchronized void clearAnchor() {
        anchors.clear();
    }

    public synchronized void release() {
        anchors.clear();
        humanData.clear();
        trackingData = null;
        visibleFaceIdxList = null;
    }

    /**
     * Parses the face block of the tracking data; only as many faces as the visible-face list
     * names are kept.
     */
    public static FaceInfo getFaceInfo(byte[] lookInfo, int[] visibleFaceIdxList) {
        FaceInfo info = getFaceInfo(lookInfo);
        int count = visibleFaceIdxList == null ? 0 : visibleFaceIdxList.length;
        while (info.faces.size() > count) {
            info.faces.removeLast();
        }
        info.visibleFaceNum = info.faces.size();
        return info;
    }

    /** The face-visibility rule of the legacy HumanInfo, with a reset for each new preview. */
    public static class VisibleTest {
        public void test(FaceInfo info, int cameraMode) {
            visibleTest(info, cameraMode);
        }

        public void reset() {
            resetVisibleTest();
        }
    }
}
