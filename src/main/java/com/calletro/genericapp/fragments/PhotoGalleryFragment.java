/*
 * Base gallery fragment that turns an Atom entry into an index-aligned list of photo entries and
 * image holders. onCreate sets the gallery name, collects the photos through getPhotos, and builds
 * one holder per photo. A feed supplies its entries as photos; any other entry supplies copies
 * built from its image media items by toPhotoEntry. onCreateView inflates the layout chosen by
 * getGalleryLayoutId, and onActivityCreated calls populateScreen, which subclasses override.
 * populateCell fills one cell from a holder.
 */
package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.R;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the photo galleries of an Atom entry (argument "gallery_entry_key"; "atom_feed_name_key"
 * names the gallery). The photos are the entries of a gallery feed, or else the images of the
 * entry's image media group, each made into an entry of its own. holders and photoEntries hold
 * them in the same order; populateScreen() fills the view once it is in the activity.
 */
public class PhotoGalleryFragment extends GenericAtomEntryFragment {

    /**
     * Matched case-insensitively against a media group's type, and used as the type of the groups
     * built for photo entries.
     */
    private static final String IMAGE_GROUP = "image";

    /**
     * holders.get(i) is the image of photoEntries.get(i); subclasses rely on this pairing.
     */
    protected List<ImageHolder> holders = new ArrayList<>();
    protected List<APAtomEntry> photoEntries = new ArrayList<>();
    protected View galleryView;
    protected String galleryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name argument wins; the entry's title is the fallback, and the name stays null when
        // neither exists.
        if (getArguments() != null) {
            galleryName = getArguments().getString(ImageHoldersUtil.ATOM_FEED_NAME);
        }
        if (StringUtil.isEmpty(galleryName) && mAtomEntry != null) {
            galleryName = mAtomEntry.getTitle();
        }
        // Both lists are emptied together so they keep only this entry's photos, in matching
        // order.
        holders.clear();
        photoEntries.clear();
        for (APAtomEntry photo : getPhotos(mAtomEntry)) {
            // Every photo is stamped with the gallery's name, replacing any feed name it carried.
            photo.setAtomFeedName(galleryName);
            photoEntries.add(photo);
            holders.add(ImageHoldersUtil.createAtomEntryImageHolder(photo, null));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so populateScreen can look up views in it later; attachToRoot is false
        // because the fragment manager attaches the view.
        galleryView = inflater.inflate(getGalleryLayoutId(), container, false);
        return galleryView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the activity exists, so subclasses can use getActivity() inside
        // populateScreen.
        populateScreen();
    }

    /**
     * Tablet layout by default; subclasses return their own layout.
     */
    protected int getGalleryLayoutId() {
        return R.layout.photo_gallery_tablet_layout;
    }

    /**
     * Fills the gallery once its view is in the activity; each gallery lays its photos out.
     */
    public void populateScreen() {
    }

    /**
     * Shows one photo in the cell: its loaded image, title and summary.
     */
    void populateCell(ImageHolder holder, View cell) {
        if (holder == null || cell == null) {
            return;
        }
        ImageView image = cell.findViewById(R.id.image_view);
        // The image is set only when the holder already has a drawable; otherwise the view keeps
        // what it showed before.
        if (image != null && holder.getDrawable() != null) {
            image.setImageDrawable(holder.getDrawable());
        }
        TextView title = cell.findViewById(R.id.gallery_image_title);
        if (title != null) {
            title.setText(holder.getTitle() != null ? holder.getTitle() : "");
        }
        TextView description = cell.findViewById(R.id.gallery_image_description);
        if (description != null) {
            String text = holder.getExtension(ImageHoldersUtil.DESCRIPTION);
            description.setText(text != null ? text : "");
            // The description view is hidden when the text is null or empty, so it takes no space.
            description.setVisibility(StringUtil.isNotEmpty(text) ? View.VISIBLE : View.GONE);
        }
    }

    private static List<APAtomEntry> getPhotos(APAtomEntry gallery) {
        List<APAtomEntry> photos = new ArrayList<>();
        if (gallery == null) {
            return photos;
        }
        // A feed with a non-null entry list always takes this branch, so a feed with zero entries
        // yields no photos even if it has image media groups.
        if (gallery instanceof APAtomFeed && ((APAtomFeed) gallery).getEntries() != null) {
            for (APAtomEntry entry : ((APAtomFeed) gallery).getEntries()) {
                if (entry != null) {
                    photos.add(entry);
                }
            }
            return photos;
        }
        if (gallery.getMediaGroups() != null) {
            // One counter runs across all image groups and counts only added items. Groups with 2
            // and 1 valid items give indexes 0, 1 and 2.
            int index = 0;
            for (APAtomEntry.MediaGroup group : gallery.getMediaGroups()) {
                // A group with a null type fails equalsIgnoreCase and is skipped.
                if (!IMAGE_GROUP.equalsIgnoreCase(group.type) || group.mediaItems == null) {
                    continue;
                }
                for (APAtomEntry.MediaItem item : group.mediaItems) {
                    // Items without a src are skipped and use no index.
                    if (item == null || StringUtil.isEmpty(item.src)) {
                        continue;
                    }
                    photos.add(toPhotoEntry(gallery, item, index++));
                }
            }
        }
        return photos;
    }

    private static APAtomEntry toPhotoEntry(APAtomEntry gallery, APAtomEntry.MediaItem item, int index) {
        APAtomEntry photo = new APAtomEntry();
        // A gallery with id g7 gives photo ids g7_0, g7_1 and so on.
        photo.setId(gallery.getId() + "_" + index);
        // Each photo shares the gallery's title, summary and link; only the image differs.
        photo.setTitle(gallery.getTitle());
        photo.setSummary(gallery.getSummary());
        photo.setType(APAtomEntry.Type.IMAGE.toString());
        photo.setLink(gallery.getLink());
        APAtomEntry.MediaGroup group = new APAtomEntry.MediaGroup();
        group.type = IMAGE_GROUP;
        // The full-size item keeps the source item's key and scale.
        APAtomEntry.MediaItem image = new APAtomEntry.MediaItem();
        image.src = item.src;
        image.key = item.key;
        image.scale = item.scale;
        group.addMediaItem(image);
        // A second item with the same src is stored under the default thumbnail key and scale, so
        // a thumbnail lookup finds the same picture.
        APAtomEntry.MediaItem thumbnail = new APAtomEntry.MediaItem();
        thumbnail.src = item.src;
        thumbnail.key = APAtomEntry.MediaGroup.THUMBNAIL_DEFAULT_KEY;
        thumbnail.scale = APAtomEntry.MediaGroup.THUMBNAIL_DEFAULT_KEY;
        group.addMediaItem(thumbnail);
        photo.addMediaGroup(group);
        return photo;
    }
}
