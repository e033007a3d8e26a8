/*
 * Builds the fragment for each page of a swipeable tab pager, with one page per ImageHolder in the
 * holders list. getItem reads the holder's extensions to work out a cell screen id and a data
 * source, then takes one of three routes. In UI-builder mode it builds a registered plugin screen
 * or falls back to a Zapp API screen. If the forceScreenType property is set, it builds a generic
 * set fragment with the adapter's screen type. Otherwise it uses a legacy route that takes the
 * screen id from the screen name or the category ui_tag. getCount and getItem share the holders
 * list, which setHolders can replace.
 */
package com.calletro.genericapp.components.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calletro.app.CustomApplication;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.pluginScreen.PluginScreenUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil.DataSourceHolder;
import com.calletro.genericapp.utils.exception.ApScreenIdEmptyException;
import com.calletro.genericapp.utils.exception.ApScreenNotFoundException;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class TabSwipePagerAdapter extends FragmentStatePagerAdapter {

  private static final String TAG = TabSwipePagerAdapter.class.getSimpleName();
  /**
   * getItem reads this list by position, so every index the pager asks for must be below its size.
   */
  ArrayList<ImageHolder> holders;
  private String mScreenName;
  private String mScreenType;
  public int     defaultIndex = 0;

  public TabSwipePagerAdapter(FragmentManager fm, ArrayList<ImageHolder> holders, String screenName,
      String screenType) {
    super(fm);
    mScreenName = screenName;
    mScreenType = screenType;
    setHolders(holders);
  }

  /**
   * Leaves screen name and screen type null, so the legacy route in getItem takes the screen id
   * from the cell id or the ui_tag.
   */
  public TabSwipePagerAdapter(FragmentManager fm, ArrayList<ImageHolder> holders) {
    this(fm, holders, null, null);
  }

  @Override public Fragment getItem(final int index) {

    final Context currentCxt = CustomApplication.getAppContext();

    final ImageHolder ih = holders.get(index);
    String  cellScreenId = ih.getExtension("cell_screen_id");
    ComponentMetaData.DataSourceType dataSourceType = ComponentMetaData.DataSourceType
        .fromName(ih.getExtension("header data source type"));

    // ATOM_FEED sources are keyed by the atom content src key extension, and every other type uses
    // the holder's image id.
    String dataSourceID = null;
    if (dataSourceType == ComponentMetaData.DataSourceType.ATOM_FEED) {
      dataSourceID = ih.getExtension("atom content src key");
    } else {
      dataSourceID = ih.getImageId();
    }

    if (GenericAppConfigurationUtil.isUIBuilder()) {
        DataSourceHolder dataSourceHolder = new DataSourceHolder(dataSourceType.name(), dataSourceID, "", mScreenType);
        // A plugin screen is looked up by cell id, and its type selects the plugin; if no plugin
        // is registered for that type, control falls through to the Zapp API route below.
        if(PluginScreenUtil.isPluginScreenTypeById(cellScreenId)) {
            ZappScreen screen = ScreensManager.getInstance().getScreenForID(cellScreenId);
            Plugin plugin = PluginManager.getInstance().getPlugin(screen.screenType);
            if(plugin != null) {
                Fragment fragment = null;
                Serializable modelData = null;
                if(ih.getSerializable("model_key")!= null) {
                    modelData = ih.getSerializable("model_key");
                }
                // React Native plugins get an RNPluginScreenFragment fed the screen map and model,
                // and other plugins build their own fragment through their plugin screen.
                if(plugin.isRNPlugin) {
                    RNPluginScreenFragment RNfragment = new RNPluginScreenFragment();
                    RNfragment.init(screen.screenMap ,modelData);
                    fragment = RNfragment;
                }else {
                    fragment = PluginScreenUtil.getPluginScreenByScreenType(screen.screenType)
                            .generateFragment(screen.screenMap, modelData);
                }

                Bundle genericFragmentBundle = GenericFragmentUtil.getGenericFragmentBundle(
                        mScreenType,
                        dataSourceHolder,
                        mScreenType,
                        mScreenType, screen);
                // Merges into any arguments the plugin's factory already set instead of replacing
                // them, so those survive and only same-named keys are overwritten by the generic
                // bundle.
                Bundle bundle = (fragment.getArguments() != null) ? fragment.getArguments() : new Bundle();
                bundle.putAll(genericFragmentBundle);
                fragment.setArguments(bundle);
                return fragment;

            }
        }
        // Not a plugin screen, or no plugin registered for it: build the screen from the Zapp API.
        Fragment screen = null;
        try {
            screen = GenericFragmentUtil.getGenericSetFragmentFromZappAPI(currentCxt, mScreenType, dataSourceHolder, cellScreenId, mScreenType);
        } catch (ApScreenIdEmptyException | ApScreenNotFoundException e) {
            Log.d(TAG, "getItem: failed to get fragment for screen " + e.getMessage());
            screen = new Fragment();
        }
        return screen;

    } else if (AppData.getBooleanProperty("forceScreenType")){
      // Force screen type functionality.

        DataSourceHolder dataSourceHolder = new DataSourceHolder(dataSourceType.name(), dataSourceID, "", mScreenType);

        return GenericFragmentUtil.getGenericSetFragment(currentCxt, mScreenType, dataSourceHolder, cellScreenId, ih.getTitle());

    } else {

        String categoryUiTag = ih.getExtension("category ui_tag");

        // Without a screen name or cell screen id, the screen id is taken from the category ui_tag.
        if (StringUtil.isEmpty(mScreenName)) {
            // Drops the first 8 characters of the ui_tag, so an 11-character tag "abcdefghXYZ"
            // gives "XYZ" and a tag of exactly 8 characters gives an empty id.
            if  (StringUtil.isEmpty(cellScreenId) && categoryUiTag != null && categoryUiTag.length() >= 8) {
                cellScreenId = categoryUiTag.substring(8);
            }
        } else {
            // A non-empty screen name overrides each holder's cell screen id, so every page gets
            // the same screen id.
            cellScreenId = mScreenName;
        }

        // If no category ui_tag is present then use default screen type.
        String screenType = StringUtil.isEmpty(categoryUiTag) ? mScreenType : "";
        return GenericFragmentUtil.getGenericSetFragment(currentCxt, cellScreenId,
                new DataSourceHolder(dataSourceType.name(), dataSourceID, categoryUiTag, mScreenName), screenType, ih.getTitle());
    }
  }

  @Override public int getCount() {
    // A null list means zero pages, so the pager shows nothing instead of failing.
    if (holders != null) return holders.size();
    return 0;
  }

  /**
   * Only swaps the reference; a pager already showing pages needs notifyDataSetChanged to pick up
   * the new list.
   */
  public void setHolders(ArrayList<ImageHolder> holders) {
    this.holders = holders;
  }



}
