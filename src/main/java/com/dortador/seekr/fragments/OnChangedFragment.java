/*
 * Callback for swapping the shown fragment by id, with back-stack options and string arguments.
 */
package com.dortador.seekr.fragments;

public interface OnChangedFragment {
    public void changeFragment(int fragmentID, boolean addToBackStack, boolean checkBackStackFirst, String... args);
}
