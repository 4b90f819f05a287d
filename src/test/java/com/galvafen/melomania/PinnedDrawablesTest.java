/*
 * Checks that fixed numeric resource ids resolve to the drawable names expected for them and that
 * each one loads as a drawable.
 */
package com.galvafen.melomania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HubFragment, TransparencyFragment and SearchingActivity set drawables by literal id; public.xml
 * keeps those ids on the drawables they mean.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedDrawablesTest {

    @Test
    public void literalDrawableIdsNameTheirDrawables() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int[] ids = {2131230808, 2131230812, 2131230948, 2131230951, 2131231071, 2131231074, 2131231076};
        String[] names = {"battery_level_1", "battery_level_5", "img_transparency_mode_touch",
                "img_transparency_tips_touch", "svg_pairing_connected", "svg_pairing_searching",
                "svg_pairing_searching2"};
        // ids and names are paired by index, so an entry added to one array must be added at the
        // same position in the other.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], res.getResourceEntryName(ids[i]));
            // A matching name alone is not enough; the id must also load as a non-null drawable.
            assertNotNull(res.getDrawable(ids[i], null));
        }
    }
}
