/*
 * Base view for app components: a RelativeLayout that inflates a layout chosen from its component
 * metadata and sizes its height. It also offers shared helpers that build image-holder lists for
 * broadcasters, favorites and downloads, trim or pad those lists, and toggle an empty-state text.
 * On the inflate path, init() stores the metadata, so it must run before helpers that read
 * getMetaData(). While attached, the view observes the lifecycle of its hosting fragment, or
 * otherwise of its context when that is a LifecycleOwner, and stops observing on detach.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.downloader.DownloaderUtil;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.interfaces.Downloader;
import com.calletro.interfaces.ReloadableLayout;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.interfaces.Collectable;
import com.calletro.util.AppData;
import com.calletro.util.FavoritesClientUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.CustomTextView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ComponentLayout extends RelativeLayout implements LifecycleObserver {

    /**
     * Not assigned in this class; used only as the target of background colouring.
     */
    ImageView backgroudView;
    /**
     * May be null; displayEmptyTextView() does nothing until it is set.
     */
    CustomTextView emptyText;
    /**
     * Image keys passed to holder creation for UI-builder favorites and their header; empty unless
     * filled elsewhere.
     */
    protected List<String> flatImagesKeysList = new ArrayList<>();
    private ComponentMetaData mMetaData;
    /**
     * Lets the height sizing in onLayout run only on the first layout pass.
     */
    boolean flag = true;
    /**
     * Held weakly so the view does not keep the fragment alive; stays null until
     * setFragmentContainer() is called.
     */
    private WeakReference<Fragment> fragmentContainer;
    AsyncTaskListener componentDataLoadedListener;

    public ComponentLayout(Context context) {
        super(context);
    }

    public ComponentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void load();

    /**
     * Sets the layout direction from the app-wide RTL setting, then either inflates or reuses the
     * view. The base always inflates.
     */
    public void init(ComponentMetaData meta_data) {
        setLayoutDirection(AppData.isRTL() ? View.LAYOUT_DIRECTION_RTL: View.LAYOUT_DIRECTION_LTR);
        if (shouldInflateLayout(meta_data)) {
            handleInflateVIew(meta_data);
        } else {
            handleRecycledVIew(meta_data);
        }
    }

    protected void handleInflateVIew(ComponentMetaData meta_data) {
        // Metadata must be stored first, because inflateComponentLayout() reads its aspect ratio.
        setMetaData(meta_data);
        ComponentMetaData.ComponentType componentType = getMetaData().getComponentType();
        String componentLayout = getMetaData().getComponentStyle().getComponentLayout();
        // In UI-builder mode the layout id is resolved from the layout name alone; otherwise from
        // the component type plus the name.
        inflateComponentLayout(GenericAppConfigurationUtil.isUIBuilder() ?
                getMetaData().getComponentStyle().getComponentUiBuilderLayoutId(componentLayout) :
                getMetaData().getComponentStyle().getComponentLayoutId(componentType, componentLayout));
    }

    /**
     * Subclasses return false to reuse an existing view; handleRecycledVIew() then receives the
     * metadata, and the base does not store it.
     */
    protected boolean shouldInflateLayout(ComponentMetaData meta_data){return true;}

    protected  void handleRecycledVIew(ComponentMetaData meta_data){}

    protected void inflateComponentLayout(int layout) {
        inflateComponentLayout(layout, true);
    }

    /**
     * With shouldAttach false, the inflated view is returned unattached but still sized by the
     * metadata aspect ratio.
     */
    protected View inflateComponentLayout(int layoutId, boolean shouldAttach) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, shouldAttach);
        ComponentsUtil.setComponentLayoutHeightSize(view, mMetaData.getAspectRatio());
        return view;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Sizes this layout once, before the first layout pass.
        if (flag) {
            ComponentsUtil.setComponentLayoutHeightSize(this);
            flag = false;
        }
        super.onLayout(changed, l, t, r, b);
    }

    public ComponentMetaData getComponentMetaData() {
        return getMetaData();
    }

    public ComponentMetaData getMetaData() {
        return mMetaData;
    }

    public void setMetaData(ComponentMetaData mMetaData) {
        this.mMetaData = mMetaData;
    }

    /**
     * Drops the tail in place by removing at index max repeatedly. For example, size 7 and max 5
     * gives diff 2, so index 5 is removed twice and items 0 to 4 remain. A max of zero or less
     * means no limit.
     */
    public static void removeExtraItems(List<ImageLoader.ImageHolder> holders, int max_items_to_display) {
        if (max_items_to_display > 0) {
            if (holders.size() > max_items_to_display) {
                int diff = holders.size() - max_items_to_display;
                for (int i = 0; i < diff; i++) {
                    holders.remove(max_items_to_display);
                }
            }
        }
    }

    /**
     * true shows the text, filled from the metadata's text key when one is set; false hides it.
     */
    protected void displayEmptyTextView(boolean b) {
        if (emptyText != null) {
            if (b) {
                emptyText.setVisibility(View.VISIBLE);
                if (getMetaData().getEmptyText() != null) {
                    emptyText.setText(StringUtil.getTextFromKey(getMetaData().getEmptyText()));
                }
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }
    }
  
	protected ArrayList<ImageLoader.ImageHolder> getBroadcastersHolders(ComponentMetaData meta_data) {
		ComponentsUtil.setComponentBackgroundColor(getContext(), meta_data, null, backgroudView);
		return ImageHoldersUtil.createBroadcasterImageHolders(AppData.getAPAccount().getBroadcasters());
	}

	protected ArrayList<ImageHolder> getFavoritesHolders(ComponentMetaData meta_data) {
        ComponentsUtil.setComponentBackgroundColor(getContext(), meta_data, null, backgroudView);

        ArrayList<ImageHolder> holders;

        // In UI-builder mode, holders are rebuilt from the stored favorite models with this
        // component's image keys; otherwise the stored favorites are used as they are.
        if (AppData.isUIBuilder()) {
            holders = createHoldersFromFavorites(meta_data);
        } else {
            holders = FavoritesClientUtil.getFavorites();
        }

        for (ImageHolder holder : holders) {
            String imageUrl = ComponentsUtil.getImageUrlFromMetadata(holder, meta_data);

            // The URL is replaced only when the metadata yields a non-empty one.
            if (StringUtil.isNotEmpty(imageUrl)) {
                holder.setUrl(imageUrl);
            }
        }
        return holders;
    }

    private ArrayList<ImageLoader.ImageHolder> createHoldersFromFavorites(ComponentMetaData meta_data) {
        List<ImageHolder> favorites = FavoritesClientUtil.getFavorites();
        ArrayList<ImageHolder> newList = new ArrayList<>();
        for (ImageHolder holder : favorites) {
            // Favorites whose stored model is neither an atom entry nor Collectable are skipped.
            Serializable model = holder.getSerializable("model_key");

            // create the image holders from the model objects
            String[] imageKeys = flatImagesKeysList.toArray(new String[flatImagesKeysList.size()]);

            if (model instanceof APAtomEntry) {
                newList.add(ImageHoldersUtil.createAtomEntryImageHolder((APAtomEntry) model, meta_data, imageKeys));
            } else if (model instanceof Collectable) {
                newList.add(ImageHoldersUtil.createImageHolder((Collectable) model, meta_data, imageKeys));
            }
        }

        // add header holder if needed
        APAtomFeed feed = FavoritesClientUtil.getFavoriteAtomFeed();

        // The header holder goes last, after all favorites, and only when the metadata defines a
        // header.
        if (meta_data.getHeader() != null) {
            String[] imageKeys = flatImagesKeysList.toArray(new String[flatImagesKeysList.size()]);
            newList.add(ImageHoldersUtil.createHeaderHolder(meta_data, feed, imageKeys));
        }

        return newList;
    }

    /**
     * Returns null when no downloader plugin is present, so callers must handle null. The weak
     * reference lets the plugin refer back to the layout without holding it strongly.
     */
    protected List<ImageLoader.ImageHolder> getDownloadsHolders(ReloadableLayout componentLayout) {
        Downloader downloaderPlugin = DownloaderUtil.INSTANCE.getDownloaderPlugin();

        // holders come from the downloader plugin, if one is present
        if (downloaderPlugin != null) {
            WeakReference<ReloadableLayout> layoutWeakReference = new WeakReference<>(componentLayout);
            return DownloaderUtil.INSTANCE.convertImageHolder(downloaderPlugin.getHolderList(getContext(), layoutWeakReference));
        }
        return null;
    }

    public void setFragmentContainer(Fragment parentFragment){
        this.fragmentContainer = new WeakReference<>(parentFragment);
    }

    public Fragment getFragmentContainer(){
        // Requires setFragmentContainer() to have been called first, since fragmentContainer is
        // dereferenced directly.
        return fragmentContainer.get();
    }

    public void setComponentDataLoadedListener(AsyncTaskListener componentDataLoadedListener) {
        this.componentDataLoadedListener = componentDataLoadedListener;
    }

    public AsyncTaskListener getComponentDataLoadedListener() {
        return componentDataLoadedListener;
    }

    protected void addExtraCells(List<ImageLoader.ImageHolder> holders, int columsNum) {
        // Pads the list to a whole number of rows. For example, 7 holders and 3 columns gives 7 %
        // 3 = 1, so 2 cells are added for a total of 9. columsNum must be above zero.
        int extraCells = (holders.size() % columsNum == 0) ? 0 : columsNum - (holders.size() % columsNum);

        for (int i = 0; i < extraCells; i++) {
            ImageHolder holder = new ImageHolder(null);
            // Filler cells carry no data and the NONE cell type.
            holder.setExtension("cell type", GenericAppConstants.CellItemType.NONE.toString());
            holders.add(holder);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Prefers the fragment's lifecycle and falls back to the context's when no fragment is set
        // or it has been collected.
        if (fragmentContainer != null && (getFragmentContainer() != null)) {
            getFragmentContainer().getLifecycle().addObserver(this);
        } else if (getContext() instanceof LifecycleOwner){
            ((LifecycleOwner) getContext()).getLifecycle().addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Mirrors the attach logic so the observer is removed from the same owner.
        if (fragmentContainer != null && (getFragmentContainer() != null)) {
            getFragmentContainer().getLifecycle().removeObserver(this);
        } else if (getContext() instanceof LifecycleOwner){
            ((LifecycleOwner) getContext()).getLifecycle().removeObserver(this);
        }
    }

}
