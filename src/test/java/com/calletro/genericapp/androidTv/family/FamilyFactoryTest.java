/*
 * Checks that the rails on the Featured page take their family's header colour, header text size
 * and rail window alignment. The test selects the row, waits until both the header text and a
 * horizontal grid are in the view tree, and then compares the values with fixed expectations. find
 * walks the tree to locate those views.
 */
package com.calletro.genericapp.androidTv.family;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;

import com.calletro.genericapp.androidTv.TvStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television")
public class FamilyFactoryTest {
    private TvStart tv;

    @Before
    public void setUp() throws Exception {
        tv = new TvStart();
    }

    @After
    public void tearDown() {
        tv.close();
    }

    /**
     * Depth-first and parent before children, returning the first match or null. A null text
     * matches any view of the type. With a text given, the view is cast to TextView, so the type
     * must be TextView or a subclass.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theRailsOfAFamily3ScreenTakeItsHeaderStyleAndAlignment() throws Exception {
        View rails = tv.selectRow("Featured").getView();
        // the rails load from the content API
        com.calletro.testutil.ContentApi.await(() -> find(rails, TextView.class, "Featured") != null
                && find(rails, HorizontalGridView.class, null) != null);
        TextView header = find(rails, TextView.class, "Featured");
        assertEquals(Color.parseColor("#ECEFF1"), header.getCurrentTextColor());
        // 16sp converted to pixels with the device's own display metrics, so the expectation
        // follows the screen density.
        float cardTitleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                rails.getResources().getDisplayMetrics());
        // The half-pixel tolerance absorbs rounding in the conversion.
        assertEquals(cardTitleSize, header.getTextSize(), 0.5f);
        HorizontalGridView rail = find(rails, HorizontalGridView.class, null);
        // The first horizontal grid found is taken as the rail whose alignment is checked.
        assertEquals(BaseGridView.WINDOW_ALIGN_HIGH_EDGE, rail.getWindowAlignment());
    }
}
