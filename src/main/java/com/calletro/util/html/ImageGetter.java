package com.calletro.util.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.calletro.util.OSUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

/**
 * This class is used to fill the drawables that are embedded in an html string.
 *
 */
public class ImageGetter implements Html.ImageGetter {

    private TextView textView = null;
    /**
     * Held weakly so pending image loads do not keep the context alive.
     */
    private WeakReference<Context> weakContext;

    /**
     * Constructor.
     * @param context provide a Context for loading the resources.
     * @param textView TextView which will hold the embeded drawables.
     */
    public ImageGetter(Context context, TextView textView) {
        this.weakContext = new WeakReference<Context>(context);
        this.textView = textView;
    }

    /**
     * Returns a PicassoImageDrawable which is responsible for loading the actual drawable.
     * @param url url to the remote drawable.
     * @return a PicassoImageDrawable instance.
     */
    @Override
    public Drawable getDrawable(String url) {
        // Returned at once as an empty placeholder; the image is filled in later when Picasso
        // delivers the bitmap. If the context is already gone, no load starts and it stays empty.
        PicassoImageDrawable drawable = new PicassoImageDrawable(weakContext.get(), textView);
        if (weakContext.get() != null)
            Picasso.get()
                    .load(url)
                    .into(drawable);
        return drawable;
    }

    /**
     * This class is used for loading and drawing the actual embedded drawable.
     */
    private class PicassoImageDrawable extends BitmapDrawable implements Target {

        private Drawable loadedDrawable;
        private WeakReference<Context> contextRef;
        private TextView targetView;

        /**
         * Constructor.
         * @param context context used to create the loaded drawable.
         * @param targetView this textView will be refreshed on successful load of the drawable.
         */
        public PicassoImageDrawable(Context context, TextView targetView) {
            contextRef = new WeakReference<>(context);
            this.targetView = targetView;
        }

        @Override
        public void draw(Canvas canvas) {
            // Draws nothing until a bitmap has loaded.
            if (loadedDrawable != null) {
                loadedDrawable.draw(canvas);
            }
        }

        /**
         * Applies the loaded drawable to this instance, and calculates the bounds.
         * @param drawable the loaded drawable.
         */
        public void applyDrawable(Drawable drawable) {
            loadedDrawable = drawable;
            Context context = contextRef.get();
            if (context != null) {
                Rect bounds = computeBounds(context, drawable);
                drawable.setBounds(bounds);
                setBounds(bounds);

                // Re-setting the same text makes the TextView lay out again with the new image
                // bounds.
                if ( targetView != null)
                    targetView.setText(targetView.getText());
            }
        }

        /**
         * Calculates the bounds of the drawable, to ensure it is nicely positioned inside the
         * TextView.
         * @param context current context.
         * @param drawable the drawable to position.
         * @return the scaled bounds, centered horizontally when narrower than the TextView.
         */
        private Rect computeBounds(Context context, Drawable drawable) {
            float density = OSUtil.getScreenDensity();

            // This is 0 before the TextView is laid out, so no centering happens then.
            int containerWidth = targetView.getWidth();

            // Scales by screen density, e.g. intrinsic 100x50 at density 2.0 gives 200x100; in a
            // 300-wide container it is offset (300-200)/2 = 50 to the right.
            int width = (int) (drawable.getIntrinsicWidth() * density);
            int height = (int) (drawable.getIntrinsicHeight() * density);

            Rect bounds = new Rect(0, 0, width, height);

            if (containerWidth > width)
                bounds.offset((containerWidth - width) / 2, 0);

            return bounds;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
            // Skips the bitmap if the context was collected while loading.
            Context context = contextRef.get();
            if (context == null)
                return;

            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            applyDrawable(drawable);
        }

        /**
         * A failed load leaves the drawable empty with no bounds.
         */
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

}
