/*
 * Phone gallery that puts the base class's holders into a ViewPager. Each page is an ImageView
 * created by PhotosAdapter and loaded through CustomImageLoader. populateScreen attaches the
 * adapter and a page listener. showPhotoInfo updates the counter, the title and description, and
 * the share buttons for the selected index, using the same index in holders and photoEntries.
 */
package com.calletro.genericapp.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calletro.genericapp.R;
import com.calletro.genericapp.loaders.CustomImageLoader;
import com.calletro.genericapp.views.ShareButtonsView;
import com.calletro.loader.image.ImageLoader.ImageHolder;

import java.util.Locale;

/**
 * Phone gallery: the photos full width in a pager, with the position ("3 / 10"), the photo's title
 * and the share buttons of the photo shown.
 */
public class PhotoGallerySmartphoneFragment extends PhotoGalleryFragment {

    @Override
    protected int getGalleryLayoutId() {
        return R.layout.photo_gallery_smartphone_layout;
    }

    @Override
    public void populateScreen() {
        // With no photos, no adapter is set and the pager stays empty.
        if (getActivity() == null || galleryView == null || holders.isEmpty()) {
            return;
        }
        ViewPager pager = galleryView.findViewById(R.id.gallery_pager);
        pager.setAdapter(new PhotosAdapter());
        // The listener only fires when the page changes, so the info for the starting page is
        // shown once below.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPhotoInfo(position);
            }
        });
        showPhotoInfo(pager.getCurrentItem());
    }

    private void showPhotoInfo(int position) {
        if (getActivity() == null) {
            return;
        }
        TextView counter = galleryView.findViewById(R.id.gallery_counter);
        // Positions start at 0, so position 2 of 10 photos shows "3 / 10".
        counter.setText(String.format(Locale.getDefault(), "%d / %d", position + 1, holders.size()));
        // The whole gallery view serves as the cell, so the layout's own title and description
        // views show the selected photo's text.
        populateCell(holders.get(position), galleryView);
        ShareButtonsView shareButtons = galleryView.findViewById(R.id.share_buttons_layout);
        if (shareButtons != null) {
            // The share buttons get the photo entry at the same index as the holder shown.
            shareButtons.updateEntry(getActivity(), photoEntries.get(position), galleryName);
        }
    }

    private class PhotosAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return holders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView is built for every page and fills the pager, scaled to fit inside
            // it.
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageHolder holder = holders.get(position);
            // A holder without a URL leaves the page as an empty image view.
            if (holder.getUrl() != null) {
                new CustomImageLoader(image, holder).loadImage();
            }
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView image = (ImageView) object;
            // The view is cleared through CustomImageLoader before removal, pairing with the
            // loadImage started in instantiateItem.
            CustomImageLoader.clear(image);
            container.removeView(image);
        }
    }
}
