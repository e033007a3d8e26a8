/*
 * Applies a family's display rule to one cell. Each FamilyEntity.View in the rule names a view in
 * the cell's holder, and its optional visibility, drawable, text and transparency settings are
 * pushed onto that view. apply rebuilds the name-to-view lookup from the holder on every call, so
 * a stale map from an earlier holder is never used. Names that are not among getMap's fixed keys
 * are ignored.
 */
package com.calletro.genericapp.zapp.uibuilder.mapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.zapp.components.cell.icon.IconSetter;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ActionMapper implements IconSetter {

    /**
     * Lookup for the holder most recently passed to apply; it stays null until apply runs with a
     * non-null rule.
     */
    Map<String, View> viewList;
    /**
     * When this rule is null, apply leaves the cell untouched.
     */
    FamilyEntity.DisplayRule displayRule;

    public ActionMapper(FamilyEntity.DisplayRule displayRule) {
        this.displayRule = displayRule;
    }

    @Override
    public void apply(
            GenericAppConstants.CellItemType cellItemType, ComponentsUtil.CellViewHolder cellViewHolder
    ) {

        if (displayRule != null) {

            viewList = getMap(cellViewHolder);

            for (FamilyEntity.View view : displayRule.getViewList()) {

                // Lookup is by exact key, so a name missing from getMap or a null holder field
                // yields null and that entry is skipped.
                View v = viewList.get(view.getName());

                if (v != null) {

                    // Each property is applied only when it is set, so a rule can change
                    // visibility alone and leave the view's other properties unchanged.
                    if (view.getVisibility() != null){
                        v.setVisibility(getVisibility(view.getVisibility()));
                    }

                    // The drawable name is resolved to a resource id through OSUtil, and the named
                    // view must be an ImageView for this cast to succeed.
                    if (view.getDrawable() != null) {
                        ((ImageView) v).setImageResource(OSUtil.getDrawableResourceIdentifier(view.getDrawable()));
                    }

                    // Text is set only on TextView instances; the value is a key translated
                    // through StringUtil.
                    if (view.getResourceString() != null) {
                        if (v instanceof TextView)
                        ((TextView) v).setText(StringUtil.getTextFromKey(view.getResourceString()));
                    }

                    // This runs after the drawable step, so a transparent flag overrides any
                    // drawable set just above.
                    if (view.isTransparent()) {
                        ((ImageView) v).setImageResource(android.R.color.transparent);
                    }

                    view.isNull();
                }
            }
        }
    }

    /**
     * Keys mirror the holder's field names, and rules must use these exact strings; a view becomes
     * targetable only once it has an entry here.
     */
    private Map<String, View> getMap(ComponentsUtil.CellViewHolder cellViewHolder) {

        viewList = new HashMap<>();

        viewList.put("nativeShareButton", cellViewHolder.nativeShareButton);
        viewList.put("sectionTextView", cellViewHolder.sectionTextView);
        viewList.put("videoContainerView", cellViewHolder.videoContainerView);
        viewList.put("broadcastDateTextView", cellViewHolder.broadcastDateTextView);
        viewList.put("durationTextView", cellViewHolder.durationTextView);
        viewList.put("promotionTextView", cellViewHolder.promotionTextView);
        viewList.put("lockedRibbonImage", cellViewHolder.lockedRibbonImage);
        viewList.put("freeRibbonImage", cellViewHolder.freeRibbonImage);
        viewList.put("description", cellViewHolder.description);
        viewList.put("topLevelCategoryImage", cellViewHolder.topLevelCategoryImage);
        viewList.put("thirdCellImage", cellViewHolder.thirdCellImage);
        viewList.put("secondCellImage", cellViewHolder.secondCellImage);
        viewList.put("programTimeView", cellViewHolder.programTimeView);
        viewList.put("channelName", cellViewHolder.channelName);
        viewList.put("infoButton", cellViewHolder.infoButton);
        viewList.put("favoritesButton", cellViewHolder.favoritesButton);
        viewList.put("secondaryTextView", cellViewHolder.secondaryTextView);
        viewList.put("primaryTextView", cellViewHolder.primaryTextView);
        viewList.put("authorTextView", cellViewHolder.authorTextView);
        viewList.put("programPlayButton", cellViewHolder.programPlayButton);
        viewList.put("cellIcon2Image", cellViewHolder.cellIcon2Image);
        viewList.put("hintTextView", cellViewHolder.hintTextView);

        return viewList;
    }

    /**
     * Matching is exact and case-sensitive, so "VISIBLE" maps to View.VISIBLE, while "visible" or
     * any other unknown value falls back to View.GONE.
     */
    private int getVisibility(String string){

        switch (string){
            case "VISIBLE":
                return View.VISIBLE;

            case "INVISIBLE":
                return View.INVISIBLE;

            case "GONE":
                return View.GONE;
        }

        return View.GONE;
    }
}
