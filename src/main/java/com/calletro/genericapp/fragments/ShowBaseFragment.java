package com.calletro.genericapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.model.APCategory;
import com.calletro.parentlock.APParentLockControllerI;
import com.calletro.parentlock.APParentLockControllerImp;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Base of the show screens. Reads the show from the arguments ("showId", "showName", "showColor",
 * "showExternalId"); onCreateView starts loading the show's category, and when it arrives
 * (description taken over) onShowContentLoaded and then onSubCategoryLoaded are called.
 * Subclasses build the view.
 */
public class ShowBaseFragment extends Fragment {

    private static final String TAG = ShowBaseFragment.class.getSimpleName();

    protected APParentLockControllerI parentLockController = new APParentLockControllerImp();
    protected String mShowId;
    protected String mShowName;
    protected String mShowColor;
    protected String mShowDescription;
    protected String mShowExternalId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mShowId = args.getString("showId");
            mShowName = args.getString("showName");
            mShowColor = args.getString("showColor");
            mShowExternalId = args.getString(GenericFragmentUtil.SHOW_EXTERNAL_ID);
        }
    }

    /**
     * Starts loading the show; returns no view of its own.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (StringUtil.isEmpty(mShowId)) {
            APLogger.error(TAG, "no show id");
            return null;
        }
        new APCategoryLoader(new AsyncTaskListener<APCategory>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APCategory category) {
                deliverShow(category);
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "show " + mShowId + " not loaded: " + e.getMessage());
            }
        }, mShowId, AppData.getProperty("accountId"), AppData.getProperty("broadcasterId")).loadBean();
        return null;
    }

    /**
     * Hands a loaded show category to the callbacks, while the fragment is still added.
     */
    void deliverShow(APCategory category) {
        if (category == null || !isAdded()) {
            return;
        }
        if (StringUtil.isEmpty(mShowName)) {
            mShowName = category.getName();
        }
        mShowDescription = category.getDescription();
        onShowContentLoaded(category);
        onSubCategoryLoaded(category);
    }

    /**
     * The show's category arrived: the screen is named after it and the view is logged.
     */
    public void onShowContentLoaded(APCategory showCategory) {
        if (getActivity() != null && StringUtil.isNotEmpty(mShowName)) {
            getActivity().setTitle(mShowName);
            AnalyticsAgentUtil.setScreenView(getActivity(), "Show", mShowName);
        }
    }

    /**
     * The category whose children the selector shows arrived.
     */
    public void onSubCategoryLoaded(APCategory showCategory) {
    }

    /**
     * Writes the show name and description into the views named show_name and show_description
     * inside the container, when it has them.
     */
    protected void populateShowInfo(String name, String description, View container) {
        if (container == null) {
            return;
        }
        View nameView = container.findViewById(OSUtil.getResourceId("show_name"));
        if (nameView instanceof TextView) {
            ((TextView) nameView).setText(name != null ? name : "");
        }
        View descriptionView = container.findViewById(OSUtil.getResourceId("show_description"));
        if (descriptionView instanceof TextView) {
            ((TextView) descriptionView).setText(description != null ? description : "");
            descriptionView.setVisibility(StringUtil.isNotEmpty(description) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!parentLockController.handleActivityResult(getActivity(), resultCode, data, requestCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
