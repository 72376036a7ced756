/*
 * Drives a right-side navigation drawer that swaps the R.id.content area between a home layout and
 * six tagged fragment screens. Each drawer entry that changes screen hides the home layout, pops
 * the whole back stack, adds its fragment under its tag and closes the drawer, so the name of the
 * top back-stack entry identifies the current screen. isLast compares that top name to skip
 * reloading the screen already shown. unCheckLast gives the entry just below the top the inactive
 * look, and handleDestroyedFragment gives the top one the active look and sets the header title.
 * The home layout arrives through setHomeLayout.
 */
package com.dalmeria.bantrafficking;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.dalmeria.bantrafficking.about.AboutFragment;
import com.dalmeria.bantrafficking.fonts.RalewayExtraBold;
import com.dalmeria.bantrafficking.fonts.RalewayLight;
import com.dalmeria.bantrafficking.index.IndexActivity;
import com.dalmeria.bantrafficking.protect.ProtectFragment;
import com.dalmeria.bantrafficking.quiz.QuizFragment;
import com.dalmeria.bantrafficking.settings.SettingsFragment;
import com.dalmeria.bantrafficking.sos.SosFragment;
import com.dalmeria.bantrafficking.spot.SpotFragment;
import com.dalmeria.studio.DalmeriaActivity;

/**
 * Suppresses the lint check that flags an Activity subclass not declared in the manifest.
 */
@SuppressLint("Registered")
public class AppActivity extends DalmeriaActivity
{
	/**
	 * Tag values must equal the string literals in the switch statements of unCheckLast and
	 * handleDestroyedFragment, which match on back-stack entry names; renaming a tag here without
	 * changing those case labels stops the menu styling for that screen.
	 */
	private static String FRAGMENT_ABOUT_TAG = "about";
	private static String FRAGMENT_SPOT_TAG = "spot";
	private static String FRAGMENT_PROTECT_TAG = "protect";
	public static String FRAGMENT_QUIZ_TAG = "quiz";
	public static String FRAGMENT_SETTINGS_TAG = "settings";
	/**
	 * No case in unCheckLast or handleDestroyedFragment matches "sos", so the SOS screen changes
	 * no menu styling or header title.
	 */
	public static String FRAGMENT_SOS_TAG = "sos";
	
	/**
	 * Null until setHomeLayout is called, yet every drawer handler that switches screens, and
	 * setHomeSelected, call setVisibility on it.
	 */
	private RelativeLayout mHomeLayout;
	/**
	 * Stays null until setRightMenu looks it up, so getSlideMenu returns null before then.
	 */
	private DrawerLayout mDrawer = null;
	
	@Override
	public void startApplication()
	{
		triggerAction(IndexActivity.class, "HandleSplash");
	}
	
	@Override
	protected void beforeAction()
	{
		// The R.id.content passed here is the same container into which setRightMenu's handlers
		// add each fragment.
		setContentLayout(R.layout.zz_default, R.id.content);
	}
	
	@Override
	protected void afterAction() {}
	
	@Override
	protected void onAlways()
	{
		setRightMenu();
	}
	
