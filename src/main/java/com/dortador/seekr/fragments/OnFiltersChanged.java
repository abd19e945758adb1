/*
 * Callback for screens that must re-apply filtering after filter settings change.
 */
package com.dortador.seekr.fragments;

public interface OnFiltersChanged {
    public void onFilterChanged();
}
