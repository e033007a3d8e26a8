package com.calletro.util.ui;

import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APVodItem;
import com.calletro.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Image holders (cells) of VOD items for the player's views and the favourites.
 */
public class ImageHolderBuilder {

    /**
     * The cell type of a VOD item (GenericAppConstants.CellItemType.VOD).
     */
    public static final String VOD_CELL_TYPE = "VOD";

    /**
     * A VOD item's cell, with its first image; the item is kept under "model_key".
     */
    public static ImageHolder createVodImageHolder(APVodItem vodItem) {
        return createVodImageHolder(vodItem, null);
    }

    /**
     * The cells of the items, in order, each with its image under imageKey (else its first image).
     */
    public static List<ImageHolder> getVodItemImageHolders(List<APVodItem> vodItems, String imageKey) {
        List<ImageHolder> holders = new ArrayList<>();
        if (vodItems != null) {
            for (APVodItem vodItem : vodItems) {
                if (vodItem != null) {
                    holders.add(createVodImageHolder(vodItem, imageKey));
                }
            }
        }
        return holders;
    }

    private static ImageHolder createVodImageHolder(APVodItem vodItem, String imageKey) {
        String url = StringUtil.isNotEmpty(imageKey) ? vodItem.getImage_json(imageKey) : null;
        if (StringUtil.isEmpty(url)) {
            Map<String, String> images = vodItem.getImagesJsonMap();
            if (images != null) {
                for (String image : images.values()) {
                    if (StringUtil.isNotEmpty(image)) {
                        url = image;
                        break;
                    }
                }
            }
        }
        String title = StringUtil.isNotEmpty(vodItem.getTitle()) ? vodItem.getTitle() : vodItem.getName();
        ImageHolder holder = new ImageHolder(title, vodItem.getId(), url);
        holder.setExtension("cell type", VOD_CELL_TYPE);
        if (StringUtil.isNotEmpty(vodItem.getShow_name())) {
            holder.setExtension("cell show name", vodItem.getShow_name());
        }
        holder.setSerializable("model_key", vodItem, vodItem.getClass().getName());
        return holder;
    }
}
