/*
 * Static helpers shared across the SDK: path splitting, reading assets and files into strings or
 * bytes, listing assets by extension, texture loading that tags each texture with its source,
 * shader program creation, existence checks, visibility-mask updates and a read-weight
 * calculation. Most failures are absorbed rather than thrown. Depending on the method, a failure
 * yields an empty string, null, an empty list, false or the bytes read so far, and is printed or
 * logged.
 */
package com.samsung.android.sdk.sketchbook.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sdk.sketchbook.util.loader.dto.TextureInfo;
import com.samsung.android.sxr.SXRShaderProgram;
import com.samsung.android.sxr.SXRTextureBitmap;
import com.samsung.android.sxr.SXRTextureFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class SBUtils {
    private static String TAG = SBUtils.class.getSimpleName();

    public final static float EPSILON = 1.19209290E-07f;

    /**
     * A slash must sit past index 0 to be cut: "a/b/c.png" gives "c.png", while "/c.png" and
     * "c.png" come back unchanged.
     */
    public static String getBaseName(String path) {
        int slashIndex = path.lastIndexOf("/");

        if (slashIndex > 0) {
            path = path.substring(slashIndex + 1);
        }
        return path;
    }

    /**
     * Keeps the trailing slash: "a/b/c.png" gives "a/b/" and "/c.png" gives "/"; a path with no
     * slash is returned as is.
     */
    public static String getDirPath(String path){
        int slashIndex = path.lastIndexOf("/");
        if(slashIndex != -1){
            path = path.substring(0,  slashIndex+1);
        }
        return path;
    }

    /**
     * Returns the text after the last dot, without the dot, so "tex.png" gives "png". With no dot,
     * or only a leading one as in ".png", the whole input is returned. Slashes are not checked, so
     * "a.b/c" gives "b/c".
     */
    public static String getFileExtention(String path) {
        int dotIndex = path.lastIndexOf(".");

        if (dotIndex > 0) {
            path = path.substring(dotIndex + 1);
        }
        return path;
    }


    /**
     * Lines are rejoined with '\n' between them and no trailing newline, so line endings come back
     * normalised. A missing or unreadable asset is logged and yields an empty string.
     */
    public static String getStringFromAsset(Context context, String asset) {
        try (InputStream is = context.getAssets().open(asset);
             BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder buf = new StringBuilder();
            String line;

            boolean isFirst = true;
            while ((line = in.readLine()) != null) {
                if (isFirst)
                    isFirst = false;
                else
                    buf.append('\n');

                buf.append(line);
            }
            in.close();
            return buf.toString();
        } catch (IOException e) {
            SBLog.d(TAG, asset  + "does not exist");
        }

        return "";
    }

    /**
     * Reads in chunks sized by what available() reported at open time. Any exception is printed
     * and the bytes collected so far, possibly none, are returned, so the result is never null.
     */
    public static byte[] getByteArrayFromAsset(Context context, String asset) {
        InputStream in = null;
        ByteArrayOutputStream out= new ByteArrayOutputStream();
        try {
            in = context.getAssets().open(asset);
            byte[] buff = new byte[in.available()];
            int size;

            // a zero-length buffer makes read() return 0, so stop there
            while( (size=in.read(buff)) > 0){
                out.write(buff,0,size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null){
                try{
                    in.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }

        return out.toByteArray();
    }

    /**
     * Returns null, not an empty array, when the file cannot be read.
     */
    public static byte[] getByteArrayFromFile(String file) {
        byte[] data = null;
        try {
            data = Files.readAllBytes(Paths.get(file));

        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Scans the entry names of directory path in listing order. A junior body entry sets "kid" and
     * scanning continues, a male or female body entry sets the head type and ends the scan, and
     * head entries set the head type. For example, entries Body_Junior_Normal.x and
     * Head_Female_Normal.x give "kid_female", and no match gives "none".
     */
    public static String getEmojiBodyTypeFromFile(String path) {
        String headBodyType = "none";
        String bodyType ="";
        File dir = new File(path);
        String[] files = dir.list();

        for(String file : files){
            if(file.contains("Body_Junior_Normal")){
                bodyType = "kid";
            }else if(file.contains("Body_Male_Normal")){
                headBodyType = "male";
                break;
            }
            if(file.contains("Body_Female_Normal")){
                headBodyType = "female";
                break;
            }

            if(file.contains("Head_Male_Normal")){
                headBodyType = "male";
            }else if(file.contains("Head_Female_Normal")){
                headBodyType = "female";
            }
        }

        if(bodyType.equals("")) {
            bodyType = headBodyType;
        }else{
            bodyType = bodyType + "_" + headBodyType;
        }
        return  bodyType;
    }

    /**
     * Unlike getStringFromAsset, lines are concatenated with no separator, so newlines are
     * dropped, and a read failure returns null instead of an empty string.
     */
    public static String getStringFromFile(String file) {
        StringBuilder contentBuilder = new StringBuilder();
        try {
            List<String> sList = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
            for (String s : sList) {
                contentBuilder.append(s);
            }
        } catch (IOException e) {
            SBLog.d(TAG, file  + "does not exist");
            return null;
        }
        return contentBuilder.toString();
    }

    /**
     * Returns null when loading either shader source throws an IOException.
     */
    public static SXRShaderProgram createProgram(AssetManager assetManager, String vertexShader, String fragementShader) {
        SXRShaderProgram shaderProgram = null;
        try {
            shaderProgram = new SXRShaderProgram(assetManager, vertexShader, fragementShader);
        } catch (IOException ignored) {
        }
        return shaderProgram;
    }

    /**
     * ends_with is compared with the name from its last dot onward, ignoring case, so it must
     * include the dot: ".png" matches "Face.PNG", while "png" matches nothing. Names without a dot
     * past index 0 are dropped, and a listing failure yields an empty list.
     */
    public static List<String> getAssetFileNames(Context context, String filter_dir, String ends_with) {
        Optional<String[]> fileNames = Optional.empty();
        try {
            fileNames = Optional.ofNullable(context.getAssets().list(filter_dir));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Arrays.stream(fileNames.orElse(new String[]{}))   // convert to stream
                .filter(value -> {
                    if (value.lastIndexOf('.') > 0) {
                        return value.substring(value.lastIndexOf('.')).equalsIgnoreCase(ends_with);
                    } else
                        return false;
                })  // keep only names with the given extension
                .collect(Collectors.toList()); // collect as list
    }


    public static SXRTextureBitmap loadTextureFromAsset(AssetManager assetManager, String textureFilename) {
        return loadTextureFromAsset(assetManager, textureFilename, null, null);
    }

    public static SXRTextureBitmap loadTextureFromFile(String textureFilename) {
        return loadTextureFromFile(textureFilename, null, null);
    }

    /**
     * Only a successfully decoded texture is tagged; its TextureInfo records the source path plus
     * the caller's filter and id, and a failed decode returns null.
     */
    public static SXRTextureBitmap loadTextureFromAsset(AssetManager assetManager, String textureFilename, String filter, String id) {
        SXRTextureBitmap sxrTexture = SXRTextureFactory.decodeTexture(assetManager, textureFilename);

        if(sxrTexture != null) {
            TextureInfo textureInfo = new TextureInfo();
            textureInfo.uri = textureFilename;
            textureInfo.extensions = filter;
            textureInfo.extras = id;
            sxrTexture.setTag(textureInfo);

            sxrTexture.setTag(textureInfo);
        }

        return sxrTexture;
    }

    public static SXRTextureBitmap loadTextureFromFile(String textureFilename, String filter, String id) {
        SXRTextureBitmap sxrTexture = SXRTextureFactory.decodeTexture(textureFilename);
        if(sxrTexture != null) {
            TextureInfo textureInfo = new TextureInfo();
            textureInfo.uri = textureFilename;
            textureInfo.extensions = filter;
            textureInfo.extras = id;
            sxrTexture.setTag(textureInfo);
        }

        return sxrTexture;
    }


    /**
     * Exact, case-sensitive match of source against each entry; a null array gives false.
     */
    public static boolean stringCheck (String source, String[] dest){
        if(dest == null ){
            return false;
        }else{
            for(int i=0; i<dest.length; i++){
                if(source.equals (dest[i])){
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * Checks the file system first. Only if that fails and a context is given does it open the
     * same path as an asset, closing the stream at once. path must not be null.
     */
    public static boolean fileExistsChecker(String path, Context context) {
        Objects.requireNonNull(path, "path is null");
        File cachedFile = new File(path);

        boolean isExist;
        if (cachedFile.exists()) {
            isExist = true;
        } else {
            isExist = false;
            if (context != null) {
                // fall back to an asset with the same path
                try {
                    context.getResources().getAssets().open(path).close();
                    isExist = true;
                } catch (IOException e) {
                    SBLog.d(TAG, "file not exists: " + path);
                }
            }
        }
        return isExist;
    }

    /**
     * Applied to every node of the object's native hierarchy: bits in mask are cleared, then bits
     * is OR-ed in. For example, a current mask of 0b1111 with mask 0b0110 and bits 0b0010 gives
     * 0b1011.
     */
    public static void setVisibilityMaskRecursive(SBSceneObject sbSceneObject, long mask, long bits){

        if(sbSceneObject == null){
            return ;
        }

        sbSceneObject.callOnNativeHierarchy(sxrNode ->{
            long visibilityMask = sxrNode.getVisibilityMask();
            visibilityMask &= ~mask;
            visibilityMask |= bits;
            sxrNode.setVisibilityMask(visibilityMask);
        });
    }

    /**
     * Returns the fraction of a dataSize-byte read that fits before fileSize. For example,
     * fileSize 100, cursor 90 and dataSize 20 give 10/20 = 0.5, and any read ending at or before
     * fileSize weighs 1.
     */
    public static float calculateWeight(long fileSize, long cursor, long dataSize){
        if(cursor+dataSize > fileSize){
            return (float)(fileSize-cursor)/dataSize;
        }else{
            return 1.0f;
        }
    }


}
