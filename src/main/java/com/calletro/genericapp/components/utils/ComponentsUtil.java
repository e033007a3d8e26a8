package com.calletro.genericapp.components.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.downloader.DownloaderUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.views.ComponentLayout;
import com.calletro.genericapp.contstants.GenericAppConstants.CellItemType;
import com.calletro.genericapp.downloader.DownloaderHelper;
import com.calletro.genericapp.downloader.DownloaderIconListener;
import com.calletro.genericapp.listeners.FavoritesButtonClickListener;
import com.calletro.genericapp.utils.ColorUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.genericapp.zapp.components.cell.icon.IconSetter;
import com.calletro.interfaces.Downloader;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APModel;
import com.calletro.plugin_manager.ExtraDataBinderPluginI;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugins.downloader.LocalDownloaderPlugin;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.widgets.DownloaderSpinner;

import java.io.Serializable;

/**
 * Binding of cells and sizing of components.
 *
 * A cell layout names its views by these ids (all optional): item_image (the cell image; a header
 * uses header_image), item_primary_text (title), item_secondary_text (show name or summary),
 * item_description_text, item_promotion_text, item_section_text, item_author_text,
 * item_duration_text, item_date_text, item_program_time, item_channel_name, item_hint_text, and
 * the icons native_share_button, video_container_view, locked_ribbon_image, free_ribbon_image,
 * top_level_category_image, second_cell_image, third_cell_image, info_button,
 * favorite_star_button, program_item_play_button, cell_icon_2_image, downloader_spinner (a
 * DownloaderSpinner). Display rules (IconSetter)
 * address them by the CellViewHolder field names.
 */
public class ComponentsUtil {

    private static final String TAG = ComponentsUtil.class.getSimpleName();

    public static final String IMAGE_VIEW_NAME = "item_image";
    public static final String HEADER_IMAGE_VIEW_NAME = "header_image";

    /**
     * App property: "false" keeps a click on an on-air program cell from opening the player.
     */
    public static final String PROGRAM_CELL_OPENS_PLAYER_PROPERTY = "program_cell_opens_player";

    /**
     * The views of one cell, found by their id names (see the class comment). Views a layout lacks
     * stay null.
     */
    public static class CellViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CellItemType cellType;

        public View primaryTextView;
        public View secondaryTextView;
        public View description;
        public View promotionTextView;
        public View sectionTextView;
        public View authorTextView;
        public View durationTextView;
        public View broadcastDateTextView;
        public View programTimeView;
        public View channelName;
        public View hintTextView;
        public View nativeShareButton;
        public View videoContainerView;
        public View lockedRibbonImage;
        public View freeRibbonImage;
        public View topLevelCategoryImage;
        public View secondCellImage;
        public View thirdCellImage;
        public View infoButton;
        public View favoritesButton;
        public View programPlayButton;
        public View cellIcon2Image;

        public CellViewHolder(View itemView) {
            super(itemView);
            View image = find(itemView, IMAGE_VIEW_NAME);
            imageView = image instanceof ImageView ? (ImageView) image : null;
            primaryTextView = find(itemView, "item_primary_text");
            secondaryTextView = find(itemView, "item_secondary_text");
            description = find(itemView, "item_description_text");
            promotionTextView = find(itemView, "item_promotion_text");
            sectionTextView = find(itemView, "item_section_text");
            authorTextView = find(itemView, "item_author_text");
            durationTextView = find(itemView, "item_duration_text");
            broadcastDateTextView = find(itemView, "item_date_text");
            programTimeView = find(itemView, "item_program_time");
            channelName = find(itemView, "item_channel_name");
            hintTextView = find(itemView, "item_hint_text");
            nativeShareButton = find(itemView, "native_share_button");
            videoContainerView = find(itemView, "video_container_view");
            lockedRibbonImage = find(itemView, "locked_ribbon_image");
            freeRibbonImage = find(itemView, "free_ribbon_image");
            topLevelCategoryImage = find(itemView, "top_level_category_image");
            secondCellImage = find(itemView, "second_cell_image");
            thirdCellImage = find(itemView, "third_cell_image");
            infoButton = find(itemView, "info_button");
            favoritesButton = find(itemView, "favorite_star_button");
            programPlayButton = find(itemView, "program_item_play_button");
            cellIcon2Image = find(itemView, "cell_icon_2_image");
        }

