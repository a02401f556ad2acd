// Stand-in for the SXR renderer's custom-shader material: keeps its program and the uniform values set on it.
package com.samsung.android.sxr;

public class SXRMaterialCustom extends SXRMaterialCommon {
    private SXRShaderProgram mProgram;

    public SXRMaterialCustom() {
        super(Type.Custom);
    }

    @Override
    SXRMaterial createMaterial() {
        SXRMaterialCustom clone = new SXRMaterialCustom();
        clone.mProgram = mProgram;
        return copyValuesTo(clone);
    }

    public void setProgram(SXRShaderProgram program) {
        mProgram = program;
    }

    public void setFloat(String name, float value) {
        put(name, value);
    }

    public void setInt(String name, int value) {
        put(name, value);
    }

    public void setBool(String name, boolean value) {
        put(name, value);
    }

    public void setFloatArray(String name, float[] value) {
        put(name, value.clone());
    }

    public void setVector2f(String name, float x, float y) {
        put(name, new SXRVector2f(x, y));
    }

    public void setVector3f(String name, float x, float y, float z) {
        put(name, new SXRVector3f(x, y, z));
    }

    public void setVector3f(String name, SXRVector3f v) {
        put(name, new SXRVector3f(v));
    }

    public void setVector4f(String name, float x, float y, float z, float w) {
        put(name, new SXRVector4f(x, y, z, w));
    }

    public void setVector4f(String name, SXRVector4f v) {
        put(name, new SXRVector4f(v));
    }

    public void setQuaternion(String name, SXRQuaternion q) {
        put(name, new SXRQuaternion(q.x, q.y, q.z, q.w));
    }

    public void setMatrix4f(String name, SXRMatrix4f m) {
        put(name, new SXRMatrix4f(m.toArray()));
    }

    public void setTexture(String name, SXRTexture texture) {
        put(name, texture);
    }
}
