/*
 * Prepares a screen's ComponentMetaData in place before the fragment gets it. The screen's
 * collection id is resolved first, then each child's. For a category tab-swipe screen, the
 * category is loaded asynchronously and the child list is replaced by generated tabs before the
 * children inherit the screen's source. Delivery follows success and failure alike.
 */
package com.calletro.genericapp.loaders;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.model.APCategory;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;

/**
 * Completes the data sources of a generic set screen's components, then hands the screen back
 * (onGenericSetDataLoaded):
 * <ul>
 * <li>a collection known only by its ui tag gets its id from the app property of that tag;</li>
 * <li>a component without a data source uses the screen's;</li>
 * <li>a tab-swipe screen over a category whose tabs have no data source of their own gets one tab
 * per child category (the category itself when it has none), each made from the first tab.</li>
 * </ul>
 */
public class GenericSetFragmentLoader {

    private static final String TAG = GenericSetFragmentLoader.class.getSimpleName();

    private final GenericSetBaseFragment fragment;

    public GenericSetFragmentLoader(GenericSetBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void loadGenericSetData(final ComponentMetaData metaData) {
        // Resolved first so the children inherit the screen's resolved collection id rather than
        // an empty one.
        resolveCollectionId(metaData);
        if (isCategoryTabSwipe(metaData)) {
            new APCategoryLoader(new AsyncTaskListener<APCategory>() {
                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(APCategory category) {
                    if (category != null) {
                        // The first component is the template for every tab; a null category keeps
                        // the configured components.
                        metaData.setComponents(buildTabs(metaData.getComponents().get(0), category));
                    }
                    inheritDataSource(metaData);
                    deliver(metaData);
                }

                @Override
                public void handleException(Exception e) {
                    // On failure the configured components stay, and the screen is still delivered
                    // with inherited sources.
                    APLogger.error(TAG, "tab category not loaded: " + e.getMessage());
                    inheritDataSource(metaData);
                    deliver(metaData);
                }
            }, metaData.getDataSourceId(), AppData.getProperty("accountId"), AppData.getProperty("broadcasterId")).loadBean();
            return;
        }
        inheritDataSource(metaData);
        deliver(metaData);
    }

    private void deliver(ComponentMetaData metaData) {
        // The fragment may have been detached while the category loaded; it is then not called.
        if (fragment.isAdded()) {
            fragment.onGenericSetDataLoaded(metaData);
        }
    }

    private static boolean isCategoryTabSwipe(ComponentMetaData metaData) {
        ArrayList<ComponentMetaData> components = metaData.getComponents();
        // Needs a tab-swipe screen over a category with an id and at least one component.
        if (metaData.getComponentType() != ComponentMetaData.ComponentType.TAB_SWIPE
                || metaData.getSourceType() != ComponentMetaData.DataSourceType.CATEGORY
                || StringUtil.isEmpty(metaData.getDataSourceId())
                || components == null || components.isEmpty()) {
            return false;
        }
        // A component with its own id or ui tag means the tabs were set by hand, so none are
        // generated.
        for (ComponentMetaData component : components) {
            if (StringUtil.isNotEmpty(component.getDataSourceId())
                    || StringUtil.isNotEmpty(component.getDataSourceUiTag())) {
                return false;
            }
        }
        return true;
    }

    private static ArrayList<ComponentMetaData> buildTabs(ComponentMetaData template, APCategory category) {
        ArrayList<ComponentMetaData> tabs = new ArrayList<>();
        // Null children are skipped: children A, null, B give two tabs titled with A's and B's
        // names.
        if (category.getChildren() != null) {
            for (APCategory child : category.getChildren()) {
                if (child != null) {
                    tabs.add(newTab(template, child));
                }
            }
        }
        // A category without usable children becomes a single tab showing the category itself.
        if (tabs.isEmpty()) {
            tabs.add(newTab(template, category));
        }
        return tabs;
    }

    private static ComponentMetaData newTab(ComponentMetaData template, APCategory category) {
        // Each tab starts from the template's settings, then gets its own category source, id and
        // title.
        ComponentMetaData tab = new ComponentMetaData(template);
        tab.setSourceType(ComponentMetaData.DataSourceType.CATEGORY);
        tab.setDataSourceId(category.getId());
        tab.setTitle(category.getName());
        return tab;
    }

    private static void inheritDataSource(ComponentMetaData metaData) {
        ArrayList<ComponentMetaData> components = metaData.getComponents();
        if (components == null) {
            return;
        }
        for (ComponentMetaData component : components) {
            // Each child's ui tag is resolved before the check, so a child that gets an id this
            // way keeps its own collection.
            resolveCollectionId(component);
            // Only a component with no source type, no id and no parent-data flag takes the
            // screen's type and id; a component with just a type keeps it.
            if (component.getSourceType() == null && StringUtil.isEmpty(component.getDataSourceId())
                    && !component.isUsingParentData()) {
                component.setSourceType(metaData.getSourceType());
                component.setDataSourceId(metaData.getDataSourceId());
            }
        }
    }

    private static void resolveCollectionId(ComponentMetaData metaData) {
        // Only a collection with no id but a ui tag is looked up. The property named by the tag
        // holds the id, and an empty property leaves the id empty.
        if (metaData.getSourceType() == ComponentMetaData.DataSourceType.COLLECTION
                && StringUtil.isEmpty(metaData.getDataSourceId())
                && StringUtil.isNotEmpty(metaData.getDataSourceUiTag())) {
            String id = AppData.getProperty(metaData.getDataSourceUiTag());
            if (StringUtil.isNotEmpty(id)) {
                metaData.setDataSourceId(id);
            }
        }
    }
}
