/*
 * Checks that OnRelativeLayoutTouchEffect with BLUR_EFFECT adds an overlay child to a pressed
 * RelativeLayout and removes it when the touch ends. The single test covers release, moving out of
 * the bounds, and cancel, and then checks that a new press after a cancel shows the overlay again.
 */
package com.calletro.util.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.RelativeLayout;

import org.robolectric.RuntimeEnvironment;

import com.calletro.genericapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class OnRelativeLayoutTouchEffectTest {

    /**
     * The down and event times are both 0 and the meta state is 0; only the action and position
     * matter to these checks.
     */
    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void theOverlayShowsWhilePressedAndGoesOnReleaseMoveOutOrCancel() {
        RelativeLayout cell = new RelativeLayout(RuntimeEnvironment.getApplication());
        cell.setClickable(true);
        // Gives the cell bounds from 0 to 100 on each axis, so moves can fall inside or outside
        // it.
        cell.layout(0, 0, 100, 100);
        OnRelativeLayoutTouchEffect effect = new OnRelativeLayoutTouchEffect(OnRelativeLayoutTouchEffect.BLUR_EFFECT);

        effect.onTouch(cell, event(MotionEvent.ACTION_DOWN, 50, 50));
        assertEquals(1, cell.getChildCount());
        // The overlay's background must come from the blur_shape drawable resource.
        assertEquals(R.drawable.blur_shape, shadowOf(cell.getChildAt(0).getBackground()).getCreatedFromResId());
        effect.onTouch(cell, event(MotionEvent.ACTION_UP, 50, 50));
        assertEquals(0, cell.getChildCount());

        effect.onTouch(cell, event(MotionEvent.ACTION_DOWN, 50, 50));
        // At x = 105, 5 px past the right edge, the overlay still shows.
        effect.onTouch(cell, event(MotionEvent.ACTION_MOVE, 105, 50));
        assertEquals(1, cell.getChildCount());
        // At x = 150 the touch counts as out of the cell, and the overlay goes.
        effect.onTouch(cell, event(MotionEvent.ACTION_MOVE, 150, 50));
        assertEquals(0, cell.getChildCount());

        // a parent that takes over the gesture (a scrolling list) sends CANCEL
        effect.onTouch(cell, event(MotionEvent.ACTION_DOWN, 50, 50));
        effect.onTouch(cell, event(MotionEvent.ACTION_CANCEL, 50, 50));
        assertEquals(0, cell.getChildCount());
        // After a cancel, a new press must show the overlay again.
        effect.onTouch(cell, event(MotionEvent.ACTION_DOWN, 50, 50));
        assertEquals(1, cell.getChildCount());
    }
}
