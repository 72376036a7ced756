/*
 * Shows a language picker and marks the host activity's "settings" menu entry as active while this
 * screen is visible. onCreateView inflates the layout, puts the active radio icon on the entry
 * whose tag matches the current Polyglot locale, and gives each language button its own listener.
 * onResume highlights the menu icon and button and keeps both views in fields. onDestroyView reads
 * those fields to restore the inactive look, so it depends on onResume having run first.
 */
package com.dalmeria.bantrafficking.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dalmeria.bantrafficking.AppActivity;
import com.dalmeria.bantrafficking.AppStatus;
import com.dalmeria.bantrafficking.Header;
import com.dalmeria.bantrafficking.R;
import com.dalmeria.bantrafficking.fonts.RalewayExtraBold;
import com.dalmeria.bantrafficking.fonts.RalewayLight;
import com.dalmeria.bantrafficking.index.IndexActivity;
import com.dalmeria.studio.DalmeriaFragment;
import com.dalmeria.studio.Polyglot;

public class SettingsFragment extends DalmeriaFragment<AppActivity> {

    private TextView mTextView;
    private ImageView mImage;

    @Override
    public void onResume() {
        Header.setTitle(getAppActivity(), getAppActivity().getString(R.string.settings));
        View menuRight = getAppActivity().findViewById(R.id.menu_right);
        // The icon is looked up by its "settings" tag inside the right-hand menu rather than by
        // id, and this same view is reset to the inactive drawable in onDestroyView.
        mImage = menuRight.findViewWithTag("settings");
        mImage.setBackgroundResource(R.drawable.menu_ic_last_active);
        mTextView = getAppActivity().findViewById(R.id.btn_settings);
        // getString on a color resource yields its text form, which parseColor turns back into a
        // color int.
        mTextView.setTextColor(Color.parseColor(getAppActivity().getString(R.color.txt_red)));
        mTextView.setTypeface(RalewayExtraBold.getMainTypeFace(getAppActivity()));
        getAppActivity().setHomeUnselected();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getAppActivity().inflate(AppStatus.builtAbout(getAppActivity()), R.layout.settings__fragment, null);
        // The view tagged with the current locale code gets the active radio icon, so the layout
        // needs a view tagged with every value Polyglot.getLocale can return.
        setCurrentLanguage(view.findViewWithTag(Polyglot.getLocale(getAppActivity())));

        view.findViewById(R.id.btn_lang_english).setOnClickListener(setLanguage(getString(R.string.__english)));
        view.findViewById(R.id.btn_lang_serbian).setOnClickListener(setLanguage(getString(R.string.__serbian)));
        view.findViewById(R.id.btn_lang_montenigin).setOnClickListener(setLanguage(getString(R.string.__montenegrin)));
        view.findViewById(R.id.btn_lang_croatian).setOnClickListener(setLanguage(getString(R.string.__croatian)));
        view.findViewById(R.id.btn_lang_bosnian).setOnClickListener(setLanguage(getString(R.string.__bosnian)));
        view.findViewById(R.id.btn_lang_macedonian).setOnClickListener(setLanguage(getString(R.string.__macedonian)));
        view.findViewById(R.id.btn_lang_nederlands).setOnClickListener(setLanguage(getString(R.string.__nederlands)));
        view.findViewById(R.id.btn_lang_french).setOnClickListener(setLanguage(getString(R.string.__french)));
        view.findViewById(R.id.btn_lang_russian).setOnClickListener(setLanguage(getString(R.string.__russian)));
        view.findViewById(R.id.btn_lang_albanian).setOnClickListener(setLanguage(getString(R.string.__albanian)));
        return view;
    }

    /**
     * Each button gets its own listener that captures its language string. A tap stores that
     * locale, finishes the current activity and asks it to start IndexActivity with the
     * "ShowSplash" action.
     */
    private View.OnClickListener setLanguage(String language) {
        return v -> {
            Polyglot.setLocale(getAppActivity(), language);
            getAppActivity().finish();
            getAppActivity().triggerAction(IndexActivity.class, "ShowSplash");
        };
    }

    /**
     * This only sets the left drawable of the current language; the other entries keep whatever
     * icon the layout gives them.
     */
    private void setCurrentLanguage(TextView txv) {
        txv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radio_active, 0, 0, 0);
    }


    @Override
    public void onDestroyView() {
        final FragmentManager fragmentManager = getAppActivity().getSupportFragmentManager();
        mImage.setBackgroundResource(R.drawable.menu_ic_last_inactive);
        mTextView.setTextColor(Color.parseColor(getAppActivity().getString(R.color.txt_gray_dark)));
        mTextView.setTypeface(RalewayLight.getMainTypeFace(getAppActivity()));
        // With an empty back stack the home screen is what remains, so the default title and home
        // selection come back; otherwise the activity handles the switch through
        // handleDestroyedFragment.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            Header.setTitle(getAppActivity(), getAppActivity().getString(R.string.play_the_game));
            getAppActivity().setHomeSelected();
        } else {
            getAppActivity().handleDestroyedFragment(fragmentManager);
        }
        super.onDestroyView();
    }

}
