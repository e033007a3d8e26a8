/*
 * Base fragment that takes an APAtomEntry from its arguments for subclasses to use, plus a static
 * check that parses an entry's JSON and reports whether it is audio.
 */
package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.util.serialization.SerializationUtils;

public class GenericAtomEntryFragment extends Fragment{

    /**
     * Null when there are no arguments or the key is absent.
     */
    protected APAtomEntry mAtomEntry;

    public static final String TAG = GenericAtomEntryFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {

            mAtomEntry = (APAtomEntry) getArguments().getSerializable("gallery_entry_key");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Returns true only for a parsed, non-null audio entry; any exception while parsing is logged
     * and yields false.
     */
    public static boolean isAudioEntry(String entryJson) {
        try {
            APAtomEntry entry = SerializationUtils.fromJson(entryJson, APAtomEntry.class);

            return (entry != null && entry.isAudio());

        } catch (Exception e) {
            Log.e(TAG,"Failed to parse isAudioEntry " + e.getMessage());
        }

        return false;
    }
}
