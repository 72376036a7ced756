/*
 * Fragment for the protect screen. Each time it resumes, it marks the protect menu entry as
 * active, shows a preloader and requests learn data. The reply becomes an expandable list: one
 * header per learn with its image and items, and only the first section open. When its view is
 * destroyed, it turns the menu entry back to inactive and either returns the header to the home
 * state or passes the back stack to the activity.
 */
package com.dalmeria.bantrafficking.protect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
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
import com.dalmeria.bantrafficking.api.calls.LearnAPI;
import com.dalmeria.bantrafficking.fonts.RalewayExtraBold;
import com.dalmeria.bantrafficking.fonts.RalewayLight;
import com.dalmeria.bantrafficking.utils.GlideUtils;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;

public class ProtectFragment extends LoadingFragment<Record, AppActivity>
{
	/**
	 * Set in fragmentResume and read again in onDestroyView to undo the active styling.
	 */
	private ImageView mImage;
	private TextView mTextView;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void fragmentResume()
	{
		super.fragmentResume();
		Header.setTitle(getAppActivity(), getAppActivity().getString(R.string.protect_yourself));

		showPreloader();
		// The menu icon is found by its "protect" tag inside the menu_right view.
		mImage = getAppActivity().findViewById(R.id.menu_right).findViewWithTag("protect");
		mImage.setBackgroundResource(R.drawable.menu_ic_active);

		mTextView = getAppActivity().findViewById(R.id.btn_protect);
		// The color resource is read as a string and parsed, so it must hold a form that
		// Color.parseColor accepts, such as "#RRGGBB".
		mTextView.setTextColor(Color.parseColor(getAppActivity().getString(R.color.txt_red)));
		mTextView.setTypeface(RalewayExtraBold.getMainTypeFace(getAppActivity()));

		getAppActivity().setHomeUnselected();

		getLearnData();
	}

	private void getLearnData()
	{
		LearnAPI.getInstance().learn
		(
			ApiUtils.getInstance().getLanguage(getContext()),
			Global.getUUID(getContext()),
			String.valueOf(System.currentTimeMillis()),
			ApiUtils.getInstance().getPublicIPAddress(),
			new LongRunningTask()
			{
				@Override
				public void onSuccess(Record record)
				{
					// A reply that comes after the screen was left has no screen to fill.
					if (!isAdded()) return;
					applyOnLayout(record);
				}

				@Override
				public void onError(String message)
				{
					if (!isAdded()) return;
					getAppActivity().showToast(getString(R.string.message_not_sent_succesfull));
				}
			}
		);
	}

	private void applyOnLayout(final Record data)
	{
		// Old rows are removed first, so each resume that refetches the data rebuilds the list
		// instead of adding to it.
		LinearLayout itemHolder = getMainView().findViewById(R.id.spot_holder);
		itemHolder.removeAllViews();
		RecordSet learns = data.getRecordSet("learns");

		for (int i = 0; i < learns.size(); i++)
		{
			View listView = getAppActivity().inflate(learns.get(i), R.layout.spot__list_item, itemHolder);
			final LinearLayout itemsHolder = listView.findViewById(R.id.items_holder);
			final View subitemsHolder = listView.findViewById(R.id.subitems_holder);

			ImageView characterImage = subitemsHolder.findViewById(R.id.img_profile);
			GlideUtils.glideWithPlaceholder(getContext(), learns.get(i).get("image"), characterImage);

			// Only the first learn starts open; for three learns, index 0 is visible and indexes 1
			// and 2 start collapsed.
			if(i == 0)
			{
				subitemsHolder.setVisibility(View.VISIBLE);
			}
			else
			{
				subitemsHolder.setVisibility(View.GONE);
			}

			// Clicking a header toggles its section. The arrow changes to list_ic_open when the
			// section closes and to list_ic_close when it opens; the arrow shown before the first
			// click comes from the layout.
			listView.findViewById(R.id.txt_header).setOnClickListener(view ->
			{
				if(subitemsHolder.getVisibility() == View.VISIBLE)
				{
					subitemsHolder.setVisibility(View.GONE);
					TextView txtHeader = listView.findViewById(R.id.txt_header);
					txtHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_ic_open, 0);
				}
				else
				{
					subitemsHolder.setVisibility(View.VISIBLE);
					TextView txtHeader = listView.findViewById(R.id.txt_header);
					txtHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_ic_close, 0);
				}
			});

			// Sub-items go into items_holder, which is a different view from the subitems_holder
			// that the header shows and hides.
			for (Record item : learns.get(i).getRecordSet("items"))
			{
				getAppActivity().inflate(item, R.layout.spot__list_subitem, itemsHolder);
			}
		}

		// The preloader is removed only after every row has been built.
		removePreloader();
	}

	// Returns a copy of the drawable's bitmap clipped to a circle, or null if there is no bitmap
	public Bitmap getCroppedBitmap(BitmapDrawable drawable) {

		if (drawable != null && drawable.getBitmap() != null) {

			Bitmap bitmap = drawable.getBitmap();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			Bitmap outputBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(outputBitmap);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, width, height);

			paint.setAntiAlias(true);

			// The canvas starts fully transparent, so pixels outside the circle stay transparent
			// in the result.
			canvas.drawARGB(0, 0, 0, 0);

			paint.setColor(0xff424242);

			// The circle is centered with a radius of half the width, so a square bitmap gives a
			// full circle. A 200x100 bitmap gives a radius of 100 around (100, 50). That circle
			// runs past the top and bottom edges, so the visible shape is a band with rounded left
			// and right sides.
			canvas.drawCircle(width / 2, height / 2, width / 2, paint);

			// With SRC_IN, the bitmap is drawn only where the circle is already opaque. The gray
			// color matters only for its full alpha.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			canvas.drawBitmap(bitmap, rect, rect, paint);

			return outputBitmap;

		} else {

			return null;

		}
	}


	@Override
	public void onDestroyView()
	{
		FragmentManager fm = getAppActivity().getSupportFragmentManager();

		mImage.setBackgroundResource(R.drawable.menu_ic_inactive);
		mTextView.setTextColor(Color.parseColor(getAppActivity().getString(R.color.txt_gray_dark)));
		mTextView.setTypeface(RalewayLight.getMainTypeFace(getAppActivity()));
		// An empty back stack means the user is back at home, so the title and home selection are
		// restored here. Otherwise the activity decides what the revealed fragment needs.
		if (fm.getBackStackEntryCount() == 0)
		{
			Header.setTitle(getAppActivity(), getAppActivity().getString(R.string.play_the_game));
			getAppActivity().setHomeSelected();
		}
		else
		{
			getAppActivity().handleDestroyedFragment(fm);
		}
		super.onDestroyView();
	}
	@Override
	public int defineLayout()
	{
		return R.layout.spot__fragment;
	}

	@Override
	public void onSuccess(Record record)
	{

	}
}
