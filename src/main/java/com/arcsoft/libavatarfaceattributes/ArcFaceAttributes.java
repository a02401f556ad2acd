/*
 * Wraps one of three face-attribute engines, chosen by version, and runs it through init, process
 * and uninit for one image at a time, then logs and saves what the engine reports. An image comes
 * in one of two ways. setImgBuf takes a FaceAttributeOffscreen built by the caller. setJpegPath
 * decodes a JPEG into a 4-byte-per-pixel buffer and turns its EXIF tag into an orientation code.
 * Both end in the engine's init. getFaceAttributes then runs process into the caller's
 * ArcHeadResult and into a fresh ArcLandmarkInfo kept in a field, and uninitialises the engine
 * before it returns. saveFaceAttributes writes that result and the kept landmark info as key=value
 * text, so its output reflects the most recent getFaceAttributes call.
 */
package com.arcsoft.libavatarfaceattributes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * No method here is synchronized, and getFaceAttributes replaces the shared landmark field on
 * every call, so two threads using one instance would interleave that state.
 */
public class ArcFaceAttributes {

    private final static String TAG = "ArcFaceAttributes";
    /**
     * Assigned once in the constructor and never null afterwards; every init, process, uninit,
     * version and file-path call is forwarded to it.
     */
    private ArcFaceAttributes_Base mEngine = null;
    private int mVersionID = 0;
    /**
     * The width and height are copied from the decoded bitmap in setJpegPath and fed into the
     * offscreen descriptor.
     */
    private int m_OffscreenWidth = 0;
    private int m_OffscreenHeight = 0;
    /**
     * Set only by setJpegPath. Keeping the pixel array and bitmap in fields keeps the buffer
     * handed to the engine's init referenced by this object after that method returns.
     */
    private byte[] m_Offscreen;
    private Bitmap m_Bitmap;
    /**
     * Defaults to 1. In the code shown it only appears in the log line and the avatarMode entry of
     * the saved file.
     */
    private int mAvatarMode = 1;

    /**
     * Null until the first getFaceAttributes call and replaced by each later call;
     * saveFaceAttributes skips the landmark section while it is null.
     */
    private ArcLandmarkInfo mArcLandmarkInfo = null;

