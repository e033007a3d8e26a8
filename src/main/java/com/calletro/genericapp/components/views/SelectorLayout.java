/*
 * Shows one child component at a time, chosen from the metadata's list of child components through
 * a dialog. init finds the content container and sets up the chooser header. The header label
 * shows the current child's title; with more than one child, a tap opens a list dialog, and with
 * one child the header is collapsed. load and each changed dialog choice go through setSelection,
 * which builds a fresh list or grid view for the chosen child, loads it and swaps it into the
 * container.
 */
package com.calletro.genericapp.components.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.adapters.SelectorSectionChooserListAdapter;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.util.ui.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class SelectorLayout extends ComponentLayout {

	private CustomTextView selectedTextView;
	String selectedItemName;
	ViewGroup contentContainer;
	/**
	 * Index into getMetaData().getComponents() of the child being shown; the dialog compares
	 * against it to skip re-selecting the same child.
	 */
	int mSelectedItemIndex = 0;
	
	@SuppressWarnings("unused")
	public SelectorLayout(Context context, AttributeSet attrs){
		super(context,attrs);
    }

	@Override
	public void init(ComponentMetaData metaData) {
		super.init(metaData);
		contentContainer = (ViewGroup) findViewById(R.id.content_container);
		setSectionChooser();
	}

	@Override
	public void load() {
		// Always shows the first child.
		setSelection(0);
	}
	
	/**
	 * index must lie within the child list. Children of a type other than LIST or GRID build
	 * nothing and leave the container's current content in place. If the layout has no container,
	 * the child view is still built and loaded but never attached.
	 */
	protected void setSelection(int index){
		List<ComponentMetaData> components = getMetaData().getComponents();
		ComponentMetaData item = components.get(index);
		switch(item.getComponentType()){
		
		case LIST:
			ListLayout listLayout = new ListLayout(getContext(), null);
			listLayout.init(item);
			listLayout.load();
			if (contentContainer != null){
				contentContainer.removeAllViews();
				contentContainer.addView(listLayout);
			}
			break;
		case GRID:
			GridLayout gridComponentLayout = new GridLayout(getContext(), null);
			gridComponentLayout.init(item);
			gridComponentLayout.load();
			if (contentContainer != null){
				contentContainer.removeAllViews();
				contentContainer.addView(gridComponentLayout);
			}
			break;
		
		default :
			
			break;
		
		}
	}

	private void setSectionChooser(){
		
		// For right-to-left metadata, the arrow and the label swap sides before the label text is
		// filled in.
		if (getMetaData().isRTL()){
			updateSectionChooserRTL();
		}
		
		selectedTextView = (CustomTextView) findViewById(R.id.section_name);
		// The child list must not be empty, since the title is read at mSelectedItemIndex without
		// a size check.
		selectedItemName = getMetaData().getComponents().get(mSelectedItemIndex).getTitle();
		
		if (selectedTextView != null){
			selectedTextView.setText(selectedItemName);
		}
		
		if (getMetaData().getComponents().size() > 1){
			if (findViewById(R.id.section_chooser_container) != null){
				findViewById(R.id.section_chooser_container).setVisibility(View.VISIBLE);
				findViewById(R.id.section_chooser_container).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						// The adapter gets the titles in child order plus the current index, so
						// the clicked row index maps straight to a child index.
						builder.setAdapter(new SelectorSectionChooserListAdapter(getContext(), getSctionNames(), mSelectedItemIndex, getMetaData().isRTL(), null), 
								new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int locItemIndex) {
				                    	// Picking the row already shown only dismisses the dialog,
				                    	// so the same child view is not rebuilt.
				                    	if (locItemIndex != mSelectedItemIndex){
				                    		selectedItemName = getMetaData().getComponents().get(locItemIndex).getTitle();
				                    		selectedTextView.setText(selectedItemName);
				                    		mSelectedItemIndex = locItemIndex;
				                    		setSelection(mSelectedItemIndex);
				                    	}
	                    				dialog.dismiss();
				                    }
									});
						final AlertDialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(true);
			            dialog.show();
					}
				});
			}
			
		} else {
			if (findViewById(R.id.section_chooser_container) != null){
				ViewGroup.LayoutParams liLayoutParams = findViewById(R.id.section_chooser_container).getLayoutParams();
				// With a single child there is nothing to choose, so the header is collapsed to
				// zero height instead of being hidden.
				liLayoutParams.height = 0;
				findViewById(R.id.section_chooser_container).setLayoutParams(liLayoutParams);
			}
		}
	}
	
	
	
	
	/**
	 * Titles come in the same order as getComponents(), so dialog row i means child i.
	 */
	private List<String> getSctionNames(){
		List<String> sectionsList = new ArrayList<String>();
		for (ComponentMetaData metaData : getMetaData().getComponents()){
			sectionsList.add(metaData.getTitle());
		}
		return sectionsList;
	}
	
	private void updateSectionChooserRTL(){

		CustomTextView sectionNameTV = (CustomTextView) findViewById(R.id.section_name);
		ImageView arrowImgv = (ImageView) findViewById(R.id.section_chooser_arrow);
		
		// Calling addRule with 0 removes that rule. The arrow moves from the right edge to the
		// left, and the label moves to the right edge, placed right of the arrow.
		if(arrowImgv != null){
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) arrowImgv.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			arrowImgv.setLayoutParams(params);
		}

		if(sectionNameTV != null){
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) sectionNameTV.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.RIGHT_OF, arrowImgv.getId());
			sectionNameTV.setLayoutParams(params);
		}

	}

}
