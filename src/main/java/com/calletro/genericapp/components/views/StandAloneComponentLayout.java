/*
 * Base for views that fill a list of image holders from a configured data source and hand them to
 * a subclass. load picks a loader by the metadata's source type. Network results arrive in
 * DataLoadListener, which rebuilds the shared holders list, sets the metadata title and applies
 * background styling, then calls onHoldersDataLoaded the first time and refreshAdapter afterwards.
 * Preloaded, broadcaster and web-URL sources fill holders synchronously, and init with a holder
 * list skips loading entirely. Results that expire schedule a single timer that reloads the view
 * on the UI thread at the expiry time; recycled views swap metadata and clear holders while
 * showing a spinner.
 */
package com.calletro.genericapp.components.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calletro.atom.helpers.MediaItemIdentifier;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.interfaces.APExpirable;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.loader.json.APItemListLoader;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APLink;
import com.calletro.model.APModel;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.model.interfaces.Collectable;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.NextProgramHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class StandAloneComponentLayout extends ComponentLayout
{
    /**
     * Shared by the loaders, the subclass and DataLoadListener. onTaskComplete clears and refills
     * this same list, while the preloaded, broadcaster and init paths replace the reference.
     */
    protected ArrayList<ImageHolder> holders;

    /**
     * False until the first DataLoadListener result; it decides whether a result goes to
     * onHoldersDataLoaded or to refreshAdapter.
     */
    boolean loaded = false;
    /**
     * Expiry time of the currently scheduled reload, or null when none is pending.
     */
    private Date refreshDate;
    private Timer refreshTimer;
    boolean isInitiated = false;

    public StandAloneComponentLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initStandAloneComponentLayout(context);

    }

    public StandAloneComponentLayout(Context context)
    {
        super(context);
        initStandAloneComponentLayout(context);
    }

    /**
     * The context must be an Activity, since the background image view is looked up in the
     * activity's layout. The flag limits this setup to one run per instance.
     */
    private void initStandAloneComponentLayout(Context context)
    {
        if (!isInitiated)
        {
            holders = new ArrayList<>();
            backgroudView = (ImageView) ((Activity) context).findViewById(R.id.bg_iv);
            isInitiated = true;
        }
    }

    @Override
    protected void handleRecycledVIew(ComponentMetaData metaData)
    {
            updateMetaData(metaData);
    }

    /**
     * Clearing holders and pushing the empty list to the adapter keeps items from the previous
     * metadata off screen while new data loads; the loading spinner is shown if the layout has
     * one.
     */
    private void updateMetaData(ComponentMetaData metaData)
    {
        setMetaData(metaData);
        holders.clear();
        refreshAdapter(holders);

        ProgressBar progreesBar = (ProgressBar) findViewById(R.id.loading_image);
        if (progreesBar != null)
        {
            progreesBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean shouldInflateLayout(ComponentMetaData metaData)
    {
        // Returns true when the current layout cannot be reused for the new metadata. Outside the
        // UI builder, the component type and the style layout name must both match for reuse; LIST
        // with layout a against LIST with layout b inflates. In the UI builder, only the layout
        // name is compared. A view with no metadata yet always inflates.
        boolean shouldInflate;
        ComponentMetaData currentMetadata = getMetaData();
        if (currentMetadata != null)
        {
            if (GenericAppConfigurationUtil.isUIBuilder())
            {
                shouldInflate = !getMetaData().getComponentStyle().getComponentLayout().equals(
                        metaData.getComponentStyle().getComponentLayout());
            }
            else
            {
                shouldInflate = !(getMetaData().getComponentType().equals(metaData.getComponentType()) &&
                        getMetaData().getComponentStyle().getComponentLayout().equals(
                                metaData.getComponentStyle().getComponentLayout()));
            }
        }
        else
        {
            shouldInflate = true;
        }
        return shouldInflate;
    }

    /**
     * Takes the given list as holders directly, without loading, and notifies the subclass at
     * once; the loaded flag is not set here.
     */
    public void init(ComponentMetaData metaData, ArrayList<ImageHolder> imageHolders)
    {
        init(metaData);
        holders = imageHolders;
        onHoldersDataLoaded();
    }

    @Override
    public void load()
    {
        // The resource background is set before dispatching; category and atom results can later
        // apply a CMS color or image to the same view.
        ComponentsUtil.setBackgroundImageFromResources(getContext(), getMetaData(), backgroudView);
        switch (getMetaData().getSourceType())
        {
            case COLLECTION:
                loadCollection();
                break;
            case CATEGORY:
                loadCategory();
                break;
            case ITEM_LIST:
                loadItemList();
                break;
            // These two sources are filled synchronously and replace the holders reference instead
            // of clearing the list.
            case PRELOADED_DATA:
                setFavoritesHolders(getComponentMetaData());
                break;
            case BROADCASTERS:
                setBroadcastersHolders(getComponentMetaData());
                break;
            case ATOM_FEED:
                loadAtomFeed();
                break;
            case CHANNEL:
                loadChannel();
                break;
            case WEB_URL:
                loadWebUrl();
                break;
            default:
                break;
        }

    }

    public void reload()
    {
        // Re-runs the whole source dispatch; the expiry timer calls this.
        load();
    }

    private void setFavoritesHolders(ComponentMetaData componentMetaData)
    {
        holders = getFavoritesHolders(componentMetaData);
        onHoldersDataLoaded();
    }

    private void setBroadcastersHolders(ComponentMetaData componentMetaData)
    {
        holders = getBroadcastersHolders(componentMetaData);
        onHoldersDataLoaded();
    }

    private void loadCategory()
    {

        // Each loader gets its own DataLoadListener, while the account and broadcaster ids come
        // from app-wide properties.
        APCategoryLoader loader = new APCategoryLoader(new DataLoadListener(),
                getMetaData().getDataSourceId(),
                AppData.getProperty("accountId"),
                AppData.getProperty("broadcasterId"));

        loader.loadBean();
    }

    private void loadChannel()
    {
        final ComponentMetaData metaData = getMetaData();
        final DataLoadListener loaderListener = new DataLoadListener();
        // The metadata's maximum item count is used when positive, otherwise 50; for example, 0 or
        // -1 gives 50 and 20 gives 20.
        int programs_load_amount = metaData.getMaxItemsNum() > 0 ?
                                                                    metaData.getMaxItemsNum() :
                                                                    50;

        NextProgramHandler programsHandler =
                new NextProgramHandler(metaData.getDataSourceId(), programs_load_amount);
        // Each program state change is wrapped in a programs guide and sent through the same
        // listener as loader results, so the CHANNEL branch rebuilds holders on every change. The
        // state, error and stateChanged arguments are not used.
        programsHandler.setStateChangeListener(new NextProgramHandler.ProgramStateChangeListener()
        {
            @Override
            public void onProgramStateChanged(int state,
                    List<APProgram> programs,
                    String error,
                    boolean stateChanged)
            {
                APProgramsGuide programsGuide = new APProgramsGuide(programs);
                loaderListener.onTaskComplete(programsGuide);
            }
        });
        programsHandler.start();
    }

    private void loadWebUrl()
    {
        // The data source id is treated as a URL and wrapped in an in-memory category, so the
        // category holder builder can be reused. These holders are appended to the list, not
        // replacing it.
        APCategory category = mockLinkCategory(getMetaData().getDataSourceId());
        holders.addAll(ImageHoldersUtil.createCategoryImageHolders(category, getMetaData()));
        onHoldersDataLoaded();
    }

    private APCategory mockLinkCategory(final String linkUrl)
    {
        // Builds a category with the generic nature and a "default" link type whose link points at
        // linkUrl; nothing is fetched.
        APLink link = new APLink();
        link.setUrl(linkUrl);
        APCategory category = new APCategory();
        category.setLink_type("default");
        category.setLink(link);
        category.setNature(APCategory.Natures.Generic);
        return category;
    }

    private void loadCollection()
    {
        APCollectionLoader loader = new APCollectionLoader(
                AppData.getProperty("accountId"), AppData.getProperty("broadcasterId"),
                getMetaData().getDataSourceId(), new DataLoadListener());
        loader.loadBean();
    }

    private void loadItemList()
    {
        APItemListLoader loader = new APItemListLoader(new DataLoadListener(),
                getMetaData().getDataSourceId(),
                AppData.getProperty("accountId"),
                AppData.getProperty("broadcasterId"));

        loader.loadBean();
    }

    private void loadAtomFeed()
    {
        APAtomFeedLoader loader = new APAtomFeedLoader(new DataLoadListener(),
                getMetaData().getDataSourceId());
        loader.loadBean();
    }

    /**
     * Receives the updated holders for every network result after the first, and an empty list
     * when a view is recycled.
     */
    protected abstract void refreshAdapter(ArrayList<ImageHolder> holders);

    /**
     * Called when holders are ready: on the first network result, on each synchronous fill and
     * from init with a holder list.
     */
    protected abstract void onHoldersDataLoaded();

    /**
     * Removes in place each program whose show category id is empty or differs from
     * compareFilterId; members that are not programs stay. With filter "7", a program with "7"
     * stays, while one with "8" or none is dropped. A null filter leaves the collection untouched.
     * The same collection object is returned.
     */
    public APCollection filterWrongPrograms(APCollection collection, String compareFilterId)
    {
        if (compareFilterId != null)
        {
            List<Collectable> collectionMembers = collection.getResults();

            for (Iterator<Collectable> it = collectionMembers.iterator(); it.hasNext(); )
            {
                Collectable item = it.next();
                if (item instanceof APProgram)
                {
                    APProgram program = (APProgram) item;
                    if (!StringUtil.isEmpty(program.getShow_Category_Id()))
                    {
                        if (!program.getShow_Category_Id().equals(compareFilterId))
                        {
                            // Removing through the iterator keeps the loop valid while the list
                            // shrinks.
                            it.remove();
                        }
                    }
                    else
                    {
                        it.remove();
                    }
                }
            }
        }
        return collection;
    }

    // support of category cms tags:
    // background color, background image
    private void handleCMSColorAndImage(APModel cmsCategory)
    {
        // The background view is found by resource name on the hosting activity, so the context
        // must be an Activity.
        ImageView backgroundView = (ImageView) ((Activity) getContext()).findViewById(OSUtil.getResourceId(
                "bg_iv"));

        // set background color
        ComponentsUtil.setComponentBackgroundColor(getContext(),
                getMetaData(),
                cmsCategory.getColor(),
                backgroundView);

        // set background image
        ComponentsUtil.loadBackgroundImage(cmsCategory.getImage_json(
                getMetaData().getBackgroundImageKey()), backgroundView);
    }

    private void handleCMSColorAndImage(APAtomFeed feed)
    {
        ImageView backgroundView = (ImageView) ((Activity) getContext()).findViewById(OSUtil.getResourceId(
                "bg_iv"));

        // Picks the feed's image media whose key matches the metadata's background image key.
        MediaItemIdentifier.Builder builder = new MediaItemIdentifier.Builder();
        builder.setForm("image")
                .setGroupType("image")
                .setKey(getMetaData().getBackgroundImageKey());

        ComponentsUtil.loadBackgroundImage(feed.getMediaUrl(builder.build()), backgroundView);
    }

    private void handleComponentTextView(final String title)
    {
        // The text view is optional; layouts without it are left alone.
        TextView tv = (TextView) findViewById(OSUtil.getResourceId("component_text"));
        if (tv != null)
        {
            tv.setText(title);
        }
    }

    private void requestRefreshTask(Date date)
    {
        // Schedules only for a future date earlier than any reload already pending. With 10:00
        // pending, 9:30 reschedules and 10:30 is ignored; a null or past date does nothing.
        if (date != null && date.after(new Date()) && (this.refreshDate == null || this.refreshDate.after(
                date)))
        {
            if (this.refreshTimer != null)
            {
                // Only one timer is kept, so the pending one is cancelled before the earlier date
                // is scheduled.
                this.refreshTimer.cancel();
            }

            this.refreshDate = date;
            this.refreshTimer = new Timer();
            // A weak reference lets the view be collected while the timer waits.
            final WeakReference<com.calletro.genericapp.components.views.StandAloneComponentLayout>
                    weakThis = new WeakReference<>(this);
            this.refreshTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    StandAloneComponentLayout layout = weakThis.get();
                    if (layout != null)
                    {
                        // The timer runs on its own thread, so the reload is posted to the view's
                        // UI thread.
                        layout.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Checked again because the view may be collected between the post
                                // and the run.
                                com.calletro.genericapp.components.views.StandAloneComponentLayout layout =
                                        weakThis.get();
                                if (layout != null)
                                {
                                    // Clearing first resets refreshDate, so the expiry of the
                                    // reloaded result can schedule the next reload.
                                    layout.clearRefreshTask();
                                    layout.reload();
                                }
                            }
                        });
                    }
                }
            }, this.refreshDate);
        }
    }

    private void clearRefreshTask()
    {
        if (this.refreshTimer != null)
        {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        // A null date makes the next requestRefreshTask accept any future date.
        this.refreshDate = null;
    }

    /**
     * Receives results from every loader and from the channel handler. It relays start, error and
     * completion to the component's data-loaded listener when one is set.
     */
    private class DataLoadListener
            implements AsyncTaskListener
    {

        @Override
        public void handleException(Exception e)
        {
            if (getComponentDataLoadedListener() != null)
            {
                getComponentDataLoadedListener().handleException(e);
            }
        }

        @Override
        public void onTaskComplete(Object result)
        {
            // Holders are cleared first, so a result of the wrong class for the source type leaves
            // them empty. The branch follows the metadata current when the result arrives, not
            // when the load started.
            holders.clear();
            switch (getMetaData().getSourceType())
            {
                case COLLECTION:
                    if (result instanceof APCollection)
                    {
                        APCollection collection = (APCollection) result;
                        // Programs outside the metadata's show id are dropped before the holders
                        // are built.
                        holders.addAll(ImageHoldersUtil.createCollectionImageHolders(
                                filterWrongPrograms(collection, getMetaData().getShowId()),
                                getMetaData(),
                                ""));
                        getMetaData().setTitle(collection.getName());
                    }
                    break;
                case CATEGORY:
                    if (result instanceof APCategory)
                    {
                        APCategory category = (APCategory) result;
                        holders.addAll(ImageHoldersUtil.createCategoryImageHolders(category,
                                getMetaData(),
                                ""));
                        getMetaData().setTitle(category.getName());
                        handleCMSColorAndImage(category);
                    }
                    break;
                case ITEM_LIST:
                    // Item lists arrive as a category and are built like one, but without CMS
                    // styling.
                    if (result instanceof APCategory)
                    {
                        APCategory units = (APCategory) result;

                        holders.addAll(ImageHoldersUtil.createCategoryImageHolders(units,
                                getMetaData(),
                                ""));
                        getMetaData().setTitle(units.getName());
                    }
                    break;
                case ATOM_FEED:
                    if (result instanceof APAtomFeed)
                    {
                        APAtomFeed atomFeed = (APAtomFeed) result;

                        holders.addAll(ImageHoldersUtil.createAtomFeedImageHolders(atomFeed,
                                getMetaData()));
                        getMetaData().setTitle(atomFeed.getTitle());
                        handleCMSColorAndImage(atomFeed);
                        handleComponentTextView(atomFeed.getTitle());
                    }
                    break;
                case CHANNEL:
                    if (result instanceof APProgramsGuide)
                    {
                        APProgramsGuide programsGuide = (APProgramsGuide) result;

                        List<ImageHolder> channelHolders =
                                ImageHoldersUtil.createProgramsHolders(programsGuide.getPrograms(),
                                        getMetaData(),
                                        "");
                        holders.addAll(channelHolders);
                    }
                    break;
                default:
                    break;
            }
            // The first result tells the subclass to build its view; later ones, such as timed
            // reloads, only refresh the adapter.
            if (loaded)
            {
                refreshAdapter(holders);
            }
            else
            {
                onHoldersDataLoaded();
                loaded = true;
            }

            if (getComponentDataLoadedListener() != null)
            {
                getComponentDataLoadedListener().onTaskComplete(result);
            }
            // Results that expire schedule a reload at their expiry time through
            // requestRefreshTask.
            if (result instanceof APExpirable)
            {
                Date expiredDate = ((APExpirable) result).expiresAt();
                requestRefreshTask(expiredDate);
            }
        }

        @Override
        public void onTaskStart()
        {
            if (getComponentDataLoadedListener() != null)
            {
                getComponentDataLoadedListener().onTaskStart();
            }
        }
    }
}
