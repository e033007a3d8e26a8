package com.calletro.genericapp.androidTv.models.parser;

import com.calletro.atom.helpers.MediaItemIdentifier;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.androidTv.feed.ChannelEntryAdapter;
import com.calletro.genericapp.androidTv.feed.DataEntryAdapter;
import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.util.StringUtil;
import com.calletro.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns atom entries into cards. Feeds and categories become screen cards that open the entry's
 * own screen (a feed's screen_type) or else the target screen given here; videos, channels and
 * audio become player cards; anything else only shows.
 */
public class CardsParser {

    private static final String IMAGE_BASE_KEY = "image_base";
    private static final String THUMBNAIL_KEY = APAtomEntry.MediaGroup.THUMBNAIL_DEFAULT_KEY;

    private final String targetScreenId;

    /**
     * @param targetScreenId the screen that cards open when their entry names none; may be null
     */
    public CardsParser(String targetScreenId) {
        this.targetScreenId = targetScreenId;
    }

    /**
     * One card per entry of the feed, in feed order; the row's entry is the feed.
     */
    public CardRow fromAtomFeed(APAtomFeed feed) {
        CardRow row = new CardRow();
        row.setEntry(feed);
        List<Card> cards = new ArrayList<>();
        if (feed != null) {
            for (APAtomEntry entry : feed.getEntries()) {
                if (entry != null) {
                    cards.add(createBaseCard(entry));
                }
            }
        }
        row.setCards(cards);
        return row;
    }

    public Card createBaseCard(APAtomEntry entry) {
        DataEntryAdapter adapter = entry.getType() == APAtomEntry.Type.CHANNEL
                ? new ChannelEntryAdapter(entry) : new DataEntryAdapter(entry);

        Card card = new Card();
        card.setEntry(entry);
        card.setType(mapType(entry.getType()));
        card.setTargetScreenId(adapter.getTargetScreenId(targetScreenId));
        card.setTitle(adapter.getTitle());
        card.setDescription(entry.getSummary());
        card.setDuration(getDuration(adapter, entry));
        card.setStartTime(adapter.getStartTime());
        card.setEndTime(adapter.getEndTime());
        card.setImageUrl(getImageUrl(entry));
        card.setComplementaryImageUrl(entry.getDetailedViewUrl(null));
        return card;
    }

    private static Card.Type mapType(APAtomEntry.Type type) {
        if (type == null) {
            return Card.Type.DEFAULT;
        }
        switch (type) {
            case FEED:
            case CATEGORY:
                return Card.Type.ZAPP_SCREEN;
            case VIDEO:
            case CHANNEL:
            case AUDIO:
                return Card.Type.PLAYER;
            default:
                return Card.Type.DEFAULT;
        }
    }

    /**
     * The adapter's duration, else the entry's "duration" extension (seconds) as "HH:MM:SS", else
     * "".
     */
    private static String getDuration(DataEntryAdapter adapter, APAtomEntry entry) {
        String duration = adapter.getDuration();
        if (StringUtil.isNotEmpty(duration)) {
            return duration;
        }
        Object seconds = entry.getExtensions() != null ? entry.getExtensions().get(APAtomEntry.DURATION) : null;
        long value = 0;
        if (seconds instanceof Number) {
            value = ((Number) seconds).longValue();
        } else if (seconds instanceof String) {
            try {
                value = (long) Double.parseDouble((String) seconds);
            } catch (NumberFormatException e) {
                value = 0;
            }
        }
        return value > 0 ? TimeUtil.convertDurationToReadableString(value * 1000) : "";
    }

    /**
     * The "image_base" image, else the "thumbnail" image, else any image of the entry's image
     * group, else its thumbnail group's large image.
     */
    private static String getImageUrl(APAtomEntry entry) {
        String url = entry.getMediaUrl(imageIdentifier(IMAGE_BASE_KEY));
        if (StringUtil.isEmpty(url)) {
            url = entry.getMediaUrl(imageIdentifier(THUMBNAIL_KEY));
        }
        if (StringUtil.isEmpty(url)) {
            url = entry.getMediaUrl(imageIdentifier(null));
        }
        if (StringUtil.isEmpty(url)) {
            url = entry.getMediaUrl(new MediaItemIdentifier.Builder()
                    .setGroupType(APAtomEntry.MediaGroup.THUMBNAIL_DEFAULT_KEY)
                    .setScale(APAtomEntry.MediaItem.DEFAULT_LEGACY_SCALE).build());
        }
        return url;
    }

    private static MediaItemIdentifier imageIdentifier(String key) {
        return new MediaItemIdentifier.Builder()
                .setGroupType(APAtomEntry.MediaGroup.IMAGE_KEY)
                .setForm(APAtomEntry.MediaItem.IMAGE_FORM_KEY)
                .setKey(key)
                .build();
    }
}
