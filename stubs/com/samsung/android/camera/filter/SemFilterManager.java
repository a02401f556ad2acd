// Stand-in for Samsung's camera filter catalogue. A device without the filter service has no
// filters in any category: every list is empty.
package com.samsung.android.camera.filter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SemFilterManager {
    public SemFilterManager(Context context) {
    }

    public List<SemFilter> getAvailableFilters(int category) {
        return new ArrayList<>();
    }
}
