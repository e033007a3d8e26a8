/*
 * Builds and binds image cards whose layout, column count and family come from a Component.
 * Binding tags the view with its Card, fills the title, subtitle, duration, times, progress and
 * badge, and loads the image with Picasso. For a one-column component it widens the image to
 * nearly the full screen, prefers the complementary image and adds an alignment facet. A
 * window-focus listener added at creation recomputes the badge from whichever Card the view is
 * tagged with at that moment.
 */
package com.calletro.genericapp.androidTv.presenters;

import android.content.Context;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ItemAlignmentFacet;

import com.calletro.genericapp.androidTv.family.Family;
import com.calletro.genericapp.androidTv.family.FamilyFactory;
import com.calletro.genericapp.androidTv.interfaces.Component;
import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.genericapp.androidTv.views.ZappBuilderCardView;
import com.calletro.genericapp.utils.DrawableUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.squareup.picasso.Picasso;

public class ImageCardViewPresenter extends AbstractCardPresenter<ZappBuilderCardView> {

    /**
     * Static and not final, so one value is shared by all instances; it is converted with
     * convertPixelsToDP and negated to form the hero alignment offset.
     */
    private static int HERO_ADJUSTMENT_OFFSET = 10;
    /**
     * Only the Component constructor sets this; onCreateView and onBindViewHolder read it without
     * a null check, while title decoration checks for null.
     */
    Component uiMetaData;

    public ImageCardViewPresenter(Context context, int cardThemeResId) {
        // Wraps the context in the given theme, so cards inflated through getContext pick up that
        // theme's attributes.
        super(new ContextThemeWrapper(context, cardThemeResId));
    }

    public ImageCardViewPresenter(Context context, Component component){
        // Theme resource 0 is passed on to ContextThemeWrapper.
        this(context,0);
        this.uiMetaData = component;
    }

    @Override
    protected ZappBuilderCardView onCreateView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout's root must be a ZappBuilderCardView, or the cast below throws.
        View view =  inflater.inflate(uiMetaData.getCardLayoutId(),null, false);
        ZappBuilderCardView cardView = (ZappBuilderCardView)view;
        // OnWindowFocusChangeListener needs API 18. The badge of the card currently bound to this
        // view is recomputed whenever window focus changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            cardView.getViewTreeObserver().addOnWindowFocusChangeListener(hasFocus -> {
                // Reads the tag set in onBindViewHolder, so after a rebind the badge follows the
                // new card.
                Object tag = cardView.getTag();
                if (tag instanceof Card) {
                    cardView.setBadgeDrawable(DrawableUtil.findBadgeDrawableForEntry(((Card) tag).getEntry()));
                }
            });
        }
        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, ZappBuilderCardView cardView) {
        cardView.setTag(card);

        // A column count of exactly 1 selects the hero layout.
        if(uiMetaData.getNumberOfColumns() == 1){ // Hero Card View Case
            // The width is the screen width less the converted 110, e.g. 1920 minus
            // convertPixelsToDP(110); the height wraps content.
            cardView.setMainImageDimensions(OSUtil.getScreenWidth(cardView.getContext()) - OSUtil.convertPixelsToDP(110), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Sets the facet on the presenter itself, so each hero bind replaces it with an
            // identical facet.
            addAlignmentFacetToHeroCardRow();
        }

        cardView.setTitleText(card.getTitle());
        cardView.setSubTitleText(card.getDescription());
        decorateTitleAndSubtitleIfNeeded(cardView);
        cardView.setDuration(card.getDuration());
        cardView.setStartTimeView(card.getStartTime());
        cardView.setEndTimeView(card.getEndTime());
        cardView.setProgressBar(card.getStartTime(), card.getEndTime());
        loadImage(card, cardView);

        // The badge is also set at bind time, so it is right before any window-focus change.
        cardView.setBadgeDrawable(DrawableUtil.findBadgeDrawableForEntry(card.getEntry()));

    }

    private void addAlignmentFacetToHeroCardRow(){
        ItemAlignmentFacet itemAlignment = new ItemAlignmentFacet();
        itemAlignment.setAlignmentDefs(createAlignmentFacetDefinitions());
        setFacet(ItemAlignmentFacet.class, itemAlignment);
    }

    private ItemAlignmentFacet.ItemAlignmentDef[]  createAlignmentFacetDefinitions(){
        ItemAlignmentFacet.ItemAlignmentDef itemAlignmentDef = new ItemAlignmentFacet.ItemAlignmentDef();
        itemAlignmentDef.setItemAlignmentOffset(-OSUtil.convertPixelsToDP(HERO_ADJUSTMENT_OFFSET));
        ItemAlignmentFacet.ItemAlignmentDef[] defs = {itemAlignmentDef};
        return defs;
    }

    private void loadImage(Card card, ZappBuilderCardView cardView){

        // A hero card with a non-empty complementary URL uses that image, otherwise the regular
        // URL; an empty URL loads nothing and leaves the view's current image.
        String imageUrl = (willUseHeroImage(card)) ? card.getComplementaryImageUrl() : card.getImageUrl();
        if(StringUtil.isNotEmpty(imageUrl)){

            // A fixed positive width lets Picasso resize to that width, with height 0 keeping the
            // aspect ratio, shrinking large images but never enlarging small ones. A non-positive
            // width such as MATCH_PARENT or WRAP_CONTENT loads the image at its source size.
            if (cardView.getMainImageView().getLayoutParams().width > 0) {
                Picasso.get()
                        .load(imageUrl)
                        .resize(cardView.getMainImageView().getLayoutParams().width, 0)
                        .onlyScaleDown()
                        .centerInside()
                        .into(cardView.getMainImageView());
            } else {
                Picasso.get().load(imageUrl).into(cardView.getMainImageView());
            }
        }
    }

    private boolean willUseHeroImage(Card card){
        return uiMetaData.getNumberOfColumns() == 1 && StringUtil.isNotEmpty(card.getComplementaryImageUrl());
    }

    private void decorateTitleAndSubtitleIfNeeded(ZappBuilderCardView cardView){
        if (uiMetaData != null) {
            // A new Family is created from the component's family name on every bind.
            Family family = FamilyFactory.createFamily(uiMetaData.getFamilyName());
            family.decorateCardTitleAndSubtitle(
            cardView.getTitleView(),
            cardView.getSubtitleView());
        }
    }
}
