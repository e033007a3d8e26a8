/*
 * Shows the settings menu as one list in which each section header is followed by its entries.
 * onCreateView shows a progress bar and starts SettingsHeadersLoader with this fragment.
 * OnSettingsDataLoaded groups the returned categories by show name, maps each one's ui tag to a
 * settings category and binds the list. The click listener and multi-pane mode are applied only
 * when the data arrives, so they must be set before then.
 */
package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.R;
import com.calletro.genericapp.adapters.SettingsHeaderAdapter;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.helpers.HeaderTemplate;
import com.calletro.genericapp.helpers.SettingsHeadersLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.interfaces.Collectable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsHeaderFragment extends Fragment {

    /**
     * Stored by setClickListeners and attached to the list only when the data arrives.
     */
    private AdapterView.OnItemClickListener onItemClickListener;
    private SettingsHeaderAdapter headerAdapter;

    private ListView listview;
    private ProgressBar mProgressBar;
    /**
     * When true, the adapter is told so and the first entry row is preselected.
     */
    private boolean isMultiPaneMode = false;

    public SettingsHeaderFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_headers_fragment, container, false);
        listview = (ListView) view.findViewById(R.id.lvHeaders);
        mProgressBar = (ProgressBar) view.findViewById(R.id.settings_progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        new SettingsHeadersLoader().loadHeadersList(this);
        return view;
    }

    public void OnSettingsDataLoaded(APCollection categories) {
        // The map holds each section's categories, while headersSettingsList keeps the section
        // titles in first-seen order, which the HashMap does not keep.
        HashMap<String, List<APCategory>> categoriesSectionsMap = new HashMap<String, List<APCategory>>();
        List<String> headersSettingsList = new ArrayList<String>();
        List<APCategory> sectionCategories = null;
        for (Collectable settingsCategory : categories.getResults()) {
            // Every result is cast to APCategory.
            APCategory tmpCategory = (APCategory) settingsCategory;
            if (categoriesSectionsMap.containsKey(tmpCategory.getShowName())) {
                sectionCategories = categoriesSectionsMap.get(tmpCategory.getShowName());
            } else {
                sectionCategories = new ArrayList<APCategory>();
                headersSettingsList.add(tmpCategory.getShowName());
            }
            sectionCategories.add(tmpCategory);

            categoriesSectionsMap.put(tmpCategory.getShowName(), sectionCategories);
        }

        List<HeaderTemplate> headerTemplatesList = new ArrayList<HeaderTemplate>();
        // Example: categories a and c with show name "General" and b with "Social", arriving as a,
        // b, c, give rows General, a, c, Social, b. Section rows carry the NONE category, no
        // description and no category.
        for (String sectionTitle : headersSettingsList) {
            headerTemplatesList.add(new HeaderTemplate(sectionTitle, true, GenericAppConstants.SettingsCategory.NONE, null,
                    null));
            for (APCategory categoryTemplate : categoriesSectionsMap
                    .get(sectionTitle)) {
                headerTemplatesList.add(new HeaderTemplate(categoryTemplate.getName(),
                        false, getTag(categoryTemplate), categoryTemplate
                        .getDescription(), categoryTemplate));
            }
        }
        // The load can finish after the fragment is detached; then nothing is bound and the
        // progress bar stays visible.
        if (isAdded()) {
            headerAdapter = new SettingsHeaderAdapter(getActivity(), headerTemplatesList);
            if (onItemClickListener != null) {
                listview.setOnItemClickListener(onItemClickListener);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            listview.setAdapter(headerAdapter);
            headerAdapter.setMultiPaneMode(isMultiPaneMode);
            if (isMultiPaneMode) {
                // Index 1 is the first entry under the first section header.
                headerAdapter.setSelectedIndex(1);
            }
        }
    }

    /**
     * Exact ui_tag values map to fixed categories, a tag starting with "settings_custom" maps to
     * HTML, any other category with a link maps to LINK, and the rest give null; the tag must be
     * non-null.
     */
    private GenericAppConstants.SettingsCategory getTag(APCategory categoryTemplate) {
        String tag = categoryTemplate.getUi_tag();
        GenericAppConstants.SettingsCategory tagResult = null;
        if (tag.equals("settings_mediaCorp")) {
            tagResult = GenericAppConstants.SettingsCategory.LOGIN;
        } else if (tag.equals("settings_facebook")) {
            tagResult = GenericAppConstants.SettingsCategory.FACEBOOK;
        } else if (tag.equals("settings_twitter")) {
            tagResult = GenericAppConstants.SettingsCategory.TWITTER;
        } else if (tag.equals("settings_contact_us")) {
            tagResult = GenericAppConstants.SettingsCategory.CONTACTUS;
        } else if (tag.equals("settings_about")) {
            tagResult = GenericAppConstants.SettingsCategory.ABOUT;
        } else if (tag.startsWith("settings_custom")) {
            tagResult = GenericAppConstants.SettingsCategory.HTML;
        } else if (categoryTemplate != null
                && categoryTemplate.getLink() != null) {
            tagResult = GenericAppConstants.SettingsCategory.LINK;
        }
        return tagResult;
    }

    public void setClickListeners(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public SettingsHeaderAdapter getSettingsHeaderAdapter() {
        return headerAdapter;
    }

    public ListView getListView() {
        return listview;
    }

    public void setMultiPaneMode(boolean isMultiPaneMode) {
        this.isMultiPaneMode = isMultiPaneMode;
    }

    public interface onItemClickListener {
        public void itemClick(int position);
    }

}
