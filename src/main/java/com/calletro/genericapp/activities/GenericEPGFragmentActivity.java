/*
 * Hosts an EPG fragment for one channel, with an optional title. launchGenericEPGActivity puts the
 * channel id and title into the intent only when they are non-empty. onCreate reads them, gets the
 * fragment from GenericMainFragmentActivity.getEPGFragment, merges the title into the fragment's
 * arguments and adds the fragment to the frame on first creation.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;

public class GenericEPGFragmentActivity extends GenericBaseFragmentActivity implements IAPBrokerListener {
    public static final String TITLE_ARGUMENT = "title";

    private static String TITLE_TEXT_KEY        = "titlebar_text_key";
    private static String CHANNEL_ID            = "channel_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        APUIUtils.hidingStatusBar(GenericEPGFragmentActivity.this);
        APUIUtils.setOrientation(GenericEPGFragmentActivity.this);

        // Either extra may be absent, in which case it is null; an empty title leaves both the
        // activity title and the fragment arguments unchanged.
        String title = getIntent().getStringExtra(TITLE_TEXT_KEY);
        String channelId = getIntent().getStringExtra(CHANNEL_ID);

        // The fragment is built on every creation, recreation included, but it is only added when
        // there is no saved state, so after recreation the restored fragment is shown instead.
        Fragment epgFragment = GenericMainFragmentActivity.getEPGFragment(channelId);

        if(!StringUtil.isEmpty(title)) {
            setTitle(title);

            // Any arguments already set by getEPGFragment are kept, and the title is added to them
            // under TITLE_ARGUMENT.
            Bundle bundle = epgFragment.getArguments();
            if (bundle == null)
                bundle = new Bundle();
            bundle.putString(TITLE_ARGUMENT, title);
            epgFragment.setArguments(bundle);
        }
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.add(R.id.generic_set_fragment_frame, epgFragment);
            fragmentTransaction.commit();
        }

    }

    @Override
    protected int getContentViewResourceId() {

        return R.layout.generic_set_layout;
    }

    public static void launchGenericEPGActivity(Context context, String title, String channelId) {
        Intent intent = new Intent(context, GenericEPGFragmentActivity.class);
        if(StringUtil.isNotEmpty(channelId))
            intent.putExtra(CHANNEL_ID, channelId);

        if(StringUtil.isNotEmpty(title))  {
            intent.putExtra(TITLE_TEXT_KEY, title);
        }
        if(context instanceof Activity) {
            Activity sourceActivity = (Activity)context;
            // Request code 336 is the same one ArticleAtomActivity uses when launched from an
            // activity.
            sourceActivity.startActivityForResult(intent, 336);
        }
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public int getFragmentContainerID() {
        return R.id.generic_set_fragment_frame;
    }

}
