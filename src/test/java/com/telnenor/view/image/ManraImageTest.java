/*
 * Checks that a ManraImage laid out at 300 by 200 pixels and given an Image holding the small and
 * middle URLs of image 8101 ends up with a drawable in both its background and its image_view.
 * Loading is polled for up to ten seconds of wall time. Backend.start runs first, before the image
 * URLs are built.
 */
package com.telnenor.view.image;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cybetec.client.ImageUrl;
import com.cybetec.testing.Backend;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telnenor.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ManraImageTest {

    @Test
    public void setImageLoadsBothImages() throws Exception {
        Backend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ManraImage manraImage = new ManraImage(activity);
        activity.setContentView(manraImage, new FrameLayout.LayoutParams(300, 200));
        JsonObject json = new JsonObject();
        json.addProperty("small", ImageUrl.getImage(8101L, "small"));
        json.addProperty("middle", ImageUrl.getImage(8101L, "middle"));
        manraImage.setImage(new Gson().fromJson(json, Image.class));

        ImageView background = manraImage.findViewById(R.id.background);
        ImageView middle = manraImage.findViewById(R.id.image_view);
        // The deadline is wall-clock time, so a load that never finishes ends the loop and fails
        // the asserts instead of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while ((background.getDrawable() == null || middle.getDrawable() == null) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // idleFor runs work posted to the main looper, while the real sleep gives any work on
            // other threads time to finish.
            Thread.sleep(10);
        }
        assertNotNull(background.getDrawable());
        assertNotNull(middle.getDrawable());
    }
}
