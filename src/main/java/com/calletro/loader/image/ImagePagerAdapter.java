/*
 * Base PagerAdapter that shows a list of image holders as pages, either as a finite list or as a
 * cyclic one that reports a huge count so the pager seems endless. Subclasses build each page in
 * instantiateItem and call setImage. setImage records the target ImageView under the holder's
 * image id and starts a scaled or full-size load with this adapter as the listener. onTaskComplete
 * then looks up the view by that id and sets the drawable on it. Pages are plain Views that
 * destroyItem removes, and every page is reported as changed.
 */
package com.calletro.loader.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.calletro.loader.image.ImageLoader.APImageListener;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.datastructure.CyclicArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

abstract public class ImagePagerAdapter extends PagerAdapter implements APImageListener {

    private boolean _isCyclic;
    /**
     * Count reported in cyclic mode with more than one holder; getFirstItemPosition starts near
     * its middle so the user can swipe far either way.
     */
    protected static final int CYCLIC_SIZE = 1000000;

    protected Context context;
    protected LayoutInflater inflater;
    protected ArrayList <ImageHolder> holders;
    /**
     * Maps image id to the view waiting for it. A second setImage with the same id replaces the
     * earlier view, so only the last one receives the drawable.
     */
    protected HashMap<String, ImageView> imageId2Image;
    protected View.OnClickListener itemClickListener;
    protected View.OnClickListener imageClickListener;
    protected HashMap<Integer, View.OnClickListener> viewId2Listener;
    protected int mImageHeight;
    protected int mImageWidth;
    protected Drawable placeHolder;
    private boolean _isRTL;


    public ImagePagerAdapter(Context context, ArrayList<ImageHolder> images) {
        this(context, images, false);
    }

    public ImagePagerAdapter(Context context, ArrayList<ImageHolder> images, int width, int height) {
        this(context, images, false, width, height);
    }

    public ImagePagerAdapter(Context context, ArrayList<ImageHolder> images, boolean isCyclic) {
        this(context, images, isCyclic, 0, 0);
    }

    public ImagePagerAdapter(Context context, ArrayList<ImageHolder> images, boolean isCyclic, boolean isRTL) {
        this(context, images, isCyclic, 0, 0);
        // Only this constructor sets RTL; all the others leave it false.
        _isRTL = isRTL;
    }

    /**
     * @param context The current context
     * @param images ArrayList of ImageHolders. Can contain url
     * @param isCyclic A boolean that defines if the adapter function in cyclic way. If True,
     *            the images will be boundless loop.
     */
    public ImagePagerAdapter(Context context, ArrayList<ImageHolder> images, boolean isCyclic, int width, int height) {
        _isCyclic = isCyclic;
        if (_isCyclic) {
            this.holders = new CyclicArrayList<ImageHolder>(images);
        }
        else {
            // The caller's list is kept as is, not copied, so later setHolders calls change that
            // same list.
            this.holders = images;
        }

        this.context = context;
        this.inflater = OSUtil.getLayoutInflater(context);
        this.imageId2Image = new HashMap<String, ImageView>(images.size());
        this.mImageWidth = width;
        this.mImageHeight = height;
    }

    /* (non-Javadoc)
     * @see androidx.viewpager.widget.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
     */
    @Override
    abstract public Object instantiateItem(ViewGroup container, int position);

    protected void loadImage(ImageHolder image) {
        ImageLoader loader = new ImageLoader(this, new ImageHolder[]{image});
        loader.loadImages();
    }

    protected void loadImage(ImageHolder image, AsyncTaskListener<ImageHolder[]> listener) {
        // The result goes to the given listener, not to onTaskComplete here, so no view in
        // imageId2Image is updated.
        ImageLoader loader = new ImageLoader(listener, image);
        loader.loadImages();
    }

    protected void loadScaledImage(ImageHolder holder, int width, int height) {
        ImageLoader loader = new ImageLoader(this, new ImageHolder[]{holder});
        loader.loadScaledImages(width, height);
    }

    public ImageHolder getItem(int position) {
        return this.holders.get(position);
    }

