/*
 * Builds a tab strip from a list of image holders and reports which data source a tapped tab
 * points at. The caller passes metadata, holders and a start index to init. init copies the
 * holders, reversing them for right-to-left metadata, then inflates the styled or default layout
 * and finds the tab layout. onHoldersDataLoaded then creates one tab per holder, selects the start
 * index and attaches the tab listener. On each later selection, the listener reads the holder's
 * model to choose a URL and a source type, and passes them with the holder's index to the
 * ISectionPicker given through setSelectionChangedListener.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APCollection;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.CustomTabLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class SectionPickerComponent  extends StandAloneComponentLayout{

	/**
	 * Receives the index in the possibly reversed holder list, plus the URL or id to load. When
	 * the model is none of the four handled classes, the URL stays empty and the type stays null.
	 */
	public interface ISectionPicker {
		void onSelectionChanged(int position, String url, ComponentMetaData.DataSourceType type);
	}

	CustomTabLayout tabLayout;
	/**
	 * Index of the tab to select when the tabs are built; it indexes the holder list after any
	 * right-to-left reversal.
	 */
	int position;
	ISectionPicker sectionPickerListener;

	public SectionPickerComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionPickerComponent(Context context) {
		super(context);
	}

	public void init(final ComponentMetaData metaData,
					 ArrayList<ImageHolder>  imageHolders, final int position) {

		setMetaData(metaData);
		holders = null;
		// Copying the list keeps the reversal below from reordering the caller's list.
		holders = new ArrayList<ImageHolder>(imageHolders);

		if(getMetaData().isRTL()){
			// Reversing mirrors the tab order for right-to-left layouts, so a holder's index and
			// its tab's index stay equal.
			Collections.reverse(holders);
		}

		int id = 0;

		ComponentStyle style = metaData.getComponentStyle();
		if (style != null) {
			String cellLayout = style.getCellLayoutName();
			if (cellLayout != null) {
				id = OSUtil
						.getLayoutResourceIdentifier(cellLayout);
			}
		}
		// An id of zero means there is no style or no cell layout name, or the name did not
		// resolve, so the default picker layout is used.
		if (id == 0) {
			id = R.layout.component_section_picker;
		}

		inflate(getContext(), id, this);

		this.position = position;
		init();

	}

	/**
	 * Must run after inflate, since the tab layout exists only in the inflated view.
	 */
	private void init(){
		tabLayout = (CustomTabLayout) findViewById(R.id.tabLayout);
	}

	@Override
	protected void onHoldersDataLoaded() {

		if(holders != null && holders.size() > 0){

			for(int i = 0; i < holders.size(); i++){

				ImageHolder holder = holders.get(i);
				TabLayout.Tab tab = tabLayout.newTab();
				tab.setTag(holder);
				tab.setText(getDisplayName(holder));
				tabLayout.addTab(tab);
				tabLayout.updateTabMode();
				
				// This select happens before the selection listener is attached below, so the
				// starting selection is not reported to the ISectionPicker.
				if(i == position){
					tab.select();
				}

			}

		}

		if(tabLayout.getTabMode() == TabLayout.MODE_SCROLLABLE) {
			// Posted so that the scroll runs after the new tabs have been laid out.
			tabLayout.post(new Runnable() {
				@Override
				public void run() {
					tabLayout.setScrollPosition(position, 0.0f, true);
				}
			});
		}


		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {

				ImageHolder holder = (ImageHolder) tab.getTag();


				Serializable model = holder.getSerializable("model_key");

				String url = "";

				ComponentMetaData.DataSourceType type = null;

				// An atom category yields its link URL with ATOM_FEED; any other category yields
				// the holder's image id with CATEGORY.
				if(model instanceof APCategory){

					APCategory category = (APCategory) model;

					if (category.isAtomCategory()){
						url = category.getLink_url();
						type = ComponentMetaData.DataSourceType.ATOM_FEED;
					} else {
						url = holder.getImageId();
						type = ComponentMetaData.DataSourceType.CATEGORY;
					}

				} else if(model instanceof APCollection){

					url = holder.getImageId();
					type = ComponentMetaData.DataSourceType.COLLECTION;

				} else if(model instanceof APAtomEntry){

					url = holder.getExtension("atom content src key");
					type = ComponentMetaData.DataSourceType.ATOM_FEED;

				} else if(model instanceof APChannel) {

					url = holder.getImageId();
					type = ComponentMetaData.DataSourceType.CHANNEL;

				}

				// The index is recovered by lookup in holders, which matches the tab index because
				// tabs were added in holder order.
				int position = holders.indexOf(holder);

				sectionPickerListener.onSelectionChanged(position, url, type);

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				//for default impl
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				//for default impl
			}
		});

	}

	public void setSelectionChangedListener(ISectionPicker listener){
		this.sectionPickerListener = listener;
	}

	private String getDisplayName(ImageHolder holder){
		// A non-empty "cell promotion" extension replaces the holder title as the tab text.
		String name = holder.getExtension("cell promotion");
		return StringUtil.isEmpty(name) ? holder.getTitle() : name;
	}

	@Override
	protected void refreshAdapter(ArrayList<ImageHolder> holders) {
		//for default impl
	}
}
