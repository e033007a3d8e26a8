package com.calletro.genericapp.utils;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.util.AppContext;
import com.calletro.util.OSUtil;

/**
 * Drawables chosen by content.
 */
public class DrawableUtil {

    /**
     * Drawable shown on the card of an entry that is not free.
     */
    public static final String LOCKED_BADGE_DRAWABLE = "badge_locked";

    /**
     * The badge of an entry's card: the locked badge for an entry that is not free, else none
     * (null).
     */
    public static Drawable findBadgeDrawableForEntry(APAtomEntry entry) {
        if (entry == null || entry.isFree()) {
            return null;
        }
        int badgeId = OSUtil.getDrawableResourceIdentifier(LOCKED_BADGE_DRAWABLE);
        return badgeId != 0 && AppContext.get() != null ? ContextCompat.getDrawable(AppContext.get(), badgeId) : null;
    }
}