    public void setHolders(List<ImageHolder> holders) {
        this.holders.clear();
        this.holders.addAll(holders);
    }

    /* (non-Javadoc)
     * @see androidx.viewpager.widget.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        //Infinity Scroll
        if(_isCyclic && holders.size() > 1) {
            // A single holder gets no endless scrolling, since there is nothing to cycle.
            return CYCLIC_SIZE;
        }

        //Acts as normal
        return holders.size();
    }

    public int getFirstItemPosition(){
        if(_isCyclic && holders.size() > 1) {
            // Starts at a multiple of the holder count near the middle so the first page maps to
            // holder 0. With 3 holders, 500000/3 = 166666, times 3 gives 499998, and 499998 % 3 =
            // 0. In RTL the start is 499997, which maps to holder 2, the last one.
            return ((CYCLIC_SIZE / 2) / holders.size()) * holders.size() - (_isRTL ? 1 : 0);
        }

        // In non-cyclic mode, RTL starts on the last holder, for example index 4 of 5.
        return _isRTL ? holders.size() - 1 : 0;
    }

    /* (non-Javadoc)
     * @see androidx.viewpager.widget.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem must return the page View itself as the key object, because this check
        // and the cast in destroyItem both rely on it.
        return view.equals(object);
    }

    @Override
    public void handleException(Exception e) {
        System.out.println(e.toString());
    }

    @Override
    public void onTaskStart() {

    }


    @Override
    public void onTaskComplete(ImageHolder[] result) {
        // Only the first holder is read, matching the one-element arrays that loadImage and
        // loadScaledImage pass.
        String key = result[0].getImageId();
        Drawable draw = result[0].getDrawable();
        ImageView imageView = this.imageId2Image.get(key);
        imageView.setImageDrawable(draw);
    }

    @Override
    public void onRequestSent(ImageHolder i_ImageHolder) {
    }

    public void setImage(ImageHolder holder, ImageView imageView) {
        String key = holder.getImageId();
        // The view is registered before the load starts so that the completion callback can find
        // it.
        this.imageId2Image.put(key, imageView);
        //Scaled loading only when both dimensions are set
        if(mImageWidth > 0 && mImageHeight > 0) {
            loadScaledImage(holder, mImageWidth, mImageHeight);
        } else {
            loadImage(holder);
        }
    }

    /* (non-Javadoc)
     * @see androidx.viewpager.widget.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public int translateCyclicPosition(int position) {
        int count = this.holders.size();
        // Maps a pager position to a holder index; position 10 with 3 holders gives 1. An empty
        // list makes the modulo throw ArithmeticException.
        int newPosition = position % count;

        return newPosition;
    }

    /**
     * Returns count of holders , if adapter set to cyclic - will return real holders count
     * @return holders count
     */
    public int getCyclicCount() {
        return this.holders.size();
    }


    public Drawable getPlaceHolder() {
        return placeHolder;
    }


    public void setPlaceHolder(Drawable placeHolder) {
        this.placeHolder = placeHolder;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnImageClickListener(View.OnClickListener listener) {
        this.imageClickListener = listener;
    }

    /* (non-Javadoc)
     * @see androidx.viewpager.widget.PagerAdapter#finishUpdate(android.view.ViewGroup)
     */
    @Override
    public void finishUpdate(ViewGroup container) {
    }

    /* (non-Javadoc)
     * @see androidx.viewpager.widget.PagerAdapter#getItemPosition(java.lang.Object)
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so calling
        // setHolders and then notifyDataSetChanged refreshes all the pages.
        return POSITION_NONE;
    }

    /* (non-Javadoc)
     * @see androidx.viewpager.widget.PagerAdapter#restoreState(android.os.Parcelable, java.lang.ClassLoader)
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /* (non-Javadoc)
     * @see androidx.viewpager.widget.PagerAdapter#saveState()
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /* (non-Javadoc)
     * @see androidx.viewpager.widget.PagerAdapter#startUpdate(android.view.ViewGroup)
     */
    @Override
    public void startUpdate(ViewGroup container) {
    }

}
