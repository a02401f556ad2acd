/*
 * Holds one row from the sticker center provider, with its fields set only by the constructor.
 * StickerCenter fills title from the CONTENT_NAME column. Every value, including cost, stays a
 * string; StickerCenter.refreshAll passes these to the TypeF row it creates, and toString prints
 * all five fields.
 */
package com.samsung.android.aremoji.cloud.typef.stickercenter;

public class StickerCenterDBItem {

    private String packageName;
    private String type;
    private String cost;
    private String title;
    private String cpName;

    public StickerCenterDBItem(String packageName, String type, String cost, String title, String cpName) {
        this.packageName = packageName;
        this.type = type;
        this.cost = cost;
        this.title = title;
        this.cpName = cpName;
    }


    public String getCost() {
        return cost;
    }

    public String getCpName() {
        return cpName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "StickerCenterDBItem{" + "packageName='" + packageName + '\'' + ", type='" + type + '\'' + ", cost='" + cost + '\'' + ", title='" + title + '\'' + ", cpName='" + cpName + '\'' + '}';
    }
}
