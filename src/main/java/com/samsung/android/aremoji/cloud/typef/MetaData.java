package com.samsung.android.aremoji.cloud.typef;

/**
 * Item data of a TypeF cloud record. The field names are the JSON keys of the record body, which
 * Gson writes and reads as they are.
 */
public class MetaData {

    private String record_id;

    private String package_name;

    private String title;

    private String type;

    private String cost;

    private String cp_name;

    /**
     * SHA-256 of the uploaded APK, which the download asks for together with record_id.
     */
    private String apk_file;

    private String version;

    private long timestamp;

    public String getRecord_id() {
        return record_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getCost() {
        return cost;
    }

    public String getCp_name() {
        return cp_name;
    }

    public String getApk_file() {
        return apk_file;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setCp_name(String cp_name) {
        this.cp_name = cp_name;
    }

    public void setApk_file(String apk_file) {
        this.apk_file = apk_file;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
