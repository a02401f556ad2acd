package com.samsung.android.sdk.sketchbook.rendering.material;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.ResourcePathType;
import com.samsung.android.sdk.sketchbook.util.SBUtils;
import com.samsung.android.sxr.SXRMaterial;
import com.samsung.android.sxr.SXRMaterialCommon;
import com.samsung.android.sxr.SXRMaterialCustom;
import com.samsung.android.sxr.SXRMatrix4f;
import com.samsung.android.sxr.SXRQuaternion;
import com.samsung.android.sxr.SXRShaderProgram;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Creates custom materials with given vertex-shader and fragment-shader <br><br>
 */
public class SBShaderMaterial implements SBMaterial {
    /**
     * One native material per instance. The shader program is set once in the constructor and has
     * no setter here.
     */
    private final SXRMaterialCustom nativeMaterial;
    private Context context;

    /**
     * This is the builder's own map, not a copy. Calling uniformParameter on the same builder
     * after build still changes how this material looks up keys.
     */
    private Map<String, UniformType> uniformTypeMap;

    /**
     * The context is used only to load ASSET textures. Materials built from the same builder share
     * its uniform map.
     */
    public SBShaderMaterial(Builder builder) {
        this.context = builder.context;
        this.nativeMaterial = new SXRMaterialCustom();
        this.uniformTypeMap = builder.uniformTypeMap;
        nativeMaterial.setProgram(new SXRShaderProgram(builder.vertexShader, builder.fragmentShader));
    }

    /**
     * Sets an int shader parameter.
     *
     * @param key   Variable name as String
     * @param value Value of the variable
     */
    public void setParameter(String key, int value) {
        // Int and bool values bypass the uniform type map, so no registration is needed for them.
        this.nativeMaterial.setInt(key, value);
    }

    /**
     * Sets an boolean shader parameter.
     *
     * @param key   Variable name as String
     * @param value Value of the variable
     */
    public void setParameter(String key, boolean value) {
        this.nativeMaterial.setBool(key, value);
    }

    /**
     * Sets an uniform parameter.<br><br>
     *
     * @param key   Uniform variable name as String
     * @param value Must be one element for {@link UniformType#FLOAT}, two element for {@link UniformType#FLOAT2},
     *              three element for {@link UniformType#FLOAT3}, four element for {@link UniformType#FLOAT4},
     *              sixteen element for {@link UniformType#MATRIX4} or four element for {@link UniformType#QUATERNION}<br>
     */
    public void setParameter(String key, float... value) {
        // A name that was never registered falls back to UNKNOWN, which has no case below, so the
        // call does nothing.
        UniformType type = uniformTypeMap.getOrDefault(key, UniformType.UNKNOWN);
        Objects.requireNonNull(type, "uniform type is null");
        // INT, BOOL, TEXTURE and UNKNOWN have no case, so float values for them are dropped. An
        // array that is too short throws ArrayIndexOutOfBoundsException; extra elements are
        // ignored. For example, FLOAT3 with {1, 2} throws, while FLOAT with {1, 2, 3} uses only 1.
        switch (type) {
            case FLOAT:
                nativeMaterial.setFloat(key, value[0]);
                break;
            case FLOAT2:
                nativeMaterial.setVector2f(key, value[0], value[1]);
                break;
            case FLOAT3:
                nativeMaterial.setVector3f(key, value[0], value[1], value[2]);
                break;
            case FLOAT4:
                nativeMaterial.setVector4f(key, value[0], value[1], value[2], value[3]);
                break;
            case QUATERNION:
                // The elements go to the SXRQuaternion constructor in array order.
                nativeMaterial.setQuaternion(key, new SXRQuaternion(value[0], value[1], value[2], value[3]));
                break;
            case MATRIX4:
                // The whole array is handed over, and sixteen elements are expected.
                nativeMaterial.setMatrix4f(key, new SXRMatrix4f(value));
                break;
            case FLOAT_ARRAY:
                // Arrays of any length are passed through unchanged.
                nativeMaterial.setFloatArray(key, value);
                break;
        }
    }

    /**
     * Sets an texture parameter.<br><br>
     *
     * @param key          Textuer variable name as String
     * @param resourceType Must be one of {@link ResourcePathType}
     * @param path         Resource path to find particular texture
     * @throws NullPointerException ResourcePathType must not be null.
     */
    public void setParameter(String key, ResourcePathType resourceType, String path) {
        // A null resourceType throws NullPointerException here; any other value does nothing.
        switch (resourceType) {
            case ASSET:
                // Needs the Context given to build(); a null context throws on getAssets().
                nativeMaterial.setTexture(
                        key,
                        SBUtils.loadTextureFromAsset(context.getAssets(), path)
                );
                break;

            case FILE:
                nativeMaterial.setTexture(
                        key,
                        SBUtils.loadTextureFromFile(path)
                );
                break;
        }
    }

    /**
     * Enable alpha blend or not<br>
     *
     * @param isEnable blend state<br>
     */
    public void setAlphaBlendEnabled(boolean isEnable) {
        // Reads the current parameters, changes one field and writes them back, so the equations
        // already set are kept.
        SXRMaterialCommon.AlphaBlendParams alphaBlendParams = nativeMaterial.getAlphaBlendParams();
        alphaBlendParams.mIsEnabled = isEnable;
        nativeMaterial.setAlphaBlendParams(alphaBlendParams);
    }

