/*
 * Opens the screen named "header" for one data source. launchHeaderActivity stores the source id
 * and the enum name of the source type as string extras. onCreate builds a DataSourceHolder from
 * them and asks GenericFragmentUtil for the matching generic set fragment. When that fragment has
 * no layout metadata, it logs the problem and closes the screen; otherwise it adds the fragment to
 * the generic set frame.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.util.APLogger;

/**
 * The screen a tapped header opens outside the UI builder: the header's data source (category,
 * collection, feed...) shown as the generic set screen named "header" (componentsMetaData
 * genericSet{Smartphone,Tablet}MetaData_header).
 */
public class HeaderGenericActivity extends GenericBaseFragmentActivity {

    public static final String HEADER_SCREEN_NAME = "header";
    private static final String SOURCE_ID_KEY = "header_source_id";
    private static final String SOURCE_TYPE_KEY = "header_source_type";

    public static void launchHeaderActivity(Context context, String dataSourceId, ComponentMetaData.DataSourceType sourceType) {
        Intent intent = new Intent(context, HeaderGenericActivity.class);
        intent.putExtra(SOURCE_ID_KEY, dataSourceId);
        // The type travels as its enum name string, and a null type as a null extra.
        intent.putExtra(SOURCE_TYPE_KEY, sourceType != null ? sourceType.name() : null);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 336);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment it added before, so nothing is
        // built again.
        if (isFinishing() || savedInstanceState != null) {
            return;
        }
        // The holder takes the type first, then the id, an empty string, and the screen name.
        GenericFragmentUtil.DataSourceHolder holder = new GenericFragmentUtil.DataSourceHolder(
                getIntent().getStringExtra(SOURCE_TYPE_KEY), getIntent().getStringExtra(SOURCE_ID_KEY), "", HEADER_SCREEN_NAME);
        Fragment fragment = GenericFragmentUtil.getGenericSetFragment(this, HEADER_SCREEN_NAME, holder, null, HEADER_SCREEN_NAME);
        // A fragment without the metadata JSON argument has no layout to draw. The screen finishes
        // instead of showing an empty frame.
        if (fragment.getArguments() == null || fragment.getArguments().getString(GenericFragmentUtil.METADATA_JSON_KEY) == null) {
            APLogger.error(HeaderGenericActivity.class.getSimpleName(), "no layout for the header screen");
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.generic_set_fragment_frame, fragment)
                .commit();
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.generic_set_layout;
    }

    @Override
    public int getFragmentContainerID() {
        return R.id.generic_set_fragment_frame;
    }
}
