// Stand-in for Samsung's Wi-Fi display (screen mirroring) status. A device without that
// feature has no active Wi-Fi display: the state reads 0.
package android.hardware.display;

public class SemWifiDisplayStatus {
    public int getActiveDisplayState() {
        return 0;
    }
}
