/*
 * Loads the "spot the signs" content from SignsAPI and shows it as collapsible sections, while
 * marking the menu's "spot" entry active. Setup runs in fragmentResume: it sets the title, shows
 * the preloader, highlights the cached menu views and starts the request. applyData rebuilds
 * spot_holder from the reply's "signs" set. It creates one inflated section per sign, with an
 * image, a header that toggles the section's sub-items, and one row per record in its "items" set,
 * then removes the preloader. onDestroyView uses the cached menu views to restore the inactive
 * look.
 */
package com.dalmeria.bantrafficking.spot;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dalmeria.bantrafficking.AppActivity;
import com.dalmeria.bantrafficking.Header;
import com.dalmeria.bantrafficking.LoadingFragment;
import com.dalmeria.bantrafficking.R;
import com.dalmeria.bantrafficking.api.ApiUtils;
import com.dalmeria.bantrafficking.api.LongRunningTask;
import com.dalmeria.bantrafficking.api.calls.SignsAPI;
import com.dalmeria.bantrafficking.fonts.RalewayExtraBold;
import com.dalmeria.bantrafficking.fonts.RalewayLight;
import com.dalmeria.bantrafficking.utils.GlideUtils;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;

public class SpotFragment extends LoadingFragment<Record, AppActivity> {

    private TextView mTextView;
    private ImageView mImage;
    private Record mSigns;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void fragmentResume() {
        super.fragmentResume();
        Header.setTitle(getAppActivity(), getAppActivity().getString(R.string.spot_the_signs_of_traficking));
        // The preloader is shown before the request starts and is only removed at the end of
        // applyData.
        showPreloader();
        View menuRight = getAppActivity().findViewById(R.id.menu_right);
        mImage = menuRight.findViewWithTag("spot");
        mImage.setBackgroundResource(R.drawable.menu_ic_active);
        mTextView = getAppActivity().findViewById(R.id.btn_spot);
        mTextView.setTextColor(Color.parseColor(getAppActivity().getString(R.color.txt_red)));
        mTextView.setTypeface(RalewayExtraBold.getMainTypeFace(getAppActivity()));
        getAppActivity().setHomeUnselected();
        getSigns();
    }

    private void getSigns() {
        // The request sends the language, the device UUID from Global, the current time in
        // milliseconds as a string and the public IP address from ApiUtils. The reply arrives
        // through this callback rather than through the fragment's own onSuccess.
        SignsAPI.getInstance().signs(ApiUtils.getInstance().getLanguage(getContext()), Global.getUUID(getContext()), String.valueOf(System.currentTimeMillis()), ApiUtils.getInstance().getPublicIPAddress(), new LongRunningTask() {
            @Override
            public void onSuccess(final Record record) {
                // A reply that comes after the screen was left has no screen to fill.
                if (!isAdded()) return;
                applyData(record);
            }
            @Override
            public void onError(final String message) {
                if (!isAdded()) return;
                // On error only a toast appears, and nothing on screen changes.
                getAppActivity().showToast(getString(R.string.message_not_sent_succesfull));
            }
        });

    }

    private void applyData(Record data) {
        // Each call replaces the sections already shown.
        LinearLayout spot_holder = getMainView().findViewById(R.id.spot_holder);
        spot_holder.removeAllViews();
        final RecordSet signs = data.getRecordSet("signs");

        for (int i = 0; i < signs.size(); i++) {
            Record sub_item = signs.get(i);
            // Each sign record is bound onto a section inflated into spot_holder, and the
            // section's header and holders are then looked up inside the returned view.
            View item = getAppActivity().inflate(sub_item, R.layout.spot__list_item, spot_holder);
            final LinearLayout sub_holder_ll = item.findViewById(R.id.items_holder);
            View subitems_holder = item.findViewById(R.id.subitems_holder);

            ImageView profilePicture = subitems_holder.findViewById(R.id.img_profile);
            // The image at the sign's "image" value loads through Glide, with a placeholder shown
            // until it arrives.
            GlideUtils.glideWithPlaceholder(getContext(), sub_item.get("image"), profilePicture);
            // Only the first sign starts expanded
            if (i == 0) {
                subitems_holder.setVisibility(View.VISIBLE);
            } else {
                subitems_holder.setVisibility(View.GONE);
            }

            // A header tap flips the section's visibility and swaps the header's right icon: an
            // open section gets list_ic_close and a hidden one gets list_ic_open. The first
            // section starts visible, so its first tap hides it and shows list_ic_open.
            item.findViewById(R.id.txt_header).setOnClickListener(view -> {
                if (subitems_holder.getVisibility() == View.VISIBLE) {
                    subitems_holder.setVisibility(View.GONE);
                    ((TextView) item.findViewById(R.id.txt_header)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_ic_open, 0);
                } else {
                    subitems_holder.setVisibility(View.VISIBLE);
                    ((TextView) item.findViewById(R.id.txt_header)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_ic_close, 0);
                }
            });

            RecordSet subitems_rs = sub_item.getRecordSet("items");
            // Each record in the sign's "items" set becomes one subitem row inside that section's
            // items_holder.
            for (Record subitems : subitems_rs) {
                getAppActivity().inflate(subitems, R.layout.spot__list_subitem, sub_holder_ll);
            }
        }
        removePreloader();
    }

    @Override
    public void onSuccess(Record data) {
    }

    @Override
    public int defineLayout() {
        return R.layout.spot__fragment;
    }

    @Override
    public void onDestroyView() {
        final FragmentManager fragmentManager = getAppActivity().getSupportFragmentManager();
        // The menu icon and button cached in fragmentResume are returned to their inactive
        // drawable, gray color and light font.
        mImage.setBackgroundResource(R.drawable.menu_ic_inactive);
        mTextView.setTextColor(Color.parseColor(getAppActivity().getString(R.color.txt_gray_dark)));
        mTextView.setTypeface(RalewayLight.getMainTypeFace(getAppActivity()));
        if (fragmentManager.getBackStackEntryCount() == 0) {
            Header.setTitle(getAppActivity(), getAppActivity().getString(R.string.play_the_game));
            getAppActivity().setHomeSelected();
        } else {
            // As in the other menu screens, a non-empty back stack hands the switch to the
            // activity instead of restoring home.
            getAppActivity().handleDestroyedFragment(getAppActivity().getSupportFragmentManager());
        }
        super.onDestroyView();
    }

}