    /**
     * Snaps a color to the closest color listed in a palette file.
     * Lines containing '#' hold comma separated hex colors; the column
     * nAttributeValue (1-based) of each such line is a candidate.
     *
     * @param sColor          The color to adjust (0xRRGGBB)
     * @param filePath        Palette file path
     * @param nAttributeValue 1-based column of the palette lines to compare with
     * @return The closest palette color, or sColor if none was found
     */
    private int fitColor(int sColor, String filePath, int nAttributeValue) {
        int color = sColor;
        // Splits the value into base-256 digits, so 0x123456 gives rr 0x12 (18), rg 0x34 (52) and
        // rb 0x56 (86). This relies on a non-negative value, because a set top bit would make the
        // divisions negative.
        int rr = color / (256 * 256);
        int rg = (color % (256 * 256)) / 256;
        int rb = (color % (256 * 256)) % 256;

        // With a null path, or a path that is missing or is a directory, nothing is read and
        // sColor is returned unchanged.
        if (null != filePath) {
            File file = new File(filePath);
            int colorT, colorTr, colorTg, colorTb;
            int value = 0;
            int valueT;
            // Smallest color distance found so far
            int valueRgb = 255 * 256 * 256 + 255 * 256 + 255;
            BufferedReader buf = null;
            String str = null;
            if (file.exists() && !file.isDirectory()) {
                try {
                    // The try wraps the whole read loop, so any exception ends the scan while
                    // keeping the closest color found before it.
                    buf = new BufferedReader(new FileReader(file));
                    while ((str = buf.readLine()) != null) {
                        // Lines without a '#' are not palette lines and are skipped whole.
                        if (str.indexOf('#') != -1) {
                            // Spaces are removed first so that ", #" also splits. Splitting on
                            // ",#" drops the '#' from every column except the first, so "#000000,
                            // #123450" becomes ["#000000", "123450"].
                            str = str.replaceAll(" ", "");
                            String[] arr = str.split(",#");
                            // Lines with fewer columns than nAttributeValue are ignored. The index
                            // is 1-based, so a value of 0 or less reads out of range and ends the
                            // scan through the catch.
                            if (nAttributeValue <= arr.length) {
                                value = Integer.valueOf(arr[nAttributeValue - 1], 16);
                                colorTr = value / (256 * 256);
                                colorTg = (value % (256 * 256)) / 256;
                                colorTb = (value % (256 * 256)) % 256;
                                // The distance is the sum of the absolute channel differences and
                                // ranges from 0 to 765; for 0x123456 against 0x123450 it is 0 + 0
                                // + 6 = 6.
                                valueT = Math.abs(rr - colorTr) + Math.abs(rg - colorTg) + Math.abs(rb - colorTb);
                                // The starting bound of 0xFFFFFF is larger than any possible
                                // distance, so the first parsed candidate always replaces sColor.
                                // The strict comparison keeps the earlier line when two candidates
                                // tie.
                                if (valueRgb > valueT) {
                                    valueRgb = valueT;
                                    colorT = colorTr * 256 * 256 + colorTg * 256 + colorTb;
                                    color = colorT;
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the loop finished or threw, so the reader is always closed when
                    // it was opened.
                    if (buf != null) {
                        try {
                            buf.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return color;
    }

    /**
     * Version codes accepted by the constructor; only VERSION_CANVAS_V1 and VERSION_HUBBLE_V1 are
     * tested explicitly there.
     */
    public final static int VERSION_CANVAS_V1 = 1;
    public final static int VERSION_CANVAS_V2 = 2;
    public final static int VERSION_HUBBLE_V1 = 3;


    /**
     * The engine is picked once. VERSION_CANVAS_V1 gives ArcFaceAttributes_V1 and
     * VERSION_HUBBLE_V1 gives ArcFaceAttributes_Hubble_V1. Every other value falls through to
     * ArcFaceAttributes_V2, including VERSION_CANVAS_V2 and unknown codes such as 0.
     */
    public ArcFaceAttributes(int version) {
        mVersionID = version;

        if (VERSION_CANVAS_V1 == version) {
            mEngine = new ArcFaceAttributes_V1();
        } else if (VERSION_HUBBLE_V1 == version) {
            mEngine = new ArcFaceAttributes_Hubble_V1();
        } else {
            mEngine = new ArcFaceAttributes_V2();
        }
    }

    /**
     * Initialize
     *
     * @return error code
     */
    private int init(FaceAttributeOffscreen offscreen, int ucDeviceOrient) {
        // Reached only through setImgBuf and setJpegPath; the engine's code is logged and passed
        // back unchanged.
        int initRes = mEngine.init(offscreen, ucDeviceOrient);
        ArcFaceAttriLog.d(TAG, "Init res = " + initRes);
        return initRes;
    }

    /**
     * Writes two messages through android.util.Log directly instead of ArcFaceAttriLog. It
     * dereferences every nested part of arcHeadResult without null checks, so all of them must be
     * allocated.
     */
    private void printResWithLog(ArcHeadResult arcHeadResult) {
        Log.d(TAG, "Attribution version " + mEngine.getVersion());
        Log.d(TAG, "Attribution avatarMode=" + mAvatarMode + " nAge=" + arcHeadResult.nAge + " eGender=" + arcHeadResult.eGender + " eRace="
                + arcHeadResult.eRace + " FaceShape=" + arcHeadResult.arcHeadFaceSimilarity.eFaceShape + " EyeShape=" + arcHeadResult.arcHeadFaceSimilarity.eEyeShape
                + " EyeLidShape=" + arcHeadResult.arcHeadFaceSimilarity.eEyeLidShape + " EarShape=" + arcHeadResult.arcHeadFaceSimilarity.eEarShape
                + " NoseShape=" + arcHeadResult.arcHeadFaceSimilarity.eNoseShape + " SkinColor=0x" + Integer.toHexString(arcHeadResult.arcHeadFaceSimilarity.nSkinColor)
                + " IrisColor=0x" + Integer.toHexString(arcHeadResult.arcHeadFaceSimilarity.nIrisColor) +
                " LipColor=0x" + Integer.toHexString(arcHeadResult.arcHeadFaceSimilarity.nLipColor)
                + " HeadWidth=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eHeadWidth + " ForeheadLength="
                + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eForeheadLength
                + " EyeToNose=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eEyeToNose
                + " NoseLip=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eNoseLip
                + " LipJaw=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eLipJaw
                + " EyeEye=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eEyeEye
                + " NoseWidth=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eNoseWidth);

        Log.d(TAG, "Attribution " + "NoseLength=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eNoseLength
                + " MouthWidth=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eMouthWidth
                + " MouthThickness=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eMouthThickness
                + " eyebrowLeftType=" + arcHeadResult.arcHeadEyebrow.eLeftType + " eyebrowRightType=" + arcHeadResult.arcHeadEyebrow.eRightType
                + " eyebrowLeftColor=0x" + Integer.toHexString(arcHeadResult.arcHeadEyebrow.nLeftColor)
                + " eyebrowRightColor=0x" + Integer.toHexString(arcHeadResult.arcHeadEyebrow.nRightColor)
                + " BeardType=" + arcHeadResult.arcHeadBeard.eType + " BeardColor=0x" + Integer.toHexString(arcHeadResult.arcHeadBeard.nColor)
                + " GlassesShape=" + arcHeadResult.arcHeadGlasses.eShape + " GlassesColor=0x" + Integer.toHexString(arcHeadResult.arcHeadGlasses.nColor)
                + " Hair=" + arcHeadResult.arcHeadHair.eHair + " HairFringe=" + arcHeadResult.arcHeadHair.eFringe
                + " HairColor=0x" + Integer.toHexString(arcHeadResult.arcHeadHair.nHairColor)
                + " SpotSize=" + arcHeadResult.arcHeadSpots.nSpotSize);
    }

    /**
     * Process data
     *
     * @return error code
     */
    private int process(ArcHeadResult arcHeadResult, ArcLandmarkInfo arcLandmarkInfo) {
        // The engine fills both objects in place; the returned code is only logged here and handed
        // back.
        int progress = mEngine.process(arcHeadResult, arcLandmarkInfo);
        ArcFaceAttriLog.d(TAG, "Process res = " + progress);
        return progress;
    }

    /**
     * UnInit the process engine
     */
    private int uninit() {
        // Called only at the end of getFaceAttributes; the code it returns is logged but never
        // reaches the caller.
        int unInitRes = mEngine.uninit();
        ArcFaceAttriLog.d(TAG, "UnInit res = " + unInitRes);
        return unInitRes;
    }

    /**
     * Expects an earlier setImgBuf or setJpegPath call to have initialised the engine. Logging and
     * uninit run even when process reports an error, and the value returned is the process code,
     * not the uninit code. attriForOut must arrive with every nested part allocated, because the
     * logging below reads them all.
     */
    public int getFaceAttributes(ArcHeadResult attriForOut) {

        // A new object on every call means a later saveFaceAttributes writes the landmarks from
        // this call only, including when process returned an error.
        mArcLandmarkInfo = new ArcLandmarkInfo();
        int processRes = process(attriForOut, mArcLandmarkInfo);
        ArcFaceAttriLog.d(TAG, "process res = " + processRes);

        printResWithLog(attriForOut);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.nAge = " + attriForOut.nAge);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.eGender = " + attriForOut.eGender);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.eRace = " + attriForOut.eRace);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eHeadWidth = " + attriForOut.arcHeadFaceSimilarity.arcHeadFaceDimension.eHeadWidth);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eForeheadLength = " + attriForOut.arcHeadFaceSimilarity.arcHeadFaceDimension.eForeheadLength);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eEyeToNose = " + attriForOut.arcHeadFaceSimilarity.arcHeadFaceDimension.eEyeToNose);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eNoseLip = " + attriForOut.arcHeadFaceSimilarity.arcHeadFaceDimension.eNoseLip);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eLipJaw = " + attriForOut.arcHeadFaceSimilarity.arcHeadFaceDimension.eLipJaw);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eEyeEye = " + attriForOut.arcHeadFaceSimilarity.arcHeadFaceDimension.eEyeEye);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eNoseWidth = " + attriForOut.arcHeadFaceSimilarity.arcHeadFaceDimension.eNoseWidth);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eNoseLength = " + attriForOut.arcHeadFaceSimilarity.arcHeadFaceDimension.eNoseLength);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eMouthWidth = " + attriForOut.arcHeadFaceSimilarity.arcHeadFaceDimension.eMouthWidth);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eMouthThickness = " + attriForOut.arcHeadFaceSimilarity.arcHeadFaceDimension.eMouthThickness);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.eFaceShape = " + attriForOut.arcHeadFaceSimilarity.eFaceShape);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.eEyeShape = " + attriForOut.arcHeadFaceSimilarity.eEyeShape);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.eEyeLidShape = " + attriForOut.arcHeadFaceSimilarity.eEyeLidShape);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.eEarShape = " + attriForOut.arcHeadFaceSimilarity.eEarShape);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.eNoseShape = " + attriForOut.arcHeadFaceSimilarity.eNoseShape);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.nSkinColor = " + attriForOut.arcHeadFaceSimilarity.nSkinColor);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.nIrisColor = " + attriForOut.arcHeadFaceSimilarity.nIrisColor);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadFaceSimilarity.nLipColor = " + attriForOut.arcHeadFaceSimilarity.nLipColor);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadEyebrow.eLeftType = " + attriForOut.arcHeadEyebrow.eLeftType);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadEyebrow.eRightType = " + attriForOut.arcHeadEyebrow.eRightType);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadEyebrow.nLeftColor = " + attriForOut.arcHeadEyebrow.nLeftColor);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadEyebrow.nRightColor = " + attriForOut.arcHeadEyebrow.nRightColor);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadBeard.eType = " + attriForOut.arcHeadBeard.eType);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadBeard.nColor = " + attriForOut.arcHeadBeard.nColor);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadGlasses.eShape = " + attriForOut.arcHeadGlasses.eShape);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadGlasses.nColor = " + attriForOut.arcHeadGlasses.nColor);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadHair.eHair = " + attriForOut.arcHeadHair.eHair);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadHair.eFringe = " + attriForOut.arcHeadHair.eFringe);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadHair.nHairColor = " + attriForOut.arcHeadHair.nHairColor);
        ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadSpots.nSpotSize = " + attriForOut.arcHeadSpots.nSpotSize);

        // Indexes pSpotArray up to nSpotSize, so the engine's spot count must not exceed the array
        // length.
        for (int i = 0; i < attriForOut.arcHeadSpots.nSpotSize; i++) {
            ArcFaceAttriLog.d(TAG, "i " + " = " + i);
            ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadSpots.pSpotArray" + "[i].eLabel" + " = " + attriForOut.arcHeadSpots.pSpotArray[i].eLabel);
            ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadSpots.pSpotArray" + "[i].rtRegion.left" + " = " + attriForOut.arcHeadSpots.pSpotArray[i].rtRegion.left);
            ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadSpots.pSpotArray" + "[i].rtRegion.top" + " = " + attriForOut.arcHeadSpots.pSpotArray[i].rtRegion.top);
            ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadSpots.pSpotArray" + "[i].rtRegion.right" + " = " + attriForOut.arcHeadSpots.pSpotArray[i].rtRegion.right);
            ArcFaceAttriLog.d(TAG, "arcHeadResult.arcHeadSpots.pSpotArray" + "[i].rtRegion.bottom" + " = " + attriForOut.arcHeadSpots.pSpotArray[i].rtRegion.bottom);
        }

        // The engine is uninitialised here. Another image therefore goes through setImgBuf or
        // setJpegPath again before the next call.
        int unInitRes = uninit();
        ArcFaceAttriLog.d(TAG, "uninit res = " + unInitRes);
        return processRes;
    }

    /**
     * Changes only what printResWithLog and saveFaceAttributes report; nothing shown sends it to
     * the engine.
     */
    public void setAvatarMode(int mode) {
        mAvatarMode = mode;
    }

    /**
     * Forwarded to whichever engine the constructor chose, so it applies to that engine's later
     * calls.
     */
    public void setCurProcessFilePath(String filePath) {
        mEngine.setCurProcessFilePath(filePath);
    }

    /**
     * The strings below are the key names written as "key=value" by saveFaceAttributes; renaming
     * one changes the saved text.
     */
    private String FACE_ATTRIBUTES_avatarMode = "avatarMode";
    private String FACE_ATTRIBUTES_version = "version";
    private String FACE_ATTRIBUTES_nAGE = "nAge";
    private String FACE_ATTRIBUTES_eGender = "eGender";
    private String FACE_ATTRIBUTES_eRace = "eRace";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_eFaceShape = "arcHeadFaceSimilarity_eFaceShape";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_eEyeShape = "arcHeadFaceSimilarity_eEyeShape";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_eEyeLidShape = "arcHeadFaceSimilarity_eEyeLidShape";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_eEarShape = "arcHeadFaceSimilarity_eEarShape";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_eNoseShape = "arcHeadFaceSimilarity_eNoseShape";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_nSkinColor = "arcHeadFaceSimilarity_nSkinColor";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_nIrisColor = "arcHeadFaceSimilarity_nIrisColor";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_nLipColor = "arcHeadFaceSimilarity_nLipColor";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eHeadWidth = "arcHeadFaceSimilarity_arcHeadFaceDimension_eHeadWidth";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eForeheadLength = "arcHeadFaceSimilarity_arcHeadFaceDimension_eForeheadLength";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eEyeToNose = "arcHeadFaceSimilarity_arcHeadFaceDimension_eEyeToNose";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eNoseLip = "arcHeadFaceSimilarity_arcHeadFaceDimension_eNoseLip";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eLipJaw = "arcHeadFaceSimilarity_arcHeadFaceDimension_eLipJaw";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eEyeEye = "arcHeadFaceSimilarity_arcHeadFaceDimension_eEyeEye";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eNoseWidth = "arcHeadFaceSimilarity_arcHeadFaceDimension_eNoseWidth";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eNoseLength = "arcHeadFaceSimilarity_arcHeadFaceDimension_eNoseLength";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eMouthWidth = "arcHeadFaceSimilarity_arcHeadFaceDimension_eMouthWidth";
    private String FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eMouthThickness = "arcHeadFaceSimilarity_arcHeadFaceDimension_eMouthThickness";
    private String FACE_ATTRIBUTES_arcHeadEyebrow_eLeftType = "arcHeadEyebrow_eLeftType";
    private String FACE_ATTRIBUTES_arcHeadEyebrow_eRightType = "arcHeadEyebrow_eRightType";
    private String FACE_ATTRIBUTES_arcHeadEyebrow_nLeftColor = "arcHeadEyebrow_nLeftColor";
    private String FACE_ATTRIBUTES_arcHeadEyebrow_nRightColor = "arcHeadEyebrow_nRightColor";
    private String FACE_ATTRIBUTES_arcHeadBeard_eType = "arcHeadBeard_eType";
    private String FACE_ATTRIBUTES_arcHeadBeard_nColor = "arcHeadBeard_nColor";
    private String FACE_ATTRIBUTES_arcHeadGlasses_eShape = "arcHeadGlasses_eShape";
    private String FACE_ATTRIBUTES_arcHeadGlasses_nColor = "arcHeadGlasses_nColor";
    private String FACE_ATTRIBUTES_arcHeadHair_eHair = "arcHeadHair_eHair";
    private String FACE_ATTRIBUTES_arcHeadHair_eFringe = "arcHeadHair_eFringe";
    private String FACE_ATTRIBUTES_arcHeadHair_nHairColor = "arcHeadHair_nHairColor";
    private String FACE_ATTRIBUTES_arcHeadSpots_lSpotSize = "arcHeadSpots_lSpotSize";
    private String FACE_ATTRIBUTES_arcHeadSpots_pSpotArray_rtRegion_L = "arcHeadSpots_pSpotArray_rtRegion_L";
    private String FACE_ATTRIBUTES_arcHeadSpots_pSpotArray_rtRegion_T = "arcHeadSpots_pSpotArray_rtRegion_T";
    private String FACE_ATTRIBUTES_arcHeadSpots_pSpotArray_rtRegion_R = "arcHeadSpots_pSpotArray_rtRegion_R";
    private String FACE_ATTRIBUTES_arcHeadSpots_pSpotArray_rtRegion_B = "arcHeadSpots_pSpotArray_rtRegion_B";
    private String FACE_ATTRIBUTES_arcHeadSpots_pSpotArray_eLabel = "arcHeadSpots_pSpotArray_eLabel";
    /**
     * The LM_ keys name the landmark section, which is written after a blank line.
     */
    private String OUTLINE_version = "LM_Version";
    private String OUTLINE_faceNum = "LM_faceNum";
    private String OUTLINE_fDeviceAngle = "LM_fDeviceAngle";
    private String OUTLINE_bFront = "LM_bFront";
    private String OUTLINE_points = "LM_points";
    private String OUTLINE_nLandmarkNum = "LM_nLandmarkNum";
    private String OUTLINE_nImageWidth = "LM_nImageWidth";
    private String OUTLINE_nImageHeight = "LM_nImageHeight";
    private String OUTLINE_fRoll = "LM_fRoll";
    private String OUTLINE_fYaw = "LM_fYaw";
    private String OUTLINE_fPitch = "LM_fPitch";

    /**
     * Any existing file is deleted first and the text is then appended, so the file ends up
     * holding only this call's output. Sub-objects of arcHeadResult that are null simply leave out
     * their lines instead of throwing.
     */
    public void saveFaceAttributes(ArcHeadResult arcHeadResult, String filepath) {

        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
        StringBuffer buf = new StringBuffer();
        // The header line is '#' followed by the engine's version string, and every line ends with
        // CRLF.
        buf.append("#" + mEngine.getVersion() + "\r\n");
        // With a null result only the header and the landmark section are written.
        if (arcHeadResult != null) {
            buf.append(FACE_ATTRIBUTES_avatarMode + "=" + mAvatarMode + "\r\n");
            buf.append(FACE_ATTRIBUTES_nAGE + "=" + arcHeadResult.nAge + "\r\n");
            buf.append(FACE_ATTRIBUTES_eGender + "=" + arcHeadResult.eGender + "\r\n");
            buf.append(FACE_ATTRIBUTES_eRace + "=" + arcHeadResult.eRace + "\r\n");
            if (arcHeadResult.arcHeadFaceSimilarity != null) {
                buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_eFaceShape + "=" + arcHeadResult.arcHeadFaceSimilarity.eFaceShape + "\r\n");
                buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_eEyeShape + "=" + arcHeadResult.arcHeadFaceSimilarity.eEyeShape + "\r\n");
                buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_eEyeLidShape + "=" + arcHeadResult.arcHeadFaceSimilarity.eEyeLidShape + "\r\n");
                buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_eEarShape + "=" + arcHeadResult.arcHeadFaceSimilarity.eEarShape + "\r\n");
                buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_eNoseShape + "=" + arcHeadResult.arcHeadFaceSimilarity.eNoseShape + "\r\n");

                // Colors are written in lowercase hex with no prefix and no zero padding: 0xFFAA00
                // becomes "ffaa00" and 0x00AA00 becomes "aa00".
                buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_nSkinColor + "=" + Integer.toHexString(arcHeadResult.arcHeadFaceSimilarity.nSkinColor) + "\r\n");
                buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_nIrisColor + "=" + Integer.toHexString(arcHeadResult.arcHeadFaceSimilarity.nIrisColor) + "\r\n");
                buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_nLipColor + "=" + Integer.toHexString(arcHeadResult.arcHeadFaceSimilarity.nLipColor) + "\r\n");

                if (arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension != null) {
                    buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eHeadWidth + "=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eHeadWidth + "\r\n");
                    buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eForeheadLength + "=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eForeheadLength + "\r\n");
                    buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eEyeToNose + "=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eEyeToNose + "\r\n");
                    buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eNoseLip + "=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eNoseLip + "\r\n");
                    buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eLipJaw + "=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eLipJaw + "\r\n");
                    buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eEyeEye + "=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eEyeEye + "\r\n");
                    buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eNoseWidth + "=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eNoseWidth + "\r\n");
                    buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eNoseLength + "=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eNoseLength + "\r\n");
                    buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eMouthWidth + "=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eMouthWidth + "\r\n");
                    buf.append(FACE_ATTRIBUTES_arcHeadFaceSimilarity_arcHeadFaceDimension_eMouthThickness + "=" + arcHeadResult.arcHeadFaceSimilarity.arcHeadFaceDimension.eMouthThickness + "\r\n");
                }
            }
            if (arcHeadResult.arcHeadEyebrow != null) {
                buf.append(FACE_ATTRIBUTES_arcHeadEyebrow_eLeftType + "=" + arcHeadResult.arcHeadEyebrow.eLeftType + "\r\n");
                buf.append(FACE_ATTRIBUTES_arcHeadEyebrow_eRightType + "=" + arcHeadResult.arcHeadEyebrow.eRightType + "\r\n");

                buf.append(FACE_ATTRIBUTES_arcHeadEyebrow_nLeftColor + "=" + Integer.toHexString(arcHeadResult.arcHeadEyebrow.nLeftColor) + "\r\n");
                buf.append(FACE_ATTRIBUTES_arcHeadEyebrow_nRightColor + "=" + Integer.toHexString(arcHeadResult.arcHeadEyebrow.nRightColor) + "\r\n");
            }
            if (arcHeadResult.arcHeadBeard != null) {
                buf.append(FACE_ATTRIBUTES_arcHeadBeard_eType + "=" + arcHeadResult.arcHeadBeard.eType + "\r\n");
                buf.append(FACE_ATTRIBUTES_arcHeadBeard_nColor + "=" + Integer.toHexString(arcHeadResult.arcHeadBeard.nColor) + "\r\n");
            }
            if (arcHeadResult.arcHeadGlasses != null) {
                buf.append(FACE_ATTRIBUTES_arcHeadGlasses_eShape + "=" + arcHeadResult.arcHeadGlasses.eShape + "\r\n");
                buf.append(FACE_ATTRIBUTES_arcHeadGlasses_nColor + "=" + Integer.toHexString(arcHeadResult.arcHeadGlasses.nColor) + "\r\n");
            }
            if (arcHeadResult.arcHeadHair != null) {
                buf.append(FACE_ATTRIBUTES_arcHeadHair_eHair + "=" + arcHeadResult.arcHeadHair.eHair + "\r\n");
                buf.append(FACE_ATTRIBUTES_arcHeadHair_eFringe + "=" + arcHeadResult.arcHeadHair.eFringe + "\r\n");
                buf.append(FACE_ATTRIBUTES_arcHeadHair_nHairColor + "=" + Integer.toHexString(arcHeadResult.arcHeadHair.nHairColor) + "\r\n");
            }
            if (arcHeadResult.arcHeadSpots != null) {
                buf.append(FACE_ATTRIBUTES_arcHeadSpots_lSpotSize + "=" + arcHeadResult.arcHeadSpots.nSpotSize + "\r\n");
                // Each spot's keys get "_" and its index, so the second spot's left edge is
                // written as "arcHeadSpots_pSpotArray_rtRegion_L_1=…". A null array leaves only
                // the count line. A null region skips its four edge lines but still writes the
                // label.
                for (long n = 0; n < arcHeadResult.arcHeadSpots.nSpotSize; n++) {
                    if (arcHeadResult.arcHeadSpots.pSpotArray != null) {
                        if (arcHeadResult.arcHeadSpots.pSpotArray[(int) n].rtRegion != null) {
                            buf.append(FACE_ATTRIBUTES_arcHeadSpots_pSpotArray_rtRegion_L + "_" + n + "=" + arcHeadResult.arcHeadSpots.pSpotArray[(int) n].rtRegion.left + "\r\n");
                            buf.append(FACE_ATTRIBUTES_arcHeadSpots_pSpotArray_rtRegion_T + "_" + n + "=" + arcHeadResult.arcHeadSpots.pSpotArray[(int) n].rtRegion.top + "\r\n");
                            buf.append(FACE_ATTRIBUTES_arcHeadSpots_pSpotArray_rtRegion_R + "_" + n + "=" + arcHeadResult.arcHeadSpots.pSpotArray[(int) n].rtRegion.right + "\r\n");
                            buf.append(FACE_ATTRIBUTES_arcHeadSpots_pSpotArray_rtRegion_B + "_" + n + "=" + arcHeadResult.arcHeadSpots.pSpotArray[(int) n].rtRegion.bottom + "\r\n");
                        }
                        buf.append(FACE_ATTRIBUTES_arcHeadSpots_pSpotArray_eLabel + "_" + n + "=" + arcHeadResult.arcHeadSpots.pSpotArray[(int) n].eLabel + "\r\n");
                    }
                }
            }
        }

        //-----------------------------
        // landmark info
        //-----------------------------
        buf.append("\r\n");
        // The landmark section appears only after getFaceAttributes has run on this instance, and
        // it describes that most recent call.
        if (mArcLandmarkInfo != null) {
            buf.append(OUTLINE_version + "=" + mArcLandmarkInfo.LMVersion + "\r\n");
            buf.append(OUTLINE_faceNum + "=" + mArcLandmarkInfo.nFaceNum + "\r\n");
            buf.append(OUTLINE_fDeviceAngle + "=" + mArcLandmarkInfo.fDeviceAngle + "\r\n");
            buf.append(OUTLINE_bFront + "=" + mArcLandmarkInfo.bFront + "\r\n");
            // All points are flattened into one comma-separated line, and the CRLF is added after
            // the last one, so points (1,2) and (3,4) give "LM_points=1,2,3,4". An empty array
            // writes no points line.
            if (mArcLandmarkInfo.point != null) {
                for (int i = 0; i < mArcLandmarkInfo.point.length; i++) {
                    if (i == 0) {
                        buf.append(OUTLINE_points + "=" + mArcLandmarkInfo.point[i].x + "," + mArcLandmarkInfo.point[i].y);
                    } else if (mArcLandmarkInfo.point.length - 1 == i) {
                        buf.append("," + mArcLandmarkInfo.point[i].x + "," + mArcLandmarkInfo.point[i].y + "\r\n");
                    } else {
                        buf.append("," + mArcLandmarkInfo.point[i].x + "," + mArcLandmarkInfo.point[i].y);
                    }
                }
            }
            buf.append(OUTLINE_nLandmarkNum + "=" + mArcLandmarkInfo.nLandmarkNum + "\r\n");
            buf.append(OUTLINE_nImageWidth + "=" + mArcLandmarkInfo.nImageWidth + "\r\n");
            buf.append(OUTLINE_nImageHeight + "=" + mArcLandmarkInfo.nImageHeight + "\r\n");
            buf.append(OUTLINE_fRoll + "=" + mArcLandmarkInfo.fRoll + "\r\n");
            buf.append(OUTLINE_fYaw + "=" + mArcLandmarkInfo.fYaw + "\r\n");
            buf.append(OUTLINE_fPitch + "=" + mArcLandmarkInfo.fPitch + "\r\n");
        }
        // The whole text is built in memory and written in one call.
        writeFileAppend(filepath, buf.toString());
    }

    /**
     * Append text to a file
     *
     * @param path    file path
     * @param content data
     */
    private void writeFileAppend(String path, String content) {
        // Opens the file in append mode and adds one more CRLF, so the saved file ends with a
        // blank line. An IOException is printed and not rethrown, so callers get no sign that the
        // write failed.
        try {
            FileWriter fw = new FileWriter(path, true);
            fw.write(content + "\r\n");
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save bitmap
     *
     * @param bitmap bitmap to save
     * @param path   target file path
     * @param format compression format
     */
    public void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        // A null or empty path returns silently without writing.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The caller chooses the format; quality is fixed at the maximum of 100. The stream is
            // flushed before closing.
            bitmap.compress(format, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Device orientations passed to the engine
    public static final int ARC_FL_DEVICE_ORIENT_0 = 0x1;
    /**
     * The codes run from 1 to 4 in 90-degree steps. setJpegPath falls back to
     * ARC_FL_DEVICE_ORIENT_0 (1) whenever the EXIF tag cannot be read.
     */
    public static final int ARC_FL_DEVICE_ORIENT_90 = 0x2;
    public static final int ARC_FL_DEVICE_ORIENT_180 = 0x3;
    public static final int ARC_FL_DEVICE_ORIENT_270 = 0x4;

    /**
     * Set data
     *
     * @param offscreen    image data
     * @param deviceOrient device orientation (ARC_FL_DEVICE_ORIENT_*)
     * @return error code
     */
    public int setImgBuf(FaceAttributeOffscreen offscreen, int deviceOrient) {
        // No decoding or orientation detection happens here: the caller's buffer, format fields
        // and orientation code go to the engine's init as given.
        int initRes = init(offscreen, deviceOrient);
        ArcFaceAttriLog.d(TAG, "init res = " + initRes);
        return initRes;
    }

    /**
     * jpg path
     *
     * @param jpegPath File path
     * @return error code
     */
    public int setJpegPath(String jpegPath) {
        //Read from the specified jpg file
        ArcFaceAttriLog.d(TAG, "jpegPath = " + jpegPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        m_Bitmap = BitmapFactory.decodeFile(jpegPath);
        // A missing or undecodable file yields a null bitmap, and 2 is returned before the engine
        // is touched.
        if (m_Bitmap == null) {
            return 2;
        }
        ArcFaceAttriLog.d(TAG, "bitmap.getByteCount: " + m_Bitmap.getByteCount());
        ArcFaceAttriLog.d(TAG, "bitmap.getWidth: " + m_Bitmap.getWidth());
        ArcFaceAttriLog.d(TAG, "bitmap.getHeight: " + m_Bitmap.getHeight());
        ArcFaceAttriLog.d(TAG, "bitmap.getConfig: " + m_Bitmap.getConfig());

        // The buffer is sized from the row stride times the height, so copyPixelsToBuffer has room
        // for every row. dst.array() is its backing array, so the pixels reach the engine without
        // another copy.
        ByteBuffer dst = ByteBuffer.allocate(m_Bitmap.getRowBytes() * m_Bitmap.getHeight()).order(ByteOrder.nativeOrder());
        m_Bitmap.copyPixelsToBuffer(dst);

        m_OffscreenWidth = m_Bitmap.getWidth();
        m_OffscreenHeight = m_Bitmap.getHeight();
        m_Offscreen = dst.array();

        FaceAttributeOffscreen offscreen = new FaceAttributeOffscreen();
        // RGBA8888
        offscreen.m_PixelFormat = 773;
        offscreen.m_Width = m_OffscreenWidth;
        offscreen.m_Height = m_OffscreenHeight;
        // Four bytes per pixel, so a bitmap 640 pixels wide gets a pitch of 2560.
        offscreen.m_Pitch0 = 4 * m_OffscreenWidth;
        offscreen.m_Plane0 = m_Offscreen;
        //Read the image orientation from the exif
        int deviceOrient = ARC_FL_DEVICE_ORIENT_0;
        try {
            // If the tag is absent, getAttribute returns null and Integer.parseInt throws
            // NumberFormatException. That exception, like an IOException, is caught below and
            // leaves the orientation at ARC_FL_DEVICE_ORIENT_0.
            ExifInterface e = new ExifInterface(jpegPath);
            String orientation = e.getAttribute(ExifInterface.TAG_ORIENTATION);
            ArcFaceAttriLog.d(TAG, "jpegPath = " + jpegPath);
            ArcFaceAttriLog.d(TAG, "orientation = " + orientation);

            // Each EXIF rotation shares its code with its mirrored counterpart; for example
            // ROTATE_90 (6) and TRANSPOSE (5) both give ARC_FL_DEVICE_ORIENT_90 (2). Values
            // outside the listed cases fall to the default.
            switch (Integer.parseInt(orientation)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    deviceOrient = ARC_FL_DEVICE_ORIENT_90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    deviceOrient = ARC_FL_DEVICE_ORIENT_180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    deviceOrient = ARC_FL_DEVICE_ORIENT_270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                default:
                    deviceOrient = ARC_FL_DEVICE_ORIENT_0;
                    break;
            }
        } catch (IOException | NumberFormatException exifError) {
            exifError.printStackTrace();
        }

        // The engine is initialised with the decoded buffer and the derived orientation, and its
        // code is returned unchanged.
        int initRes = init(offscreen, deviceOrient);
        ArcFaceAttriLog.d(TAG, "init res = " + initRes);
        return initRes;
    }
}
