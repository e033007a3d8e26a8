/*
 * Binds list rows through SimpleAdapter, then reads each row's image id and image URL from two
 * text views named by the Mapper and loads that image in the background, at most once per id.
 * Drawables are cached by id in imageId2Image, and imageId2Row remembers the last row bound to
 * each id. The image view is tagged with its id in getView, and when a load finishes
 * onTaskComplete stores the drawable while displayImageDrawable applies it only if that row's
 * image view still carries the same tag. This keeps a recycled row from showing another item's
 * image.
 */
package com.calletro.util.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageListAdapter extends SimpleAdapter implements AsyncTaskListener<ImageLoader.ImageHolder[]> {

	/**
	 * View ids in the row layout: itemId is the text view holding the image id, urlId the text
	 * view holding the URL, and imageViewId the image view. progressBarId 0 selects the animated
	 * loading drawable, -1 shows neither, and any other value is treated as a progress view id.
	 */
	public static class Mapper {
		public int itemId;
		public int imageViewId;
		public int urlId;
		public int progressBarId;

		/**
		 * Passes progressBarId 0, so rows made with this constructor show the animated loading
		 * drawable while loading.
		 */
		public Mapper(int itemId, int imageViewId, int urlId) {
			this(itemId, imageViewId, urlId, 0);
		}

		public Mapper(int itemId, int imageViewId, int urlId, int progressBarId) {
			this.itemId = itemId;
			this.imageViewId = imageViewId;
			this.urlId = urlId;
			this.progressBarId = progressBarId;
		}
	}

	protected Mapper idMapper;
	protected Context mContext;
	protected View.OnClickListener itemClickListener;
	protected View.OnClickListener imageClickListener;
	protected HashMap<Integer, View.OnClickListener> viewId2Listener;
	/**
	 * A key mapped to null means a load has been started but no drawable has arrived yet. Entries
	 * are never removed, so each id is fetched at most once per adapter.
	 */
	protected HashMap<String, Drawable> imageId2Image = new HashMap<String, Drawable>();
    /**
     * Overwritten each time getView binds the id, so it always points at the most recent row for
     * that id.
     */
    protected HashMap<String, View> imageId2Row = new HashMap<String, View>();
    protected ImageView.ScaleType scaleType  = ImageView.ScaleType.FIT_XY;
    protected Typeface mTypeface;

	public ImageListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, Mapper idMapper) {
		super(context, data, resource, from, to);
		mContext = context;
		this.idMapper = idMapper;
	}

	public void setItemClickListener(View.OnClickListener clickListener) {
		this.itemClickListener = clickListener;
	}

	public void setOnImageClickListener(View.OnClickListener clickListener) {
		this.imageClickListener = clickListener;
	}

	public void setAdditionalClickListeners(HashMap<Integer, View.OnClickListener> viewId2Listener) {
		this.viewId2Listener = viewId2Listener;
	}

	public void setTypeface(Typeface typeface) {
		this.mTypeface = typeface;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		row.setOnClickListener(itemClickListener);

		TextView textNode = (TextView) row.findViewById(idMapper.itemId);
        String imageId = (String) textNode.getText();

		ImageView smallImage = (ImageView) row.findViewById(idMapper.imageViewId);
		// This tag is what displayImageDrawable compares against, to detect a row that has since
		// been rebound to another id.
		smallImage.setTag(imageId);
		if (imageClickListener != null) {
			smallImage.setOnClickListener(imageClickListener);
		}

        imageId2Row.put(imageId, row);

		if (!imageId2Image.containsKey(imageId)) {
			TextView textNodeImage = (TextView) row
					.findViewById(idMapper.urlId);
			String imageUrl = (String) textNodeImage.getText();
			// Marking the id before loading stops further getView calls for the same id from
			// starting a second load.
			imageId2Image.put(imageId, null);

            if ((idMapper.progressBarId != 0) && (idMapper.progressBarId != -1)) {
                // show progress bar if prevent image not available for the moment.
                smallImage.setImageDrawable(null);
                row.findViewById(idMapper.progressBarId).setVisibility(View.VISIBLE);
            } else if (idMapper.progressBarId == 0) {
                smallImage.setScaleType(android.widget.ImageView.ScaleType.CENTER);
                // The resource is cast to AnimationDrawable on the next line, so it must be an
                // animation drawable.
                smallImage.setImageResource(OSUtil.getDrawableResourceIdentifier("image_loading"));
                ((AnimationDrawable) smallImage.getDrawable()).start();
            }

			ImageHolder holder = new ImageHolder("", imageId, imageUrl);
			loadImage(holder);
		} else {
            // On a cache hit whose value is still null, the image is cleared and the progress view
            // stays visible.
            displayImageDrawable(imageId, imageId2Image.get(imageId));
		}
		
		// Each extra view is tagged with the image id, so a shared listener can tell which item
		// was clicked.
		if (viewId2Listener != null) {
			for (Integer viewId : viewId2Listener.keySet()) {
				View view = row.findViewById(viewId);
				if (view != null) {
					view.setTag(imageId);
					view.setOnClickListener(viewId2Listener.get(viewId));
				}
			}
		}

        if (mTypeface != null) {
            StringUtil.recursiveSetTextviewsTypeface((ViewGroup)row, mTypeface);
        }

		row.setTag(imageId);
		return row;
	}

	protected void loadImage(ImageHolder holder) {
		ImageLoader loader = new ImageLoader(this, holder);
		loader.loadImages();
	}

	/**
	 * Only the first holder is read; loadImage hands each loader a single holder.
	 */
	public void onTaskComplete(ImageHolder[] images) {
		ImageHolder holder = images[0];

        String imageId = holder.getImageId();
        Drawable imageObject = holder.getDrawable();
        imageId2Image.put(imageId, imageObject);
        displayImageDrawable(imageId, imageObject);
	}

    private void displayImageDrawable(String imageId, Drawable imageObject) {

        View row = imageId2Row.get(imageId);
        // Example: a row bound to "x" is recycled for "y". imageId2Row["x"] still points at it,
        // but its image tag is now "y", so the "x" drawable is not shown there.
        if (row != null && imageId.equals(row.findViewById(idMapper.imageViewId).getTag())) {
            ImageView smallImage = (ImageView) row.findViewById(idMapper.imageViewId);
            smallImage.setScaleType(scaleType);
            smallImage.setImageDrawable(imageObject);
            // With a real progress view, it stays visible while the drawable is null and is hidden
            // once one arrives.
            if (idMapper.progressBarId > 0) {
                row.findViewById(idMapper.progressBarId).setVisibility((imageObject == null) ? View.VISIBLE : View.GONE);
            }
        }
    }

	public void onTaskStart() {
	}

	public void handleException(Exception e) {
	}
}
