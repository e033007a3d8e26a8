package com.calletro.util.ui.anim;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Small view animations.
 */
public class AnimationsUtil {

    private AnimationsUtil() {
    }

    /**
     * Sets the drawable and fades the image view in from transparent, over the platform's short
     * animation time.
     */
    public static void startFadeInAnimation(ImageView imageView, Drawable drawable) {
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(drawable);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(imageView.getResources().getInteger(android.R.integer.config_shortAnimTime));
        imageView.startAnimation(fadeIn);
    }
}
