/*
 * Builds ImageHolder cells from atom entries and feeds, catalogue models (categories, programs,
 * VOD items, channels, collections, broadcasters) and component headers. The public builders sort
 * models by kind. Most then go through createModelHolder or createAtomEntryImageHolder, which set
 * the shared extensions and pick an image with imageKeyOrder before falling back to the first
 * non-empty image. String extensions are mostly written through putIfNotEmpty, so readers must
 * treat a missing key as "no value". Building category and model cells also registers top-level
 * categories with TopLevelCategoryUtils, and program cells read the current account from AppData.
 */
package com.calletro.genericapp.utils;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.components.model.ComponentHeaderMetaData;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.contstants.GenericAppConstants.CellItemType;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APAccount;
import com.calletro.model.APBroadcaster;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APCollection;
import com.calletro.model.APModel;
import com.calletro.model.APProgram;
import com.calletro.model.APVodItem;
import com.calletro.model.interfaces.Collectable;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Builds the cells (image holders) of the components from loaded models. Each holder carries its
 * title, id and image URL, the model itself under "model_key", its cell type under "cell type"
 * (a GenericAppConstants.CellItemType name, which decides what a click opens) and the extensions
 * that the cells, the click handler and analytics read.
 *
 * The image is the model's image under the first of these keys that has one: the component's
 * image key, the given keys in order; else the model's first image.
 */
public class ImageHoldersUtil {

    /**
     * Every builder here sets this to a CellItemType name, so every holder this class returns
     * carries a cell type.
     */
    public static final String CELL_TYPE = "cell type";
    /**
     * ProgramReminderUtil reads the APProgram back from this key to get the program id and start
     * time.
     */
    public static final String MODEL_KEY = "model_key";
    public static final String CELL_SCREEN_ID = "cell_screen_id";
    /**
     * Holds "true" or "false"; it is "true" when the builder got no component metadata.
     */
    public static final String CELL_IS_CLICKABLE = "cell_is_clickable";
    public static final String CATEGORY_UI_TAG = "category ui_tag";
    public static final String CATEGORY_NATURE = "category_nature";
    public static final String CMS_COLOR = "generic cms color";
    public static final String PROMOTION = "cell promotion";
    public static final String DESCRIPTION = "description";
    public static final String SHOW_NAME = "cell show name";
    public static final String SHOW_ID = "cell show id";
    public static final String SEASON_NAME = "cell Season Name";
    public static final String TOP_LEVEL_CATEGORY_ID = "cell top level category id";
    public static final String TOP_LEVEL_CATEGORY_NAME = "cell top level category name";
    public static final String LINK_URL = "cell link url type";
    public static final String LINK_ORIENTATION = "cell link orientation";
    /**
     * Holds String.valueOf of the link's zoom flag, so it is "true" or "false", never empty.
     */
    public static final String ZOOM_ENABLED = "is_zoom_enabled";
    public static final String VOD_EXTERNAL_ID = "vod_external_id_key";
    public static final String CHANNEL_ID = "cell_channel_channel_id";
    public static final String PROGRAM_STATE = "cell program state";
    public static final String PROGRAM_CHANNEL_ID = "cell program channel id";
    /**
     * Only createProgramHolder sets this, to the "logo" image of the program's channel.
     */
    public static final String CHANNEL_LOGO = "top level category logo image";
    public static final String ATOM_CONTENT_SRC = "atom content src key";
    public static final String ATOM_ENTRY_LINK = "atom entry link";
    public static final String ATOM_FEED_NAME = "atom_feed_name_key";
    public static final String AUTHOR_NAME = "author_name";
    /**
     * Holds a ComponentMetaData.DataSourceType name; it is set on feed cells, category cells and
     * headers whose metadata has a source type.
     */
    public static final String HEADER_DATA_SOURCE_TYPE = "header data source type";
    public static final String HEADER_ACTION_URL = "header_action_url";

    /**
     * Image lookups only search media groups whose type equals this, ignoring case.
     */
    private static final String IMAGE_GROUP = "image";

    // region atom

