/*
 * Displays video on a TextureView and shrinks its measured size so the frame keeps the video's
 * width-to-height ratio, while passing window visibility changes to an optional listener. Callers
 * supply the ratio through setVideoSize or setVideoWidthHeightRatio, and each change to it
 * triggers a new layout pass that runs onMeasure.
 */
package com.calletro.player.defaultplayer.gmf.layeredvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class VideoTextureView extends TextureView {

    /**
     * Callback that receives a plain visible/not-visible flag in place of the raw View visibility
     * constant.
     */
    public interface OnWindowVisibilityChanged {
        public void onWindowVisibilityChanged(boolean visible);
    }

    private OnWindowVisibilityChanged mOnWindowVisibilityChangedListener;

    public VideoTextureView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    public VideoTextureView(Context context)
    {
        super(context);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // The flag is true only for View.VISIBLE, so INVISIBLE and GONE both arrive as false; with
        // no listener set, only the superclass runs.
        if (mOnWindowVisibilityChangedListener != null) {
            boolean visible = (visibility == View.VISIBLE);
            mOnWindowVisibilityChangedListener.onWindowVisibilityChanged(visible);
        }

        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        super.dispatchWindowVisibilityChanged(visibility);
    }

    @Override
    public void onWindowSystemUiVisibilityChanged(int visibility) {
        super.onWindowSystemUiVisibilityChanged(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Starts from the size the parent allowed and reduces one side to match the video ratio; a
     * ratio of 0 (never set) keeps the measured size unchanged.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (videoAspectRatio != 0) {
            float viewRatio = ((float)width) / ((float)height);

            // Relative mismatch between video and view shapes: a 16:9 video (about 1.778) in a
            // 1000x1000 view gives 1.778 / 1.0 - 1 = 0.778, so height becomes 1000 / 1.778 = 562.
            float ratioOffset = (videoAspectRatio /  viewRatio) - 1f;

            if (ratioOffset > MAX_ASPECT_RATIO_DEFORMATION_PERCENT) {
                //video is wider than the view, so the height is reduced
                height = (int)( ((float)width) / videoAspectRatio );
            } else if (ratioOffset < -MAX_ASPECT_RATIO_DEFORMATION_PERCENT) {
                //video is narrower than the view, so the width is reduced
                width = (int)( ((float)height) * videoAspectRatio );
            }
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Mismatches within 1% in either direction are tolerated so near-matching shapes are not
     * trimmed by a pixel or two.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_PERCENT = 0.01f;

    //video width divided by video height
    private float videoAspectRatio;

    public void setVideoWidthHeightRatio(float videoAspectRatio) {
        // Only an actual change asks for a new layout, so repeated calls with the same ratio cost
        // nothing.
        if (this.videoAspectRatio != videoAspectRatio) {
            this.videoAspectRatio = videoAspectRatio;
            requestLayout();
        }
    }

    public void setOnWindowVisibilityChangedListener(OnWindowVisibilityChanged onWindowVisibilityChangedListener) {
        mOnWindowVisibilityChangedListener = onWindowVisibilityChangedListener;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // Zero or negative dimensions are ignored and the previous ratio stays in effect; the
        // float cast keeps 1280x720 from dividing down to the integer 1.
        if ((videoWidth > 0) && (videoHeight > 0)) {
            setVideoWidthHeightRatio((float) videoWidth / videoHeight);
        }
    }
}
