package com.samsung.android.scloud.lib.setting;

import android.content.Context;
import android.net.Uri;

/**
 * Use SamsungCloudRPCSettingBuilder to create ISamsungCloudRPCSettingV2, ISamsungCloudRPCSettingV2Std library.
 */
public class SamsungCloudRPCSettingBuilder {
    /**
     * Fields not set stay null and reach the constructor as null.
     */
    String dataAuthority;
    String settingAuthority;
    Context context;
    String interfaceType;

    /**
     * Create ISamsungCloudRPCSettingV2 using current parameters.
     *
     * @return SamsungCloudRPCSettingV2 instance.
     */
    public ISamsungCloudRPCSettingV2 buildV2() {
        // Only the exact string "public" selects the public provider URI; null or any other value
        // gives the default. Calling equals on the literal accepts a null interfaceType.
        Uri uri = "public".equals(interfaceType) ? RPCSyncSettingPublicContract.Method.CONTENT_URI : RPCSyncSettingContract.Method.CONTENT_URI;
        return new SamsungCloudRPCSettingV2(context, uri, dataAuthority, settingAuthority);
    }

    /**
     * Create ISamsungCloudRPCSettingV2Std using current parameters.
     *
     * @return SamsungCloudRPCSettingV2Std instance.
     */
    public ISamsungCloudRPCSettingV2Std buildV2Std() {
        // Same URI choice as buildV2.
        Uri uri = "public".equals(interfaceType) ? RPCSyncSettingPublicContract.Method.CONTENT_URI : RPCSyncSettingContract.Method.CONTENT_URI;
        return new SamsungCloudRPCSettingV2Std(context, uri, dataAuthority, settingAuthority);
    }

    /**
     * @param context context
     * @return Current SamsungCloudRPCSettingBuilder
     */
    public SamsungCloudRPCSettingBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * @param dataAuthority data authority
     * @return Current SamsungCloudRPCSettingBuilder
     */
    public SamsungCloudRPCSettingBuilder setDataAuthority(String dataAuthority) {
        this.dataAuthority = dataAuthority;
        return this;
    }

    /**
     * @param interfaceType "public" selects the public provider interface
     * @return Current SamsungCloudRPCSettingBuilder
     */
    public SamsungCloudRPCSettingBuilder setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
        return this;
    }

    /**
     * @param settingAuthority setting authority
     * @return Current SamsungCloudRPCSettingBuilder
     */
    public SamsungCloudRPCSettingBuilder setSettingAuthority(String settingAuthority) {
        this.settingAuthority = settingAuthority;
        return this;
    }
}
