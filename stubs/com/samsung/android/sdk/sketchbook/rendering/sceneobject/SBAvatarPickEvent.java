// Stand-in for the sketchbook renderer's avatar pick event: which collider of the avatar a tap hit.
package com.samsung.android.sdk.sketchbook.rendering.sceneobject;

public class SBAvatarPickEvent {
    public enum ColliderType {
        HEAD,
        TOP,
        BOTTOM
    }

    private final SBAvatar avatar;
    private final ColliderType colliderType;

    public SBAvatarPickEvent(SBAvatar avatar, ColliderType colliderType) {
        this.avatar = avatar;
        this.colliderType = colliderType;
    }

    public ColliderType getColliderType() {
        return colliderType;
    }
}
