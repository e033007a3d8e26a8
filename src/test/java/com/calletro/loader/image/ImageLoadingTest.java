/*
 * Each test drives one image path against the content API server: ImageLoader filling holders,
 * APNetworkImageView scaling to requested bounds, the pager and array adapters setting images into
 * views, and ReactiveImageLoader emitting a drawable or an error. Every holder comes from
 * holder(id) and points at the server's images folder. The tests never sleep for a fixed time;
 * they block on the Listener or poll a condition with ContentApi.await. setUp clears the image
 * cache first so each test starts with nothing cached.
 */
package com.calletro.loader.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calletro.genericapp.R;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.testutil.ContentApi;
import com.calletro.testutil.ContentApi.Listener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Images that the content API stand-in serves (160 x 90 PNGs), loaded into holders, views and adapters. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {
    private String base;
    private Application context;

    @Before
    public void setUp() throws Exception {
        base = ContentApi.start().getBaseUrl();
        context = RuntimeEnvironment.getApplication();
        ImageLoader.clearCache();
    }

    /**
     * The id fills both of the first two arguments, and the URL is base + "images/" + id + ".png",
     * so "500" loads base + "images/500.png"; the test expects "missing" to load nothing.
     */
    private ImageHolder holder(String id) {
        return new ImageHolder(id, id, base + "images/" + id + ".png");
    }

    /**
     * Assumes a BitmapDrawable: any other Drawable type throws ClassCastException, and a null
     * drawable throws NullPointerException.
     */
    private static int width(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    /**
     * With one good holder and one that fails, the loader still completes: it fills the holder it
     * could load at its full 160 x 90 size and leaves the other's drawable null. With only a
     * failing holder, it reports an error instead.
     */
    @Test
    public void imageLoaderFillsTheHoldersItCouldLoadAndFailsWhenNoneLoads() {
        Listener<ImageHolder[]> listener = new Listener<>();
        new ImageLoader(listener, holder("500"), holder("missing")).loadImages();
        ImageHolder[] holders = listener.awaitResult();
        assertEquals(160, width(holders[0].getDrawable()));
        assertEquals(90, ((BitmapDrawable) holders[0].getDrawable()).getBitmap().getHeight());
        assertNull(holders[1].getDrawable());

        Listener<ImageHolder[]> failing = new Listener<>();
        new ImageLoader(failing, holder("missing")).loadImages();
        assertNotNull(failing.awaitError());
    }

    @Test
    public void networkImageViewLoadsScaledToTheRequestedBounds() {
        AtomicReference<ImageHolder[]> loaded = new AtomicReference<>();
        // Only onTaskComplete records anything, so an error leaves the reference null and the wait
        // condition never holds.
        new APNetworkImageView(context).setImageUrl(holder("501"), new ImageLoader.APImageListener() {
            @Override
            public void onRequestSent(ImageHolder holder) {
            }

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(ImageHolder[] result) {
                loaded.set(result);
            }

            @Override
            public void handleException(Exception exception) {
            }
        }, 80, 80);
        ContentApi.await(() -> loaded.get() != null);
        Drawable drawable = loaded.get()[0].getDrawable();
        // Fitting 160 x 90 into 80 x 80 while keeping the aspect ratio scales by 80 / 160 = 0.5,
        // which gives 80 x 45.
        assertEquals(80, width(drawable));
        assertEquals(45, ((BitmapDrawable) drawable).getBitmap().getHeight());
    }

    @Test
    public void pagerAdapterPutsEachImageIntoTheViewSetForIt() {
        ArrayList<ImageHolder> holders = new ArrayList<>(List.of(holder("502"), holder("503")));
        // The override returns null because the test calls setImage directly and never has the
        // adapter create pages.
        ImagePagerAdapter adapter = new ImagePagerAdapter(context, holders) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return null;
            }
        };
        ImageView first = new ImageView(context);
        ImageView second = new ImageView(context);
        adapter.setImage(holders.get(0), first);
        adapter.setImage(holders.get(1), second);
        // The two loads finish asynchronously and in any order, so the test waits until both views
        // hold a drawable.
        ContentApi.await(() -> first.getDrawable() != null && second.getDrawable() != null);
        // The same drawable instance sits on the holder and on the view it was set for.
        assertSame(holders.get(1).getDrawable(), second.getDrawable());
    }

    @Test
    public void arrayAdapterLoadsEachRowAlsoIntoARecycledView() {
        List<ImageHolder> holders = List.of(holder("503"), holder("504"), holder("505"));
        // The mapper names the row layout and maps the "IMAGE" key to the image view's id in that
        // layout.
        ImagesArrayBaseAdapter adapter = new ImagesArrayBaseAdapter(context, holders,
                new ImagesArrayBaseAdapter.ViewsMapper("photo_gallery_cell_layout",
                        Map.of("IMAGE", new int[]{R.id.photo_gallery_image_cell})));
        assertEquals(3, adapter.getCount());
        FrameLayout parent = new FrameLayout(context);

        View row = adapter.getView(0, null, parent);
        ImageView image = row.findViewById(R.id.photo_gallery_image_cell);
        ContentApi.await(() -> image.getDrawable() != null);
        assertSame(holders.get(0).getDrawable(), image.getDrawable());

        // Passing the row back as convertView makes the adapter reuse that row for position 2
        // instead of inflating a new one.
        assertSame(row, adapter.getView(2, row, parent));
        // The test waits on the holder rather than the view, because the view already shows row
        // 0's drawable and would pass the check at once.
        ContentApi.await(() -> holders.get(2).getDrawable() != null);
        assertSame(holders.get(2).getDrawable(), image.getDrawable());
    }

    @Test
    public void reactiveImageLoaderEmitsTheDrawableOrAnError() {
        AtomicReference<Drawable> drawable = new AtomicReference<>();
        new ReactiveImageLoader().getDrawable(base + "images/logo_10.png", context).subscribe(drawable::set);
        ContentApi.await(() -> drawable.get() != null);
        // No bounds are requested here, so the drawable keeps the image's full 160-pixel width.
        assertEquals(160, drawable.get().getIntrinsicWidth());

        AtomicReference<Throwable> error = new AtomicReference<>();
        // The error is read through the second subscriber, which receives the failure for the
        // unserved path.
        new ReactiveImageLoader().getDrawable(base + "images/missing.png", context).subscribe(d -> { }, error::set);
        ContentApi.await(() -> error.get() != null);
    }
}