    /**
     * The cell of an atom entry or feed. metaData may be null.
     */
    public static ImageHolder createAtomEntryImageHolder(APAtomEntry entry, ComponentMetaData metaData, String... imageKeys) {
        // The URL is resolved first because the ImageHolder constructor takes it; the result may
        // be null when the entry has no image.
        String url = getAtomEntryImageUrl(entry, metaData, imageKeys);
        ImageHolder holder = new ImageHolder(entry.getTitle(), entry.getId(), url);
        putModel(holder, entry);
        // An APAtomFeed always becomes ATOM_FEED, whatever its type; other entries are mapped from
        // getType() by getAtomCellType.
        holder.setExtension(CELL_TYPE, getAtomCellType(entry).name());
        putIfNotEmpty(holder, PROMOTION, entry.getPromotionName());
        putIfNotEmpty(holder, DESCRIPTION, entry.getSummary());
        putIfNotEmpty(holder, AUTHOR_NAME, entry.getAuthor());
        putIfNotEmpty(holder, ATOM_FEED_NAME, entry.getAtomFeedName());
        // Content and link are optional on an entry, so each is checked for null before its field
        // is read.
        if (entry.getContent() != null) {
            putIfNotEmpty(holder, ATOM_CONTENT_SRC, entry.getContent().src);
        }
        if (entry.getLink() != null) {
            putIfNotEmpty(holder, ATOM_ENTRY_LINK, entry.getLink().getHref());
        }
        // A feed can appear as an entry of another feed; it then also carries the screen it opens.
        if (entry instanceof APAtomFeed) {
            putIfNotEmpty(holder, CELL_SCREEN_ID, ((APAtomFeed) entry).getScreenId());
            // the source a page of a screen picker loads for this cell (TabSwipePagerAdapter)
            holder.setExtension(HEADER_DATA_SOURCE_TYPE, ComponentMetaData.DataSourceType.ATOM_FEED.name());
        }
        // The colour comes from an entry extension; putIfNotEmpty leaves CMS_COLOR unset when it
        // is null or empty.
        String color = entry.getExtension(APAtomEntry.ENTRY_COLOR, String.class);
        putIfNotEmpty(holder, CMS_COLOR, color);
        // Set last, so a null metaData still yields "true".
        putClickable(holder, metaData);
        return holder;
    }

    /**
     * The cells of a feed's entries, in order. Each entry remembers the feed's title.
     */
    public static List<ImageHolder> createAtomFeedImageHolders(APAtomFeed feed, ComponentMetaData metaData, String... imageKeys) {
        // Returns a new list that is never null: it is empty for a null feed or null entries, and
        // null entries are skipped.
        List<ImageHolder> holders = new ArrayList<>();
        if (feed == null || feed.getEntries() == null) {
            return holders;
        }
        for (APAtomEntry entry : feed.getEntries()) {
            if (entry == null) {
                continue;
            }
            // This changes the entry model itself, so later readers of the entry also see the
            // feed's title; an entry that already names a feed keeps that name.
            if (StringUtil.isEmpty(entry.getAtomFeedName())) {
                entry.setAtomFeedName(feed.getTitle());
            }
            holders.add(createAtomEntryImageHolder(entry, metaData, imageKeys));
        }
        return holders;
    }

