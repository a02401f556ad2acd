package com.samsung.android.sxr;

import android.graphics.Bitmap;

import java.io.InputStream;

@SuppressWarnings("WeakerAccess")
 final class SXRImageLoaderFactory
 {
   public final static int FILE = 0;
   public final static int ASSET = 1;
   public final static int STREAM = 2;

   /**
    * The property is passed both as its native pointer and as the Java object, keeping it
    * reachable during decoding.
    */
   public static boolean decodeAndSet(InputStream istr, int streamSize, SXRBitmapTexture2DProperty props, int priority) {
     return SXRJNI.SXRImageLoaderFactory_decodeAndSet(istr, streamSize, SXRProperty.getCPtr(props), props, priority);
   }

    /**
     * Returns null when native decoding yields no property.
     */
    public static SXRTextureBitmap decodeTexture(InputStream s, int size)
    {
        SXRBitmapTexture2DProperty props;

        props = SXRJNI.SXRImageLoaderFactory_decodeTexture(s, size);
        return ((props == null) ? null : new SXRTextureBitmap(props));
    }

    public static SXRTextureCubemap decodeCubemap(InputStream s, int size)
    {
        SXRCubeMapTextureProperty props;

        props = SXRJNI.SXRImageLoaderFactory_decodeCubemap(s, size);
        return ((props == null) ? null : new SXRTextureCubemap(props));
    }

    public static Bitmap decodeBitmap(InputStream istr, int streamSize)
   {
     return SXRJNI.SXRImageLoaderFactory_decodeBitmap(istr, streamSize);
   }

   public static SXRTexture3D decodeTexture3D(InputStream istr, int layers, int streamSize)
   {
     SXRTexture3DProperty props;

     // The value returned by CheckDepth replaces layers before decoding.
     layers = SXRJNI.CheckDepth(layers);
     props = SXRJNI.SXRImageLoaderFactory_decodeTexture3D(istr, layers, streamSize);
     return ((props == null) ? null : new SXRTexture3D(props));
   }
 }
