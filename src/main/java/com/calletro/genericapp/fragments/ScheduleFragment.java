/*
 * Shows a channel's program guide one day per page: a ViewPager of SchedulePageFragment pages
 * under a tab strip, plus a "now" button that jumps back to the program airing now. present builds
 * a new instance whose arguments carry the channel id and name, and onCreate reads them back, so
 * the fragment needs those arguments before it is created. onCreateView wires the pager, the now
 * button and the page-change logic. The first page reports through ItemVisibibleListener whether
 * the current program is on screen, and the now button is hidden while it is.
 */
package com.calletro.genericapp.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.adapters.SchedulePageFragmentAdapter;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.pluginScreen.PluginScreenUtil;
import com.calletro.genericapp.views.PagerSlidingTabStrip;
import com.calletro.plugin_manager.screen.PluginScreen;
import com.calletro.util.AppData;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapp_automation.AutomationManager;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.io.Serializable;
import java.util.HashMap;

public class ScheduleFragment extends Fragment implements PluginScreen{

    /**
     * Read from the fragment arguments in onCreate; a null channelId means onCreateView builds no
     * pager adapter at all.
     */
    private String channelId;
    private String channelName;
    /**
     * Supplies the day pages; assigned only in onCreateView when channelId is non-null, and read
     * by the now-button and page-change listeners.
     */
    private SchedulePageFragmentAdapter adapter;
    /**
     * Position of the last selected page, starting at the first page, used to carry the visible
     * hour from the page being left to the page being shown.
     */
    private int previousPageFragmentIndex = 0;

    public ScheduleFragment(){}

    /**
     * Presents a new instance rather than this one: generateFragment ignores its inputs, the
     * channel id and name come from GenericMainFragmentActivity's EPG accessors, and the screen
     * title comes from the "title" entry of parametersMap.
     */
    @Override
    public void present(Context context, HashMap<String, Object> parametersMap, Serializable screenModel, boolean b) {
        Fragment fragment = generateFragment(null,null);
        Bundle args = new Bundle();
        args.putString("argument_channel_id",GenericMainFragmentActivity.getEPGChannelId());
        args.putString("argument_channel_name",GenericMainFragmentActivity.getEPGChannelName());
        fragment.setArguments(args);
        PluginScreenUtil.presentNativeFragment(context, fragment,(String) parametersMap.get("title"), false, NavigationMenuItem.Type.EPG);
    }

