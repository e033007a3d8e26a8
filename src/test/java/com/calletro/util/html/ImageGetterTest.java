/*
 * Checks that ImageGetter, used as the image getter for Html.fromHtml, loads an image from the
 * local server into the drawable it returns and gives that drawable nonzero bounds once the image
 * arrives.
 */
package com.calletro.util.html;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.os.Looper;
import android.widget.TextView;

import com.calletro.launcher.AppLauncher;
import com.calletro.testutil.ContentApi;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class ImageGetterTest {

    @Test
    public void anEmbeddedImageIsLoadedAndSizedIntoTheText() throws Exception {
        ContentApiServer server = ContentApi.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppLauncher.createProviders(activity.getApplication()); // the host's part (Picasso's provider)
        TextView text = new TextView(activity);
        ImageGetter getter = new ImageGetter(activity, text);
        Drawable[] image = new Drawable[1];
        // getDrawable returns before the image loads. The drawable is kept in a one-element array
        // so the lambda can store it and the test can check its bounds later.
        text.setText(Html.fromHtml("News <img src=\"" + server.getBaseUrl() + "images/logo_10.png\"/>",
                source -> image[0] = getter.getDrawable(source), null));

        // Picasso delivers in batches after 200 ms of the (paused) clock
        ContentApi.await(() -> {
            // Each poll moves the paused main clock forward 100 ms, so a delivery due after 200 ms
            // fits within a few polls. Meanwhile the real-time sleeps in await let the download
            // finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image[0].getBounds().width() > 0;
        });
        // Height is checked as well as width, so both bounds must be set.
        assertTrue(image[0].getBounds().height() > 0);
    }
}