        private static View find(View root, String idName) {
            int id = OSUtil.getResourceId(idName);
            return id != 0 ? root.findViewById(id) : null;
        }
    }

    // region cells

    /**
     * The views of a cell, with the image view for the holder and the cell type.
     */
    public static CellViewHolder createCellViewHolder(View cellView, ImageHolder holder, CellItemType cellType,
                                                      ComponentMetaData metaData) {
        CellViewHolder viewHolder = new CellViewHolder(cellView);
        viewHolder.cellType = cellType;
        int imageId = holder != null ? getImageViewId(holder) : 0;
        View image = imageId != 0 ? cellView.findViewById(imageId) : null;
        if (image instanceof ImageView) {
            viewHolder.imageView = (ImageView) image;
        }
        return viewHolder;
    }

    public static void populateCellData(ImageHolder holder, CellViewHolder viewHolder, View cellView, boolean loadImage,
                                        ComponentMetaData metaData, String targetScreen) {
        populateCellData(holder, viewHolder, cellView, loadImage, metaData, targetScreen, null);
    }

    /**
     * Shows the holder in the cell: its texts, its image when loadImage is set (otherwise the
     * caller loads it), the display rules of the iconSetter, the favorites star's toggle, an atom
     * entry's extra views (filled by the data binder plugins), the download button, and a click
     * that opens what the item links to. viewHolder may be null: the cell's views are then looked up. targetScreen is the
     * screen a click opens when the item names none; it is kept in the holder's "cell_screen_id".
     */
    public static void populateCellData(ImageHolder holder, CellViewHolder viewHolder, View cellView, boolean loadImage,
                                        ComponentMetaData metaData, String targetScreen, IconSetter iconSetter) {
        if (holder == null || cellView == null) {
            return;
        }
        CellItemType cellType = getCellType(holder);
        if (viewHolder == null) {
            viewHolder = createCellViewHolder(cellView, holder, cellType, metaData);
        } else {
            viewHolder.cellType = cellType;
        }
        if (StringUtil.isNotEmpty(targetScreen) && StringUtil.isEmpty(holder.getExtension(ImageHoldersUtil.CELL_SCREEN_ID))
                && (metaData == null || !targetScreen.equals(metaData.getTargetScreen()))) {
            holder.setExtension(ImageHoldersUtil.CELL_SCREEN_ID, targetScreen);
        }
        bindTexts(holder, viewHolder);
        if (loadImage && viewHolder.imageView != null) {
            loadScaledImage(cellView.getContext(), viewHolder.imageView, holder,
                    metaData != null ? metaData.getCellPlaceholder() : null);
        }
        if (iconSetter != null && cellType != null) {
            iconSetter.apply(cellType, viewHolder);
        }
        if (viewHolder.favoritesButton != null) {
            viewHolder.favoritesButton.setOnClickListener(new FavoritesButtonClickListener(cellView.getContext(), holder, false));
        }
        bindExtraData(holder, cellView, cellType);
        bindDownloader(holder, cellView, metaData);
        if (cellType != null && cellType != CellItemType.NONE && cellType != CellItemType.HEADER) {
            cellView.setOnClickListener(new CellClickListener(cellView.getContext(), cellView, holder, metaData));
        } else {
            cellView.setOnClickListener(null);
            cellView.setClickable(false);
        }
    }

    /**
     * Binds a list row whose cell was inflated and looked up before (viewHolder, kept on the row):
     * texts, image, display rules, the favorites star, the extra views of the data binder plugins
     * and the download button. The row's click is set by the caller.
     */
    public static void populateCellViewHolder(Context context, View rowView, ComponentMetaData metaData, ImageHolder holder,
                                              CellViewHolder viewHolder, CellItemType cellType, IconSetter iconSetter) {
        if (holder == null || rowView == null) {
            return;
        }
        if (viewHolder == null) {
            viewHolder = createCellViewHolder(rowView, holder, cellType, metaData);
        }
        viewHolder.cellType = cellType;
        bindTexts(holder, viewHolder);
        if (viewHolder.imageView != null) {
            loadScaledImage(context, viewHolder.imageView, holder, metaData != null ? metaData.getCellPlaceholder() : null);
        }
        if (iconSetter != null && cellType != null) {
            iconSetter.apply(cellType, viewHolder);
        }
        if (viewHolder.favoritesButton != null) {
            viewHolder.favoritesButton.setOnClickListener(new FavoritesButtonClickListener(context, holder, false));
        }
        bindExtraData(holder, rowView, cellType);
        bindDownloader(holder, rowView, metaData);
    }

    /**
     * A tab of a tab strip: its title (the "cell promotion" name when there is one) in the tab's
     * item_primary_text or first text view, and its image in item_image.
     */
    public static void populateTabCellData(ImageHolder holder, View tabView) {
        if (holder == null || tabView == null) {
            return;
        }
        String title = StringUtil.isNotEmpty(holder.getExtension(ImageHoldersUtil.PROMOTION))
                ? holder.getExtension(ImageHoldersUtil.PROMOTION) : holder.getTitle();
        CellViewHolder viewHolder = new CellViewHolder(tabView);
        TextView titleView = viewHolder.primaryTextView instanceof TextView ? (TextView) viewHolder.primaryTextView
                : findFirstTextView(tabView);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (viewHolder.imageView != null) {
            loadScaledImage(tabView.getContext(), viewHolder.imageView, holder);
        }
    }

    private static void bindTexts(ImageHolder holder, CellViewHolder viewHolder) {
        setText(viewHolder.primaryTextView, holder.getTitle());
        String showName = holder.getExtension(ImageHoldersUtil.SHOW_NAME);
        String description = holder.getExtension(ImageHoldersUtil.DESCRIPTION);
        setText(viewHolder.secondaryTextView, StringUtil.isNotEmpty(showName) ? showName : description);
        setText(viewHolder.description, description);
        setText(viewHolder.promotionTextView, holder.getExtension(ImageHoldersUtil.PROMOTION));
        setText(viewHolder.sectionTextView, holder.getExtension(ImageHoldersUtil.SEASON_NAME));
        setText(viewHolder.authorTextView, holder.getExtension(ImageHoldersUtil.AUTHOR_NAME));
        setText(viewHolder.channelName, holder.getExtension(ImageHoldersUtil.TOP_LEVEL_CATEGORY_NAME));
        Serializable model = holder.getSerializable(ImageHoldersUtil.MODEL_KEY);
        if (model instanceof APAtomEntry) {
            APAtomEntry entry = (APAtomEntry) model;
            setText(viewHolder.broadcastDateTextView, entry.getPublished());
            Object duration = entry.getExtension(APAtomEntry.DURATION, Object.class);
            if (duration instanceof Number) {
                setText(viewHolder.durationTextView, StringUtil.parseDuration(((Number) duration).longValue() * 1000, false));
            } else if (duration != null) {
                setText(viewHolder.durationTextView, String.valueOf(duration));
            } else {
                setText(viewHolder.durationTextView, null);
            }
        } else {
            setText(viewHolder.broadcastDateTextView, null);
            setText(viewHolder.durationTextView, null);
        }
        setText(viewHolder.programTimeView, holder.getExtension(ImageHoldersUtil.PROGRAM_STATE));
    }

    /**
     * Hands an atom entry's cell to each data binder plugin of the plugin configuration, which
     * fills the cell's extra views from the entry.
     */
    private static void bindExtraData(ImageHolder holder, View cellView, CellItemType cellType) {
        Serializable model = holder.getSerializable(ImageHoldersUtil.MODEL_KEY);
        if (model instanceof APAtomEntry) {
            for (PluginManager.InitiatedPlugin plugin : PluginManager.getInstance().getAllInitiatedPlugins()) {
                if (plugin.instance instanceof ExtraDataBinderPluginI) {
                    ExtraDataBinderPluginI binder = (ExtraDataBinderPluginI) plugin.instance;
                    binder.populateExtraViews(binder.getExtraViews(cellView, cellType != null ? cellType.name() : null), (APAtomEntry) model);
                }
            }
        }
    }

    /**
     * The cell's downloader_spinner, for a downloadable item: it shows the item's download state
     * (followed by a listener on the cell) and a tap starts or removes the download. Otherwise it
     * is hidden.
     */
    private static void bindDownloader(ImageHolder holder, View cellView, ComponentMetaData metaData) {
        View view = CellViewHolder.find(cellView, "downloader_spinner");
        if (!(view instanceof DownloaderSpinner)) {
            return;
        }
        DownloaderSpinner spinner = (DownloaderSpinner) view;
        DownloaderHelper helper = new DownloaderHelper(holder, metaData);
        Downloader downloader = DownloaderUtil.INSTANCE.getDownloaderPlugin();
        if (downloader == null || !helper.isDownloadable()) {
            spinner.setVisibility(View.GONE);
            return;
        }
        spinner.setVisibility(View.VISIBLE);
        spinner.setTag(helper.getId());
        spinner.setProgress(downloader.getDownloadState(cellView.getContext(), helper.getId()));
        spinner.setOnClickListener(v -> helper.processDownloadRequest(v.getContext()));
        if (cellView.getTag(R.id.downloader_spinner) == null) {
            DownloaderIconListener listener = new DownloaderIconListener(cellView);
            cellView.setTag(R.id.downloader_spinner, listener);
            LocalDownloaderPlugin.addListener(listener);
        }
    }

    /**
     * Sets the text of a text view; an empty text hides it. Other views are left alone.
     */
    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText(text);
            textView.setVisibility(StringUtil.isNotEmpty(text) ? View.VISIBLE : View.GONE);
        }
    }

    private static TextView findFirstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findFirstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static CellItemType getCellType(ImageHolder holder) {
        String type = holder.getExtension(ImageHoldersUtil.CELL_TYPE);
        if (StringUtil.isEmpty(type)) {
            return null;
        }
        try {
            return CellItemType.valueOf(type);
        } catch (IllegalArgumentException e) {
            APLogger.warn(TAG, "unknown cell type " + type);
            return null;
        }
    }

    /**
     * The id of the view that shows the holder's image in a cell (0 when the app has none).
     */
    public static int getImageViewId(ImageHolder holder) {
        return OSUtil.getResourceId(getImageViewName(holder, false));
    }

    /**
     * The id name of the image view: "header_image" for a header cell (or when forHeader is set),
     * else "item_image".
     */
    public static String getImageViewName(ImageHolder holder, boolean forHeader) {
        boolean isHeader = forHeader || (holder != null && CellItemType.HEADER.name().equals(holder.getExtension(ImageHoldersUtil.CELL_TYPE)));
        return isHeader ? HEADER_IMAGE_VIEW_NAME : IMAGE_VIEW_NAME;
    }

    /**
     * The image of the holder's model under the component's image key, or null when the component
     * has no image key or the model no such image.
     */
    public static String getImageUrlFromMetadata(ImageHolder holder, ComponentMetaData metaData) {
        if (holder == null || metaData == null || StringUtil.isEmpty(metaData.getImageJsonKey())) {
            return null;
        }
        Serializable model = holder.getSerializable(ImageHoldersUtil.MODEL_KEY);
        if (model instanceof APAtomEntry) {
            return ImageHoldersUtil.getImageUrl((APAtomEntry) model, metaData.getImageJsonKey());
        } else if (model instanceof APModel) {
            return ((APModel) model).getImage_json(metaData.getImageJsonKey());
        }
        return null;
    }

    /**
     * True when a click on an on-air program cell opens the player (unless the app property
     * "program_cell_opens_player" is "false").
     */
    public static boolean shouldOpenPlayer(ImageHolder holder) {
        return holder != null && !"false".equalsIgnoreCase(AppData.getProperty(PROGRAM_CELL_OPENS_PLAYER_PROPERTY));
    }

    /**
     * True when the activity shows an action bar whose title a component may set.
     */
    public static boolean shouldUpdateScreenTitle(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (activity instanceof AppCompatActivity) {
            return ((AppCompatActivity) activity).getSupportActionBar() != null;
        }
        return activity.getActionBar() != null;
    }

    // endregion

    // region images

    public static void loadScaledImage(Context context, ImageView imageView, ImageHolder holder) {
        loadScaledImage(context, imageView, holder, null);
    }

    /**
     * Shows the placeholder drawable (by name; none when empty), then loads the holder's image
     * scaled to the view's size and shows it, unless the view was given another image meanwhile.
     */
    public static void loadScaledImage(Context context, final ImageView imageView, final ImageHolder holder, String placeholder) {
        if (imageView == null || holder == null) {
            return;
        }
        Context ctx = context != null ? context : imageView.getContext();
        final String url = holder.getUrl();
        imageView.setTag(R.string.image_loader_custom_tag, url);
        Drawable placeholderDrawable = getDrawableByName(ctx, placeholder);
        if (holder.getDrawable() != null) {
            imageView.setImageDrawable(holder.getDrawable());
            return;
        }
        imageView.setImageDrawable(placeholderDrawable);
        if (StringUtil.isEmpty(url)) {
            return;
        }
        ImageLoader imageLoader = new ImageLoader(holder, new ImageLoader.APImageListener() {
            @Override
            public void onRequestSent(ImageHolder requested) {
            }

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(ImageHolder[] result) {
                Object current = imageView.getTag(R.string.image_loader_custom_tag);
                if (url.equals(current) && holder.getDrawable() != null) {
                    imageView.setImageDrawable(holder.getDrawable());
                }
            }

            @Override
            public void handleException(Exception e) {
                APLogger.warn(TAG, "cell image not loaded: " + url);
            }
        });
        imageLoader.loadScaledImages(imageView.getWidth(), imageView.getHeight());
    }

    public static void loadBackgroundImage(String url, ImageView backgroundView) {
        loadBackgroundImage(url, backgroundView, null);
    }

    /**
     * Loads a component's background image into the screen's background view. Nothing happens
     * without a URL or a view.
     */
    public static void loadBackgroundImage(String url, ImageView backgroundView, ComponentMetaData metaData) {
        if (StringUtil.isEmpty(url) || backgroundView == null) {
            return;
        }
        loadScaledImage(backgroundView.getContext(), backgroundView, new ImageHolder(url), null);
    }

    /**
     * Shows the component's background image key when it names a drawable of the app.
     */
    public static void setBackgroundImageFromResources(Context context, ComponentMetaData metaData, ImageView backgroundView) {
        if (metaData == null || backgroundView == null) {
            return;
        }
        Drawable drawable = getDrawableByName(context != null ? context : backgroundView.getContext(), metaData.getBackgroundImageKey());
        if (drawable != null) {
            backgroundView.setImageDrawable(drawable);
        }
    }

    /**
     * Paints the view's background: the content's colour text when it is a colour, else the
     * colour resource named by the component's background colour. Neither leaves the view as is.
     */
    public static void setComponentBackgroundColor(Context context, ComponentMetaData metaData, String color, View view) {
        if (view == null) {
            return;
        }
        int parsed = ColorUtil.getColorFromString(color);
        if (parsed != 0) {
            view.setBackgroundColor(parsed);
            return;
        }
        if (metaData != null && StringUtil.isNotEmpty(metaData.getBackgroundColor())) {
            int colorId = OSUtil.getColorResourceIdentifier(metaData.getBackgroundColor());
            if (colorId != 0) {
                Context ctx = context != null ? context : view.getContext();
                view.setBackgroundColor(ContextCompat.getColor(ctx, colorId));
            }
        }
    }

    private static Drawable getDrawableByName(Context context, String name) {
        if (context == null || StringUtil.isEmpty(name)) {
            return null;
        }
        int drawableId = OSUtil.getDrawableResourceIdentifier(name);
        return drawableId != 0 ? ContextCompat.getDrawable(context, drawableId) : null;
    }

    // endregion

    // region sizes

    /**
     * Sizes a component view from its own metadata's aspect ratio (see the two-argument form).
     */
    public static void setComponentLayoutHeightSize(View view) {
        if (view instanceof ComponentLayout && ((ComponentLayout) view).getMetaData() != null) {
            setComponentLayoutHeightSize(view, ((ComponentLayout) view).getMetaData().getAspectRatio());
        }
    }

    /**
     * Makes the view's height its width times ratio (ratio = height / width). The width is the
     * view's laid-out width, else its layout width, else the screen width. A ratio of 0 or less
     * changes nothing. Example: width 1080 and ratio 0.5 give height 540.
     */
    public static void setComponentLayoutHeightSize(View view, float ratio) {
        if (view == null || ratio <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = view.getWidth();
        if (width <= 0 && params != null && params.width > 0) {
            width = params.width;
        }
        if (width <= 0) {
            width = OSUtil.getScreenWidth(view.getContext());
        }
        int height = Math.round(width * ratio);
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * Makes the view's width its height divided by ratio (ratio = height / width), for cells of
     * horizontal lists. The height is the laid-out height or else the layout height; without a
     * height or with a ratio of 0 or less nothing changes.
     */
    public static void setComponentLayoutWidhtSize(View view, float ratio) {
        if (view == null || ratio <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = view.getHeight();
        if (height <= 0 && params != null && params.height > 0) {
            height = params.height;
        }
        if (height <= 0) {
            return;
        }
        int width = Math.round(height / ratio);
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
        }
        view.setLayoutParams(params);
    }

    // endregion
}
