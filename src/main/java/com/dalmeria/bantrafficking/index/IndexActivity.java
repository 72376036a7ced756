/*
 * Runs the app's start-up screens as named actions: each __Name method is reached through
 * triggerAction with "Name". A launch goes from HandleSplash to SetLanguage when no locale is
 * stored, and otherwise to ShowSplash. ShowSplash fetches home data, stores it through AppStatus
 * and GameModel, and then opens ShowTermsAndCondition or ShowHome depending on the AppStatus
 * first-time flag. Most steps call finish() right after triggering the next action, so each screen
 * replaces the one before it. The About, Project and Home screens build their content from records
 * that AppStatus rebuilds from the data stored during the splash.
 */
package com.dalmeria.bantrafficking.index;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeria.bantrafficking.AppActivity;
import com.dalmeria.bantrafficking.AppDialog;
import com.dalmeria.bantrafficking.AppStatus;
import com.dalmeria.bantrafficking.FancyScrollView;
import com.dalmeria.bantrafficking.Header;
import com.dalmeria.bantrafficking.R;
import com.dalmeria.bantrafficking.api.ApiUtils;
import com.dalmeria.bantrafficking.api.LongRunningTask;
import com.dalmeria.bantrafficking.api.calls.HomeAPI;
import com.dalmeria.bantrafficking.game.GameModel;
import com.dalmeria.bantrafficking.game.character_selection.CharacterListAdapter;
import com.dalmeria.bantrafficking.images.CharacterProfileImage;
import com.dalmeria.bantrafficking.images.LeadingImage;
import com.dalmeria.bantrafficking.utils.GlideUtils;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.Polyglot;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;

public class IndexActivity extends AppActivity
{

	public void __HandleSplash()
	{
		// A null locale means no language has been chosen yet, so the language picker runs before
		// anything is fetched in that language.
		if(Polyglot.getLocale(this) == null)
		{
			triggerAction(IndexActivity.class, "SetLanguage");
		}
		else
		{
			triggerAction(IndexActivity.class, "ShowSplash");
		}
		finish();
	}

	public void __SetLanguage()
	{
		setContentLayout(null, null);
		setContentView(R.layout.index__languages);

		// Each button stores the text of its own string resource as the locale value, so these
		// resources must hold whatever Polyglot.setLocale expects.
		onClick(R.id.btn_lang_english, setLanguage(getString(R.string.__english)));
		onClick(R.id.btn_lang_serbian, setLanguage(getString(R.string.__serbian)));
		onClick(R.id.btn_lang_montenigin, setLanguage(getString(R.string.__montenegrin)));
		onClick(R.id.btn_lang_croatian, setLanguage(getString(R.string.__croatian)));
		onClick(R.id.btn_lang_bosnian, setLanguage(getString(R.string.__bosnian)));
		onClick(R.id.btn_lang_macedonian, setLanguage(getString(R.string.__macedonian)));
		onClick(R.id.btn_lang_nederlands, setLanguage(getString(R.string.__nederlands)));
		onClick(R.id.btn_lang_french, setLanguage(getString(R.string.__french)));
		onClick(R.id.btn_lang_russian, setLanguage(getString(R.string.__russian)));
		onClick(R.id.btn_lang_albanian, setLanguage(getString(R.string.__albanian)));
	}

	/**
	 * Stores the chosen locale before going to the splash, so the home request there already sends
	 * the new language.
	 */
	private View.OnClickListener setLanguage(final String lang)
	{
		return view ->
		{
			Polyglot.setLocale(IndexActivity.this, lang);
			triggerAction(IndexActivity.class, "ShowSplash");
			finish();
		};
	}

	public void __ShowTermsAndCondition()
	{
		setContentLayout(null, null);
		setContentView(R.layout.index__terms);
		// When the flag is already set, the terms have been accepted before and are shown
		// read-only, with no agree or decline buttons.
		if(AppStatus.getFirstTime(this))
		{
			findViewById(R.id.buttons_holder).setVisibility(View.GONE);
		}

		Record record = AppStatus.builtTerms(this);
		// The HTML text is replaced by a Spanned before applyRecordOnLayout, so the layout
		// receives styled text rather than markup.
		record.put("text", (Spanned) record.parseHTML("text"));

		// Declining only closes the screen and leaves the flag unset, so the next splash routes
		// back to the terms.
		onClick(R.id.btn_dont_agree, view ->
		{
			finish();
		});

		onClick(R.id.btn_agree, view ->
		{
			// Setting the flag to true makes every later splash go straight to ShowHome.
			AppStatus.setFirstTime(this, true);

			triggerAction(IndexActivity.class, "ShowHome");
			finish();
		});

		record.put("image", new LeadingImage(this, record.get("image")));

		applyRecordOnLayout(record, findViewById(R.id.content));

		FancyScrollView scroll = findViewById(R.id.scroll);
		scroll.setForScroll(R.id.image, R.id.over);
	}

	public void __ShowAbout()
	{
		setContentLayout(null, null);
		setContentView(R.layout.about__text);

		Record record = AppStatus.builtAbout(this);
		findViewById(R.id.buttons_holder).setVisibility(View.GONE);

		record.put("text", (Spanned) record.parseHTML("text"));
		record.put("image", new LeadingImage(this, AppStatus.getAboutImage(this)));

		applyRecordOnLayout(record, findViewById(R.id.content));

		FancyScrollView scroll = findViewById(R.id.scroll);
		scroll.setForScroll(R.id.image, R.id.over);
	}

