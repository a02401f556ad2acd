package com.samsung.android.camera.core2.node.facialAttribute;

public class FacialAttrNodeMeta {
    /**
     *	- should provide Constant Error Value for as follows.
     */
	//facial attribute Error Value
    public static final int FACIAL_ATTRIBUTE_ERROR_ENGINE_FAIL = -1;
    /**
     * Error codes for NodeCallback.onError; all are negative, and getFacialAttributeErrorString
     * maps any other value to ERROR_UNKNOWN.
     */
    public static final int FACIAL_ATTRIBUTE_ERROR_UNRECOGNIZED_MODE = -2;
    public static final int FACIAL_ATTRIBUTE_ERROR_INCOMPATIBLE_IMAGE_BUFFER = -3;
}
