package com.calletro.genericapp.androidTv;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ObjectAdapter;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.R;
import com.calletro.genericapp.androidTv.interfaces.ItemFocusedHelper;
import com.calletro.genericapp.zapp_root.RootManager;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APModel;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.datatype.APPageRow;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.google.gson.JsonObject;

/**
 * The TV app's main screen: the leanback browse screen (MainFragment) in "content_frame", whose
 * rows the root activity manager (TvBrowseManager on a TV) fills from the menu items. It turns a
 * menu item or its category or collection into the feed that the item's screen shows.
 */
public class TvMainActivity extends FragmentActivity implements ItemFocusedHelper, RootActivityManager.NavigationListener {

    /**
     * Read by MainFragment, which configures the content once its browse view exists.
     */
    public RootActivityManager.ContentConfigurator contentConfigurator;
    private RootActivityManager rootActivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zapp_tv_browes_activity);
        setDefaultBackground();

        rootActivityManager = RootManager.getInstance().rootActivityManager();
        if (savedInstanceState != null) {
            rootActivityManager.restoreNavigationDataState(savedInstanceState);
        }
        contentConfigurator = rootActivityManager.getContentConfigurator(this, this);

        // A recreated activity gets its MainFragment back from the fragment manager.
        if (getFragmentManager().findFragmentById(R.id.content_frame) == null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new MainFragment()).commit();
        }
    }

    private void setDefaultBackground() {
        int background = OSUtil.getDrawableResourceIdentifier("tv_app_background");
        View contentFrame = findViewById(R.id.content_frame);
        if (background != 0 && contentFrame != null) {
            contentFrame.setBackgroundResource(background);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        rootActivityManager.saveState(outState);
    }

    public boolean isMainActivity() {
        return true;
    }

    public NavigationMenuItem.Type getInitialNavigationMenuItemType() {
        return NavigationMenuItem.Type.HOME;
    }

    /**
     * The feed of a category or collection: its name and description, the screen it names, and
     * as source a category's atom link, else a collection's content API address
     * ("calletro://fetchData?type=CALLETRO_COLLECTION&accountId=..&collectionId=.."), else the id.
     */
    public APAtomFeed convert(APModel model) {
        String source = model.getId();
        if (model instanceof APCategory && StringUtil.isNotEmpty(((APCategory) model).getLink_url())) {
            source = ((APCategory) model).getLink_url();
        } else if (model instanceof APCollection) {
            source = "calletro://fetchData?type=CALLETRO_COLLECTION&accountId=" + AppData.getProperty("accountId")
                    + "&collectionId=" + model.getId();
        }
        return createFeed(model.getId(), model.getName(), model.getDescription(), model.getScreenId(), source);
    }

    /**
     * The feed of a menu item without a model: its title, screen and source URL (else its id).
     */
    public APAtomFeed extractFeed(NavigationMenuItem navigationMenuItem) {
        String source = StringUtil.isNotEmpty(navigationMenuItem.sourceUrl) ? navigationMenuItem.sourceUrl : navigationMenuItem.id;
        return createFeed(navigationMenuItem.id, navigationMenuItem.getName(), null, navigationMenuItem.screenId, source);
    }

    private static APAtomFeed createFeed(String id, String title, String summary, String screenId, String source) {
        JsonObject json = new JsonObject();
        json.addProperty("type", APAtomEntry.Type.FEED.toString());
        json.addProperty("id", id);
        json.addProperty("title", title);
        json.addProperty("summary", summary);
        json.addProperty("screen_type", screenId);
        if (StringUtil.isNotEmpty(source)) {
            JsonObject content = new JsonObject();
            content.addProperty("type", "atom");
            content.addProperty("src", source);
            json.add("content", content);
        }
        return SerializationUtils.fromJson(json.toString(), APAtomFeed.class);
    }

    /**
     * Selects the browse row of the item.
     */
    @Override
    public void handleNavigationMenuItemSelection(NavigationMenuItem menuItem) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (!(fragment instanceof BrowseFragment) || menuItem == null) {
            return;
        }
        BrowseFragment browseFragment = (BrowseFragment) fragment;
        ObjectAdapter rows = browseFragment.getAdapter();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            Object row = rows.get(i);
            if (row instanceof APPageRow && menuItem.equals(((APPageRow) row).getNavigationMenuItem())) {
                browseFragment.setSelectedPosition(i);
                return;
            }
        }
    }

    @Override
    public NavigationMenuViewHolder getNavigationMenuViewHolder(NavigationMenuItem menuItem) {
        NavigationMenuViewHolder holder = new NavigationMenuViewHolder();
        holder.navigationMenuItem = menuItem;
        if (menuItem != null && StringUtil.isNotEmpty(menuItem.iconUrl)) {
            holder.defaultImageHolder = new ImageLoader.ImageHolder(menuItem.iconUrl);
        }
        return holder;
    }

    @Override
    public int getFragmentContainerID() {
        return R.id.content_frame;
    }

    @Override
    public void finishActivity() {
        finish();
    }
}
