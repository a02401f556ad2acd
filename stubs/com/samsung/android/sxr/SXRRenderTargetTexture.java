// Stand-in for the SXR renderer's off-screen render target: keeps its attachments, size and anti-aliasing.
package com.samsung.android.sxr;

import java.util.EnumMap;
import java.util.Map;

public class SXRRenderTargetTexture extends SXRRenderTarget {
    public enum Attachment { Color0, Color1, Depth, Stencil, DepthStencil }

    private final Map<Attachment, Object> mAttachments = new EnumMap<>(Attachment.class);
    private int mWidth;
    private int mHeight;
    private SXRAntiAliasing mAntiAliasing = SXRAntiAliasing.Disabled;

    public void attachTexture2D(Attachment attachment, SXRTexture2DAttachment texture, int level) {
        // The level argument is ignored in this stub and only the texture is kept for the
        // attachment; the renderer attaches that mip level of the texture.
        mAttachments.put(attachment, texture);
    }

    public void attachRenderBuffer(Attachment attachment, SXRRenderBuffer buffer) {
        mAttachments.put(attachment, buffer);
    }

    public void setResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setAntiAliasingType(SXRAntiAliasing antiAliasing) {
        mAntiAliasing = antiAliasing;
    }
}
