/*
 * Tablet variant of the photo gallery, with a thumbnail list next to the main gallery view.
 * Tapping a thumbnail marks it with a border, loads that entry's image into the gallery view
 * behind a progress bar, and updates the share buttons. It relies on the holders, photoEntries and
 * galleryView state and the populateCell step inherited from PhotoGalleryFragment. Once the screen
 * is populated, it selects the first thumbnail itself.
 */
package com.calletro.genericapp.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.genericapp.views.ShareButtonsView;
import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoaderListener;

import java.util.List;

public class PhotoGalleryTabletFragment extends PhotoGalleryFragment {

	ListView list;
	/**
	 * Position of the bordered thumbnail, -1 before any tap; ThumbnailAdapter reads it so recycled
	 * rows show the right border.
	 */
	int lastSelectedItem = -1;
	View lastSelectedView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void populateScreen() {
		// Nothing is built without an activity or with no holders, which also guarantees that
		// position 0 exists for the initial click below.
		if (getActivity() != null && holders.size() > 0) {
			list = (ListView) getActivity().findViewById(R.id.image_thumbnail_list);
			final ShareButtonsView shareButtonsLayout = (ShareButtonsView) getActivity().findViewById(R.id.share_buttons_layout);
			final ThumbnailAdapter adapter = new ThumbnailAdapter(getActivity(), holders, new ImageBaseAdapter.Mapper("photo_gallery_cell_layout", R.id.photo_gallery_image_cell));
			list.setAdapter(adapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// holders and photoEntries are read with the same position, so both lists must
					// be in the same order.
					final ImageLoader.ImageHolder holder = holders.get(position);
					final APAtomEntry entry = photoEntries.get(position);
					view.findViewById(R.id.border).setVisibility(View.VISIBLE);
					if (lastSelectedView != null) {
						lastSelectedView.findViewById(R.id.border).setVisibility(View.GONE);
						// The previous view may have been recycled for another row, so the adapter
						// is asked to redraw and re-apply borders from lastSelectedItem.
						adapter.notifyDataSetChanged();
					}
					lastSelectedItem = position;
					lastSelectedView = view;

					// The content stays hidden and the progress bar shown until
					// GalleryImageLoaderListener's onTaskComplete reverses this.
					galleryView.findViewById(R.id.content_container).setVisibility(View.GONE);
					galleryView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

					ImageView iv = (ImageView) galleryView.findViewById(R.id.image_view);
					iv.setTag("image_view");

					final ImageLoader.ImageHolder temp = ImageHoldersUtil.createAtomEntryImageHolder(entry, null, "thumbnail");
					
					GalleryImageLoaderListener loaderListener = new GalleryImageLoaderListener(iv, "image_view", temp, null);
					ImageLoader imageLoader = new ImageLoader(temp, loaderListener);
					imageLoader.loadImages();

					if (shareButtonsLayout != null) {
						shareButtonsLayout.updateEntry(getActivity(), entry, holder.getExtension("atom_feed_name_key"));
					}
				}
			});

			// apply selected listener
			list.performItemClick(adapter.getView(0, list.getChildAt(0), list), 0, adapter.getItemId(0));
		}
	}

	/**
	 * Keeps its own reference to the holder so that, after the base listener has handled the
	 * result, the gallery view can be shown again and filled by populateCell.
	 */
	private class GalleryImageLoaderListener extends ImageLoaderListener {
		ImageLoader.ImageHolder holder;
		public GalleryImageLoaderListener(ImageView imageView, String transitionName, ImageLoader.ImageHolder holder, Drawable placeholder) {
			super(imageView, transitionName, holder, placeholder);
			this.holder = holder;
		}

		@Override
		public void onTaskComplete(ImageLoader.ImageHolder[] result) {
			super.onTaskComplete(result);
			galleryView.findViewById(R.id.content_container).setVisibility(View.VISIBLE);
			galleryView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			populateCell(holder, galleryView);
		}
	}

	private class ThumbnailAdapter extends ImageBaseAdapter {

		public ThumbnailAdapter(Context context, List<ImageLoader.ImageHolder> imageHolders, ImageBaseAdapter.Mapper mapper) {
			super(context, imageHolders, mapper);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (view != null) {
				// The border comes from lastSelectedItem rather than from the recycled view's
				// earlier state, so only the selected position shows one.
				if (lastSelectedItem == position) {
					view.findViewById(R.id.border).setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.border).setVisibility(View.GONE);
				}
			}
			return view;
		}
	}
}
