/*
 * Shows a single fragment produced by a serializable generator passed in the launch intent.
 * launchGenericSetFragmentActivity stores the title, generator and optional UI builder screen id
 * as extras. It starts the activity for result with code 336 from an Activity, or as a new task
 * from any other context. On first creation, onCreate runs the generator, adds the title to the
 * fragment's arguments and adds the fragment to the set frame. Key events reach registered
 * listeners first, in registration order, before normal dispatch.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.fragments.ReactNativeFragmentListener;
import com.calletro.genericapp.views.KeyEventListener;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GenericSetFragmentActivity extends GenericBaseFragmentActivity implements ReactNativeFragmentListener, IAPBrokerListener {

	public static final String TITLE_ARGUMENT = "title";
	public static final String FRAGMENT_GENERATOR_ARGUMENT = "fragment_generator";

	/**
	 * Extra key under which the launch methods store the title and onCreate reads it back.
	 */
	private static String TITLE_TEXT_KEY = "titlebar_text_key";
	private final List<KeyEventListener> keyEventHandlerList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		APUIUtils.hidingStatusBar(this);
		APUIUtils.setOrientation(this);

		String titleString = getIntent().getStringExtra(TITLE_TEXT_KEY);

		if (StringUtil.isNotEmpty(titleString)) {
			setTitle(titleString);
		}

		// Only on a fresh start; after recreation the fragment manager restores the earlier
		// fragment, and adding another would duplicate it.
		if (savedInstanceState == null) {
			addFragment(titleString);
		}
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.generic_set_layout;
	}

	public static void launchGenericSetFragmentActivity(Context context, String title, SerializableGenerator<Fragment> fragment) {
		// Launches without a UI builder screen id, so that extra is not added.
		launchGenericSetFragmentActivity(context, title, fragment, null);
	}

	public static void launchGenericSetFragmentActivity(Context context, String title, SerializableGenerator<Fragment> fragment, String uiBuilderScreenId) {
		Intent intent = new Intent(context, GenericSetFragmentActivity.class);
		if (StringUtil.isNotEmpty(title)) {
			intent.putExtra(TITLE_TEXT_KEY, title);
		}

		if (fragment != null) {
			intent.putExtra(FRAGMENT_GENERATOR_ARGUMENT, fragment);
		}

		if (uiBuilderScreenId != null) {
			intent.putExtra("ui_builder_screen_id", uiBuilderScreenId);
		}

		// Request code 336 applies only when started from an Activity; other contexts need
		// FLAG_ACTIVITY_NEW_TASK.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 336);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	public int getFragmentContainerID() {
		return R.id.generic_set_fragment_frame;
	}

	public void addFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(getFragmentContainerID(), fragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void hideTopBar() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		if (toolbarView != null) {
			// Beyond hiding the action bar, the custom toolbar view's height is set to 0.
			toolbarView.getLayoutParams().height = 0;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		for (KeyEventListener keyEventListener : keyEventHandlerList) {
			// The first listener that consumes the event ends dispatch; otherwise the base class
			// handles it.
			if (handleKeyEvent(keyEventListener, event)) return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void addKeyEventHandler(KeyEventListener keyEventListener) {
		keyEventHandlerList.add(keyEventListener);
	}

	@Override
	public void removeKeyEventHandler(KeyEventListener keyEventListener) {
		keyEventHandlerList.remove(keyEventListener);
	}

	private boolean handleKeyEvent(KeyEventListener keyEventListener, KeyEvent event) {
		// Null or invisible listeners are skipped; onKey gets the listener's own view and the
		// event's key code.
		return keyEventListener != null && keyEventListener.isVisible() && keyEventListener.onKey(keyEventListener.getView(), event.getKeyCode(), event);
	}

	private void addFragment(String title) {
		// The extra must hold a SerializableGenerator<Fragment>; a missing extra yields null and
		// nothing is added.
		SerializableGenerator<Fragment> fragmentSerializableGenerator =
				(SerializableGenerator<Fragment>) getIntent().getSerializableExtra(FRAGMENT_GENERATOR_ARGUMENT);

		Fragment addingFragment = (fragmentSerializableGenerator != null) ? fragmentSerializableGenerator.generateSerializable() : null;

		if (addingFragment != null) {
			if (StringUtil.isNotEmpty(title)) {
				// Any arguments the generator already set are kept; the title is added under
				// "title".
				Bundle bundle = addingFragment.getArguments();
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.putString(TITLE_ARGUMENT, title);
				addingFragment.setArguments(bundle);
			}

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.generic_set_fragment_frame, addingFragment);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Extends Serializable so a generator can travel as an intent extra; generateSerializable runs
	 * once, in onCreate, on a fresh start.
	 */
	public interface SerializableGenerator<T> extends Serializable {
		T generateSerializable();
	}
}
