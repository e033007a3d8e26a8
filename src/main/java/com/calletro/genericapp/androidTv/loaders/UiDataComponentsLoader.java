/*
 * Starts data loads for a screen's components and gathers each result as a CardRow.
 * loadGenericSetData gives every non-null component a null slot in an ordered map, then loadData
 * fetches an atom feed for atom-feed, collection and category sources, first turning digit-only
 * ids into a fetchData link. Built with a UI listener, each load reports to its own
 * TopLevelLoaderListener, which fills the component's slot and, once completions equal started
 * loads, hands the whole map to the UI listener. Built with a data listener, every feed goes to
 * that listener instead and the slots stay null.
 */
package com.calletro.genericapp.androidTv.loaders;

import android.text.TextUtils;

import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.androidTv.helpers.TargetScreenHelper;
import com.calletro.genericapp.androidTv.interfaces.Component;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.genericapp.androidTv.interfaces.ZappUiLoaderListener;
import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.genericapp.androidTv.models.parser.CardsParser;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.zapp.model.DataSource;

import java.util.LinkedHashMap;
import java.util.Map;

public class UiDataComponentsLoader {

    String TAG = "UiDataComponentsLoader";

    private ZappUiLoaderListener fragmentLoaderListener = null;
    private AsyncTaskListener dataLoaderListener = null;

    /**
     * LinkedHashMap keeps screen order, and putting an existing key again does not move it, so
     * rows are reported in component order whatever order the loads finish in.
     */
    Map<Component, CardRow> cardRowsList = new LinkedHashMap<>();

    /**
     * Counts loads started versus loads completed. Failures also raise currentloadNum, so the
     * update is sent once every started load has finished, without the failed rows.
     */
    private int numOfLoadNeeded = 0;
    private int currentloadNum = 0;

    private static String CALLETRO_URL_SCHEME = "calletro://";
    private static String COMMAND = "fetchData";
    private static String TYPE_PARAMETER = "?type=";
    private static String ACCOUNT_ID_PARAMETER = "&accountId=";
    private static String COLLECTION_ID_PARAMETER = "&collectionId=";
    private static String CATEGORY_ID_PARAMETER = "&categoryId=";

    private static String CALLETRO_PREFIX = "CALLETRO_";
    private static String COLLECTION_TYPE = "COLLECTION";
    private static String CATEGORY_TYPE = "CATEGORY";



    public UiDataComponentsLoader(ZappUiLoaderListener fragmentListener) {
        this.fragmentLoaderListener = fragmentListener;
    }

    public UiDataComponentsLoader(AsyncTaskListener<APAtomFeed> listener) {
        this.dataLoaderListener = listener;
    }

    /**
     * Null screens and null components are skipped.
     */
    public void loadGenericSetData(final Screen screen) {
        if(screen == null) {
            return;
        }

        for (Component componentMetaData : screen.getComponents()) {
            if (componentMetaData != null) {
                // The placeholder fixes this component's position before its load can complete.
                cardRowsList.put(componentMetaData, null);

                loadData(componentMetaData);

            }
        }
    }

    public void loadData(final Component componentMetaData) {


        final String sourceId = convertToDspIdsIfNeeded(componentMetaData);

        switch (componentMetaData.getDataSourceType()) {

            case ATOM_FEED:
            case COLLECTION:
            case CATEGORY:

                loadAtomFeed(sourceId, disambiguateListener(componentMetaData));
                numOfLoadNeeded++;
                break;

            // Other source types start no load and are not counted, so their slots stay null and
            // are not awaited.
            default:
                break;

        }
        APLogger.info(TAG,"DataComponentsLoader Loader, " + componentMetaData.getDataSourceType() + ": source id= " + componentMetaData.getDataSourceId());
    }

    private String convertToDspIdsIfNeeded(Component componentMetaData) {
        String id = componentMetaData.getDataSourceId();
        if (isNumeric(id)) {
            return generateLinkIdFromNumericId(componentMetaData, id);
        }
        return id;
    }

