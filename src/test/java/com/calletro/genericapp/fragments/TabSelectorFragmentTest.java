/*
 * Checks the show screen's tab selector. With the showSmartphoneFlavor property set to "2", a
 * category deep link opens ShowComponentActivity with TabSelectorFragment, which lists the first
 * child section's items. The section chooser switches sections through an AlertDialog. Above the
 * selector, a show can have a promoted image or an auto-scrolling carousel with a page indicator.
 * openCategory sets the flavor, opens the link and waits 1.5 seconds, and every test starts
 * through it.
 */
package com.calletro.genericapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.genericapp.components.views.ImageViewComponent;
import com.calletro.util.AppData;
import com.calletro.util.ui.AutoScrollPager;

import java.time.Duration;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TabSelectorFragmentTest {
    /**
     * Created anew for each test and closed in tearDown.
     */
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    /** With the show screen's flavor 2, a category opens with a selector over its children. */
    @Test
    public void aCategoryShowsASelectorOverItsChildren() throws Exception {
        Activity activity = openCategory("2", "100");
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.show_fragment_frame) instanceof TabSelectorFragment);
        // the first child (section) is selected and its items listed
        assertEquals("Harbour Lights", ((TextView) activity.findViewById(R.id.section_name)).getText().toString());
        List<String> texts = AppStart.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Harbour Lights 1: Arrival", "Harbour Lights 3: Storm")));
        // Items of the other section are absent, so only the selected section is listed.
        assertFalse(texts.toString(), texts.contains("Kitchen Stories: Bread"));
    }

    /** Tapping the section chooser lists the sections; picking one shows that section's items. */
    @Test
    public void theSectionChooserSwitchesTheSection() throws Exception {
        Activity activity = openCategory("2", "100");
        activity.findViewById(R.id.section_chooser_container).performClick();
        // The chooser opens its list as an AlertDialog, so the latest dialog shown is the section
        // chooser.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter sections = dialog.getListView().getAdapter();
        // The dialog lists the category's sections in order, and its items are the section names.
        assertEquals(Arrays.asList("Harbour Lights", "Kitchen Stories"), Arrays.asList(sections.getItem(0), sections.getItem(1)));
        // Picking the second item should select Kitchen Stories; the wait that follows lets its
        // items replace the old list.
        shadowOf(dialog).clickOnItem(1);
        AppStart.idle(1500);
        assertEquals("Kitchen Stories", ((TextView) activity.findViewById(R.id.section_name)).getText().toString());
        List<String> texts = AppStart.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Kitchen Stories: Bread"));
        assertFalse(texts.toString(), texts.contains("Harbour Lights 1: Arrival"));
    }

    /** The promoted image above the selector shows the show's image. */
    @Test
    public void thePromotedImageShowsTheShowsImage() throws Exception {
        Activity activity = openCategory("2", "101");
        ImageViewComponent image = activity.findViewById(R.id.image_component);
        ImageView shown = (ImageView) image.findViewById(R.id.item_image);
        // The image loader records the requested address in a view tag, so the test checks that
        // tag's ending without waiting for any image to load.
        assertTrue(String.valueOf(shown.getTag(R.string.image_loader_custom_tag)),
                String.valueOf(shown.getTag(R.string.image_loader_custom_tag)).endsWith("images/show_101.png"));
    }

    /**
     * A show whose id is a collection's ui tag gets that collection as an auto-scrolling carousel
     * above the selector, with a page indicator that follows the pages.
     */
    @Test
    public void thePromotedCarouselTurnsItsPagesWithItsIndicator() throws Exception {
        Activity activity = openCategory("2", "102");
        AutoScrollPager pager = activity.findViewById(R.id.pager_single_page);
        List<String> texts = AppStart.texts(pager);
        assertTrue(texts.toString(), texts.contains("Kitchen Stories: Bread"));
        ViewGroup indicator = activity.findViewById(R.id.indicator);
        // Two dots means the carousel's collection has two pages.
        assertEquals(2, indicator.getChildCount());
        // The drawable resource of the first dot is kept as the "selected" look, so it can be
        // compared after the page turns.
        int selected = dot(indicator, 0);
        int page = pager.getCurrentItem();
        // Moves the main looper forward by exactly one auto-scroll interval, which should turn the
        // carousel by one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AutoScrollPager.SCROLL_INTERVAL_MS));
        AppStart.idle(500);
        assertEquals(page + 1, pager.getCurrentItem());
        // The selected look moves with the page: the second dot now uses it and the first no
        // longer does.
        assertEquals(selected, dot(indicator, 1));
        assertNotEquals(selected, dot(indicator, 0));
    }

    /**
     * Returns the resource id the dot's drawable was created from, so the selected and unselected
     * dots can be told apart.
     */
    private static int dot(ViewGroup indicator, int i) {
        return shadowOf(((ImageView) indicator.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the category's show screen by deep link with the show screen's flavor. */
    private Activity openCategory(String flavor, String id) throws Exception {
        // The flavor property is set before the link is opened, so the show screen reads it when
        // it starts.
        AppData.setProperty("showSmartphoneFlavor", flavor);
        Intent intent = start.launcherIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(start.app.getString(R.string.scheme_url_prefix) + "://category?item_id=" + id));
        Activity activity = start.runUntil(intent, ShowComponentActivity.class);
        // The long wait lets the category's content load and the selector fill before the test
        // reads views.
        AppStart.idle(1500);
        return activity;
    }
}
