/*
 * Loads category 140 from a ContentApiServer and hands it to an APLocalBanner. The test checks
 * that the banner shows an image, rotates to another one, and passes the shown ImageHolder to the
 * click callback on each tap. It also checks the link data kept on the promo banner and that both
 * banners' drawables are cached in the static imageId2Drawable map.
 */
package com.calletro.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.model.APCategory;
import com.calletro.testutil.ContentApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class APLocalBannerTest {

    @Test
    public void theCategorysBannersRotateAndATapGivesTheShownOne() throws Exception {
        ContentApiServer server = ContentApi.start();
        ContentApi.Listener<APCategory> category = new ContentApi.Listener<>();
        new APCategoryLoader(category, "140", ContentApi.ACCOUNT, ContentApi.BROADCASTER).loadBean();
        APCategory banners = category.awaitResult();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        APLocalBanner banner = new APLocalBanner(activity, 300, true);
        activity.setContentView(banner);
        List<ImageLoader.ImageHolder> tapped = new ArrayList<>();
        banner.setClickCallback(tapped::add);
        banner.loadBanners(banners);
        // Loading is asynchronous, so the test waits until the banner is visible and its current
        // image has a drawable before tapping.
        ContentApi.await(() -> banner.getVisibility() == View.VISIBLE && ((ImageView) banner.getCurrentView()).getDrawable() != null);

        banner.performClick();
        String first = tapped.get(0).getImageId();
        // Waits for the rotation to move to a different image, so the second tap reports the other
        // banner.
        ContentApi.await(() -> !first.equals(banner.getCurrentImageHolder().getImageId()));
        banner.performClick();
        // Stops the rotation timer so it does not keep running after the test.
        banner.stopRefreshTimer();

        // Which banner shows first is not fixed, so the promo is found by its id 142 and the two
        // tapped ids are compared after sorting.
        ImageLoader.ImageHolder promo = tapped.get(0).getImageId().equals("142") ? tapped.get(0) : tapped.get(1);
        assertEquals(List.of("141", "142"), List.of(tapped.get(0).getImageId(), tapped.get(1).getImageId()).stream().sorted().toList());
        assertEquals(APLocalBanner.TYPE_LINK, promo.getExtension(APLocalBanner.TYPE_KEY));
        // The promo's link extension should be the server's base URL followed by "promo".
        assertEquals(server.getBaseUrl() + "promo", promo.getExtension(APLocalBanner.LINK_URL_KEY));
        assertNotNull(APLocalBanner.imageId2Drawable.get("141"));
        assertNotNull(APLocalBanner.imageId2Drawable.get("142"));
    }
}
