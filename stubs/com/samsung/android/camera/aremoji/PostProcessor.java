// Stand-in for the avatar renderer's post processor (native in the real renderer): keeps the
// filter effect and its intensity.
package com.samsung.android.camera.aremoji;

public class PostProcessor {
    private String effect;
    private int effectIntensity;

    public long getNativeHandle() {
        return 0;
    }

    public void initialize() {
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public void setEffectIntensity(int effectIntensity) {
        this.effectIntensity = effectIntensity;
    }

    public void update(DrawContext drawContext) {
    }

    public void release() {
    }
}
