/*
 * Presents the app's configurable settings in form controls and saves them when the restart button
 * is pressed. initProperties fills each control from GenericAppConfigurationUtil, except the
 * 12-hour time switch, which reads its preference directly. setNewProperties writes each control
 * back to PreferenceUtil under a string key, and the process then ends with System.exit(0). Each
 * init/set pair looks up its controls in the inflated customizationView, so onCreateView must have
 * inflated it first.
 */
package com.calletro.genericapp.fragments;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.R;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.LiveMode;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;

public class CustomizationFragment extends Fragment {
	
	/**
	 * Root of the inflated layout; every init and set method finds its controls here.
	 */
	private View customizationView;
	
	public CustomizationFragment() { }
	
	/**
	 * Builds the fragment with no arguments, since none are read.
	 */
	public static CustomizationFragment newInstance() {
		return new CustomizationFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		
		customizationView = inflater.inflate(R.layout.customization_fragment, container, false);
		
		// Must follow the inflate, because each init method reads customizationView.
		initProperties();
		
		((Button)customizationView.findViewById(R.id.btRestartApp)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preferences are written before the exit, which ends the process and does not
				// return.
				setNewProperties();
				
				System.exit(0);
			}
		});

		return customizationView;
	}
	
	private void initProperties() {		
		initVersionNumber(getActivity());
		initLiveModeProperty(GenericAppConfigurationUtil.getLiveMode());
		initSideMenuProperty(GenericAppConfigurationUtil.useTwoLevelMenu());
		initComapnyLabelProperty(GenericAppConfigurationUtil.showCompanyLabel());
		initDateFormat(GenericAppConfigurationUtil.getFullDateFormat());
		// Read from the same "12hrFormat" key that setTimeFormat writes, defaulting to false when
		// nothing was stored.
		initTimeFormat(PreferenceUtil.getInstance().getBooleanPref("12hrFormat",false));
		initItemsLimitProperty(GenericAppConfigurationUtil.getItemsLimitation());
		initSeachBoxInSideMenu(GenericAppConfigurationUtil.shouldDisplaySearchInSidemenu());
	}
	
	private void setNewProperties() {
		setLiveModeProperty();
		setSideMenuProperty();
		setComapnyLabelProperty();
		setDateFormat();
		setTimeFormat();
		setItemsLimitProperty();
		setSearchBoxInSideMenu();
	}
	
	/**
	 * Shows versionName and versionCode joined by a dot, so "2.3" and 45 become "2.3.45", and a
	 * null versionName prints as "null". If the package lookup fails, the stack trace is printed
	 * and the text keeps its layout value.
	 */
	private void initVersionNumber(Activity activity) {
		TextView versionNumber = (TextView)customizationView.findViewById(R.id.tvVersionNumber);
		
		try {
			PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			String versionMain = pinfo.versionName;
			int versionCode = pinfo.versionCode;
			
			versionNumber.setText(versionMain + "." + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void initLiveModeProperty(LiveMode liveMode){
		RadioGroup rgLiveMode = (RadioGroup)customizationView.findViewById(R.id.rgLiveMode);
		RadioButton rLiveModeFull = (RadioButton)customizationView.findViewById(R.id.rLiveModeFull);
		RadioButton rLiveModePartial = (RadioButton)customizationView.findViewById(R.id.rLiveModePartial);
		RadioButton rLiveModeNone = (RadioButton)customizationView.findViewById(R.id.rLiveModeNone);
		
		// NONE falls through into default, which only breaks; a value with no case leaves whatever
		// the group had checked from the layout.
		switch (liveMode) {
		case FULL:
			rgLiveMode.check(rLiveModeFull.getId());
			break;
		case PARTIAL:
			rgLiveMode.check(rLiveModePartial.getId());
			break;
		case NONE:
			rgLiveMode.check(rLiveModeNone.getId());
		default:
			break;
		}
	}
	
	private void setLiveModeProperty() {
		RadioGroup rgLiveMode = (RadioGroup)customizationView.findViewById(R.id.rgLiveMode);
		RadioButton rLiveModeFull = (RadioButton)customizationView.findViewById(R.id.rLiveModeFull);
		RadioButton rLiveModePartial = (RadioButton)customizationView.findViewById(R.id.rLiveModePartial);
		RadioButton rLiveModeNone = (RadioButton)customizationView.findViewById(R.id.rLiveModeNone);
		
		// Returns -1 when nothing is checked, which matches no branch, so the stored "liveMode"
		// stays as it was.
		int checkedId = rgLiveMode.getCheckedRadioButtonId();
		
		if (checkedId == rLiveModeFull.getId()) {
			PreferenceUtil.getInstance().setStringPref("liveMode", "full");
		} else if (checkedId == rLiveModePartial.getId()) {
			PreferenceUtil.getInstance().setStringPref("liveMode", "partial");
		} else if (checkedId == rLiveModeNone.getId()) {
			PreferenceUtil.getInstance().setStringPref("liveMode", "none");
		}
	}
	
	private void initSideMenuProperty(boolean twoLevelMenu) {
		RadioGroup rgSideMenu = (RadioGroup)customizationView.findViewById(R.id.rgSideMenu);
		RadioButton rSideMenuOneLevel = (RadioButton)customizationView.findViewById(R.id.rSideMenuOneLevel);
		RadioButton rSideMenuTwoLevel = (RadioButton)customizationView.findViewById(R.id.rSideMenuTwoLevel);
		
		if (twoLevelMenu) {
			rgSideMenu.check(rSideMenuTwoLevel.getId());
		} else {
			rgSideMenu.check(rSideMenuOneLevel.getId());
		}
	}
	
	private void setSideMenuProperty() {
		RadioGroup rgSideMenu = (RadioGroup)customizationView.findViewById(R.id.rgSideMenu);
		RadioButton rSideMenuOneLevel = (RadioButton)customizationView.findViewById(R.id.rSideMenuOneLevel);
		
		// Anything but the one-level button, including no selection (-1), saves true.
		boolean useTwoLevel = rgSideMenu.getCheckedRadioButtonId() != rSideMenuOneLevel.getId();
		
		PreferenceUtil.getInstance().setBooleanPref("useTwoLevelMenu", useTwoLevel);
	}
	
	private void initSeachBoxInSideMenu(boolean shouldDisplaySearchInSidemenu) {
		CompoundButton swSearchBox = (CompoundButton)customizationView.findViewById(R.id.swSearchBox);
		swSearchBox.setChecked(shouldDisplaySearchInSidemenu);
	}
	
	private void setSearchBoxInSideMenu() {
		CompoundButton swSearchBox = (CompoundButton)customizationView.findViewById(R.id.swSearchBox);
		boolean shouldDisplaySearchInSidemenu = swSearchBox.isChecked();
		
		PreferenceUtil.getInstance().setBooleanPref("shouldDisplaySearchBox", shouldDisplaySearchInSidemenu);
	}
	
	private void initDateFormat(String fullDateFormat) {
		EditText etDateFormat = (EditText)customizationView.findViewById(R.id.etDateFormat);
		etDateFormat.setText(fullDateFormat);
	}
	
	private void setDateFormat() {
		EditText etDateFormat = (EditText)customizationView.findViewById(R.id.etDateFormat);
		// Stored exactly as typed, so an emptied field saves an empty string as the format.
		String format = etDateFormat.getText().toString();
		
		PreferenceUtil.getInstance().setStringPref("fullDateFormat", format);
	}
	
	private void initTimeFormat(boolean format) {
		CompoundButton swTimeFormat = (CompoundButton)customizationView.findViewById(R.id.swTimeFormat);
		swTimeFormat.setChecked(format);
	}
	
	private void setTimeFormat() {
		CompoundButton swTimeFormat = (CompoundButton)customizationView.findViewById(R.id.swTimeFormat);
		boolean format = swTimeFormat.isChecked();
		
		PreferenceUtil.getInstance().setBooleanPref("12hrFormat", format);
	}
	
	private void initComapnyLabelProperty(boolean companyLabel) {
		CompoundButton swCompanyLabel = (CompoundButton)customizationView.findViewById(R.id.swCompanyLabel);
		swCompanyLabel.setChecked(companyLabel);
	}
	
	private void setComapnyLabelProperty() {
		CompoundButton swCompanyLabel = (CompoundButton)customizationView.findViewById(R.id.swCompanyLabel);
		boolean showCompanyLabel = swCompanyLabel.isChecked();
		
		PreferenceUtil.getInstance().setBooleanPref("showCompanyLabel", showCompanyLabel);
	}
	
	private void initItemsLimitProperty(String limitString) {
		EditText etItemsLimit = (EditText)customizationView.findViewById(R.id.etItemsLimit);
		// A null or empty limit is shown as "0".
		etItemsLimit.setText(StringUtil.isEmpty(limitString) ? "0" : limitString);
	}
	
	private void setItemsLimitProperty() {
		EditText etItemsLimit = (EditText)customizationView.findViewById(R.id.etItemsLimit);
		// Kept as text under "itemsLimit"; it is not parsed as a number here.
		String limit = etItemsLimit.getText().toString();
		
		PreferenceUtil.getInstance().setStringPref("itemsLimit",limit);
		
	}
}
