/*
 * Keeps the host activity, once attached, as both its OnChangedFragment and its OnChangedActionBar
 * listener, in public fields for subclasses to call.
 */
package com.dortador.seekr.fragments;

import android.app.Activity;
import android.app.Fragment;

public class BaseFragment extends Fragment {

    public interface OnChangedActionBar {
        public abstract void onShowHomeUp(boolean showHomeUp);
    }

    public OnChangedFragment onChangedFragment;
    public OnChangedActionBar onChangedActionBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both casts must succeed; if either fails, the exception is rethrown with a message
        // naming the activity.
        try {
            onChangedFragment = (OnChangedFragment) activity;
            onChangedActionBar = (OnChangedActionBar) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChangedFragment or OnChangedActionBar");
        }
    }
}