	private void setRightMenu()
	{
		mDrawer = findViewById(R.id.main_drawer);
		
		// Closing the drawer from the menu icon also makes the home layout visible, whatever
		// fragment currently fills R.id.content.
		onClick(R.id.img_menu, (view) ->
		{
			if (mDrawer.isDrawerOpen(Gravity.END))
			{
				mDrawer.closeDrawer(Gravity.END);
				getHomeLayout().setVisibility(RelativeLayout.VISIBLE);
			} else
				mDrawer.openDrawer(Gravity.END);
		});
		
		onClick(R.id.btn_play, (view) ->
		{
			// A null name with POP_BACK_STACK_INCLUSIVE requests popping every back-stack entry,
			// returning to the home layout.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			getHomeLayout().setVisibility(RelativeLayout.VISIBLE);
			mDrawer.closeDrawer(Gravity.END);
		});
		
		onClick(R.id.btn_about, (view) ->
		{
			// Same pattern in this and the five handlers after it: if this screen is already on
			// top of the back stack only the drawer closes; otherwise the stack is cleared, the
			// fragment is added with its tag as entry name, and unCheckLast resets whichever named
			// entry sits second from the top.
			if (isLast(FRAGMENT_ABOUT_TAG))
				mDrawer.closeDrawer(Gravity.END);
			else
			{
				getHomeLayout().setVisibility(RelativeLayout.INVISIBLE);
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				addFragment(new AboutFragment(), R.id.content, FRAGMENT_ABOUT_TAG);
				mDrawer.closeDrawer(Gravity.END);
				unCheckLast();
			}
		});
		
		onClick(R.id.btn_spot, (view) ->
		{
			if (isLast(FRAGMENT_SPOT_TAG))
				mDrawer.closeDrawer(Gravity.END);
			else
			{
				getHomeLayout().setVisibility(RelativeLayout.INVISIBLE);
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				addFragment(new SpotFragment(), R.id.content, FRAGMENT_SPOT_TAG);
				mDrawer.closeDrawer(Gravity.END);
				unCheckLast();
			}
		});
		
		onClick(R.id.btn_protect, (view) ->
		{
			if (isLast(FRAGMENT_PROTECT_TAG))
				mDrawer.closeDrawer(Gravity.END);
			else
			{
				getHomeLayout().setVisibility(RelativeLayout.INVISIBLE);
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				addFragment(new ProtectFragment(), R.id.content, FRAGMENT_PROTECT_TAG);
				mDrawer.closeDrawer(Gravity.END);
				unCheckLast();
			}
		});
		
		onClick(R.id.btn_quiz, (view) ->
		{
			if (isLast(FRAGMENT_QUIZ_TAG))
				mDrawer.closeDrawer(Gravity.END);
			else
			{
				getHomeLayout().setVisibility(RelativeLayout.INVISIBLE);
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				addFragment(new QuizFragment(), R.id.content, FRAGMENT_QUIZ_TAG);
				mDrawer.closeDrawer(Gravity.END);
				unCheckLast();
			}
		});
		
		onClick(R.id.btn_settings, (view) ->
		{
			if (isLast(FRAGMENT_SETTINGS_TAG))
				mDrawer.closeDrawer(Gravity.END);
			else
			{
				getHomeLayout().setVisibility(RelativeLayout.INVISIBLE);
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				addFragment(new SettingsFragment(), R.id.content, FRAGMENT_SETTINGS_TAG);
				mDrawer.closeDrawer(Gravity.END);
				unCheckLast();
			}
		});
		
		// The SOS screen is opened from R.id.menu_image rather than from a drawer button id.
		onClick(R.id.menu_image, (view) ->
		{
			if (isLast(FRAGMENT_SOS_TAG))
				mDrawer.closeDrawer(Gravity.END);
			else
			{
				getHomeLayout().setVisibility(RelativeLayout.INVISIBLE);
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				addFragment(new SosFragment(), R.id.content, FRAGMENT_SOS_TAG);
				mDrawer.closeDrawer(Gravity.END);
				unCheckLast();
			}
		});
	}
	
	/**
	 * Returns true only when the back stack is non-empty and its top entry's name equals pTag; an
	 * empty stack, as after btn_play clears it, gives false. Example: stack ["quiz"] with pTag
	 * "quiz" gives true, with "about" false.
	 */
	private boolean isLast(String pTag)
	{
		FragmentManager lManager = getSupportFragmentManager();
		
		if (lManager.getBackStackEntryCount() == 0)
			return false;
		
		if (pTag.equals(lManager.getBackStackEntryAt(lManager.getBackStackEntryCount() - 1).getName()))
			return true;
		else
			return false;
	}
	
	/**
	 * Gives the entry second from the top of the back stack the inactive look (inactive
	 * background, RalewayLight typeface, txt_primary colour), returning early when exactly one
	 * entry exists since nothing lies below it. Example: stack ["about", "spot"] resets the About
	 * item.
	 */
	private void unCheckLast()
	{
		FragmentManager lManager = getSupportFragmentManager();
		if (lManager.getBackStackEntryCount() == 1)
			return;
		
		switch (lManager.getBackStackEntryAt(lManager.getBackStackEntryCount() - 2).getName())
		{
			case "about":
				
				findViewById(R.id.menu_right).findViewWithTag("about").
				  setBackgroundResource(R.drawable.menu_ic_inactive);
				
				RalewayLight lAbout = findViewById(R.id.btn_about);
				lAbout.setTypeface(RalewayLight.getMainTypeFace(this));
				lAbout.setTextColor(Color.parseColor(getString(R.color.txt_primary)));
				break;
			
			case "spot":
				
				findViewById(R.id.menu_right).findViewWithTag("spot").
				  setBackgroundResource(R.drawable.menu_ic_inactive);
				
				RalewayLight lSpot = findViewById(R.id.btn_spot);
				lSpot.setTypeface(RalewayLight.getMainTypeFace(this));
				lSpot.setTextColor(Color.parseColor(getString(R.color.txt_primary)));
				break;
			
			case "protect":
				
				findViewById(R.id.menu_right).findViewWithTag("protect").
				  setBackgroundResource(R.drawable.menu_ic_inactive);
				
				RalewayLight lProtect = findViewById(R.id.btn_protect);
				lProtect.setTypeface(RalewayLight.getMainTypeFace(this));
				lProtect.setTextColor(Color.parseColor(getString(R.color.txt_primary)));
				break;
			
			case "quiz":
				
				findViewById(R.id.menu_right).findViewWithTag("quiz").
				  setBackgroundResource(R.drawable.menu_ic_inactive);
				
				RalewayLight lQuiz = findViewById(R.id.btn_quiz);
				lQuiz.setTypeface(RalewayLight.getMainTypeFace(this));
				lQuiz.setTextColor(Color.parseColor(getString(R.color.txt_primary)));
				break;
			
			case "settings":
				
				// Settings alone uses the menu_ic_last_* backgrounds, here for inactive and in
				// handleDestroyedFragment for active.
				findViewById(R.id.menu_right).findViewWithTag("settings").
				  setBackgroundResource(R.drawable.menu_ic_last_inactive);
				
				RalewayLight lSettings = findViewById(R.id.btn_settings);
				lSettings.setTypeface(RalewayLight.getMainTypeFace(this));
				lSettings.setTextColor(Color.parseColor(getString(R.color.txt_primary)));
				break;
		}
	}
	
