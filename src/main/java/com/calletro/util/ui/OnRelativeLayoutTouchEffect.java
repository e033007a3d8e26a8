/*
 * Touch listener that, while a clickable ViewGroup is pressed, overlays it with a full-size
 * RelativeLayout whose background is a named drawable. The overlay is removed on release or
 * cancel, or once the finger moves more than 10 px outside the view. It is created on the first
 * press and reused afterwards. Every event is then passed on to the view's own onTouchEvent.
 */
package com.calletro.util.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calletro.util.OSUtil;

public class OnRelativeLayoutTouchEffect implements View.OnTouchListener {

    /*
      constants for create RelativeLayout object that will contains background drawable and
      occur as padding on main content.
     */
    public static final String BLUR_EFFECT = "blur_shape";
    public static final String FRAME_EFFECT = "frame_shape";

    private RelativeLayout border_layout;
    /**
     * Drawable resource name, such as BLUR_EFFECT or FRAME_EFFECT, resolved through OSUtil when
     * the overlay is first built.
     */
    private String effect_file_name;

    public OnRelativeLayoutTouchEffect(String name) {
        effect_file_name = name;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Non-clickable views get no overlay but still receive the event below.
        if (view.isClickable() == true) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (border_layout == null) {
                    border_layout = new RelativeLayout(view.getContext());
                    border_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    border_layout.setBackgroundResource(OSUtil.getDrawableResourceIdentifier(effect_file_name));
                }
                // The cast requires the touched view to be a ViewGroup.
                ViewGroup viewGroup = (ViewGroup) view;
                viewGroup.addView(border_layout);
            } else if (MotionEvent.ACTION_MOVE == motionEvent.getAction()) {
                // Allows 10 px of slack around the view: with a width of 200, an x of 205 still
                // counts as inside, while 215 counts as outside.
                boolean out = ((motionEvent.getX() < -10) |
                        (motionEvent.getX() > view.getWidth() + 10) |
                        (motionEvent.getY() < -10) |
                        (motionEvent.getY() > view.getHeight() + 10));
                if (out) {
                    if (border_layout != null) {
                        ViewGroup viewGroup = (ViewGroup) view;
                        viewGroup.removeView(border_layout);
                    }
                }
            } else if (MotionEvent.ACTION_UP == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
                if (border_layout != null) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    viewGroup.removeView(border_layout);
                }
            }

        }
        // The view's own handling decides the result, so normal click behaviour still runs.
        return view.onTouchEvent(motionEvent);
    }
}
