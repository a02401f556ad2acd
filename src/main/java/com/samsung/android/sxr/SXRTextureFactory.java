/*
 * Static helpers that turn image sources (file paths, caller streams, assets and raw resources)
 * into 2D, 3D and cubemap textures. Each single-source entry opens a stream, hands it to a private
 * loader inside try-with-resources so the stream is closed on every path, and turns any exception
 * into a null result. The loaders first try the matching SXRImageLoaderFactory decoder and fall
 * back to Android's BitmapFactory with one shared options object. Array overloads decode element 0
 * as the base texture, load later elements into the mipmap level equal to their index, and then
 * call configure to pick filtering.
 */
package com.samsung.android.sxr;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SXRTextureFactory
{
    /**
     * Buffer size, in bytes, of the BufferedInputStream wrapped around caller-supplied streams.
     */
    private static final int BUFF_SZ = 1024;
    /**
     * Created lazily by getDefaultOptions and shared by every BitmapFactory fallback in this
     * class, so a change to it affects all later decodes.
     */
    private static BitmapFactory.Options mOptions;

    /**
     * Returns null if the file cannot be opened, if decoding throws, or if neither decoder
     * recognises the data. Close failures are caught the same way.
     */
    public static SXRTextureBitmap decodeTexture(String filePath)
    {
        InputStream stream;

        try
        {
            stream = new FileInputStream(filePath);
        }
        catch (Exception ex)
        {
            return null;
        }

        try (stream)
        {
            // The FILE tag tells the loader factory what kind of source the stream came from.
            return loadTexture(stream, SXRImageLoaderFactory.FILE);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Builds a mipmapped texture: filePaths[0] is the base level and filePaths[i] fills level i. A
     * null array or an undecodable base gives null, while failures at higher levels still return
     * the base texture.
     */
    public static SXRTextureBitmap decodeTexture(String[] filePaths)
    {
        boolean res;

        if (filePaths == null)
        {
            return null;
        }

        int count = filePaths.length;
        SXRTextureBitmap baseTexture = decodeTexture(filePaths[0]);
        if (baseTexture == null)
        {
            return null;
        }

        // The level number is the array index, so a skipped entry leaves its level unset without
        // shifting later files down.
        for (int level = 1; level < count; ++level)
        {
            InputStream stream;

            try
            {
                stream = new FileInputStream(filePaths[level]);
            }
            catch (Exception ex)
            {
                // A file that cannot be opened is skipped and the next level is tried.
                continue;
            }

            try (stream)
            {
                // The loader factory is tried first. If it declines, the same stream is passed to
                // the BitmapFactory path.
                res = SXRImageLoaderFactory.decodeAndSet(stream, SXRImageLoaderFactory.FILE,
                        baseTexture.tx2d(), level);
                if (!res)
                {
                    res = setBitmap(baseTexture, stream, level);
                    if (!res)
                    {
                        // A bitmap that cannot be decoded or has the wrong size stops the loop, so
                        // no higher levels are loaded after it.
                        break;
                    }
                }
            }
            catch (Exception ex)
            {
                // continue on exception
            }
        }

        // Runs after all levels are attempted, so the filter choice reflects how many mip levels
        // actually ended up in the texture.
        configure(baseTexture);
        return baseTexture;
    }

    /**
     * The caller's stream is wrapped in a 1024-byte buffer. Closing the buffer at the end of the
     * try block also closes the caller's stream.
     */
    public static SXRTextureBitmap decodeTexture(InputStream stream)
    {
        InputStream bufStream;

        try
        {
            bufStream = new BufferedInputStream(stream, BUFF_SZ);
        }
        catch (Exception ex)
        {
            return null;
        }

        try (bufStream)
        {
            return loadTexture(bufStream, SXRImageLoaderFactory.STREAM);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Same flow as the file overload, but opens the asset through AssetManager and tags it ASSET.
     */
    public static SXRTextureBitmap decodeTexture(AssetManager assets, String assetName)
    {
        InputStream stream;

        try
        {
            stream = assets.open(assetName);
        }
        catch (Exception ex)
        {
            return null;
        }

        try (stream)
        {
            return loadTexture(stream, SXRImageLoaderFactory.ASSET);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Asset counterpart of the file-path mip chain: the same skip, stop and configure rules apply
     * per level.
     */
    public static SXRTextureBitmap decodeTexture(AssetManager assets, String[] assetNames)
    {
        boolean res;

        if ((assets == null) || (assetNames == null))
        {
            return null;
        }

        int count = assetNames.length;
        SXRTextureBitmap baseTexture = decodeTexture(assets, assetNames[0]);
        if (baseTexture == null)
        {
            return null;
        }

        for (int level = 1; level < count; ++level)
        {
            InputStream stream;

            try
            {
                stream = assets.open(assetNames[level]);
            }
            catch (Exception ex)
            {
                continue;
            }

            try (stream)
            {
                res = SXRImageLoaderFactory.decodeAndSet(stream, SXRImageLoaderFactory.ASSET,
                        baseTexture.tx2d(), level);
                if (!res)
                {
                    res = setBitmap(baseTexture, stream, level);
                    if (!res)
                    {
                        break;
                    }
                }
            }
            catch (Exception ex)
            {
                // continue on exception
            }
        }
        configure(baseTexture);

        return baseTexture;
    }

    /**
     * Raw resources are tagged ASSET, the same as AssetManager assets. The TypedValue is only
     * filled by openRawResource and is not read here.
     */
    public static SXRTextureBitmap decodeTexture(Resources res, int resourceId)
    {
        InputStream stream;
        TypedValue value = new TypedValue();

        try
        {
            stream = res.openRawResource(resourceId, value);
        }
        catch (Exception ex)
        {
            return null;
        }

        try (stream)
        {
            return loadTexture(stream, SXRImageLoaderFactory.ASSET);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Resource counterpart of the mip chain builder. One TypedValue is reused for every level's
     * openRawResource call.
     */
    public static SXRTextureBitmap decodeTexture(Resources res, int[] resourceIds)
    {
        boolean done;

        if ((res == null) || (resourceIds == null))
        {
            return null;
        }

        int count = resourceIds.length;
        SXRTextureBitmap baseTexture = decodeTexture(res, resourceIds[0]);
        if (baseTexture == null)
        {
            return null;
        }
        TypedValue value = new TypedValue();
        for (int level = 1; level < count; ++level)
        {
            InputStream stream;

            try
            {
                stream = res.openRawResource(resourceIds[level], value);
            }
            catch (Exception ex)
            {
                continue;
            }
            try (stream)
            {
                done = SXRImageLoaderFactory.decodeAndSet(stream, SXRImageLoaderFactory.ASSET,
                        baseTexture.tx2d(), level);
                if (!done)
                {
                    done = setBitmap(baseTexture, stream, level);
                    if (!done)
                    {
                        break;
                    }
                }
            }
            catch (Exception ex)
            {
                // continue on exception
            }
        }

        configure(baseTexture);
        return baseTexture;
    }

    /**
     * The mode argument is forwarded unchanged as the loader's chan parameter for both the factory
     * decoder and the SXRTexture3D fallback.
     */
    public static SXRTexture3D decodeTexture3D(String filePath, int mode)
    {
        InputStream stream;

        try
        {
            stream = new FileInputStream(filePath);
        }
        catch (Exception ex)
        {
            return null;
        }

        try (stream)
        {
            return loadTexture3D(stream, mode, SXRImageLoaderFactory.FILE);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Buffers the caller's stream exactly like the 2D stream overload, and closes it when done.
     */
    public static SXRTexture3D decodeTexture3D(InputStream stream, int mode)
    {
        InputStream bufStream;

        try
        {
            bufStream = new BufferedInputStream(stream, BUFF_SZ);
        }
        catch (Exception ex)
        {
            return null;
        }

        try (bufStream)
        {
            return loadTexture3D(bufStream, mode, SXRImageLoaderFactory.STREAM);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Asset-backed 3D texture load, tagged ASSET.
     */
    public static SXRTexture3D decodeTexture3D(AssetManager assets, String assetName, int mode)
    {
        InputStream stream;

        try
        {
            stream = assets.open(assetName);
        }
        catch (Exception ex)
        {
            return null;
        }

        try (stream)
        {
            return loadTexture3D(stream, mode, SXRImageLoaderFactory.ASSET);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Unlike the 2D resource overload, a null Resources is rejected up front instead of failing
     * inside the try.
     */
    public static SXRTexture3D decodeTexture3D(Resources res, int resourceId, int mode)
    {
        InputStream stream;
        TypedValue value;

        if (res == null)
        {
            return null;
        }

        value = new TypedValue();
        try
        {
            stream = res.openRawResource(resourceId, value);
        }
        catch (Exception ex)
        {
            return null;
        }

        try (stream)
        {
            return loadTexture3D(stream, mode, SXRImageLoaderFactory.ASSET);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Decodes six separate face images in the order +X, -X, +Y, -Y, +Z, -Z and passes them to the
     * cubemap constructor in that same order. The first face that fails returns null, and faces
     * already decoded are discarded.
     */
    public static SXRTextureCubemap decodeCubemap(String posX, String negX,
                                                  String posY, String negY, String posZ, String negZ)
    {
        SXRTextureBitmap front;
        SXRTextureBitmap back;
        SXRTextureBitmap left;
        SXRTextureBitmap right;
        SXRTextureBitmap top;
        SXRTextureBitmap bottom;

        try
        {
            front = decodeTexture(posX);
            if (front == null)
            {
                return null;
            }
            back = decodeTexture(negX);
            if (back == null)
            {
                return null;
            }
            left = decodeTexture(posY);
            if (left == null)
            {
                return null;
            }
            right = decodeTexture(negY);
            if (right == null)
            {
                return null;
            }
            top = decodeTexture(posZ);
            if (top == null)
            {
                return null;
            }
            bottom = decodeTexture(negZ);
            if (bottom == null)
            {
                return null;
            }
            return new SXRTextureCubemap(front, back, left, right, top, bottom);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Asset version of the six-face cubemap: same order and same first-failure-returns-null rule.
     */
    public static SXRTextureCubemap decodeCubemap(AssetManager assets,
                                                  String assetPosX, String assetNegX, String assetPosY, String assetNegY,
                                                  String assetPosZ, String assetNegZ)
    {
        SXRTextureBitmap front;
        SXRTextureBitmap back;
        SXRTextureBitmap left;
        SXRTextureBitmap right;
        SXRTextureBitmap top;
        SXRTextureBitmap bottom;

        try
        {
            front = decodeTexture(assets, assetPosX);
            if (front == null)
            {
                return null;
            }
            back = decodeTexture(assets, assetNegX);
            if (back == null)
            {
                return null;
            }
            left = decodeTexture(assets, assetPosY);
            if (left == null)
            {
                return null;
            }
            right = decodeTexture(assets, assetNegY);
            if (right == null)
            {
                return null;
            }
            top = decodeTexture(assets, assetPosZ);
            if (top == null)
            {
                return null;
            }
            bottom = decodeTexture(assets, assetNegZ);
            if (bottom == null)
            {
                return null;
            }
            return new SXRTextureCubemap(front, back, left, right, top, bottom);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Resource version of the six-face cubemap: same order and same first-failure-returns-null
     * rule.
     */
    public static SXRTextureCubemap decodeCubemap(Resources res,
                                                  int resPosX, int resNegX, int resPosY, int resNegY, int resPosZ, int resNegZ)
    {
        SXRTextureBitmap front;
        SXRTextureBitmap back;
        SXRTextureBitmap left;
        SXRTextureBitmap right;
        SXRTextureBitmap top;
        SXRTextureBitmap bottom;

        try
        {
            front = decodeTexture(res, resPosX);
            if (front == null)
            {
                return null;
            }
            back = decodeTexture(res, resNegX);
            if (back == null)
            {
                return null;
            }
            left = decodeTexture(res, resPosY);
            if (left == null)
            {
                return null;
            }
            right = decodeTexture(res, resNegY);
            if (right == null)
            {
                return null;
            }
            top = decodeTexture(res, resPosZ);
            if (top == null)
            {
                return null;
            }
            bottom = decodeTexture(res, resNegZ);
            if (bottom == null)
            {
                return null;
            }
            return new SXRTextureCubemap(front, back, left, right, top, bottom);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Builds a whole cubemap from one raw resource, which loadCubemap decodes either as a cubemap
     * container or as a single bitmap.
     */
    public static SXRTextureCubemap decodeCubemap(Resources res, int resourceId)
    {
        InputStream stream;
        TypedValue value;

        try
        {
            value = new TypedValue();
            stream = res.openRawResource(resourceId, value);
        }
        catch (Exception ex)
        {
            return null;
        }

        try (stream)
        {
            return loadCubemap(stream, SXRImageLoaderFactory.ASSET);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Single-asset cubemap, decoded through loadCubemap with the ASSET tag.
     */
    public static SXRTextureCubemap decodeCubemap(AssetManager assets, String assetName)
    {
        InputStream stream;

        try
        {
            stream = assets.open(assetName);
        }
        catch (Exception ex)
        {
            return null;
        }

        try (stream)
        {
            return loadCubemap(stream, SXRImageLoaderFactory.ASSET);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Single-file cubemap, decoded through loadCubemap with the FILE tag.
     */
    public static SXRTextureCubemap decodeCubemap(String filePath)
    {
        InputStream stream;

        try
        {
            stream = new FileInputStream(filePath);
        }
        catch (Exception ex)
        {
            return null;
        }

        try (stream)
        {
            return loadCubemap(stream, SXRImageLoaderFactory.FILE);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Buffered single-stream cubemap. The caller's stream is closed along with the buffer.
     */
    public static SXRTextureCubemap decodeCubemap(InputStream stream)
    {
        InputStream bufStream;

        try
        {
            bufStream = new BufferedInputStream(stream, BUFF_SZ);
        }
        catch (Exception ex)
        {
            return null;
        }

        try (bufStream)
        {
            return loadCubemap(bufStream, SXRImageLoaderFactory.STREAM);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Tries three decoders in turn on the same stream: the factory's cubemap decoder, then its
     * plain bitmap decoder, then BitmapFactory. A single bitmap is handed to the
     * SXRTextureCubemap(Bitmap, boolean) constructor. The result is null only if all three produce
     * nothing.
     */
    private static SXRTextureCubemap loadCubemap(InputStream stream,
                                                 int assetType) throws IOException
    {
        if (stream == null)
        {
            return null;
        }
        SXRTextureCubemap cubeTex = SXRImageLoaderFactory.decodeCubemap(stream,
                assetType);
        if (cubeTex != null)
        {
            return cubeTex;
        }
        Bitmap bm = SXRImageLoaderFactory.decodeBitmap(stream, assetType);
        if (bm == null)
        {
            bm = BitmapFactory.decodeStream(stream, null, getDefaultOptions());
        }
        if (bm != null)
        {
            cubeTex = new SXRTextureCubemap(bm, true);
        }
        return cubeTex;
    }

    /**
     * Only textures reporting more than one mipmap get linear magnification and LinearMipmapLinear
     * minification. Single-level textures keep whatever filters they already had.
     */
    private static void configure(SXRTextureBitmap texture)
    {
        if (texture.getNumMipmaps() > 1)
        {
            texture.setMagnificationFilter(SXRTexture.FilterType.Linear);
            texture.setMinificationFilter(SXRTexture.FilterType.LinearMipmapLinear);
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single Options instance.
     * inPremultiplied is false, so decoded colour channels are not multiplied by alpha.
     */
    static synchronized BitmapFactory.Options getDefaultOptions()
    {
        if (mOptions == null)
        {
            mOptions = new BitmapFactory.Options();
            mOptions.inPremultiplied = false;
        }
        return mOptions;
    }

    /**
     * Decodes one mip level and stores it only if its size matches the base size halved level
     * times. Returns false when decoding fails or the size does not match, which ends the caller's
     * level loop.
     */
    private static boolean setBitmap(SXRTextureBitmap texture,
                                     InputStream stream, int level)
    {
        Bitmap bm = BitmapFactory.decodeStream(stream, null, getDefaultOptions());
        if (bm == null)
        {
            return false;
        }

        // Example: a 512x256 base at level 2 gives div 4, so the bitmap must be exactly 128x64.
        // Integer division truncates, so a 300-wide base at level 3 expects 37.
        int div = (int) Math.pow(2.0f, level);
        boolean ok = (texture.getWidth() / div == bm.getWidth())
                && (texture.getHeight() / div == bm.getHeight());
        if (ok)
        {
            // The level argument places the bitmap in that mip slot of the base texture, not in
            // level 0.
            texture.setBitmap(bm, true, level);
        }
        return ok;
    }

    /**
     * Returns the factory-decoded texture when available. Otherwise the same stream goes to
     * BitmapFactory with the shared options, and the result is null if that also yields nothing.
     */
    private static SXRTextureBitmap loadTexture(InputStream stream,
                                                int assetType) throws IOException
    {
        if (stream == null)
        {
            return null;
        }
        SXRTextureBitmap baseTexture = SXRImageLoaderFactory.decodeTexture(
                stream, assetType);
        if (baseTexture != null)
        {
            return baseTexture;
        }

        Bitmap bm = BitmapFactory.decodeStream(stream, null, getDefaultOptions());
        if (bm != null)
        {
            baseTexture = new SXRTextureBitmap(bm, true);
        }
        return baseTexture;
    }

    /**
     * Same two-step fallback as loadTexture. The chan value reaches both the factory decoder and
     * the SXRTexture3D bitmap constructor.
     */
    private static SXRTexture3D loadTexture3D(InputStream stream, int chan,
                                              int assetType) throws IOException
    {
        if (stream == null)
        {
            return null;
        }
        SXRTexture3D baseTexture = SXRImageLoaderFactory.decodeTexture3D(stream,
                chan, assetType);
        if (baseTexture != null)
        {
            return baseTexture;
        }

        Bitmap bm = BitmapFactory.decodeStream(stream, null, getDefaultOptions());
        if (bm != null)
        {
            baseTexture = new SXRTexture3D(bm, chan, true);
        }
        return baseTexture;
    }
}
