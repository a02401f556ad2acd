package com.samsung.android.sdk.sketchbook.data.morph;

import android.content.Context;
import android.content.res.Resources;

import com.samsung.android.sdk.sketchbook.ResourcePathType;
import com.samsung.android.sdk.sketchbook.SBConstants;
import com.samsung.android.sdk.sketchbook.util.SBLog;
import com.samsung.android.sdk.sketchbook.util.loader.SBLoader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Face animation with per-frame blend-shape weights keyed by morph name, plus optional eye-pupil
 * data.
 */
public class FaceMorph {
    private static final String TAG = "FaceMorph";
    private static FaceMorph EMPTY;

    private String name;
    private int frames;
    private String version;
    private int shapesAmount;
    private int[] time;
    private BlendShapes[] blendShapes;
    private EyePupil eyepupil;

    private Map<String, float[]> morphNameWeightsMap;


    /* package */ FaceMorph() {
    }

    /**
     * Creates FaceMorph object from 'asset' file path.
     * @param context example 'Activity.this'
     * @param assetPath relative file path in the application assets
     */
    public FaceMorph(Context context, String name, String assetPath) {
        this(context, name, assetPath, ResourcePathType.ASSET);
    }

    /**
     * Creates FaceMorph object from 'asset' or 'storage' file path.
     * @param context example 'Activity.this'
     * @param path file path of the face animation data
     * @param pathType A type of storage space where data file is.
     */
    public FaceMorph(Context context, String name, String path, ResourcePathType pathType) {
        // The file is deserialized into a second FaceMorph and its fields are copied in. name
        // comes from the argument, not from the file.
        Objects.requireNonNull(context, "context is null");
        this.name = name;

        FaceMorph faceMorph;
        try {
            if (pathType == ResourcePathType.FILE) {
                faceMorph = SBLoader.loadObjectFromFileJson(path, FaceMorph.class);
            } else {
                faceMorph = SBLoader.loadObjectFromAssetJson(context, path, FaceMorph.class);
            }
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is remapped, and the new message keeps the path.
            throw new IllegalArgumentException(String.format(Locale.US, "Failed to open animation file : %s", path));
        }
        copyDataFrom(faceMorph);

        // Transposes each group's [frame][target] table into one array of per-frame weights for
        // each name. For example, frames 3 and target 1 give {key[0][1], key[1][1], key[2][1]}.
        morphNameWeightsMap = new HashMap<>();
        for (BlendShapes blendShapes : blendShapes) {
            String[] morphNames = blendShapes.getMorphname();
            float[][] morphWeights2D = blendShapes.getKey();

            for (int j = 0; j < blendShapes.getMorphtarget(); j++) {
                try {
                    // The first group that defines a name wins, and later duplicates are ignored.
                    if (!morphNameWeightsMap.containsKey(morphNames[j])) {
                        float[] morphValues = new float[frames];
                        for (int i = 0; i < frames; i++) {
                            morphValues[i] = morphWeights2D[i][j];
                        }
                        morphNameWeightsMap.put(morphNames[j], morphValues);
                    }
                } catch (IndexOutOfBoundsException e) {
                    break;
                }
            }
        }
    }

    /**
     * If other is null, the fields keep their defaults and the error is only logged.
     */
    private void copyDataFrom(FaceMorph other) {
        try {
            this.frames = other.getFrames();
            this.blendShapes = other.getBlendShapes();
            this.version = other.getVersion();
            this.shapesAmount = other.getShapesAmount();
            this.time = other.getTime();
            this.eyepupil = other.getEyepupil();
        } catch (NullPointerException npe) {
            SBLog.e(TAG, "[NullPointerException] failed to copy facemorph data", npe);
        }
    }

    /**
     * Lazily created shared instance with zero frames. The null check outside the lock skips
     * locking once the instance exists.
     */
    public static FaceMorph EMPTY() {
        if (EMPTY != null) {
            return EMPTY;
        }
        synchronized (FaceMorph.class) {
            if (EMPTY == null) {
                EMPTY = new FaceMorph();
                EMPTY.frames = 0;
            }
        }

        return EMPTY;
    }

    /**
     * This method looks up the animation weight that indicated by {@code morphName} and {@code frame} parameter.
     *
     * @param morphName with regard to animation weight, you can get this name by {@code blendShapes.getMorphname()} method.
     * @param frame Index of a frame representing the motion of a particular moment
     * @return the animation weight with a specified {@code morphName}
     * @throws Resources.NotFoundException when there is no animation weight with a specified name
     */
    public float getWeight(String morphName, int frame) throws Resources.NotFoundException {
        // An unknown name throws NotFoundException. A frame outside 0..frames-1 throws
        // ArrayIndexOutOfBoundsException.
        if (morphNameWeightsMap == null || !morphNameWeightsMap.containsKey(morphName)) {
            throw new Resources.NotFoundException(
                    String.format("face animation does not have '%s' morph target", morphName));
        }

        float[] weights = morphNameWeightsMap.get(morphName);
        return weights[frame];
    }

    public BlendShapes[] getBlendShapes() {
        return blendShapes;
    }

    public String getVersion() {
        return version;
    }

    public int getShapesAmount() {
        return shapesAmount;
    }

    public int[] getTime() {
        return time;
    }

    public int getFrames() {
        return frames;
    }

    public String getName() {
        return name;
    }

    private EyePupil getEyepupil() {
        return eyepupil;
    }

    /**
     * Only type 2 counts here. Other types report no eye-pupil frames below, but their weights can
     * still be read through the getters.
     */
    public boolean isQuaternionTypeEyepupil() {
        return (eyepupil != null && eyepupil.getType() == 2);
    }

    public int getEyepupilFrames() {
        if (isQuaternionTypeEyepupil()) {
            return eyepupil.getCount();
        } else {
            return 0;
        }
    }

    public float[] getRightEyepupilWeight(int frame) {
        if(eyepupil == null) {
            return null;
        } else {
            return eyepupil.getRightWeights(frame);
        }
    }

    public float[] getLeftEyepupilWeight(int frame) {
        if(eyepupil == null) {
            return null;
        } else {
            return eyepupil.getLeftWeights(frame);
        }
    }

    /**
     * Fixed rate, so frame 45 corresponds to 1.5 s.
     */
    public int getFPS() {
        return SBConstants.MORPH_TARGET_FPS;
    }
}
