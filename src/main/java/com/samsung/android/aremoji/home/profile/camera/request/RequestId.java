/*
 * Lists each kind of camera request with a numeric id. The queue compares and logs requests by
 * getId rather than by enum identity, so the ids must stay distinct and must not be -1, which the
 * queue uses to mean no current request.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

public enum RequestId {

    OPEN_CAMERA(100),
    START_CONNECTING_MAKER(200),
    CONNECT_MAKER(300),
    INITIALIZE_MAKER(310),
    WAIT_PREVIEW_SURFACE(320),
    CHANGE_PREVIEW_SURFACE_SIZE(321),
    PREPARE_MAKER(330),
    START_PREVIEW(400),
    PREPARE_START_PREVIEW(410),
    TAKE_PICTURE(526),
    STOP_PREVIEW(500),
    SET_PRIVATE_SETTING(560),
    SET_ORIENTATION(564),
    TAKE_PREVIEW_SNAPSHOT(570),
    HANDLE_CAMERA_ERROR(600),
    CLOSE_CAMERA(800);

    private final int value;

    RequestId(int value) {
        this.value = value;
    }

    public int getId() {
        return value;
    }
}
