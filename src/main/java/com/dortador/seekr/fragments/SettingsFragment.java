/*
 * Builds a settings page whose controls read and write static fields of SessionManager.User,
 * saving each change at once through SaveSettings. On tablets it shows as a titleless dialog with
 * a zip code field and OK/Cancel buttons that close it through ActivityRoot.closeSettingsDialog.
 * On phones it makes sure the ActivityRoot toolbar is visible and wires the location switch and
 * policy link instead. The hosting activity must be an ActivityRoot, since both lifecycle methods
 * and the button handlers cast to it.
 */
package com.dortador.seekr.fragments;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortador.seekr.R;
import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.SessionManager;

/**
 * Shows a settings page
 */
public class SettingsFragment extends DialogFragment {

    /**
     * User choice for showing full episodes at the time the page was opened
     */
    private boolean showFullEpisodes = SessionManager.User.SHOW_FULL_EPISODES;
    /**
     * Inflated settings layout, created in onCreateView and returned from it.
     */
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets show the page as a dialog with no title or action bar; on phones the page sits
        // under the activity toolbar, which is brought back if it was hidden.
        if (SessionManager.Session.modeTablet) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_NoActionBar);
        } else if (!((ActivityRoot) getActivity()).isToolbarVisible()) {
            ((ActivityRoot) getActivity()).showToolbar(true);
        }
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides and disables search while settings are open; the menu must contain action_search,
        // since findItem is used without a null check.
        menu.findItem(R.id.action_search)
                .setVisible(false).setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, as the fragment framework attaches the returned view
        // itself.
        mView = inflater.inflate(R.layout.fragment_settings, container, false);

        final LinearLayout llHelp = (LinearLayout) mView.findViewById(R.id.ll_support);
        final LinearLayout llPolicy = (LinearLayout) mView.findViewById(R.id.ll_policy);
        final SwitchCompat swFullEpisodes = (SwitchCompat) mView.findViewById(R.id.sw_full_episodes);
        // The initial state is set before the change listener is attached further down, so it does
        // not trigger a save.
        swFullEpisodes.setChecked(SessionManager.User.SHOW_FULL_EPISODES);
        final SwitchCompat swUseLocation = (SwitchCompat) mView.findViewById(R.id.sw_use_loc);
        final EditText etZipCode = (EditText) mView.findViewById(R.id.et_zip_code);
        final TextView tvFB = (TextView) mView.findViewById(R.id.tv_fb);
        TextView tvOk = (TextView) mView.findViewById(R.id.btn_ok);
        TextView tvCancel = (TextView) mView.findViewById(R.id.btn_cancel);

        // Facebook button is only active while logged in
        tvFB.setEnabled(SessionManager.User.isLoggedFacebook());
        // Logged out, the button is greyed and shows the log-in text; its click handler then does
        // nothing because it only acts while logged in.
        if (!SessionManager.User.isLoggedFacebook()) {
            tvFB.setTextColor(getResources().getColor(R.color.common_plus_signin_btn_text_dark_disabled));
            tvFB.setText(getResources().getString(R.string.log_in_fb));
        }

        // Get saved zip code for User
        if (SessionManager.Session.modeTablet) {
            // Only tablets show a saved zip code, matching the OK button, which stores it only in
            // tablet mode.
            etZipCode.setText(SessionManager.User.ZIP_CODE);
        }

        // Listener of clicking on write e-mail to app supporters
        llHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                String recipient[] = {getResources().getString(R.string.email_addr_to)};
                intent.putExtra(Intent.EXTRA_EMAIL, recipient);

                // Intent.setData clears the type set just above, so the intent resolves on the
                // mailto: URI.
                intent.setData(Uri.parse("mailto:"
                        + getResources().getString(R.string.email_addr_to)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // A chooser lets the user pick a mail app; if no activity can take the intent,
                    // the web mail page is opened in a browser instead.
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mail.google.com")));
                }
            }
        });

        // Listener of changing a state of showing full episodes
        swFullEpisodes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The choice is stored and saved on every toggle, so it persists even if the
                // dialog is later left without OK; Cancel relies on the field captured at creation
                // to undo it.
                SessionManager.User.SHOW_FULL_EPISODES = b;
                SessionManager.User.SaveSettings(getActivity());
            }
        });

        // Listener of clicking a button of logout from Facebook account
        tvFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SessionManager.User.isLoggedFacebook()) {
                    SessionManager.User.logout(getActivity());
                    // Re-reads the login state after logout, so the button disables itself once
                    // logout has taken effect.
                    tvFB.setEnabled(SessionManager.User.isLoggedFacebook());
                    tvFB.setTextColor(getResources()
                            .getColor(R.color.common_plus_signin_btn_text_dark_disabled));
                    tvFB.setText(getResources().getString(R.string.log_in_fb));
                }
            }
        });

        // If tablet UI mode - set up buttons to apply or cancel settings
        if (SessionManager.Session.modeTablet) {
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores whatever text is in the field, an empty field giving an empty string.
                    SessionManager.User.ZIP_CODE = String.valueOf(etZipCode.getText());
                    SessionManager.User.SaveSettings(getActivity());
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the dialog closes so it does not stay over the
                    // activity.
                    inputManager.hideSoftInputFromWindow(etZipCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    ((ActivityRoot) getActivity()).closeSettingsDialog();
                }
            });

            // Cancel does not touch the zip code, which is only written by OK.
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restores the full-episodes choice from when the page opened and saves it
                    // again, since each toggle was already stored.
                    SessionManager.User.SHOW_FULL_EPISODES = showFullEpisodes;
                    SessionManager.User.SaveSettings(getActivity());
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(etZipCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    ((ActivityRoot) getActivity()).closeSettingsDialog();
                }
            });
        } else {
            // Otherwise set up the location switch and the policy link
            swUseLocation.setChecked(SessionManager.User.USE_LOCATION);
            // Each attempt to change the switch shows a notice and resets it to off.
            swUseLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Toast.makeText(getActivity(), "This function is not available in this version",
                            Toast.LENGTH_SHORT).show();
                    // Always forces the switch back off, with the listener detached so the toast
                    // shows once.
                    compoundButton.setOnCheckedChangeListener(null);
                    // With the listener removed, resetting to false does not call back into this
                    // method, so the toast appears once per user toggle.
                    compoundButton.setChecked(false);
                    compoundButton.setOnCheckedChangeListener(this);
                }
            });

            // Listener of clicking a link to policy app
            llPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The policy address comes from a string resource and opens in whatever app
                    // handles ACTION_VIEW for it.
                    Uri uri = Uri.parse(getResources().getString(R.string.policy_uri));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            });
        }

        // The same view is kept in mView after being returned.
        return mView;
    }
}
