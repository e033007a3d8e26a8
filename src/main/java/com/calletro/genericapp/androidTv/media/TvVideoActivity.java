package com.calletro.genericapp.androidTv.media;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityOptionsCompat;

import com.calletro.controller.PlayerLoader;
import com.calletro.genericapp.R;
import com.calletro.model.APModel;
import com.calletro.player.PlayerLoaderI;
import com.calletro.plugin_manager.playersmanager.Playable;

/**
 * Playback screen: reads a Playable from the intent, loads it through PlayerLoader, then stacks
 * the surface and the controls fragments in one container.
 */
public class TvVideoActivity extends Activity implements PlayerLoaderI {

    public static final String TAG = "VideoExampleActivity";
    public static final String PLAYABLE_ITEM_KEY = "playable_item";

    protected PlayerLoader loader;
    Playable playable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*Set our layout*/
        setContentView(R.layout.activity_video_example);
        /*We need to get the Playable item or APModel item*/
        playable = (Playable) getIntent().getSerializableExtra(PLAYABLE_ITEM_KEY);

        /*Now we are going to Asynchronously load the item*/
        loadPlayable();
    }

    private void loadPlayable() {
        // The loader receives this activity as its PlayerLoaderI, which exposes getItemId and
        // getPlayable.
        loader = new PlayerLoader(this);
        loader.loadItem();
    }

    //PlayerLoaderI, Interface methods.

    /**
     * This method returns the ID of the playable item, in case of an APModel item.
     */
    @Override
    public String getItemId() {
        return getCalletroModelID();
    }

    private String getCalletroModelID(){
        // Null for a playable that is not an APModel, including a null one.
        return (playable instanceof APModel) ? ((APModel) playable).getId() : null;
    }

    /**
     * Returns the already loaded Playable item, in case of a Playable item.
     */
    @Override
    public Playable getPlayable() {
        //This returns the already created playable item, if any.
        return playable;
    }

    /**
     * Notification that the Playable has been loaded.
     */
    @Override
    public void onItemLoaded(Playable playable) {
        /*Here we set the fragment for displaying the Video itself.*/


        /*We need to set 2 fragments for video playing, one for the surface itself and another for the UI controls*/
        setFragment(playable);

    }

    /**
     * Set the fragments on the screen.
     */
    private void setFragment(Playable playable) {
        /*We are going to set two fragments for the video playback.. one of them is just to host the surface view, and the the second one is the player's UI*/
        //Set the Surface Fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replace clears the container, so the surface fragment becomes the bottom layer.
        transaction.replace(R.id.videoFragment, new VideoSurfaceFragment(),"VideoSurfaceFragment");
        transaction.commit();

        /*Now we can set the second fragment.*/
        //Set the VideoConsumptionUI fragment.
        Fragment videoConsumptionFragment = new VideoConsumptionFragment();
        //This is the way we pass arguments / parameters to the fragment.
        Bundle parameters = new Bundle();
        parameters.putSerializable(PLAYABLE_ITEM_KEY,playable);
        videoConsumptionFragment.setArguments(parameters);

        //Now add the VideoConsumptionFragment on top of the surface fragment.
        FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
        // Added rather than replaced, so the controls sit above the surface in the same container.
        // This relies on committing after the surface transaction.
        transaction2.add(R.id.videoFragment,videoConsumptionFragment,"VideoConsumptionFragment");
        transaction2.commit();
    }

    public static void lunchVideoActivity(Context context, Playable playable){
        // Returns silently for a non-Activity context, since the scene-transition options need an
        // Activity.
        if(!(context instanceof Activity)){
            return;
        }

        Intent intent = new Intent(context, TvVideoActivity.class);
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context).toBundle();
        // The extras bundle becomes the intent extras, which onCreate reads back under
        // PLAYABLE_ITEM_KEY.
        Bundle extras = new Bundle();
        extras.putSerializable(PLAYABLE_ITEM_KEY, playable);
        intent.putExtras(extras);
        context.startActivity(intent, bundle);
    }

    /**
     * Called when something was wrong with the playable; no dialog is shown here.
     */
    @Override
    public void showMediaErroDialog() {

    }
}
