package com.calletro.zapproot.internal.helpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calletro.zapproot.internal.liseners.BackNavigationFragmentI;

/**
 * Offers the back press to the fragment shown in a container.
 */
public class BackNavigationHelper {

    private BackNavigationHelper() {
    }

    /**
     * True when the visible fragment in the container handles back itself and consumed it.
     */
    public static boolean handleBackPressedInFragmentIfNeeded(FragmentManager fragmentManager, int containerId) {
        if (fragmentManager == null || containerId == 0) {
            return false;
        }
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        return fragment instanceof BackNavigationFragmentI && fragment.isVisible()
                && ((BackNavigationFragmentI) fragment).handlebBack();
    }
}
