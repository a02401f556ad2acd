/*
 * Holds the metadata of one downloadable content package as plain public fields: name, version,
 * archive URL, model list, minimum app version and byte size, added to MetaData. toString prints
 * every one of them.
 */
package com.samsung.android.aremoji.network.data.server;

import java.util.List;

/**
 * Resource of a metadata for DISNEY.
 */

public class DisneyMetaData extends MetaData {
    public String        name;
    public String        version;
    public String        zipUrl;
    public List<String>  models;
    public String        minAppVersion;
    public Long          bytes;

    @Override
    public String toString() {
        return "MetaData{" +
                "name='" + name + "\'" +
                ", version='" + version + "\'" +
                ", zipUrl='" + zipUrl + "\'" +
                ", models=" + models +
                ", minAppVersion='" + minAppVersion + "\'" +
                ", bytes=" + bytes +
                "}";
    }
}