	public void __ShowAboutProject()
	{
		setContentLayout(null, null);
		setContentView(R.layout.about__project);

		Record record = AppStatus.builtProject(this);
		findViewById(R.id.buttons_holder).setVisibility(View.GONE);

		// Unlike the other screens, this text stays an HTML string, with a style block prepended,
		// instead of being parsed to a Spanned.
		String html =
			"<style>" +
				"body { padding: 0; margin: 0; color: #555; font-size: 15px; background:#FFFFFF} " +
				"ul { list-style: none; padding: 0 1em 0 0; text-align: center; } " +
				"li { display: block; text-align: center; }" +
			"</style>";
		record.put("text", html + record.get("text"));
		record.put("image", new LeadingImage(this, AppStatus.getProjectImage(this)));

		applyRecordOnLayout(record, findViewById(R.id.content));

		FancyScrollView scroll = findViewById(R.id.scroll);
		scroll.setForScroll(R.id.image, R.id.over);
	}


	public void __ShowHome()
	{
		setContentView(R.layout.game__activity);
		requestExitConfirmation(R.string.tapp_againg_to_exit_app);
		Header.setTitle(this, getString(R.string.play_the_game));
		setHomeLayout(findViewById(R.id.home_layout));
		RecyclerView recyclerView = findViewById(R.id.gridview);

		recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

		// The grid is filled from the GameModel table that saveHomeData replaced during the
		// splash.
		RecordSet data = prepareData(100, 100);
		recyclerView.setAdapter(new CharacterListAdapter(this, data));
		setHomeSelected();

		// Built once per ShowHome and captured by the help listener, so every help popup reuses
		// this same record.
		final Record record = AppStatus.builtGame(this);
		record.put("image", new LeadingImage(this, AppStatus.getGameImage(this)));

		onClick(R.id.menu_help, view ->
		{
			new AppDialog(this, null, R.layout.game__popup, (dialog, popupView) ->
			{
				applyRecordOnLayout(record, popupView);

				TextView aboutText = popupView.findViewById(R.id.popup_text);
				GlideUtils.glideWithPlaceholder(this, AppStatus.getAboutImage(this), popupView.findViewById(R.id.image_about));
				aboutText.setText(Html.fromHtml(AppStatus.builtAbout(this).get("text")));
				popupView.findViewById(R.id.popup_btn_ok).setOnClickListener(view2 ->
				{
					dialog.dismiss();
				});
			});
		});

		recyclerView.setVisibility(View.VISIBLE);
	}

	private RecordSet prepareData(int length, int start)
	{
		// Loads every stored character and gives each one a CharacterProfileImage made from its
		// profile_image, which matches the images saveHomeData preloads.
		RecordSet data = new GameModel(this).find(new String[] {"*"});
		for(Record record : data)
		{
			record.put("image", new CharacterProfileImage(this, record.get("profile_image")));
		}
		return data;
	}

	public void __ShowSplash()
	{
		setContentLayout(null, null);
		setContentView(R.layout.index__splash);
		// Sends the language, the device UUID, the current time in milliseconds and the public IP
		// address. On error only a toast is shown, so the app stays on the splash.
		HomeAPI.getInstance().home
		(
			ApiUtils.getInstance().getLanguage(this),
			Global.getUUID(this),
			String.valueOf(System.currentTimeMillis()),
			ApiUtils.getInstance().getPublicIPAddress(),
			new LongRunningTask()
			{
				@Override
				public void onSuccess(final Record record)
				{
					saveHomeData(record);

					// While the first-time flag is false the terms have not been accepted, so they
					// come before home.
					if(!AppStatus.getFirstTime(IndexActivity.this))
					{
						triggerAction(IndexActivity.class, "ShowTermsAndCondition");
					}
					else
					{
						triggerAction(IndexActivity.class, "ShowHome");
					}
					finish();
				}

				@Override
				public void onError(String message)
				{
					showToast(getString(R.string.message_not_sent_succesfull));
				}
			}
		);
	}

	/**
	 * Stores the splash reply: the contact form only when present, then the general status and
	 * menu image, then the characters. The character table is cleared and refilled; an exception
	 * from either step is printed, and preloading still runs afterwards.
	 */
	private Record saveHomeData(Record data)
	{
		if(data.getRecord("form") != null)
		{
			AppStatus.setContactForm(this, data.getRecord("form"));
		}

		AppStatus.updateFromSplash(this, data);

		AppStatus.setMenuImage(this, data.get("menu_image"));

		Record game = data.getRecord("game");
		try
		{
			new GameModel(this).deleteAll();
			new GameModel(this).saveAll(game.getRecordSet("characters"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		for(Record character : game.getRecordSet("characters"))
		{
			// Characters with an empty profile_image are skipped, because they have no image to
			// preload.
			if(!character.isEmpty("profile_image"))
			{
				CharacterProfileImage charImage = new CharacterProfileImage(this, character.get("profile_image"));
				charImage.preload(this);
			}
		}

		return data;
	}



}