	/**
	 * Reads the name of the top back-stack entry, so the passed manager must hold at least one
	 * entry, and gives the matching menu item the active look: header title, active background,
	 * txt_red colour and a bold typeface.
	 */
	public void handleDestroyedFragment(FragmentManager pFragmentManager)
	{
		switch (pFragmentManager.getBackStackEntryAt(pFragmentManager.getBackStackEntryCount() - 1).getName())
		{
			case "about":
				
				Header.setTitle(this, getString(R.string.about));
				
				findViewById(R.id.menu_right).findViewWithTag("about").
				  setBackgroundResource(R.drawable.menu_ic_active);
				
				TextView lAbout = findViewById(R.id.btn_about);
				lAbout.setTextColor(Color.parseColor(getString(R.color.txt_red)));
				lAbout.setTypeface(RalewayExtraBold.getMainTypeFace(this));
				break;
			
			case "spot":
				
				Header.setTitle(this, getString(R.string.spot_the_signs_of_traficking));
				
				findViewById(R.id.menu_right).findViewWithTag("spot").
				  setBackgroundResource(R.drawable.menu_ic_active);
				
				TextView lSpot = findViewById(R.id.btn_spot);
				lSpot.setTextColor(Color.parseColor(getString(R.color.txt_red)));
				lSpot.setTypeface(RalewayExtraBold.getMainTypeFace(this));
				break;
			
			case "protect":
				
				Header.setTitle(this, getString(R.string.protect_yourself));
				
				findViewById(R.id.menu_right).findViewWithTag("protect").
				  setBackgroundResource(R.drawable.menu_ic_active);
				
				TextView lProtect = findViewById(R.id.btn_protect);
				lProtect.setTextColor(Color.parseColor(getString(R.color.txt_red)));
				lProtect.setTypeface(RalewayExtraBold.getMainTypeFace(this));
				break;
			
			case "quiz":
				
				Header.setTitle(this, getString(R.string.play_the_quiz));
				
				findViewById(R.id.menu_right).findViewWithTag("quiz").
				  setBackgroundResource(R.drawable.menu_ic_active);
				
				TextView lQuiz = findViewById(R.id.btn_quiz);
				lQuiz.setTextColor(Color.parseColor(getString(R.color.txt_red)));
				// Quiz alone gets the default typeface in bold style instead of RalewayExtraBold.
				lQuiz.setTypeface(null, Typeface.BOLD);
				break;
			
			case "settings":
				
				Header.setTitle(this, getString(R.string.settings));
				
				findViewById(R.id.menu_right).findViewWithTag("settings").
				  setBackgroundResource(R.drawable.menu_ic_last_active);
				
				TextView lSettings = findViewById(R.id.btn_settings);
				lSettings.setTextColor(Color.parseColor(getString(R.color.txt_red)));
				lSettings.setTypeface(RalewayExtraBold.getMainTypeFace(this));
				break;
		}
	}
	
	/**
	 * Gives the home entry the active look and shows both menu_help and the home layout, so
	 * setHomeLayout must have been called first.
	 */
	public void setHomeSelected()
	{
		findViewById(R.id.menu_right).findViewWithTag("home").
		  setBackgroundResource(R.drawable.menu_ic_active);
		
		RalewayLight lHome = findViewById(R.id.btn_play);
		lHome.setTypeface(RalewayExtraBold.getMainTypeFace(this));
		lHome.setTextColor(Color.parseColor(getString(R.color.txt_red)));
		
		findViewById(R.id.menu_help).setVisibility(View.VISIBLE);
		getHomeLayout().setVisibility(RelativeLayout.VISIBLE);
	}
	
	public void setHomeLayout(RelativeLayout pHomeLayout)
	{
		mHomeLayout = pHomeLayout;
	}
	
	public RelativeLayout getHomeLayout()
	{
		return mHomeLayout;
	}
	
	/**
	 * Reverses the styling of setHomeSelected and hides menu_help, but leaves the home layout's
	 * visibility unchanged.
	 */
	public void setHomeUnselected()
	{
		findViewById(R.id.menu_right).findViewWithTag("home").
		  setBackgroundResource(R.drawable.menu_ic_inactive);
		
		RalewayLight lHome = findViewById(R.id.btn_play);
		lHome.setTypeface(RalewayLight.getMainTypeFace(this));
		lHome.setTextColor(Color.parseColor(getString(R.color.txt_primary)));
		
		findViewById(R.id.menu_help).setVisibility(View.GONE);
	}
	
	public void hideSoSIcon()
	{
		findViewById(R.id.menu_help).setVisibility(View.GONE);
	}
	
	protected DrawerLayout getSlideMenu()
	{
		return mDrawer;
	}
	
}
