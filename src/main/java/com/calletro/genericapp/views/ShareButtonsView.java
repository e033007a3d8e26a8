/*
 * Shows share buttons for an atom entry: either one native share button or a set of Facebook,
 * Twitter and mail buttons, depending on app configuration. The constructor inflates the fixed
 * button layout into this view. updateEntry then builds an image holder from the entry and hides
 * the whole view if the holder is not shareable. Otherwise it picks analytics values from the
 * entry type and wires click listeners that hand the holder and those values to GenericShareUtils.
 */
package com.calletro.genericapp.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.utils.GenericShareUtils;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;

import java.util.HashMap;
import java.util.Map;

public class ShareButtonsView extends LinearLayout {


    public ShareButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        // Inflates with attachToRoot true, so the buttons become this view's children and the
        // findViewById calls below can reach them.
        OSUtil.getLayoutInflater(context).inflate(R.layout.atom_share_buttons_layout, this, true);
    }

    public void updateEntry(final Activity context, final APAtomEntry entry, final String galleryName) {

        entry.getShareUrl();
        final String[] imageAspectRatioFilterArray = new String[0];
        final ImageLoader.ImageHolder holder = ImageHoldersUtil.createAtomEntryImageHolder(entry, null, imageAspectRatioFilterArray);

        // An unshareable entry collapses the view entirely and leaves any listeners set by an
        // earlier call in place.
        if (!GenericShareUtils.isShareableItem(holder)) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);

        // Analytics data captured by the listeners below: ARTICLE entries report as "Article" with
        // no extra parameter, and every other type reports as "Photo" along with the gallery name.
        final Map<String, String> extraAnalyticsParam = new HashMap<>(1);
        final String analyticName;

        APAtomEntry.Type type = entry.getType();

        if (type.equals(APAtomEntry.Type.ARTICLE)) {
            analyticName = "Article";
        } else {
            analyticName = "Photo";
            extraAnalyticsParam.put("Photo Gallery Name", galleryName);
        }

        final boolean nativeShareEnabled = GenericAppConfigurationUtil.nativeShareEnabled();

        View shareIconsContainer = null;
        // Both optional views are looked up by resource name; an id of 0 means the name has no
        // resource, so the variable stays null.
        int id = OSUtil.getResourceId("specific_share_icons_container");

        if (0 != id) {
            shareIconsContainer = findViewById(id);
        }

        ImageView nativeShareButton = null;
        id = OSUtil.getResourceId("native_share_button");

        if (0 != id) {
            nativeShareButton = (ImageView) findViewById(id);
        }

        // Native sharing applies only when configuration enables it and the button exists;
        // otherwise the per-service buttons are shown.
        if (nativeShareEnabled && null != nativeShareButton) {

            nativeShareButton.setVisibility(VISIBLE);
            nativeShareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GenericShareUtils.shareNative(context, holder, analyticName, extraAnalyticsParam);
                }
            });

            if (null != shareIconsContainer) {
                shareIconsContainer.setVisibility(GONE);
            }

        } else {
            if (null != nativeShareButton) {
                nativeShareButton.setVisibility(GONE);
            }

            if (null != shareIconsContainer) {
                shareIconsContainer.setVisibility(VISIBLE);
            }

            // These three ids are looked up directly, so the inflated layout must contain them
            // when native sharing is off. Each updateEntry call replaces the listeners, so the
            // latest entry is the one shared.
            findViewById(R.id.facebook_share_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GenericShareUtils.shareFacebook(context, holder, analyticName, extraAnalyticsParam);
                }
            });

            findViewById(R.id.twitter_share_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GenericShareUtils.shareTwitter(context, holder, analyticName, extraAnalyticsParam);
                }
            });

            findViewById(R.id.mail_share_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GenericShareUtils.shareMail(context, holder, analyticName, extraAnalyticsParam);
                }
            });
        }
    }
}
