/*
 * Binds article-entry extension data into optional child views of a list or article layout, as a
 * data-binder plugin. getExtraViews looks up a fixed set of views by resource name and returns
 * them keyed by that same name. populateExtraViews later reads the map by those keys and fills
 * each view that is present from the entry's extensions: tags, section, ranking, description,
 * publish time, share and favorite buttons, and an inline muted looping video. setPluginModel sets
 * the hideShare flag that populateExtraViews reads, so it has to run before binding for the flag
 * to take effect. Sharing goes through shareEntry, and publish dates fall back to
 * formatPublishDate.
 */
package com.calletro.elbefamilyextensionsdatabinder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.VideoView;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.plugin_manager.ExtraDataBinderPluginI;
import com.calletro.plugin_manager.Plugin;
import com.calletro.util.DateUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.share.ShareUtils;
import com.calletro.util.ui.CustomTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ElbeDataBinder implements ExtraDataBinderPluginI
{
    /**
     * Set from the plugin's "hide_share" configuration; when true, populateExtraViews hides both
     * the share button and the favorite star.
     */
    boolean hideShare = false;

    @Override
    public Map<String, View> getExtraViews(View view, String layoutType)
    {
        // Keys are the resource names themselves, and only views found in this layout are added,
        // so a layout that lacks a view yields no entry for it and populateExtraViews skips that
        // part.
        Map<String, View> extraViews = new HashMap<>();

        ViewGroup categoryContainer = (ViewGroup) view.findViewById(OSUtil.getResourceId("category_container"));
        if (categoryContainer != null)
        {
            extraViews.put("category_container", categoryContainer);
        }

        // These casts assume each id resolves to a CustomTextView, VideoView or ImageView in every
        // layout that has it; a different view type under the same id throws ClassCastException.
        CustomTextView cellCounter = (CustomTextView)view.findViewById(OSUtil.getResourceId("cell_counter"));
        if (cellCounter != null)
        {
            extraViews.put("cell_counter", cellCounter);
        }

        CustomTextView descriptionTextView = (CustomTextView)view.findViewById(OSUtil.getResourceId("description"));
        if (descriptionTextView != null)
        {
            extraViews.put("description", descriptionTextView);
        }

        CustomTextView publishDateView = (CustomTextView)view.findViewById(OSUtil.getResourceId("atom_article_publish_time"));
        if (publishDateView != null)
        {
            extraViews.put("atom_article_publish_time", publishDateView);
        }

        View shareView = view.findViewById(OSUtil.getResourceId("native_share_button"));
        if (shareView != null)
        {
            extraViews.put("native_share_button", shareView);
        }

        View favoriteStarButtonView = view.findViewById(OSUtil.getResourceId("favorite_star_button"));
        if (favoriteStarButtonView != null)
        {
            extraViews.put("favorite_star_button", favoriteStarButtonView);
        }

        VideoView videoView = (VideoView)view.findViewById(OSUtil.getResourceId("videoView"));
        if (videoView != null)
        {
            extraViews.put("videoView", videoView);
        }

        ImageView item_image = (ImageView)view.findViewById(OSUtil.getResourceId("item_image"));
        if (item_image != null)
        {
            extraViews.put("item_image", item_image);
        }


        return extraViews;
    }

    @Override
    public void setPluginModel(Plugin plugin) {
        // Only the exact value "1" hides sharing; any other value sets the flag to false, and a
        // missing configuration or key leaves the previous value in place.
        if(plugin.configuration!=null && plugin.configuration.containsKey("hide_share"))
            hideShare = plugin.configuration.get("hide_share").equals("1");
    }

    @Override
    public void populateExtraViews(Map<String, View> extraViews, final APAtomEntry entry)
    {
        // An empty map means the layout had none of the optional views, so nothing is bound.
        if (extraViews.size() > 0)
        {
            ViewGroup categoryContainer = (ViewGroup)extraViews.get("category_container");
            if (categoryContainer != null)
            {
                //Tags
                @SuppressWarnings("unchecked")
                ArrayList<String> tags = entry.getExtension("tags", ArrayList.class);
                // When the entry has no "tags" extension, both tag views keep whatever state they
                // had. With a list, the first two tags fill tag_1 and tag_2 and a position with no
                // tag is hidden, e.g. a single tag shows tag_1 and hides tag_2.
                if (tags != null)
                {
                    CustomTextView tag1TextView = (CustomTextView)categoryContainer.findViewById(OSUtil.getResourceId("tag_1_text"));
                    if (tag1TextView != null)
                    {
                        if (tags.size() > 0)
                        {
                            tag1TextView.setVisibility(View.VISIBLE);
                            tag1TextView.setText(tags.get(0));
                        }
                        else
                        {
                            tag1TextView.setVisibility(View.GONE);
                        }
                    }

                    CustomTextView tag2TextView = (CustomTextView)categoryContainer.findViewById(OSUtil.getResourceId("tag_2_text"));
                    if (tag2TextView != null)
                    {
                        if (tags.size() > 1)
                        {
                            tag2TextView.setVisibility(View.VISIBLE);
                            tag2TextView.setText(tags.get(1));
                        }
                        else
                        {
                            tag2TextView.setVisibility(View.GONE);
                        }
                    }
                }

                //Category
                CustomTextView categoryTextView = (CustomTextView)categoryContainer.findViewById(OSUtil.getResourceId("category_text"));
                if (categoryTextView != null)
                {
                    String category = entry.getExtension("section", String.class);
                    // An empty or missing "section" hides the category label instead of showing
                    // blank text.
                    if (StringUtil.isNotEmpty(category))
                    {
                        categoryTextView.setVisibility(View.VISIBLE);
                        categoryTextView.setText(category);
                    }
                    else
                    {
                        categoryTextView.setVisibility(View.GONE);
                    }
                }
            }

            //Cell Counter:
            CustomTextView cellCounter = (CustomTextView)extraViews.get("cell_counter");
            if (cellCounter != null)
            {
                // The ranking is written as read, with no empty check and no visibility change.
                String counterStr = entry.getExtension("ranking", String.class);
                cellCounter.setText(counterStr);
            }

            //description
            CustomTextView descriptionView = (CustomTextView)extraViews.get("description");
            if (descriptionView != null)
            {
                String description = entry.getExtension("description", String.class);
                if (StringUtil.isNotEmpty(description))
                {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(description);
                }
                else
                {
                    descriptionView.setVisibility(View.GONE);
                }
            }

            //published
            CustomTextView publishDateTextView = (CustomTextView)extraViews.get("atom_article_publish_time");
            if (publishDateTextView != null)
            {
                String formattedDate = entry.getExtension("published_formatted", String.class);
                // A "published_formatted" extension is used as given; otherwise the raw published
                // value is formatted, which yields an empty string when it is empty or cannot be
                // parsed.
                String publishTime = StringUtil.isEmpty(formattedDate) ? //get pub date if formatted date is not present
                        formatPublishDate(entry.getPublished()) :
                        formattedDate;

                publishDateTextView.setText(publishTime);
            }

            //Share Button:
            View shareButton = extraViews.get("native_share_button");
            // Hiding runs first and does not depend on share_link, so with hideShare set the
            // button stays gone even for shareable entries.
            if (shareButton != null) {
                if (hideShare)
                    shareButton.setVisibility(View.GONE);
            }
            // Without a share_link extension no listener is attached and visibility is not touched
            // here, so the button keeps its layout or earlier visibility unless hideShare hid it.
            if (entry.getExtensions() != null && entry.getExtensions().containsKey("share_link") && shareButton != null)
            {
                shareButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The listener captures this entry, so a click shares this entry's title
                        // and link.
                        shareEntry(view.getContext(), entry);
                    }
                });
                if (!hideShare)
                    shareButton.setVisibility(View.VISIBLE);
            }

            //favorite star:
            View starButton = extraViews.get("favorite_star_button");
            // The star gets no binding of its own here; it is only hidden together with sharing.
            if (starButton != null) {
                if (hideShare)
                    starButton.setVisibility(View.GONE);
            }

            //media: an entry without media groups (null) has nothing to play
            for (APAtomEntry.MediaGroup mediaGroup : entry.getMediaGroups() != null ? entry.getMediaGroups() : new ArrayList<APAtomEntry.MediaGroup>()) {
                // Only groups of type "video" are played; type is dereferenced, so each group
                // needs a non-null type.
                if (mediaGroup.type.equals("video")) {
                    for (APAtomEntry.MediaItem mediaItem : mediaGroup.mediaItems) {

                        final VideoView videoView = (VideoView)extraViews.get("videoView");
                        // The video view's tag selects the item to play: an item is used only when
                        // its key equals that tag, and if several items match, each one resets the
                        // URI, so the last match is the one left playing.
                        if (videoView != null && mediaItem.key != null && videoView.getTag() != null && mediaItem.key.equals(videoView.getTag())) {
                            final ImageView itemImage = (ImageView)extraViews.get("item_image");
                            if (itemImage != null)
                                itemImage.setVisibility(View.VISIBLE);
                            videoView.setVideoURI(Uri.parse(mediaItem.src));
                            videoView.start();
                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(final MediaPlayer mediaPlayer) {

                                    // Fades the cover image from fully opaque to transparent over
                                    // 1000 ms, speeding up toward the end.
                                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                                    anim.setInterpolator(new AccelerateInterpolator());
                                    anim.setDuration(1000);
                                    anim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {}
                                        @Override
                                        public void onAnimationRepeat(Animation animation) {}

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // INVISIBLE rather than GONE keeps the image's space
                                            // in the layout once the fade ends.
                                            itemImage.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                    if (itemImage != null)
                                        itemImage.startAnimation(anim);
                                    // Playback loops and is muted by setting both the left and
                                    // right volume to zero.
                                    mediaPlayer.setLooping(true);
                                    mediaPlayer.setVolume(0f,0f);
                                }
                            });
                        }
                    }
                }
            }

        }
    }

    /**
     * Builds the share text from localized templates and opens the share dialog. Both templates
     * are format strings that take, in order, the app name, the entry title and the share link. An
     * empty template is passed to ShareUtils unchanged, without formatting.
     */
    private void shareEntry(Context context, APAtomEntry entry)
    {
        String appName = context.getString(OSUtil.getStringResourceIdentifier("app_name"));
        String sharedDialogTitle = StringUtil.getTextFromKey("native_share_dialog_title");

        String entryTitle = entry.getTitle();
        String shareLink = entry.getExtension("share_link", String.class);
        String msgSubject = StringUtil.getTextFromKey("native_share_subject_link");
        String msgBody = StringUtil.getTextFromKey("native_share_body_link");

        if (!StringUtil.isEmpty(msgSubject))
        {
            msgSubject = String.format(msgSubject, appName, entryTitle, shareLink);
        }
        if (!StringUtil.isEmpty(msgBody))
        {
            // The body swaps an empty title or link for an empty string before formatting, while
            // the subject receives the raw values.
            msgBody = String.format(
                    msgBody,
                    appName,
                    StringUtil.isEmpty(entryTitle) ? "" : entryTitle,
                    StringUtil.isEmpty(shareLink) ? "" : shareLink
            );
        }

        ShareUtils.share(context, sharedDialogTitle, msgSubject, msgBody, null);
    }

    /**
     * Converts an ISO 8601 timestamp to "dd/MM/yyyy, hh:mm" in the default locale and time zone,
     * where hh is the hour from 01 to 12. Returns an empty string for empty input or when parsing
     * throws ParseException.
     */
    private String formatPublishDate(String publishDate)
    {
        String formattedDate = "";

        if(StringUtil.isNotEmpty(publishDate))
        {
            try
            {
                Date date = DateUtil.ISO8601parse(publishDate);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy, hh:mm");
                formattedDate = sdf.format(date);
            }
            catch (ParseException ignore)
            {

            }

        }

        return formattedDate;
    }
}
