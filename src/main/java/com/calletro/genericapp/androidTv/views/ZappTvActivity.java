/*
 * Hosts the TV screens. It reads the entry and target screen name from the launch intent and asks
 * TvScreensManager to prepare the screen, with itself as listener. When the screen is prepared, it
 * gets a fragment from TvFragmentFactory and passes it the screen as JSON, the entry and the
 * target name under the three key constants. The fragments read these values back from their
 * arguments. launchZappTvActivity builds the intent this activity expects.
 */
package com.calletro.genericapp.androidTv.views;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.androidTv.TvFragmentFactory;
import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.androidTv.interfaces.ItemFocusedHelper;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.genericapp.androidTv.interfaces.ZappScreenTvManagerListener;
import com.calletro.util.OSUtil;
import com.calletro.util.serialization.SerializationUtils;

public class ZappTvActivity extends Activity implements ItemFocusedHelper,ZappScreenTvManagerListener {

    /**
     * The three keys are shared by the intent extras and the fragment argument bundles, and the
     * fragments read their arguments with them.
     */
    public static final String DATA_ENTRY_KEY = "data_entry";
    public static final String ZAPP_SCREEN_KEY = "zapp_screen";

    public final static String TARGET_SCREEN_KEY = "target_screen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewResourceId());
        APAtomEntry atomFeed = (APAtomEntry) getIntent().getSerializableExtra(DATA_ENTRY_KEY);
        String targetScreen = getIntent().getStringExtra(TARGET_SCREEN_KEY);
        TvScreensManager.getInstance().prepareScreenData(atomFeed,this,targetScreen);
        setDefaultBackground();
    }

    private void setDefaultBackground() {
        // The background is applied only when a positive drawable id comes back and the
        // content_frame view exists.
        int defaultBackground = OSUtil.getDrawableResourceIdentifier("tv_app_background");
        if (defaultBackground > 0)
        {
            ViewGroup viewGroup = (ViewGroup) findViewById(OSUtil.getResourceId("content_frame"));
            if (viewGroup != null)
            {
                viewGroup.setBackgroundResource(defaultBackground);
            }
        }
    }

    private int getContentViewResourceId(){
        return OSUtil.getLayoutResourceIdentifier("zapp_tv_browes_activity");
    }


    @Override
    public void onScreenPrepared(Screen screen) {
        getIntent().getExtras().putString(ZAPP_SCREEN_KEY, SerializationUtils.toJson(screen.getSerializable()));
        APAtomEntry atomFeed = (APAtomEntry) getIntent().getSerializableExtra(DATA_ENTRY_KEY);
        TvFragmentFactory tvFragmentFactory = new TvFragmentFactory();
        Fragment fragmentForScreen = tvFragmentFactory.fragmentForScreen(screen);
        // Each fragment gets a new bundle. ZappDetailRowsFragment casts the DATA_ENTRY_KEY value
        // to APAtomFeed, while ZappGridFragment treats it as APAtomEntry.
        Bundle bundle = new Bundle();
        bundle.putString(ZAPP_SCREEN_KEY, SerializationUtils.toJson(screen.getSerializable()));
        bundle.putSerializable(DATA_ENTRY_KEY,  atomFeed);
        bundle.putString(TARGET_SCREEN_KEY, getIntent().getStringExtra(TARGET_SCREEN_KEY));
        fragmentForScreen.setArguments(bundle);
        // replace removes any fragment already in content_frame, so each prepared screen takes the
        // place of the previous one.
        getFragmentManager().beginTransaction().replace( R.id.content_frame, fragmentForScreen).commit();
    }

    public static void launchZappTvActivity(Activity currentActivity, APAtomEntry atomFeed, String targetScreen) {

        Intent intent = new Intent(currentActivity, ZappTvActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(ZappTvActivity.DATA_ENTRY_KEY,  atomFeed);
        // The target name is stored with putSerializable; a String is Serializable, so
        // getStringExtra in onCreate reads it back.
        bundle.putSerializable(ZappTvActivity.TARGET_SCREEN_KEY,  targetScreen);
        intent.putExtras(bundle);
        // Starts the activity with scene-transition animation options built from the calling
        // activity.
        currentActivity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(currentActivity).toBundle());
    }
}