    /**
     * Set blend equation which depends on color and alpha.<br>
     * This equation is used for Source/Destination calculations<br>
     * <ul>
     *     <li> {@link BlendEquation#Add}: Src + Dst </li>
     *     <li> {@link BlendEquation#Subtract}: Src - Dst </li>
     *     <li> {@link BlendEquation#ReverseSubtract}: Dst - Src </li>
     *     <li> {@link BlendEquation#Min}: min(blendFuncColorSrc, blendFuncColorDst) </li>
     *     <li> {@link BlendEquation#Max}: max(blendFuncColorSrc, blendFuncColorDst) </li>
     * </ul><br>
     *
     * @param equationColor Blend equation for color component
     * @param equationAlpha Blend equation for alpha component
     * @throws NullPointerException blend equations must not be null
     */
    public void setAlphaBlendEquation(BlendEquation equationColor, BlendEquation equationAlpha) {
        SXRMaterialCommon.AlphaBlendParams alphaBlendParams = nativeMaterial.getAlphaBlendParams();
        // A null equation throws NullPointerException here, before setAlphaBlendParams is reached.
        alphaBlendParams.mEquationColor = equationColor.nativeBlendEquation;
        alphaBlendParams.mEquationAlpha = equationAlpha.nativeBlendEquation;
        nativeMaterial.setAlphaBlendParams(alphaBlendParams);
    }

    /**
     * Enables or disables depth write for this shader
     *
     * @param isEnable depth write state
     */
    public void setDepthWriteEnabled(boolean isEnable) {
        nativeMaterial.setDepthWriteEnabled(isEnable);
    }

    /**
     * Get the name of this material
     * @return the name of this material
     */
    public String getName() {
        return nativeMaterial.getName();
    }

    /**
     * Set name to this material
     * @param name new name of material
     */
    public void setName(String name) {
        nativeMaterial.setName(name);
    }

    /**
     * Returns the material that viewer is exposing to developer
     * @return the native material
     */
    @Override
    public SXRMaterial getNativeMaterial() {
        return nativeMaterial;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Type of Uniform parameters
     */
    public enum UniformType {
        INT,
        FLOAT,
        BOOL,
        FLOAT2,
        FLOAT3,
        FLOAT4,
        FLOAT_ARRAY,
        MATRIX4,
        QUATERNION,
        TEXTURE,
        UNKNOWN
    }

    /**
     * Type of blend equation
     * @see {@link SXRMaterialCommon.BlendEquation}
     */
    public enum BlendEquation {
        /**
         * Type of add
         */
        Add(SXRMaterialCommon.BlendEquation.Add),
        /**
         * Type of subtract
         */
        Subtract(SXRMaterialCommon.BlendEquation.Subtract),
        /**
         * Type of reverse subtract
         */
        ReverseSubtract(SXRMaterialCommon.BlendEquation.ReverseSubtract),
        /**
         * Type of min
         */
        Min(SXRMaterialCommon.BlendEquation.Min),
        /**
         * Type of max
         */
        Max(SXRMaterialCommon.BlendEquation.Max);

        /**
         * Maps each public constant to the SXR value that AlphaBlendParams stores.
         */
        private SXRMaterialCommon.BlendEquation nativeBlendEquation;

        private BlendEquation(SXRMaterialCommon.BlendEquation blendEquation) {
            this.nativeBlendEquation = blendEquation;
        }
    }

    /**
     * Builder class for {@link SBShaderMaterial}
     * @see {@link SBShaderMaterial}
     */
    public static class Builder {
        private Context context;
        private Map<String, UniformType> uniformTypeMap;
        private String vertexShader;
        private String fragmentShader;

        public Builder() {
            // Each builder has its own map, which is handed by reference to every material it
            // builds.
            uniformTypeMap = new HashMap<>();
        }

        /**
         * Add uniform parameter<br>
         * @param uniformType type of uniform parameter
         * @param name name of uniform parameter
         */
        public Builder uniformParameter(UniformType uniformType, String name) {
            Objects.requireNonNull(uniformType, "uniform type is null");
            Objects.requireNonNull(name, "name is null");

            // Registering a name again replaces its earlier type.
            this.uniformTypeMap.put(name, uniformType);
            return this;
        }

        /**
         * Set vertex shader and fragment shader to shader material <br>
         * @param vertexShader rgl program of vertex shader
         * @param fragmentShader rgl program of fragment shader
         */
        public Builder setProgram(String vertexShader, String fragmentShader) {
            Objects.requireNonNull(vertexShader, "vertex shaders is null");
            Objects.requireNonNull(fragmentShader, "fragment shaders is null");

            this.vertexShader = vertexShader;
            this.fragmentShader = fragmentShader;
            return this;
        }

        /**
         * Create a SBShaderMaterial object which has custom material
         * @param context context of sketchbook studio
         * @return a SBShaderMaterial object which has custom material
         */
        public SBShaderMaterial build(Context context) {
            // The context stays on the builder, so a later build with another context does not
            // affect materials already built.
            this.context = context;
            return new SBShaderMaterial(this);
        }
    }
}
