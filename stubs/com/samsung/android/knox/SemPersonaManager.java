// Stand-in for Samsung Knox's persona (work profile container) manager. A device without Knox
// has no Knox user and no container.
package com.samsung.android.knox;

public class SemPersonaManager {
    public static boolean isKnoxId(int userId) {
        return false;
    }

    public int getCurrentContainerType() {
        return 0;
    }
}
