/*
 * Picks ad unit IDs by device form, using the tablet key when tablet behavior applies and the
 * phone key otherwise, read from a category's or the account's extensions.
 */
package com.calletro.genericapp.ads;

import com.calletro.model.APCategory;
import com.calletro.util.AppData;
import com.calletro.util.ui.APUIUtils;

public class GenericAdsUtil {

    public static String getInterstitialAdUnit(APCategory category) {
        // A null category yields an empty string without any lookup.
        return (String) (category != null ? category.getExtension(APUIUtils.shouldUseTabletBehavior() ?
                "interstitial_android_tablet" : "interstitial_android_phone") : "");
    }

    public static String getGenericAdUnitID()
    {
        return (String) (APUIUtils.shouldUseTabletBehavior() ? AppData.getAPAccount().getExtension("generic_tablet_banner") :
                AppData.getAPAccount().getExtension("generic_smart_phone_banner"));
    }
}
