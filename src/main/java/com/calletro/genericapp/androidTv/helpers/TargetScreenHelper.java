package com.calletro.genericapp.androidTv.helpers;

import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.androidTv.interfaces.Component;
import com.calletro.util.StringUtil;

/**
 * Decides which TV screen shows a menu item or the entries of a feed.
 */
public class TargetScreenHelper {

    /**
     * The screen for a model or menu id that names no screen itself: the screen with that id,
     * else the first screen with a component that takes data of that tag, else the home screen.
     */
    public String extractScreenId(String key) {
        TvScreensManager screensManager = TvScreensManager.getInstance();
        if (StringUtil.isNotEmpty(key)) {
            if (screensManager.getScreenForID(key) != null) {
                return key;
            }
            String screenId = screensManager.findScreenIdForTag(key);
            if (StringUtil.isNotEmpty(screenId)) {
                return screenId;
            }
        }
        return screensManager.findHomeScreenKey();
    }

    /**
     * The screen that the cards of a component's feed open: the component's target screen, else
     * the screen the feed names (its screen_type); null when neither is set.
     */
    public String disambiguateScreenId(APAtomFeed feed, Component component) {
        String componentTarget = component != null ? component.getTargetScreenId() : null;
        if (StringUtil.isNotEmpty(componentTarget)) {
            return componentTarget;
        }
        return feed != null && StringUtil.isNotEmpty(feed.getScreenId()) ? feed.getScreenId() : null;
    }
}
