/*
 * Refreshes a vertical grid's contents behind an out-and-in animation. refresh turns off the
 * grid's child layout animation and starts the out animation. When that animation ends, its
 * listener clears the adapter, adds the row's cards, selects the first position and starts the in
 * animation. Both animations are loaded from named animation resources, so those resources must
 * exist.
 */
package com.calletro.genericapp.androidTv.helpers;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.util.OSUtil;

public class RefreshAnimator {

    public void refresh(final ArrayObjectAdapter adapter, final VerticalGridView verticalGridView, final CardRow card) {
        if ((verticalGridView != null) && (verticalGridView != null) && (card != null)) {
            // Turned off first so the grid's built-in child layout animation does not run together
            // with the custom ones.
            disableDefaultAnimation(verticalGridView);
            verticalGridView.animateOut();
            clearWithCustomAnimation(adapter, verticalGridView, card);
        }
    }

    private void disableDefaultAnimation(final VerticalGridView verticalGridView) {
        verticalGridView.setAnimateChildLayout(false);
    }

    private void clearWithCustomAnimation(final ArrayObjectAdapter adapter, final VerticalGridView verticalGridView, final CardRow card) {
        Animation outAnimation = AnimationUtils.loadAnimation(verticalGridView.getContext(), OSUtil.getAnimationResourceId("danube_hide_grid"));
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The adapter is reloaded only after the out animation ends, so the old cards stay
                // visible while they animate out.
                resetAndShow(adapter, verticalGridView, card);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        verticalGridView.startAnimation(outAnimation);
    }

    private void resetAndShow(ArrayObjectAdapter adapter, VerticalGridView verticalGridView, CardRow card) {
        // The alpha goes to 0 and back to 1 around the reload, inside this one call.
        verticalGridView.setAlpha(0f);
        reloadAdapter(adapter, card);
        verticalGridView.setAlpha(1f);
        verticalGridView.animateIn();
        // Position 0 is selected after the reload so that selection starts at the first new card.
        verticalGridView.setSelectedPosition(0);
        showWithAnimation(verticalGridView);
    }

    private void reloadAdapter(ArrayObjectAdapter adapter, CardRow card) {
        // Clearing first means the row's cards replace the old contents instead of being added to
        // them.
        adapter.clear();
        adapter.addAll(0, card.getCards());
    }

    private void showWithAnimation(VerticalGridView verticalGridView) {
        Animation inAnimation = AnimationUtils.loadAnimation(verticalGridView.getContext(), OSUtil.getAnimationResourceId("danube_show_grid"));
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // This listener has no actions, so nothing runs when the in animation ends.
        verticalGridView.startAnimation(inAnimation);
    }
}
