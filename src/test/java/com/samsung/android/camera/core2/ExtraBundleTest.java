/*
 * Checks ExtraBundle as a typed key-value store: put chains, get returns the value typed by its
 * key with no cast, obtain(bundle) copies the entries so a later removal from the source leaves
 * the copy intact, and putIfAbsent hands back the value already stored.
 */
package com.samsung.android.camera.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExtraBundleTest {

    @Test
    public void typedValuesAreReadBackUnderTheirKeysAndCopiedByObtain() {
        ExtraBundle bundle = ExtraBundle.obtain()
                .put(ExtraBundle.INFO_RESULT_CAPTURE_SIZE, new Size(4000, 3000))
                .put(ExtraBundle.INFO_CAPTURE_TYPE, 3);
        // The copy must be taken before the remove below; copying afterwards would lose the
        // capture type.
        ExtraBundle copy = ExtraBundle.obtain(bundle);
        bundle.remove(ExtraBundle.INFO_CAPTURE_TYPE);

        Size size = bundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE);
        assertEquals(new Size(4000, 3000), size);
        assertNull(bundle.get(ExtraBundle.INFO_CAPTURE_TYPE));
        assertEquals(Integer.valueOf(3), copy.get(ExtraBundle.INFO_CAPTURE_TYPE));
    }

    @Test
    public void putIfAbsentKeepsTheFirstValueSoNodesFillOneSefMap() {
        ExtraBundle bundle = new ExtraBundle();

        Map<String, byte[]> first = bundle.putIfAbsent(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP, new HashMap<>());
        first.put("a", new byte[]{1});
        // This second map is discarded; the call returns the map stored by the first call, which
        // already holds one entry.
        Map<String, byte[]> second = bundle.putIfAbsent(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP, new HashMap<>());

        assertSame(first, second);
        assertEquals(1, second.size());
    }
}
