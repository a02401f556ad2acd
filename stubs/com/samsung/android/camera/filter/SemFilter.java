// Stand-in for a Samsung camera filter entry (name and the package that provides it). This
// device has no filter packages, so none is ever listed.
package com.samsung.android.camera.filter;

public class SemFilter {
    private final String mFilterName;
    private final String mPackageName;

    public SemFilter(String filterName, String packageName) {
        mFilterName = filterName;
        mPackageName = packageName;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
