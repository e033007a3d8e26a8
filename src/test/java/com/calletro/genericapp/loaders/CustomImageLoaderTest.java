/*
 * Robolectric tests that drive CustomImageLoader against a local content server, loading PNGs by
 * id into a fresh ImageView and checking the drawable the view ends with. Setup starts the server,
 * clears the ImageLoader cache and builds a new view, so no test starts with a drawable or an
 * image left over from an earlier test. Each test waits on a listener counter or on the view's
 * drawable before it asserts, because the load finishes asynchronously.
 */
package com.calletro.genericapp.loaders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.calletro.genericapp.AppStart;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.testutil.ContentApi;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomImageLoaderTest {
    private String base;
    private ImageView view;

    @Before
    public void setUp() throws Exception {
        base = ContentApi.start().getBaseUrl();
        ImageLoader.clearCache();
        view = new ImageView(RuntimeEnvironment.getApplication());
    }

    private ImageHolder holder(String id) {
        // The id is used for both of the holder's first two arguments and in the URL: "logo_10"
        // gives base + "images/logo_10.png".
        return new ImageHolder(id, id, base + "images/" + id + ".png");
    }

    @Test
    public void loadsTheImageIntoTheViewAndTellsTheListener() {
        AtomicInteger loaded = new AtomicInteger();
        new CustomImageLoader(view, holder("logo_10"), loaded::incrementAndGet).loadImage();

        ContentApi.await(() -> loaded.get() == 1);
        // The bitmap width of 160 shows that the decoded image reached the view, not just that the
        // listener fired.
        assertEquals(160, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anImageThatFailsShowsThePlaceholderAndALaterLoadReplacesTheFirst() throws InterruptedException {
        int placeholder = android.R.drawable.ic_menu_gallery;
        new CustomImageLoader(view, holder("missing"), null, placeholder).loadImage();
        // The wait ends once any drawable is set, and the next assertion checks that it was built
        // from the placeholder resource id.
        ContentApi.await(() -> view.getDrawable() != null);
        assertEquals(placeholder, shadowOf(view.getDrawable()).getCreatedFromResId());

        // a later load on the same view cancels the earlier one: the view ends with the later image
        new CustomImageLoader(view, holder("logo_11"), null, placeholder).loadImage();
        AtomicInteger loaded = new AtomicInteger();
        // Only this last load has a listener, so the wait below tracks it and not the logo_11 load
        // started just before it.
        new CustomImageLoader(view, holder("logo_10"), loaded::incrementAndGet).loadImage();
        ContentApi.await(() -> loaded.get() == 1);
        // The extra idle lets any earlier load still in flight finish, so the pixel check at (80,
        // 45) shows the later image was not overwritten.
        AppStart.idle(300);
        assertEquals(Color.parseColor("#1f4e79"), ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(80, 45));
    }
}
