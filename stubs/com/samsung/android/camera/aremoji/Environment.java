// Stand-in for the AR emoji renderer's lighting environment (native in the real renderer): keeps
// the image-based-lighting paths and intensities it is given.
package com.samsung.android.camera.aremoji;

public class Environment {
    private String brdfPath;
    private String[] iblDiffusePath;
    private String[] iblSpecularPath;
    private float diffuseIntensity;
    private float specularIntensity;

    public long getEGLDisplayNativeHandle() {
        return 0;
    }

    public void setBrdfPath(String brdfPath) {
        this.brdfPath = brdfPath;
    }

    public void setIblDiffusePath(String[] iblDiffusePath) {
        this.iblDiffusePath = iblDiffusePath;
    }

    public void setIblSpecularPath(String[] iblSpecularPath) {
        this.iblSpecularPath = iblSpecularPath;
    }

    public void setIntensity(float diffuseIntensity, float specularIntensity) {
        this.diffuseIntensity = diffuseIntensity;
        this.specularIntensity = specularIntensity;
    }

    public void release() {
    }
}
