/*
 * Collects the programs to show in the live drawer and hands them to the drawer activity once
 * every channel has answered. In multi-channel mode a category load yields the channel list, and
 * one program-guide load is then started per channel; otherwise a single guide is loaded. Each
 * guide's ProgramGuideLoaderListener filters its programs into the shared now and next lists and
 * decrements the shared channelsToLoad counter. The listener that brings the counter to zero logs
 * analytics, sorts both lists, swaps program images for channel logos and calls
 * onChannelDataLoaded. The lists, the analytics map and the channel-name string accumulate on the
 * instance and are never cleared here.
 */
package com.calletro.genericapp.loaders.livedrawer;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.activities.LiveDrawerActivity;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.LiveMode;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APProgramsGuideLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APCategory;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveDrawerLoader {

    /**
     * Kept so that whichever listener finishes last can deliver the results to this activity.
     */
    protected LiveDrawerActivity mDrawerActivity;
    /**
     * Holders for programs currently on air, filled by every channel's listener.
     */
    protected List<ImageHolder> nowImageHolders = new ArrayList<ImageHolder>();
    /**
     * Holders for programs that have not started yet, filled by every channel's listener.
     */
    protected List<ImageHolder> nextImageHolders = new ArrayList<ImageHolder>();
    private String channelsNames= "";
    /**
     * Number of guide loads still outstanding; each listener completion or failure decrements it,
     * and reaching zero triggers delivery.
     */
    protected int channelsToLoad;
    /**
     * Parameters sent with the "Open Live Drawer" event, gathered across the whole load.
     */
    final Map<String, String> analyticsParams = new HashMap<>();

    public void loadChannelsData(final LiveDrawerActivity drawerActivity) {
        mDrawerActivity = drawerActivity;
        final APAccount account = AppData.getAPAccount();

        if (GenericAppConfigurationUtil.isMultiChannel()) {
            // The children of this category are the channels, in the order the drawer uses.
            String category_id = (String) AppData.getAPExtension("channels_order_category_id");
            APCategoryLoader apCategoryLoader = new APCategoryLoader(new AsyncTaskListener<APCategory>() {
                @Override
                public void onTaskComplete(APCategory apMainCategory) {
                    if ((apMainCategory != null) && (apMainCategory.getChildren() != null)) {
                        channelsToLoad = apMainCategory.getChildren().size();
                        List<String> uiTags = new ArrayList<String>();
                        for (int i = 0; i < apMainCategory.getChildren().size(); i++) {
                            // A child's ui tag is the id the program-guide loader is called with
                            // for that channel.
                            uiTags.add(i, apMainCategory.getChildren().get(i).getUi_tag());
                            setAnlyticsChannelName(apMainCategory.getChildren().get(i).getName());
                        }

                        // The counter is set before any guide load starts, so a listener that
                        // finishes early cannot bring it to zero while other channels are still
                        // pending.
                        channelsToLoad = uiTags.size();
                        for (final String tag : uiTags) {
                            // Every channel gets its own listener instance, so each has its own
                            // per-channel item limit.
                            APProgramsGuideLoader apProgramGuideLoader = new APProgramsGuideLoader(new ProgramGuideLoaderListener(), tag, account.getId());
                            apProgramGuideLoader.loadBean();
                        }

                        // Holds the names joined by setAnlyticsChannelName, for example
                        // "News,Sports".
                        analyticsParams.put("Channels Displayed",getChannelsNames());
                    }
                }

                @Override
                public void onTaskStart() {

                }

                @Override
                public void handleException(Exception e) {
                    // If the channel category fails, the lists as they stand (normally empty) are
                    // delivered at once, without analytics or sorting.
                    mDrawerActivity.onChannelDataLoaded(nowImageHolders, nextImageHolders);
                }
            }, category_id, account.getId(), AppData.getProperty("broadcasterId"));
            apCategoryLoader.loadBean();

        } else {
            // Single-channel mode loads just the guide named by the singleChannelId property, so
            // one listener callback finishes the load.
            channelsToLoad = 1;
            APProgramsGuideLoader apProgramGuide = new APProgramsGuideLoader(new ProgramGuideLoaderListener(), AppData.getProperty("singleChannelId"), account.getId());
            apProgramGuide.loadBean();
        }
    }

    private void channelsLoadedAnalytics() {
        // "Yes" when either list holds at least one holder.
        String hasLiveProgramsValue = (nowImageHolders.isEmpty() && nextImageHolders.isEmpty()) ? "No" : "Yes";
        analyticsParams.put("Has Live Programs", hasLiveProgramsValue);
        AnalyticsAgentUtil.logEvent("Open Live Drawer", analyticsParams);
    }

    /**
     * Walks the guide in order and keeps programs flagged live, or every program in full live
     * mode, stopping once numOfPrograms are kept. Example: limit 2 and programs [live, not live,
     * live, live] keeps the first and third. The cap is checked only after an add, so a limit of 0
     * or less never stops the loop.
     */
    private List<APProgram> getLiveProgramsList(APProgramsGuide guide, final int numOfPrograms) {
        List<APProgram> programsList = new ArrayList<>();

        for (APProgram program: guide.getPrograms()) {
            if (isLiveFullMode() || isProgramLive(program)) {
                programsList.add(program);
            }

            if (programsList.size() == numOfPrograms) {
                break;
            }
        }

        return programsList;
    }

    protected boolean isProgramLive(APProgram program) {
        // parseBoolean gives true only for "true" in any letter case; null or any other text
        // counts as not live.
        return Boolean.parseBoolean(program.getIs_live());
    }

    private boolean isLiveFullMode() {
        return LiveMode.FULL == GenericAppConfigurationUtil.getLiveMode();
    }

    /**
     * Changes the holders in place and returns the same list, so the caller's now and next lists
     * end up showing channel logos.
     */
    protected List<ImageHolder> changeProgramImageToChannelIcon(List<ImageHolder> programsImageHolders) {
        for (ImageHolder curHolder : programsImageHolders) {
            curHolder.setUrl(curHolder.getExtension("top level category logo image"));
        }
        return programsImageHolders;
    }

    protected Comparator<ImageHolder> getCompareFunction() {
        return new Comparator<ImageHolder>() {
            @Override
            public int compare(ImageHolder lhs, ImageHolder rhs) {
                // Plain string comparison of channel ids, so "10" sorts before "9".
                return (lhs.getExtension("cell program channel id")).compareTo((rhs.getExtension("cell program channel id")));
            }
        };
    }

    /**
     * Handles one channel's guide; completion and failure both count the channel as done.
     */
    public class ProgramGuideLoaderListener implements AsyncTaskListener<APProgramsGuide> {

        /**
         * Stays 1 unless onTaskStart replaces it with the configured drawer item limit.
         */
        private int numOfProgramsPerChannel = 1;

        @Override
        public void onTaskStart() {
            numOfProgramsPerChannel = GenericAppConfigurationUtil.getLiveDrawerItemLimit();
        }

        @Override
        public void onTaskComplete(APProgramsGuide apProgramsGuide) {
            List<APProgram> programsList = getLiveProgramsList(apProgramsGuide, numOfProgramsPerChannel);

            for (final APProgram apProgram : programsList) {
                if (apProgram != null) {
                    DateUtil.ProgramState programState = DateUtil.getProgramState(apProgram);

                    // FUTURE programs go to the next list and ON_AIR programs to the now list; any
                    // other state is dropped.
                    switch (programState) {
                        case FUTURE:
                            nextImageHolders.add(ImageHoldersUtil.createProgramHolder(apProgram, null, ""));
                            break;
                        case ON_AIR:
                            nowImageHolders.add(ImageHoldersUtil.createProgramHolder(apProgram, null, ""));
                            break;
                    }
                }

                numOfProgramsPerChannel --;
            }

            channelsToLoad--;

            // Only the last channel to finish sorts and delivers, so the activity is called once
            // with every channel's programs.
            if (channelsToLoad == 0) {
                channelsLoadedAnalytics();
                Collections.sort(nowImageHolders, getCompareFunction());
                Collections.sort(nextImageHolders, getCompareFunction());

                mDrawerActivity.onChannelDataLoaded(changeProgramImageToChannelIcon(nowImageHolders), changeProgramImageToChannelIcon(nextImageHolders));
            }
        }

        @Override
        public void handleException(Exception e) {

            // A failed channel still counts as finished, so the drawer is delivered with whatever
            // the other channels supplied.
            channelsToLoad--;

            if (channelsToLoad == 0) {
                channelsLoadedAnalytics();
                Collections.sort(nowImageHolders, getCompareFunction());
                Collections.sort(nextImageHolders, getCompareFunction());

                mDrawerActivity.onChannelDataLoaded(changeProgramImageToChannelIcon(nowImageHolders), changeProgramImageToChannelIcon(nextImageHolders));
            }
        }
    }

    protected void setAnlyticsChannelName(String name) {
        // A comma is added only after the first name, e.g. "News" then "Sports" gives
        // "News,Sports".
        String strToAdd  = StringUtil.isEmpty(channelsNames) ? "" : ",";
        channelsNames += strToAdd + name;
    }

    protected String getChannelsNames() {
        return channelsNames;
    }

}
