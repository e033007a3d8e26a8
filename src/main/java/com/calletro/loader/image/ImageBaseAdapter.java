package com.calletro.loader.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calletro.util.OSUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A list of image holders, one row each. A row is the layout named by the Mapper, and the holder's
 * image is loaded into the row's image view (Mapper.imageViewId). The adapter keeps its own copy
 * of the list, which getImageHolders() returns for changes.
 */
public class ImageBaseAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater inflater;
    protected List<ImageLoader.ImageHolder> mImageHolders;
    protected Mapper mIdMapper;

    private final Map<ImageView, ImageLoader> runningLoads = new WeakHashMap<>();

    public ImageBaseAdapter(Context context, List<ImageLoader.ImageHolder> imageHolders, Mapper mapper) {
        this.mContext = context;
        this.mImageHolders = imageHolders != null ? new ArrayList<>(imageHolders) : new ArrayList<ImageLoader.ImageHolder>();
        this.mIdMapper = mapper;
        this.inflater = OSUtil.getLayoutInflater(context);
    }

    public List<ImageLoader.ImageHolder> getImageHolders() {
        return mImageHolders;
    }

    @Override
    public int getCount() {
        return mImageHolders.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageHolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(OSUtil.getLayoutResourceIdentifier(mIdMapper.layoutName), parent, false);
        }
        ImageView imageView = (ImageView) view.findViewById(mIdMapper.imageViewId);
        if (imageView != null) {
            bindImage(imageView, mImageHolders.get(position), position);
        }
        return view;
    }

    /**
     * A holder that already has its drawable shows it at once; otherwise the view is cleared and
     * the image loaded. A load still running for a reused view is cancelled first.
     */
    protected void bindImage(ImageView imageView, ImageLoader.ImageHolder holder, int position) {
        ImageLoader previous = runningLoads.remove(imageView);
        if (previous != null) {
            previous.cancel();
        }
        String viewTag = position + ":" + holder.getUrl();
        imageView.setTag(viewTag);
        if (holder.getDrawable() != null) {
            imageView.setImageDrawable(holder.getDrawable());
            return;
        }
        imageView.setImageDrawable(null);
        ImageLoader loader = new ImageLoader(holder, new ImageLoaderListener(imageView, viewTag, holder, null));
        runningLoads.put(imageView, loader);
        loader.loadImages();
    }

    /**
     * The row layout, by resource name, and the id of its image view.
     */
    public static class Mapper {
        public String layoutName;
        public int imageViewId;

        public Mapper(String layoutName, int imageViewId) {
            this.layoutName = layoutName;
            this.imageViewId = imageViewId;
        }
    }
}
