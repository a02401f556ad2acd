/*
 * Loads feature settings from an XML file under /system/cameradata into a static table and answers
 * typed lookups from that table. loadFeature clears the table, picks the first file whose name
 * starts with "aremoji-feature", and stores one entry for each start tag whose local name ends in
 * "local". The getters return an entry's parsed "value" attribute, or the given default when the
 * entry is missing or when parsing throws. A getter called before loadFeature therefore returns
 * its default.
 */
package com.samsung.android.camera.feature;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeatureLoader {
    /**
     * The key is the value of the first attribute of each matching tag, and the map holds every
     * other attribute by name. A repeated key replaces the earlier entry.
     */
    private static final HashMap<String, HashMap<String, String>> featureTable = new HashMap<>();
    private static Context context;

    /**
     * Example: value="12" gives 12. A non-numeric or absent value makes parseInt throw; the
     * exception is caught, and the default is returned without the default-value log line.
     */
    static int getIntFeature(String feature_name, int default_value) {
        int result;
        try {
            if (featureTable.get(feature_name) != null) {
                result = Integer.parseInt(featureTable.get(feature_name).get("value"));
                Log.d("FeatureLoader", "getCameraFeature [" + feature_name + "] = " + result);
                return result;
            }
            Log.d("FeatureLoader", "getCameraFeature, " + feature_name + " is not defined. it use default value : " + default_value);
        } catch (Exception ignored) {
        }
        return default_value;
    }

    /**
     * An entry that has no value attribute returns null here, not the default.
     */
    static String getStringFeature(String feature_name, String default_value) {
        String result;
        try {
            if (featureTable.get(feature_name) != null) {
                result = featureTable.get(feature_name).get("value");
                Log.d("FeatureLoader", "getCameraFeature [" + feature_name + "] = " + result);
                return result;
            }
            Log.d("FeatureLoader", "getCameraFeature, " + feature_name + " is not defined. it use default value : " + default_value);
        } catch (Exception ignored) {
        }
        return default_value;
    }

    /**
     * Returns the table's own map, so changes made by the caller alter the stored entry. If the
     * key is missing and default_value is null, the log call throws, the exception is swallowed,
     * and null is returned.
     */
    static Map<String, String> getMapFeature(String feature_name, Map<String, String> default_value) {
        Map<String, String> result;
        try {
            if (featureTable.get(feature_name) != null) {
                result = featureTable.get(feature_name);
                Log.d("FeatureLoader", "getCameraFeature [" + feature_name + "] = " + result.toString());
                return result;
            }

            Log.d("FeatureLoader", "getCameraFeature, " + feature_name + " is not defined. it use default value : " + default_value.toString());
        } catch (Exception ignored) {
        }

        return default_value;
    }

    /**
     * parseBoolean gives true only for "true" in any letter case. Values such as "yes" or "1", or
     * a missing value, give false rather than the default.
     */
    static boolean getBooleanFeature(String feature_name, boolean default_value) {
        boolean result;
        try {
            if (featureTable.get(feature_name) != null) {
                result = Boolean.parseBoolean(featureTable.get(feature_name).get("value"));
                Log.d("FeatureLoader", "getCameraFeature [" + feature_name + "] = " + result);
                return result;
            }
            Log.d("FeatureLoader", "getCameraFeature, " + feature_name + " is not defined. it use default value : " + default_value);
        } catch (Exception ignored) {
        }
        return default_value;
    }

    private FeatureLoader() {
    }

    public static void loadFeature(Context context) {
        // A null context is only logged. Loading still proceeds, and getContext will then return
        // null.
        if (context == null) {
            Log.e("FeatureLoader", "loadFeature : context is null");
        }

        FeatureLoader.context = context;

        try {
            // The table is cleared before the file is looked for, so a reload that finds no file
            // leaves every getter on its defaults.
            featureTable.clear();

            // list returns null when the directory is missing or unreadable, and the check below
            // treats that as no file.
            String[] fileList = new File("/system/cameradata")
                    .list(FeatureLoader::isAremojiFeatureFile);
            if (fileList == null || fileList.length <= 0) {
                return;
            }

            // Only the first match is read. File.list gives no ordering, so when several files
            // match, which one is used is not defined.
            String fileName = "/system/cameradata/" + fileList[0];
            File myFile = new File(fileName);
            if (!myFile.exists() || myFile.length() <= 0) {
                return;
            }

            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName yields the local name without a prefix, and the endsWith
            // check relies on that.
            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPP = xmlPullParserFactory.newPullParser();

            try (FileInputStream fileInputStream = new FileInputStream(myFile)) {
                xmlPP.setInput(fileInputStream, null);

                int eventType = xmlPP.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG && xmlPP.getName().endsWith("local")) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        // The first attribute supplies the key whatever its name. The loop starts
                        // at index 1 to keep that attribute out of the map.
                        String featureName = xmlPP.getAttributeValue(0);
                        int attributeCount = xmlPP.getAttributeCount();
                        for (int index = 1; index < attributeCount; ++index) {
                            hashMap.put(xmlPP.getAttributeName(index), xmlPP.getAttributeValue(index));
                        }

                        Log.d("FeatureLoader", "LoadFeatureFile FeatureName : " + featureName);
                        Log.d("FeatureLoader", "LoadFeatureFile FeatureValue: " + hashMap.get("value"));
                        featureTable.put(featureName, hashMap);
                    }

                    try {
                        eventType = xmlPP.next();
                    } catch (IOException e) {
                        Log.w("FeatureLoader", e.toString());
                    }
                }
            } catch (IOException ex) {
                Log.e("FeatureLoader", ex.toString());
            }
        } catch (XmlPullParserException e) {
            Log.w("FeatureLoader", e.toString());
        }
    }

    private static boolean isAremojiFeatureFile(File dir, String name) {
        return name.startsWith("aremoji-feature");
    }

    /**
     * Returns the context from the most recent loadFeature call, or null if loadFeature has not
     * been called.
     */
    static Context getContext() {
        return context;
    }
}
