package com.calletro.genericapp.androidTv;

import android.app.Fragment;

import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.genericapp.androidTv.views.DetailRowsPreviewFragment;
import com.calletro.genericapp.androidTv.views.SideBarFragment;
import com.calletro.genericapp.androidTv.views.ZappDetailRowsFragment;
import com.calletro.genericapp.androidTv.views.ZappGridFragment;

/**
 * Picks the fragment that shows a TV screen: a side bar with a grid when its first component is a
 * screen picker, rails under a preview of the focused card when its first component is a preview,
 * one grid for a single component, and rails otherwise. The caller sets the arguments
 * ("zapp_screen", "data_entry", "target_screen"). The side-bar fragment is not a browse page, so
 * it is shown only by ZappTvActivity.
 */
public class TvFragmentFactory {

    public Fragment fragmentForScreen(Screen screen) {
        if (screen.willHaveSideBar()) {
            return new SideBarFragment();
        }
        if (screen.willHavePreview()) {
            return new DetailRowsPreviewFragment();
        }
        if (screen.willUseLeanbackGrid()) {
            return new ZappGridFragment();
        }
        return new ZappDetailRowsFragment();
    }
}