    private boolean isNumeric(String id) {
        return TextUtils.isDigitsOnly(id);
    }

    /**
     * Example: collection id 123 gives the scheme, then fetchData, then ?type=CALLETRO_COLLECTION,
     * then &accountId= with the app's accountId property, then &collectionId=123. A category uses
     * CATEGORY and &categoryId=, and any other type leaves both parts empty.
     */
    private String generateLinkIdFromNumericId(Component componentMetaData, String originalId) {
        String dataSourceIdType = "";
        String collectionId = "";
        if (componentMetaData.getDataSourceType() == DataSource.ZappDataSourceType.COLLECTION) {
            dataSourceIdType = COLLECTION_TYPE;
            collectionId = COLLECTION_ID_PARAMETER + originalId;
        } else if (componentMetaData.getDataSourceType() == DataSource.ZappDataSourceType.CATEGORY) {
            dataSourceIdType = CATEGORY_TYPE;
            collectionId = CATEGORY_ID_PARAMETER + originalId;
        }

        return new StringBuilder(CALLETRO_URL_SCHEME).append(COMMAND).append(TYPE_PARAMETER).append(CALLETRO_PREFIX).
                append(dataSourceIdType).append(ACCOUNT_ID_PARAMETER).append(AppData.getProperty("accountId")).append(collectionId).toString();
    }

    /**
     * Without a data listener each component gets its own TopLevelLoaderListener, so each result
     * maps back to its component; otherwise the one shared data listener receives every feed.
     */
    private AsyncTaskListener<APAtomFeed> disambiguateListener(final Component componentMetaData) {

        return (dataLoaderListener==null) ? new TopLevelLoaderListener(componentMetaData)
                : dataLoaderListener;

    }


    private void loadAtomFeed(String sourceId, AsyncTaskListener<APAtomFeed> listener) {
        new APAtomFeedLoader(listener, sourceId).loadBean();
    }

    /**
     * Per-component callback that stores the parsed row and reports the map when the batch is
     * complete.
     */
    public class TopLevelLoaderListener implements AsyncTaskListener<APAtomFeed> {
        Component componentMetaData;

        /**
         * Resolves the target screen id from the feed and the component; CardsParser then builds
         * the row with that id.
         */
        TargetScreenHelper targetScreenHelper = new TargetScreenHelper();

        public TopLevelLoaderListener(Component componentMetaData) {
            this.componentMetaData = componentMetaData;
        }

        @Override
        public void onTaskStart() {

        }

        @Override
        public void onTaskComplete(APAtomFeed parsedFeed) {

            APLogger.debug(TAG,"TopLevelLoaderListener, onTaskComplete: " + componentMetaData.getDataSourceId());

            CardRow card;

            currentloadNum++;

            String dataTargetId =
                    targetScreenHelper.disambiguateScreenId(parsedFeed, componentMetaData);

            card = new CardsParser(dataTargetId).fromAtomFeed(parsedFeed);

            // Replaces the placeholder in place, keeping the component's position.
            cardRowsList.put(componentMetaData, card);

            // Example: with three counted loads, the first two completions only fill their slots;
            // the third, whether success or failure, sends the map.
            if(numOfLoadNeeded == currentloadNum) {
                fragmentLoaderListener.onComponentsUpdate(cardRowsList);
            }
        }

        @Override
        public void handleException(Exception e) {
            // Logged and counted; the component's slot is dropped, so no null row is reported.
            APLogger.error(TAG, "TopLevelLoaderListener, id= " + componentMetaData.getDataSourceId() + ", Exception= " + e);
            cardRowsList.remove(componentMetaData);

            currentloadNum++;

            if(numOfLoadNeeded == currentloadNum) {
                fragmentLoaderListener.onComponentsUpdate(cardRowsList);
            }
        }
    }
}
