/*
 * Decodes images from an InputStream through native code, then wraps each non-null native property
 * result in the matching texture type; a null result from native code is returned to the caller as
 * null.
 */
package com.samsung.android.sxr;

import android.graphics.Bitmap;

import java.io.InputStream;

@SuppressWarnings("WeakerAccess")
 final class SXRImageLoaderFactory
 {
   /**
    * Source-kind codes passed as assetType to each decoder below.
    */
   public final static int FILE = 0;
   public final static int ASSET = 1;
   public final static int STREAM = 2;

   /**
    * Decodes into an existing property at the given level and returns the native result flag
    * instead of creating a texture.
    */
   public static boolean decodeAndSet(InputStream istr, int assetType, SXRBitmapTexture2DProperty props, int level) {
     return SXRJNI.SXRImageLoaderFactory_decodeAndSet(istr, assetType, SXRProperty.getCPtr(props), props, level);
   }

    public static SXRTextureBitmap decodeTexture(InputStream s, int assetType)
    {
        SXRBitmapTexture2DProperty props;

        props = SXRJNI.SXRImageLoaderFactory_decodeTexture(s, assetType);
        return ((props == null) ? null : new SXRTextureBitmap(props));
    }

    public static SXRTextureCubemap decodeCubemap(InputStream s, int assetType)
    {
        SXRCubeMapTextureProperty props;

        props = SXRJNI.SXRImageLoaderFactory_decodeCubemap(s, assetType);
        return ((props == null) ? null : new SXRTextureCubemap(props));
    }

    public static Bitmap decodeBitmap(InputStream istr, int assetType)
   {
     return SXRJNI.SXRImageLoaderFactory_decodeBitmap(istr, assetType);
   }

   public static SXRTexture3D decodeTexture3D(InputStream istr, int layers, int assetType)
   {
     SXRTexture3DProperty props;

     // The layer count given to the decoder is the value returned by CheckDepth, not the caller's
     // original argument.
     layers = SXRJNI.CheckDepth(layers);
     props = SXRJNI.SXRImageLoaderFactory_decodeTexture3D(istr, layers, assetType);
     return ((props == null) ? null : new SXRTexture3D(props));
   }
 }
