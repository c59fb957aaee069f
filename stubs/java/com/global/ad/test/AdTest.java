/* Stand-in for the ad library's placement preview (com.global.ad.test.AdTest): shows no real ad, only a toast naming the placement and the ad. */
package com.global.ad.test;

import android.content.Context;
import android.widget.Toast;

public class AdTest {
    private final Context context;
    private final Long adId;

    public AdTest(Context context, Long adId) {
        this.context = context;
        this.adId = adId;
    }

    public void testBanner() {
        show("banner");
    }

    public void testTimeLineSmall() {
        show("time line, small");
    }

    public void testTimeLineBig() {
        show("time line, big");
    }

    private void show(String placement) {
        Toast.makeText(context, "Ad " + adId + " preview: " + placement, Toast.LENGTH_SHORT).show();
    }
}