    /**
     * The URL of the entry's image whose key is key, or null.
     */
    public static String getImageUrl(APAtomEntry entry, String key) {
        // Returns null for a null entry, an empty key or no media groups. Groups are searched in
        // order, then items in order, and the first non-empty src under the key wins; an item with
        // the key but an empty src is passed over.
        if (entry == null || StringUtil.isEmpty(key) || entry.getMediaGroups() == null) {
            return null;
        }
        for (APAtomEntry.MediaGroup group : entry.getMediaGroups()) {
            if (IMAGE_GROUP.equalsIgnoreCase(group.type) && group.mediaItems != null) {
                for (APAtomEntry.MediaItem item : group.mediaItems) {
                    if (key.equals(item.key) && StringUtil.isNotEmpty(item.src)) {
                        return item.src;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Two passes: first each key in imageKeyOrder order, then any non-empty image. Returns null
     * only when no image group has a non-empty src.
     */
    private static String getAtomEntryImageUrl(APAtomEntry entry, ComponentMetaData metaData, String... imageKeys) {
        for (String key : imageKeyOrder(metaData, imageKeys)) {
            String url = getImageUrl(entry, key);
            if (StringUtil.isNotEmpty(url)) {
                return url;
            }
        }
        // Fallback: the first non-empty src of any image group, in group then item order, whatever
        // its key.
        if (entry.getMediaGroups() != null) {
            for (APAtomEntry.MediaGroup group : entry.getMediaGroups()) {
                if (IMAGE_GROUP.equalsIgnoreCase(group.type) && group.mediaItems != null) {
                    for (APAtomEntry.MediaItem item : group.mediaItems) {
                        if (StringUtil.isNotEmpty(item.src)) {
                            return item.src;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A feed is checked first, and a null type gives ATOM_ARTICLE.
     */
    private static CellItemType getAtomCellType(APAtomEntry entry) {
        if (entry instanceof APAtomFeed) {
            return CellItemType.ATOM_FEED;
        }
        APAtomEntry.Type type = entry.getType();
        if (type == null) {
            return CellItemType.ATOM_ARTICLE;
        }
        // Several entry types share a cell type: IMAGE and IMAGE_GALLERY open a gallery, VIDEO and
        // PROGRAM a video, and FEED and CATEGORY a feed. ARTICLE and any type not listed give
        // ATOM_ARTICLE.
        switch (type) {
            case IMAGE:
            case IMAGE_GALLERY:
                return CellItemType.ATOM_PHOTO_GALLERY;
            case VIDEO:
            case PROGRAM:
                return CellItemType.ATOM_VIDEO;
            case PLAYLIST:
                return CellItemType.ATOM_PLAYLIST;
            case LINK:
                return CellItemType.ATOM_LINK;
            case AUDIO:
                return CellItemType.ATOM_AUDIO;
            case CHANNEL:
                return CellItemType.ATOM_CHANNEL;
            case FEED:
            case CATEGORY:
                return CellItemType.ATOM_FEED;
            case ARTICLE:
            default:
                return CellItemType.ATOM_ARTICLE;
        }
    }

    // endregion

    // region models

    /**
     * The cell of any collection member: category, VOD item or channel, program or collection.
     */
    public static ImageHolder createImageHolder(Collectable collectable, ComponentMetaData metaData, String... imageKeys) {
        // The first matching instanceof wins, so this order decides which builder handles a model
        // of more than one type. Any other APModel gets a GENERIC cell; a null or non-model
        // collectable gives null.
        if (collectable instanceof APCategory) {
            return createCategoryHolder((APCategory) collectable, metaData, imageKeys);
        } else if (collectable instanceof APProgram) {
            return createProgramHolder((APProgram) collectable, metaData, imageKeys);
        } else if (collectable instanceof APVodItem) {
            return createVodItemHolder((APVodItem) collectable, metaData, imageKeys);
        } else if (collectable instanceof APCollection) {
            return createCollectionHolder((APCollection) collectable, metaData);
        } else if (collectable instanceof APModel) {
            return createModelHolder((APModel) collectable, CellItemType.GENERIC, metaData, imageKeys);
        }
        return null;
    }

    /**
     * The cell of a category. Its cell type comes from what it is: a link (LINK), a category whose
     * ui tag starts with "generic_" (GENERIC), else its nature: show (SHOW), top level (TLC), season
     * or generic (SUBCATEGORY).
     */
    public static ImageHolder createCategoryHolder(APCategory category, ComponentMetaData metaData, String... imageKeys) {
        // The cell type is worked out before the common model extensions are written; the
        // category-only extensions follow.
        ImageHolder holder = createModelHolder(category, getCategoryCellType(category), metaData, imageKeys);
        holder.setExtension(HEADER_DATA_SOURCE_TYPE, ComponentMetaData.DataSourceType.CATEGORY.name());
        if (category.getNature() != null) {
            holder.setExtension(CATEGORY_NATURE, category.getNature().name());
            // A season cell carries the category's own name as its season name.
            if (category.getNature() == APCategory.Natures.Season) {
                putIfNotEmpty(holder, SEASON_NAME, category.getName());
            }
            // Each top-level category cell registers its category every time it is built.
            if (category.getNature() == APCategory.Natures.TopLevel) {
                TopLevelCategoryUtils.register(category);
            }
        }
        // Written after createModelHolder, so a non-empty promotion name replaces the promotion
        // title set there.
        if (StringUtil.isNotEmpty(category.getPromotionName())) {
            holder.setExtension(PROMOTION, category.getPromotionName());
        }
        // Link categories carry their URL and zoom flag. Only non-link atom categories carry
        // link_url, stored as both LINK_URL and ATOM_CONTENT_SRC.
        if (category.isLink()) {
            putIfNotEmpty(holder, LINK_URL, category.getLink().getUrl());
            holder.setExtension(ZOOM_ENABLED, String.valueOf(category.getLink().isZoomEnabled()));
            // Orientation is optional; when present, any value is stored as its String.valueOf.
            Object orientation = category.getExtension("orientation");
            if (orientation != null) {
                holder.setExtension(LINK_ORIENTATION, String.valueOf(orientation));
            }
        } else if (category.isAtomCategory()) {
            putIfNotEmpty(holder, LINK_URL, category.getLink_url());
            putIfNotEmpty(holder, ATOM_CONTENT_SRC, category.getLink_url());
        }
        return holder;
    }

    /**
     * The cells of a category's children: its sub-categories, then its VOD items. A link category
     * without children gives its own cell (a web component's page).
     */
    public static List<ImageHolder> createCategoryImageHolders(APCategory category, ComponentMetaData metaData, String... imageKeys) {
        // Children come first, then VOD items, each in order and skipping nulls. For example, 2
        // children and 3 VOD items give 5 cells, the children's first. The result is never null.
        List<ImageHolder> holders = new ArrayList<>();
        if (category == null) {
            return holders;
        }
        if (category.getChildren() != null) {
            for (APCategory child : category.getChildren()) {
                if (child != null) {
                    holders.add(createCategoryHolder(child, metaData, imageKeys));
                }
            }
        }
        if (category.getVod_items() != null) {
            for (APVodItem vodItem : category.getVod_items()) {
                if (vodItem != null) {
                    holders.add(createVodItemHolder(vodItem, metaData, imageKeys));
                }
            }
        }
        // A link category's own cell is added only when it has no child and no VOD item.
        if (holders.isEmpty() && category.isLink()) {
            holders.add(createCategoryHolder(category, metaData, imageKeys));
        }
        return holders;
    }

    /**
     * The cell of a collection itself (it opens the collection).
     */
    public static ImageHolder createCollectionHolder(APCollection collection, ComponentMetaData metaData) {
        // No image keys are passed, so the image is the component's image key if it has one, else
        // the collection's first image.
        ImageHolder holder = createModelHolder(collection, CellItemType.COLLECTION, metaData);
        // A non-empty promotion name replaces the promotion title written by createModelHolder.
        putIfNotEmpty(holder, PROMOTION, collection.getPromotionName());
        return holder;
    }

    /**
     * The cells of a collection's members, in order; members of unknown kinds are left out.
     */
    public static List<ImageHolder> createCollectionImageHolders(APCollection collection, ComponentMetaData metaData, String... imageKeys) {
        List<ImageHolder> holders = new ArrayList<>();
        // A null collection or null results give an empty list, never null.
        if (collection == null || collection.getResults() == null) {
            return holders;
        }
        for (Collectable collectable : collection.getResults()) {
            // A member of an unknown kind, or a null member, gives null and is left out.
            ImageHolder holder = createImageHolder(collectable, metaData, imageKeys);
            if (holder != null) {
                holders.add(holder);
            }
        }
        return holders;
    }

    /**
     * The cell of a program, with its state now (FUTURE, ON_AIR or ENDED), its channel and the
     * channel's logo.
     */
    public static ImageHolder createProgramHolder(APProgram program, ComponentMetaData metaData, String... imageKeys) {
        ImageHolder holder = createModelHolder(program, CellItemType.PROGRAM, metaData, imageKeys);
        // The state is taken when the cell is built and stored as a string, so it does not change
        // as time passes until the cell is rebuilt.
        holder.setExtension(PROGRAM_STATE, DateUtil.getProgramState(program).name());
        putIfNotEmpty(holder, PROGRAM_CHANNEL_ID, program.getChannel_id());
        APAccount account = AppData.getAPAccount();
        // The channel comes from the current account; with no account or no matching channel,
        // CHANNEL_LOGO stays unset.
        APChannel channel = account != null ? account.getChannel(program.getChannel_id()) : null;
        if (channel != null) {
            putIfNotEmpty(holder, CHANNEL_LOGO, channel.getImage_json("logo"));
        }
        // A non-empty program show id replaces the show category id that createModelHolder may
        // have written.
        putIfNotEmpty(holder, SHOW_ID, program.getShow_Category_Id());
        return holder;
    }

    /**
     * Keeps the list order and skips null programs; a null list gives an empty list.
     */
    public static List<ImageHolder> createProgramsHolders(List<APProgram> programs, ComponentMetaData metaData, String... imageKeys) {
        List<ImageHolder> holders = new ArrayList<>();
        if (programs != null) {
            for (APProgram program : programs) {
                if (program != null) {
                    holders.add(createProgramHolder(program, metaData, imageKeys));
                }
            }
        }
        return holders;
    }

    /**
     * The cells of the account's broadcasters; a click switches to that broadcaster, so each
     * cell's id is the broadcaster id.
     */
    public static ArrayList<ImageHolder> createBroadcasterImageHolders(List<APBroadcaster> broadcasters) {
        ArrayList<ImageHolder> holders = new ArrayList<>();
        if (broadcasters == null) {
            return holders;
        }
        for (APBroadcaster broadcaster : broadcasters) {
            if (broadcaster == null) {
                continue;
            }
            // Prefers broadcaster_id and falls back to the model id when broadcaster_id is empty.
            String id = StringUtil.isNotEmpty(broadcaster.getBroadcaster_id()) ? broadcaster.getBroadcaster_id() : broadcaster.getId();
            // No image keys apply here: the image is the first non-empty one. Broadcaster cells
            // get no clickable or other extensions.
            ImageHolder holder = new ImageHolder(broadcaster.getName(), id, firstImage(broadcaster.getImagesJsonMap()));
            putModel(holder, broadcaster);
            holder.setExtension(CELL_TYPE, CellItemType.BROADCASTER.name());
            holders.add(holder);
        }
        return holders;
    }

    private static ImageHolder createVodItemHolder(APVodItem vodItem, ComponentMetaData metaData, String... imageKeys) {
        // The title falls back to the name when the VOD item has no title.
        String title = StringUtil.isNotEmpty(vodItem.getTitle()) ? vodItem.getTitle() : vodItem.getName();
        ImageHolder holder = createModelHolder(vodItem, title, CellItemType.VOD, metaData, imageKeys);
        putIfNotEmpty(holder, VOD_EXTERNAL_ID, vodItem.getExternal_id());
        putIfNotEmpty(holder, SHOW_ID, vodItem.getShow_category_id());
        // A channel cell also holds its own id as CHANNEL_ID.
        if (vodItem instanceof APChannel) {
            putIfNotEmpty(holder, CHANNEL_ID, vodItem.getId());
        }
        return holder;
    }

    /**
     * The checks run in a fixed order: link, then ui tag, then nature. For example, a link
     * category with ui tag "generic_x" is LINK.
     */
    private static CellItemType getCategoryCellType(APCategory category) {
        if (category.isLink()) {
            return CellItemType.LINK;
        }
        String uiTag = category.getUi_tag();
        // The prefix match is case-sensitive, and a null tag skips it.
        if (uiTag != null && uiTag.startsWith("generic_")) {
            return CellItemType.GENERIC;
        }
        APCategory.Natures nature = category.getNature();
        if (nature == APCategory.Natures.Show) {
            return CellItemType.SHOW;
        }
        if (nature == APCategory.Natures.TopLevel) {
            return CellItemType.TLC;
        }
        // Season, generic and null natures all give SUBCATEGORY.
        return CellItemType.SUBCATEGORY;
    }

    /**
     * Title, id, image, model and the extensions every model has.
     */
    private static ImageHolder createModelHolder(APModel model, CellItemType cellType, ComponentMetaData metaData, String... imageKeys) {
        // Uses the model's name as the title.
        return createModelHolder(model, model.getName(), cellType, metaData, imageKeys);
    }

    private static ImageHolder createModelHolder(APModel model, String title, CellItemType cellType, ComponentMetaData metaData, String... imageKeys) {
        ImageHolder holder = new ImageHolder(title, model.getId(), getModelImageUrl(model, metaData, imageKeys));
        putModel(holder, model);
        holder.setExtension(CELL_TYPE, cellType.name());
        putIfNotEmpty(holder, CATEGORY_UI_TAG, model.getUi_tag());
        putIfNotEmpty(holder, CMS_COLOR, model.getColor());
        putIfNotEmpty(holder, PROMOTION, model.getPromotion_title());
        putIfNotEmpty(holder, DESCRIPTION, model.getDescription());
        putIfNotEmpty(holder, SHOW_NAME, model.getShow_name());
        putIfNotEmpty(holder, CELL_SCREEN_ID, model.getScreenId());
        // The show category gives SHOW_ID. Its name becomes SHOW_NAME only when the model has no
        // show name of its own.
        if (model.getShowCategory() != null) {
            putIfNotEmpty(holder, SHOW_ID, model.getShowCategory().getId());
            if (StringUtil.isEmpty(model.getShow_name())) {
                putIfNotEmpty(holder, SHOW_NAME, model.getShowCategory().getName());
            }
        }
        APCategory topLevelCategory = model.getTop_level_category();
        if (topLevelCategory != null) {
            // Each top-level category met while building cells is registered.
            TopLevelCategoryUtils.register(topLevelCategory);
            putIfNotEmpty(holder, TOP_LEVEL_CATEGORY_ID, topLevelCategory.getId());
            putIfNotEmpty(holder, TOP_LEVEL_CATEGORY_NAME, topLevelCategory.getName());
        }
        putClickable(holder, metaData);
        return holder;
    }

    private static String getModelImageUrl(APModel model, ComponentMetaData metaData, String... imageKeys) {
        // For example, with a component key "poster" and image keys ("thumb", "poster"), the order
        // is poster then thumb; a model with only a "thumb" image gets the thumb URL.
        for (String key : imageKeyOrder(metaData, imageKeys)) {
            String url = model.getImage_json(key);
            if (StringUtil.isNotEmpty(url)) {
                return url;
            }
        }
        // Falls back to the first non-empty image; which one comes first follows the map's
        // iteration order.
        return firstImage(model.getImagesJsonMap());
    }

    // endregion

    // region headers

    /**
     * A header cell showing a title (the header's own title when it has one).
     */
    public static ImageHolder createHeaderHolder(String title, ComponentHeaderMetaData header) {
        // The header's title wins when it is non-empty; otherwise the given title is used.
        String headerTitle = header != null && StringUtil.isNotEmpty(header.getTitle()) ? header.getTitle() : title;
        // A plain header cell has no id, no image and no model.
        ImageHolder holder = new ImageHolder(headerTitle, null, null);
        holder.setExtension(CELL_TYPE, CellItemType.HEADER.name());
        return holder;
    }

    /**
     * The header cell of a component loaded from a model (collection or category): its name,
     * image and colour; a header click opens the component's source.
     */
    public static ImageHolder createHeaderHolder(ComponentMetaData metaData, APModel model, String... imageKeys) {
        // When model is null, the title and id come from metaData, so metaData must then be
        // non-null, and the cell has no image.
        ImageHolder holder = new ImageHolder(model != null ? model.getName() : metaData.getTitle(),
                model != null ? model.getId() : metaData.getDataSourceId(),
                model != null ? getModelImageUrl(model, metaData, imageKeys) : null);
        holder.setExtension(CELL_TYPE, CellItemType.HEADER.name());
        if (model != null) {
            putModel(holder, model);
            putIfNotEmpty(holder, CMS_COLOR, model.getColor());
            // The action URL is copied only when the extension is a String.
            Object actionUrl = model.getExtension(HEADER_ACTION_URL);
            if (actionUrl instanceof String) {
                putIfNotEmpty(holder, HEADER_ACTION_URL, (String) actionUrl);
            }
        }
        // The source type is set last and only when metaData has one; header cells get no
        // clickable extension.
        putHeaderSource(holder, metaData);
        return holder;
    }

    /**
     * The header cell of a component loaded from an atom feed.
     */
    public static ImageHolder createHeaderHolder(ComponentMetaData metaData, APAtomFeed feed, String... imageKeys) {
        // When feed is null, metaData must be non-null; the cell then takes its title and source
        // id from it and has no image.
        ImageHolder holder = new ImageHolder(feed != null ? feed.getTitle() : metaData.getTitle(),
                feed != null ? feed.getId() : metaData.getDataSourceId(),
                feed != null ? getAtomEntryImageUrl(feed, metaData, imageKeys) : null);
        holder.setExtension(CELL_TYPE, CellItemType.HEADER.name());
        if (feed != null) {
            putModel(holder, feed);
            putIfNotEmpty(holder, HEADER_ACTION_URL, feed.getExtension(HEADER_ACTION_URL, String.class));
            putIfNotEmpty(holder, CMS_COLOR, feed.getExtension(APAtomEntry.ENTRY_COLOR, String.class));
            // A feed header carries the screen the feed opens, as the feed's entry cells do.
            putIfNotEmpty(holder, CELL_SCREEN_ID, feed.getScreenId());
        }
        putHeaderSource(holder, metaData);
        return holder;
    }

    private static void putHeaderSource(ImageHolder holder, ComponentMetaData metaData) {
        // With no metadata or no source type, the extension stays absent, not empty.
        if (metaData != null && metaData.getSourceType() != null) {
            holder.setExtension(HEADER_DATA_SOURCE_TYPE, metaData.getSourceType().name());
        }
    }

    // endregion

    private static List<String> imageKeyOrder(ComponentMetaData metaData, String... imageKeys) {
        // The component's key comes first, then the given keys in order, skipping empty keys and
        // duplicates. For example, "poster" plus ("poster", null, "thumb", "thumb") gives [poster,
        // thumb].
        List<String> keys = new ArrayList<>();
        if (metaData != null && StringUtil.isNotEmpty(metaData.getImageJsonKey())) {
            keys.add(metaData.getImageJsonKey());
        }
        if (imageKeys != null) {
            for (String key : imageKeys) {
                if (StringUtil.isNotEmpty(key) && !keys.contains(key)) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    /**
     * Returns null for a null map or one whose values are all empty.
     */
    private static String firstImage(Map<String, String> images) {
        if (images != null) {
            Collection<String> urls = images.values();
            for (String url : urls) {
                if (StringUtil.isNotEmpty(url)) {
                    return url;
                }
            }
        }
        return null;
    }

    private static void putClickable(ImageHolder holder, ComponentMetaData metaData) {
        // A null metaData counts as clickable.
        holder.setExtension(CELL_IS_CLICKABLE, String.valueOf(metaData == null || metaData.isClickable()));
    }

    /**
     * The model under "model_key", with its class name so it reads back from JSON.
     */
    private static void putModel(ImageHolder holder, Serializable model) {
        // The model must be non-null, because its class name is read.
        holder.setSerializable(MODEL_KEY, model, model.getClass().getName());
    }

    /**
     * A null or empty value leaves any earlier value under the key in place, which is why later
     * non-empty values can override while empty ones cannot.
     */
    private static void putIfNotEmpty(ImageHolder holder, String key, String value) {
        if (StringUtil.isNotEmpty(value)) {
            holder.setExtension(key, value);
        }
    }
}