    @Override
    public Fragment generateFragment(HashMap<String, Object> parametersMap, Serializable screenModel) {
        return new ScheduleFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the arguments bundle that present supplies
        // must be set before onCreate.
        channelId = getArguments().getString("argument_channel_id");
        channelName = getArguments().getString("argument_channel_name");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view together with the channel name taken from the arguments.
        AnalyticsAgentUtil.setScreenView(getActivity(), "SingleChannel EPG",channelName);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_screen_layout, container,
                false);
        // Boolean.parseBoolean yields true only for "true", ignoring case; a missing property
        // gives null and so false, which makes the left-to-right views the default.
        boolean isRtl = Boolean.parseBoolean(AppData.getProperty("isRtl"));
        final PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) view
                .findViewById(R.id.pstsTopIndicator);
        final ViewPager viewPager = (ViewPager) view
                .findViewById(R.id.vpEpgPager);

        // The channel title and the now button each have a separate right-to-left view; the
        // right-to-left now button is used only on non-tablet devices, and tablets keep the
        // default one.
        final TextView channleName = (TextView) view
                .findViewById( !isRtl ? R.id.tvChannelNameTitle : R.id.rtlTvChannelNameTitle);

        final View imageNowFilter = view
                .findViewById(isRtl && !APUIUtils.shouldUseTabletBehavior() ? R.id.rtlIvChannelNowImage : R.id.ivChannelNowImage);

        final View bottomLineView = view.findViewById(R.id.vBottomLine);

        // Each status container is looked up before it is toggled because a layout variant may
        // lack it; isRtl decides which of the two is shown.
        if (view.findViewById(R.id.rtlStatusContainer) != null) {
            view.findViewById(R.id.rtlStatusContainer).setVisibility(isRtl ? View.VISIBLE : View.GONE);
        }

        if (view.findViewById(R.id.defualtStatusContainer) != null) {
            view.findViewById(R.id.defualtStatusContainer).setVisibility(!isRtl ? View.VISIBLE : View.GONE);
        }


        //resize height of the bottom line
        if(bottomLineView != null){
            RelativeLayout.LayoutParams bottomLineViewLayoutParams = (RelativeLayout.LayoutParams) bottomLineView.getLayoutParams();
            Resources resources = CustomApplication.getAppContext().getResources();
            float scale = (resources.getDisplayMetrics().density);
            float photoHeight = resources.getDimension(R.dimen.schedule_screen_bottom_line_height);
            // getDimension returns pixels, and dividing by density turns that back into the dp
            // number, which is then used as a pixel height; for example a 3dp dimension at density
            // 2.0 gives 6px, then 3px.
            bottomLineViewLayoutParams.height = (int)(photoHeight/scale);
            bottomLineView.setLayoutParams(bottomLineViewLayoutParams);
        }

         //set channel name
        if(GenericAppConfigurationUtil.isMultiChannel()){
            if(channleName != null){
                channleName.setText(channelName);
            }
        }


        View.OnClickListener nowClickListner = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Jumps with animation to the first page and scrolls its list to the program
                // airing now.
                viewPager.setCurrentItem(0, true);
                adapter.getItem(0).setListStartTime();
                AnalyticsAgentUtil.logEvent("EPG: Now Button Clicked");
            }
        };
        if(imageNowFilter != null) {
            imageNowFilter.setOnClickListener(nowClickListner);
        }

        // set underline

        tabsStrip.setUnderlineColorResource(R.color.custom_tab_color);
        tabsStrip.setIndicatorColorResource(R.color.custom_tab_color);
        tabsStrip.setUnderlineHeight(2);
        tabsStrip.setIndicatorHeight(6);


        // Without a channel id no adapter is created, so the pager stays empty.
        if(channelId != null){
            adapter = new SchedulePageFragmentAdapter(getChildFragmentManager(), getActivity() , channelId );
            viewPager.setAdapter(adapter);
            tabsStrip.setViewPager(viewPager);

            // The first page reports whether the current program is on screen; the now button is
            // hidden with an empty automation identifier while it is, and shown with
            // "epg_now_button" otherwise.
            adapter.getItem(0).setItemVisibilityListener(new ItemVisibibleListener() {

                @Override
                public void onItemVisebleListener(boolean isVisible) {
                    if(isVisible){
                        setViewVisibility(imageNowFilter, View.INVISIBLE, "");
                    }else{
                        setViewVisibility(imageNowFilter, View.VISIBLE, "epg_now_button");
                    }
                }
            });
        }


        // On page selection the now button is hidden on the first page and shown on any later
        // page.
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    setViewVisibility(imageNowFilter, View.INVISIBLE, "");
                }else{
                    setViewVisibility(imageNowFilter, View.VISIBLE, "epg_now_button");
                }
                SchedulePageFragment fragment = adapter.getItem(position);
                // The new page scrolls to the hour of the first visible row on the page being
                // left, which keeps the same time of day across days; for example, leaving a page
                // whose top row starts in hour 14 makes the new page select the row just before
                // its first program starting after hour 14.
                fragment.setListStartHours(adapter.getItem(previousPageFragmentIndex).getListStartHour());
                previousPageFragmentIndex = position;

                // Only the first page feeds the visibility listener; while another page is shown
                // the listener is detached, so scrolling the first page cannot toggle the button.
                if(position == 0){
                    fragment.setItemVisibilityListener(new ItemVisibibleListener() {

                        @Override
                        public void onItemVisebleListener(boolean isVisible) {
                            if(isVisible){
                                setViewVisibility(imageNowFilter, View.INVISIBLE, "");
                            }else{
                                setViewVisibility(imageNowFilter, View.VISIBLE, "epg_now_button");
                            }
                        }
                    });
                }else{
                    adapter.getItem(0).setItemVisibilityListener(null);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        AutomationManager.getInstance().setAccessibilityIdentifier(view, "epg_screen");

        return view;
    }

    /**
     * Used by the visibility callbacks and the page listener, so the button's visibility and its
     * automation identifier are changed together.
     */
    private static final void setViewVisibility(View element, int visibility, String automationString){
        AutomationManager.getInstance().setAccessibilityIdentifier(element, automationString);
        element.setVisibility(visibility);
    }

    /**
     * Implemented by the anonymous listeners in onCreateView; SchedulePageFragment calls it from
     * its list scroll handler with true when the current time lies within the visible rows.
     */
    public interface ItemVisibibleListener {
        /**
         * Called with the visibility of the current program in range of the list
         *
         * @param isVisible - visibility of element
         */
        public void onItemVisebleListener(boolean isVisible);
    }
}
