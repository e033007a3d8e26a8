/*
 * Shows one subcategory as a single standalone component (list, recycler or grid) chosen by
 * device-specific metadata JSON. onCreate sets up the banner and title, then builds the component
 * only when a category id extra is present, and finally applies the category colour to the
 * component and to tagged views. onResume reports the screen to analytics, using a name derived
 * from the previous screen. The static launcher writes the extra keys that onCreate reads.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.components.views.GridLayout;
import com.calletro.genericapp.components.views.RecyclerListLayout;
import com.calletro.genericapp.components.views.StandAloneComponentLayout;
import com.calletro.genericapp.utils.ColorUtil;
import com.calletro.genericapp.utils.GenericAppUIUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.ui.APUIUtils;

public class SubCategoryActivity extends GenericBaseFragmentActivity {


	/**
	 * Names of the composite metadata entries; tablets use the first and phones the second.
	 */
	public static final String TABLET_METADATA_JSON_KEY = "subCategoryTabletMetaData";
	public static final String SMARTPHONE_METADATA_JSON_KEY = "subCategorySmartphoneMetaData";


	private ViewGroup contentContainer;
	private ComponentMetaData metaData;
	private String screenName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APUIUtils.setOrientation(this);
		APUIUtils.hidingStatusBar(this);

		String bannerId = getIntent().getStringExtra("subcategory_banner_id_key");
		initBanner(bannerId);
		
		String subcategoryName = getIntent().getStringExtra("subcategory_name_key");

		if (!StringUtil.isEmpty(subcategoryName)) {
			setTitle(subcategoryName);
		}
		
		String categoryId = getIntent().getStringExtra("category_id_key");

		screenName = getIntent().getStringExtra("analytics_screen_name");

		// Without a category id, nothing is loaded and contentContainer and metaData stay null.
		if (!StringUtil.isEmpty(categoryId)) {
			metaData = getSubCategoryMetadata(this);
			// The shared metadata describes only the layout; the category id makes it load this
			// subcategory's data.
			metaData.setDataSourceId(categoryId);
			contentContainer = findViewById(R.id.content_container);

			String categoryColor = getIntent().getExtras().getString("category_color_key");

			StandAloneComponentLayout view = null;
			// Only the LIST case sets a LinearLayoutManager on listV before load. For any type not
			// listed, view stays null when it reaches the colouring call.
			switch (metaData.getComponentType()) {
				case LIST:
					RecyclerListLayout recyclerListLayout;
					view = recyclerListLayout = new RecyclerListLayout(this, null);
					recyclerListLayout.init(metaData);
					RecyclerView recyclerView = recyclerListLayout.findViewById(R.id.listV);
					recyclerView.setLayoutManager(new LinearLayoutManager(this));
					recyclerListLayout.load();

					if (contentContainer != null) {
						contentContainer.removeAllViews();
						contentContainer.addView(view);
					}
					break;
				case RECYCLER_VIEW:
					view = recyclerListLayout = new RecyclerListLayout(this, null);
					recyclerListLayout.init(metaData);
					recyclerListLayout.load();
					if (contentContainer != null) {
						contentContainer.removeAllViews();
						contentContainer.addView(view);
					}
					break;
				case GRID:
					GridLayout gridLayout;
					view = gridLayout = new GridLayout(this, null);
					gridLayout.init(metaData);
					gridLayout.load();
					if (contentContainer != null) {
						contentContainer.removeAllViews();
						contentContainer.addView(view);
					}
					break;
			}

			ComponentsUtil.setComponentBackgroundColor(this, metaData, categoryColor, view);

			// setting color 1 for the rest of the views that weren't taken care by the component.
			GenericAppUIUtil.setViewColor(GenericAppUIUtil.getViewsByTag(getWindow().getDecorView().findViewById(android.R.id.content), "CMS_color_1"),
					ColorUtil.getColorFromString(categoryColor));
		}
	}

	/**
	 * No fragment frame id is given; the component is added to content_container as a plain view
	 * instead.
	 */
	@Override
	public int getFragmentContainerID() {
		return -1;
	}

	@Override
	public void onResume() {
		super.onResume();

		// replace removes every occurrence of "Show - ", not just a prefix; for example, "Show -
		// Morning News" is reported as "Morning News".
		if (AnalyticsAgentUtil.getLatestScreenName().contains("Show - ")) {
			//for show screen - reuse the latest screen name without the show prefix.
			AnalyticsAgentUtil.setScreenView(this, AnalyticsAgentUtil.getLatestScreenName().replace("Show - ", ""), screenName);
		} else {
			AnalyticsAgentUtil.setScreenView(this, "Generic Category", screenName);
		}
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.subcategory_screen_layout;
	}

	/**
	 * Each call reads and deserializes the JSON again, so the returned object is a fresh instance
	 * for this screen.
	 */
	private ComponentMetaData getSubCategoryMetadata(Context context) {
		String name = APUIUtils.shouldUseTabletBehavior() ?
				SubCategoryActivity.TABLET_METADATA_JSON_KEY : SubCategoryActivity.SMARTPHONE_METADATA_JSON_KEY;
		String json = GenericFragmentUtil.loadCompositeMetaData(context, name);

		return SerializationUtils.fromJson(json, ComponentMetaData.class);
	}

	/**
	 * Unlike the show launcher, this sets no CLEAR_TOP flag and puts every extra, even null ones.
	 * From a non-Activity context it starts a new task because no result can be returned.
	 */
	public static void launchSubCategoryActivity(Context context, String categoryId, String subCategoryName,
			String categoryColor, String bannerId, String analyticsScreenName) {
		Intent intent = new Intent(context, SubCategoryActivity.class);
		intent.putExtra("subcategory_name_key", subCategoryName);
		intent.putExtra("category_id_key", categoryId);
		intent.putExtra("category_color_key", categoryColor);
		intent.putExtra("subcategory_banner_id_key", bannerId);
		intent.putExtra("analytics_screen_name", analyticsScreenName);

		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 336);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

}
