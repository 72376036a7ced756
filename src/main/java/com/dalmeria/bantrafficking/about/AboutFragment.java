/*
 * Shows the about screen and marks its menu entry as selected while visible. The inflated layout
 * wires three texts to IndexActivity actions named by string. onResume sets the header title,
 * styles the about entry red and bold with the active icon, and unselects home. onDestroyView
 * reverts the entry to gray and light, then either restores the home title and selection when the
 * back stack is empty or passes the fragment manager to handleDestroyedFragment.
 */
package com.dalmeria.bantrafficking.about;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dalmeria.bantrafficking.AppActivity;
import com.dalmeria.bantrafficking.Header;
import com.dalmeria.bantrafficking.R;
import com.dalmeria.bantrafficking.fonts.RalewayExtraBold;
import com.dalmeria.bantrafficking.fonts.RalewayLight;
import com.dalmeria.bantrafficking.index.IndexActivity;
import com.dalmeria.studio.DalmeriaFragment;

public class AboutFragment extends DalmeriaFragment<AppActivity> {

	/**
	 * Both views are looked up in onResume and used in onDestroyView, which relies on onResume
	 * having run.
	 */
	private ImageView mImage;
	private TextView mTextView;
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		Header.setTitle(getAppActivity(), getAppActivity().getString(R.string.about));
			
		// set ourselves as selected
		mImage = getAppActivity().findViewById(R.id.menu_right).
																findViewWithTag("about");
		
		mTextView = getAppActivity().findViewById(R.id.btn_about);
		// The color resource is read as a string and parsed into a color int.
		mTextView.setTextColor(Color.parseColor(getAppActivity().getString(R.color.txt_red)));
		mTextView.setTypeface(RalewayExtraBold.getMainTypeFace(getAppActivity()));
		
		mImage.setBackgroundResource(R.drawable.menu_ic_active);
		
		getAppActivity().setHomeUnselected();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = getAppActivity().inflate(R.layout.about__fragment, null);
		
		((TextView)view.findViewById(R.id.txt_about_version)).
										setMovementMethod(LinkMovementMethod.getInstance());
		
		view.findViewById(R.id.txt_about_terms).setOnClickListener( v-> {
			// Each tap sends a named action to IndexActivity through the activity.
			getAppActivity().triggerAction(IndexActivity.class, "ShowTermsAndCondition");
		});
		
		view.findViewById(R.id.txt_about_text).setOnClickListener( v-> {
			getAppActivity().triggerAction(IndexActivity.class, "ShowAbout");
		});
		
		view.findViewById(R.id.txt_about_project).setOnClickListener( v-> {
			getAppActivity().triggerAction(IndexActivity.class, "ShowAboutProject");
		});
		
		return view;
	}
	
	@Override
	public void onDestroyView()
	{
		FragmentManager fm = getAppActivity().getSupportFragmentManager();
		
		// set ourselves as unselected
		mImage.setBackgroundResource(R.drawable.menu_ic_inactive);
		
		mTextView.setTextColor(Color.parseColor(getAppActivity().getString(R.color.txt_gray_dark)));
		mTextView.setTypeface(RalewayLight.getMainTypeFace(getAppActivity()));
		
		// empty back stack: restore the home title and selection
		if(fm.getBackStackEntryCount() == 0)
		{
			Header.setTitle(getAppActivity(), getAppActivity().getString(R.string.play_the_game));
			getAppActivity().setHomeSelected();
			
		} else {
			getAppActivity().handleDestroyedFragment(fm);
		}
		
		// The parent teardown runs only after the menu and header state have been restored.
		super.onDestroyView();
	}
}
