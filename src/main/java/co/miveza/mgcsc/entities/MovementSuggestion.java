package co.miveza.mgcsc.entities;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class MovementSuggestion {

    /**
     * Static and not final, so a write here changes the value for every reader.
     */
    public static int STATUS_TARGET_REACHED_AF_FOCUSED = 5;

    /*
     * Suggestion status.
     */
    public int status = 14;
    /*
     * Suggested zoom ratio.
     */
    public double zoomRatio;
    /*
     * Horizontal axis translation to your target
     */
    public float moveX;
    /*
     * Vertical axis translation to your target
     */
    public float moveY;
    /*
     * Rotation angle to your target
     */
    public float angle;
    /*
     * Shutter timer countdown for auto snap
     */
    public int shutterTimer = -1;
    /*
     * Suggestion display item
     */
    public SuggestionItem suggestionItem;
    /*
     * Suggestion benchmark map
     */
    public HashMap<String, Long> benchmarkMap;

    public int suggestionMode = -1;

    public List smartCropRects;

    public MovementSuggestion() {
    }

    public MovementSuggestion copy() {
        MovementSuggestion temp = new MovementSuggestion();
        temp.status = this.status;
        temp.zoomRatio = this.zoomRatio;
        temp.moveX = this.moveX;
        temp.moveY = this.moveY;
        temp.angle = this.angle;
        temp.shutterTimer = this.shutterTimer;
        // suggestionItem is duplicated through its own copy(), so it must be non-null or this
        // throws NullPointerException.
        temp.suggestionItem = this.suggestionItem.copy();
        // benchmarkMap and smartCropRects are shared by reference, so edits show in both objects.
        temp.benchmarkMap = this.benchmarkMap;
        temp.suggestionMode = this.suggestionMode;
        temp.smartCropRects = this.smartCropRects;
        return temp;
    }
}
