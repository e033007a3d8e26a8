/*
 * Draws an APRoundedCornerRelativeLayout with a green border, a 3px border width and a 6px corner
 * radius onto a bitmap canvas. It then reads, through Robolectric's legacy canvas shadow, the
 * paint of the last path drawn, which must be the border's stroke.
 */
package com.calletro.util.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.calletro.genericapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class APRoundedCornerRelativeLayoutTest {

    @Test
    public void theBorderIsStrokedWithTheLayoutsColourAndWidth() {
        APRoundedCornerRelativeLayout layout = new APRoundedCornerRelativeLayout(
                RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.border_color, "#ff00ff00")
                        .addAttribute(R.attr.border_width, "3px")
                        .addAttribute(R.attr.corner_radius, "6px")
                        .build());
        // Measured and laid out at 100 by 50 so the view has a size to draw in, and the canvas
        // bitmap has the same size.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 50);

        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        layout.draw(canvas);

        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        // The border is taken to be the last path drawn, hence the index of history count minus
        // one.
        Paint border = shadow.getDrawnPathPaint(shadow.getPathPaintHistoryCount() - 1);
        assertEquals(Color.GREEN, border.getColor());
        // Compared with zero tolerance because 3px resolves to exactly 3 pixels.
        assertEquals(3f, border.getStrokeWidth(), 0f);
        assertEquals(Paint.Style.STROKE, border.getStyle());
    }
}
