package com.dalmeria.studio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalmeria.studio.data.ImageRecord;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;
import com.dalmeria.studio.data.SharedStorage;
import com.dalmeria.studio.data.ViewHolder;
import com.dalmeria.studio.view.FragmentLayout;
import com.dalmeria.studio.view.LockingHorizontalScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This activity is the responsible for loading and application layout
 * in inexperienced, clean and behind-the-scene. This class contains any commands
 * that are faster you to develop and useful for each app by Dalmeria.
 * */
@SuppressLint("Registered")
public abstract class DalmeriaActivity extends FragmentActivity {
	
	protected String TAG = "DalmeriaActitity";
	
	private static final String ACTION_PREFIX = "__";
	private static final String TAG_PREFIX = "+";
	
	/**
	 * These static fields are shared by every activity in the process.
	 */
	private static final ArrayList<String> mRevalidateActions = new ArrayList<String>();
	private static boolean mRevalidateAll = false;
	private static int depthTotal = 0;
	private static int depthToRevalidate = 0;
	
	protected static boolean resetApplication = false;
	
	private static boolean confirmExitTextSet = false;
	
	/** The global application styling used in HTML pages. */
	public String GLOBAL_WEBVIEW_STYLE = "";
	
	private String mName = null;
	protected String mActivity = null;
	protected String mAction = null;
	protected Object[] mActionArguments = null;
	protected Method mActionMethod = null;
	private int depthCurrent = 0;
	
	protected Intent mIntent;
	
	// Skips triggering the action on resume.
	protected boolean mSkipTriggerAction = false;
	private boolean mIsResumed = false;
	private boolean mFirstResume = true;
	
	protected boolean mFinished = false;
	
	protected String mActionDetails = "";
	
	private final ArrayList<Rule> mValidationRules = new ArrayList<Rule>();
	
	/** Stack of fragments added to this activity */
	public final ArrayList<DalmeriaFragment<? extends DalmeriaActivity>> mFragmentStack = new ArrayList<DalmeriaFragment <? extends DalmeriaActivity>>();
	/** All fragment layouts declared in the template */
	public final ArrayList<FragmentLayout> mFragmentLayouts = new ArrayList<FragmentLayout>();
	
	/**
	 * <b>OPTIONAL</b>
	 * <p>
	 * Loading the content layout.
	 */
	protected Integer layout = null;
	
	/**
	 * <b>OPTIONAL</b>
	 * <p>
	 * Loading the content layout with the given parent.
	 */
	protected Integer layoutParent = null;
	
	private boolean isFirstActivity = false;
	private String confirmExitText = null;
	private boolean confirmedExit = false;
	
	/**
	 * Triggers a new action from the provided activity.
	 * @param namespace activity containing the action. Use class name.class.
	 * @param action name of the action, note that this will trigger the action
	 * with name starting by two underscores: <code>__Name</code>
	 * @param arguments
	 * @return
	 */
	public Intent actionIntent(Class<? extends DalmeriaActivity> namespace, String action, Object...arguments) {
		@SuppressWarnings("rawtypes")
		Class activity = namespace;
		
		// Actions in the same activity are started through the Dispatcher.
		if(namespace.equals(getClass())) {
			activity = Dispatcher.class;
		}
		
		return actionLaunch(new Intent(this, activity), namespace, action, arguments);
	}
	
	/**
	 * Allows for calling the method from anywhere in your code.
	 * @param context - application, Service etc etc.
	 * @param activity activity containing the action. Use class name.class.
	 * @param action name of the action, note that this will trigger the action
	 * with name starting by two underscores: <code>__Name</code>
	 * @param arguments
	 * @return
	 */
	public static Intent actionIntent(Context context, Class<? extends DalmeriaActivity> activity, String action, Object...arguments) {
		
		return actionLaunch(new Intent(context, activity), activity, action, arguments);
	}

	/**
	 * Each argument is stored as "_argument-N", where N starts at 0. Its boxed class is recorded
	 * so the target action can be looked up by exact signature.
	 */
	private static Intent actionLaunch(Intent intent, Class<?> activity, String action, Object...arguments) {
		
		ArrayList<Class<?>> argumentTypes = new ArrayList<Class<?>>();
		
		Class<?> argClass = null;
		
		int totalNum = 0;
		
		try {
			for (Object arg : arguments) {
				if(arg instanceof String) {
					intent.putExtra("_argument-"+totalNum, (String)arg);
					argClass = String.class;
				}
				else if (arg instanceof Integer) {
					intent.putExtra("_argument-"+totalNum, (int)arg);
					argClass = Integer.class;
				}
				else if (arg instanceof Double) {
					intent.putExtra("_argument-"+totalNum, (double)arg);
					argClass = Double.class;
				}
				else if (arg instanceof Float) {
					intent.putExtra("_argument-"+totalNum, (float)arg);
					argClass = Float.class;
				}
				else if (arg instanceof Long) {
					intent.putExtra("_argument-"+totalNum, (long)arg);
					argClass = Long.class;
				}
				else if (arg instanceof Boolean) {
					intent.putExtra("_argument-"+totalNum, (boolean)arg);
					argClass = Boolean.class;
				}
				else if (arg instanceof Record) {
					intent.putExtra("_argument-"+totalNum, (Record)arg);
					argClass = Record.class;
				}
				else if (arg instanceof RecordSet) {
					intent.putExtra("_argument-"+totalNum, (RecordSet)arg);
					argClass = RecordSet.class;
				}
				else if (arg instanceof ImageRecord) {
					intent.putExtra("_argument-"+totalNum, (ImageRecord)arg);
					argClass = ImageRecord.class;
				}
				else {
					// A null argument also lands here. arg.getClass() then throws, and the message
					// falls back to "<unknown>".
					String argString = "<unknown>";
					try {
						argString = arg.getClass().getName();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					throw new IOException("Arugment type not supported: " + argString);
				}
				argumentTypes.add(argClass);
				totalNum++;
			}
			
			// This only checks that the method exists. If the lookup fails, "_action" is never
			// added, so the started activity runs no action even though the argument extras are
			// present.
			activity.getDeclaredMethod(ACTION_PREFIX + action, argumentTypes.toArray(new Class<?>[] {}));
			
			intent.putExtra("_action", action);
			intent.putExtra("_arguments", totalNum);
			// The canonical name of the requested namespace is stored even when the intent itself
			// targets Dispatcher.
			intent.putExtra("_activity", activity.getCanonicalName());
		
		} catch (IOException e) {
			debugIntentError(activity, action, argumentTypes, e);
		} catch (SecurityException e) {
			debugIntentError(activity, action, argumentTypes, e);
		} catch (NoSuchMethodException e) {
			debugIntentError(activity, action, argumentTypes, e);
		}
		return intent;
	}
	
	private static void debugIntentError(Class<?> activity, String action,
			ArrayList<Class<?>> argumentTypes, Exception e) {
		boolean methodExists = false;
		Log.e("DalmeriaActivity", "Error starting the action " + activity.getName() + "::" + ACTION_PREFIX + action);
		// getMethods lists only public methods. "Does exist" therefore means a public method has
		// this name, so the supplied argument types are what differ.
		for (Method m : activity.getMethods()) {
			methodExists = m.getName().equals(ACTION_PREFIX + action);
			if(methodExists)
				break;
		}
		if(!methodExists)
			Log.e("DalmeriaActivity", "Method " + activity.getName() + "::" + ACTION_PREFIX + action + " does not exist!");
		else {
			Log.e("DalmeriaActivity", "Method  " + activity.getName() + "::" + ACTION_PREFIX + action + " does exist, but make sure it is public and included in manifest.");
			Log.e("DalmeriaActivity", "Supplied arguments: " + argumentTypes.toString() + ", make sure they are correct. NOTE: Integer != int");
		}
		e.printStackTrace();	
	}
	
	/**
	 * You can secify any View by its ID and pass in its value.
	 * Supported views are described below in the code.
	 * It is possible to pass undefined View but it is not recommended.
	 * @param item A View to pass the value into.
	 * @param value An object of any value (Integer will be changed to String).
	 * @return True if the value was assigned to the View.
	 */
	public boolean setViewItemValue(View item, Object value) throws IOException {
		if (item == null) return false;
		
		String valueString = "";
		if(value != null) {
			// Integers are converted to their decimal text. Null becomes the empty string.
			valueString = value instanceof Integer ? Integer.toString((Integer)value) : value.toString();
		}
		
		// Checkbox
		if(item instanceof CheckBox) {
    		if(valueString.equals("0") || valueString.equals("false")) ((CheckBox)item).setChecked(false);
    		else if(valueString.equals("1") || valueString.equals("true")) ((CheckBox)item).setChecked(true);
    		return true;
    	}
		
		// TextView and all inherited items
		else if(item instanceof TextView) {
    		if(value instanceof Spannable)
    			((TextView)item).setText((Spannable)value);
    		else
    			((TextView)item).setText(valueString);
    		// The return value tells callers whether to make the view visible. Text views count as
    		// filled only when the text is not empty.
    		return !valueString.equals("");
    	}
    	
    	// WebView
    	else if(item instanceof WebView) {
    		// Use the global style to translate the webview content.
    		if (!(GLOBAL_WEBVIEW_STYLE.equals(""))) {
    			// The global style is prepended as a style block to every HTML value loaded into a
    			// WebView.
    			valueString = "<style>" + GLOBAL_WEBVIEW_STYLE + "</style>" + valueString;
    		}

    		WebView wv = (WebView)item;
    		wv.loadDataWithBaseURL("", valueString, "text/html", "UTF-8", "");
            wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            wv.getSettings().setSupportZoom(false);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	wv.setBackgroundColor(0x01000000);
            } else {
            	wv.setBackgroundColor(0);
            }
            
            return !valueString.equals("");
        }
        
    	// Datepicker
    	else if(item instanceof DatePicker) {
    		// Expects three dash-separated integer parts, passed to updateDate in the order given.
    		// With fewer than three parts, the array access throws.
    		String[] valueArr = valueString.split("-", 3);
    		((DatePicker)item).updateDate(
            		Integer.parseInt(valueArr[0]),
            		Integer.parseInt(valueArr[1]),
            		Integer.parseInt(valueArr[2]));
    		return true;
    	}
    	
    	// All ImageView Items and inherited.
    	else if (item instanceof ImageView) {
    		
    		// URI.
    		if(value instanceof Uri) {
    			((ImageView) item).setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), (Uri)value));
    			return true;
    		}
    		// URL.
    		else if(value instanceof String) {
    			// The drawable named "empty" is looked up by name. getIdentifier returns 0 when no
    			// such resource exists.
    			RemoteContent.readImage(this, ((ImageView) item), (String)value, getResources().getIdentifier("empty", "drawable", this.getPackageName()));
    			return true;
    		}
    		// ImageRecord.
    		else if(value instanceof ImageRecord) {
    			return ((ImageRecord)value).showImage((ImageView)item);
    		}
    		// Drawable resource.
    		else if(value instanceof Integer) {
    			((ImageView)item).setImageResource((Integer)value);
    			return true;
    		}
    		
    		// Bitmap.
    		if(value instanceof Bitmap) {
    			((ImageView) item).setImageBitmap((Bitmap)value);
    		}
    		
    		// Byte array.
    		if(value instanceof byte[]) {
	    		// Run in another thread.
    			new AsyncTask<Object, Integer, Drawable>() {
    	            @Override
    	            protected void onPreExecute() {
    	                // Do nothing.
    	            }
    	            @Override
    	            protected Drawable doInBackground(Object... args){
	    	            try {
		            		byte[] bb = (byte[]) args[0];
		            		Bitmap bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
		            		byte[] chunk = bitmap.getNinePatchChunk();
		            		
		            		Drawable d = null;
		            		
		            		// Bitmaps carrying a nine-patch chunk are wrapped as a
		            		// NinePatchDrawable so they stretch by their patch. Other bitmaps
		            		// become a plain BitmapDrawable.
		            		if (NinePatch.isNinePatchChunk(chunk))
							{
		            			d = new NinePatchDrawable(getResources(), bitmap, chunk, new Rect(), null);
							} else {
								d = new BitmapDrawable(getResources(), bitmap);
							}
		            		return d;
	            		}
			    		catch (Exception e1) {
			    			e1.printStackTrace();
			    			return null;
			    		}
    	            }
    	            @Override
    	            protected void onPostExecute(Drawable d) {
    	            	if(d!=null)
    	            		((ImageView) item).setImageDrawable(d);
    	            }
    	        }.execute(value);
    	        
	            return true;
    		}
    	}
    	return false;
	}
	
	/**
	 * Apply records on a defined layout. If view parent is not specified, the
	 * whole layout will be searched. If a field name contains a dot (.) it is
	 * considered a parent.child relation. If some field does not match the content
	 * View, it is skipped.
	 * @param record
	 * @param parent
	 */
	public void applyRecordOnLayout(Record record, View parent) {
		applyRecordOnLayout(record, parent, null);
	}
	
	/**
	 * API method for applying the record on layout in the app. It does not load layout! 
	 * @param record
	 * @param parent
	 * @param prefix
	 */
	public void applyRecordOnLayout(Record record, View parent, String prefix) {
		
		if(record == null) return;
		
		// Nested records produce dotted names, for example prefix "user" and key "name" give
		// "user.name".
		String recordPrefix = prefix == null ? "" : prefix + ".";
		
		View root = null;
		
		// Usually pass in null if the contentView has already been loaded through
		// setContentView.
		if (parent == null) {
			root = getWindow().getDecorView();
		} else {
			root = parent;
		}
		
		ViewHolder holder = ViewHolder.getViewHolder(root);
		
		// Add all items
		for (Map.Entry<String, Object> item : record.entrySet()) {

			String name = recordPrefix + item.getKey();
			Object value = item.getValue();
			
			try {
				// Nested records.
				if(value instanceof Record) {
					// The original parent is passed down, not root, so a nested record resolves
					// against the same root the caller chose.
					applyRecordOnLayout((Record)value, parent, name);
				}
				// Holder statics for field id.
				else if(holder != null && holder.containsKey(name)) {
					View v = holder.get(name); 
					boolean toShow = setViewItemValue(v, value);
					if(toShow) {
						v.setVisibility(View.VISIBLE);
					}
				}
				else {
					View theField = root.findViewWithTag(TAG_PREFIX + name);
					if(theField != null)
					{
						boolean toShow = setViewItemValue(theField, value);
						if(toShow) {
							theField.setVisibility(View.VISIBLE);
						}
						if(holder!=null) {
							// Cache for next round gets
							holder.put(name, theField);
							holder.put(""+theField.getId(), theField);
						}
					}
				}
			}
			catch(Exception e) {
				// A failing field is logged and skipped, so the remaining fields are still
				// applied.
				Log.e("DalmeriaActivity", "On field `" + name + "` - " + e.toString() + ": " + e.getMessage());
				
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Finishes the current activity and shows specified message.
	 * @param message - Message res ID to show in Toast.
	 * */
	public void finish(int message) {
		finish(getResources().getString(message));
	}
	
	/**
	 * Finishes the current activity and shows specified message.
	 * @param message - Message to show in Toast.
	 * */
	protected void finish(String message) {
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
 		}
		finish();
	}
	
	@Override
	public void finish() {
		mFinished = true;		
		if(confirmExitText != null) {
			// Clearing the static flag lets the next activity that requests exit confirmation take
			// over that role.
			confirmExitText = null;
			confirmExitTextSet = false;
		}
		super.finish();
	}
	
	/**
	 * Requests confirmation before exiting on back press.
	 * */
	public boolean requestExitConfirmation(int message)
	{
		return requestExitConfirmation(getString(message));
	}
	
	/**
	 * Requests confirmation before exiting on back press.
	 * */
	public boolean requestExitConfirmation(String message)
	{
		// The static flag means only the first activity to call this in the process claims exit
		// confirmation. Later callers get false unless they already hold the role.
		if (!confirmExitTextSet) {
			isFirstActivity = true;
			confirmExitText = message;
			confirmExitTextSet = true;
		}
		return isFirstActivity;
	}
	
	
	@Override
	public void onBackPressed() {
		int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		// Exit confirmation applies only when the fragment back stack is empty. The first press
		// shows the message, and a second press within 2000 ms proceeds with the normal back
		// action.
		if (confirmExitText != null && !confirmedExit && backStackCount == 0) {
			showToast(confirmExitText);
			confirmedExit = true;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					confirmedExit = false;
				}
			}, 2000);
			return;
		}
		confirmedExit = false;
		super.onBackPressed();
	}
	/**
	 * Inflates a defined animation.
	 * @param animation Animation to be inflated.
	 * @return
	 */
	protected Animation inflateAnimation(int animation) {
		return AnimationUtils.loadAnimation(this, animation);
	}
	
	/**
	 * Assigns onClick listener to a View with the given ID.
	 * @param id ID of View with onClick action.
	 * @param listener onClickListener for new created View.
	 * */
	public void onClick(Integer id, OnClickListener listener) {
		onClick(findViewById(id), listener);
	}
	
	/**
	 * Assigns onClick listener to a View with the given ID.
	 * @param item View with onClick action.
	 * @param listener onClickListener for new created View.
	 * */
	public void onClick(View item, OnClickListener listener) {
		if(item != null) {
			item.setOnClickListener(listener);
		}
	}
	
	/**
	 * @param id ID of view on which the touch will be created.
	 * @param listener Listener for supervising touches on given View.
	 * */
	@SuppressLint("ClickableViewAccessibility")
	protected void onTouch(Integer id, OnTouchListener listener) {
		View v = findViewById(id);
		if(v != null) {
			v.setOnTouchListener(listener);
		}
	}
	
	protected abstract void startApplication();
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		// Set theme before anything else happens!
		if(useTheme() != null) setTheme(useTheme());
		
		mFirstResume = true;
		
		// Keep global items.
		Global.init(this);
		
		mIntent = getIntent();
		
		if(Global.isDebugValue(Global.ABSOLUTE)) {
			ViewServer.get(this).addWindow(this);
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		mFirstResume = false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		// Restores the flag that onPause stored in the intent, so the first-activity role survives
		// a pause.
		if(getIntent().hasExtra("isFirstActivity")) { 
			isFirstActivity = getIntent().getBooleanExtra("isFirstActivity",false);
		}
		
		// After a reset, every activity except the first finishes as soon as it resumes. The first
		// activity clears the flag and stays.
		if(resetApplication) {
			if(isFirstActivity) {
				resetApplication = false;
			}
			else {
				finish();
				return;
			}
		}
		
		// mIsResumed is false only on the first resume after onCreate. onRestart also clears
		// mFirstResume, so every later resume counts as a return.
		mIsResumed = !mFirstResume;
		mFirstResume = false;
		String action = mIntent.getStringExtra("_action");
		// Setting mSkipTriggerAction suppresses the action on every resume, including the first
		// one.
		if(action != null && !mSkipTriggerAction) {
			try {
				int arguments = mIntent.getIntExtra("_arguments", 0);
				ArrayList<Object> argList = new ArrayList<Object>();
				ArrayList<Class<?>> argTypes = new ArrayList<Class<?>>();
				Object arg;
				Class<?> argClass;
				// Primitive extras come back boxed, so action methods must declare Integer, Double
				// and so on, not int or double.
				for (int i = 0; i < arguments; i++) {
					arg = mIntent.getExtras().get("_argument-"+i);
					argClass = arg.getClass();
					
					// Reconstruct Record and RecordSet
					if(argClass == HashMap.class) {
						argList.add(new Record((HashMap<String,Object>)arg));
						argTypes.add(Record.class);
					}
					else if (argClass == ArrayList.class) {
						argList.add(new RecordSet((ArrayList<HashMap<String, Object>>)arg));
						argTypes.add(RecordSet.class);
					}
					else {
						argList.add(arg);
						argTypes.add(argClass);
					}
				}
				
				String activityName = getClass().getName();
				// Keeps only the simple class name, so "com.example.MainActivity" becomes
				// "MainActivity".
				mActivity = activityName.substring(activityName.lastIndexOf('.') + 1);
				
				mActionArguments = argList.toArray(new Object[] {});
				// getMethod only finds public methods, including inherited ones. A private or
				// protected action fails here and is only logged.
				mActionMethod = getClass().getMethod(ACTION_PREFIX + action, argTypes.toArray(new Class<?>[] {}));
				mAction = action;
				restartAction(false);
				
			}
			catch (Exception e) {
				Log.e("DalmeriaActivity", "Error starting the action " + getClass().getName() + "::" + ACTION_PREFIX + action);
				Log.e("DalmeriaActivity", "Method  " + getClass().getName() + "::" + ACTION_PREFIX + action + " does exist, but make sure it is public and included in manifest.");
				e.printStackTrace();
			}
		}
		
		onAlways();
		if(Global.isDebugValue(Global.ABSOLUTE))
			ViewServer.get(this).setFocusedWindow(this);
	}
	
	protected abstract void onAlways();

	@Override
	public void onPause() {
		hideKeyboard();
		super.onPause();
		// With parent false, drawable callbacks are detached but the views stay attached, so the
		// layout is still intact on resume.
		unbindDrawables(findViewById(android.R.id.content), false);
		// Stores the first-activity role in the intent so onResume can restore it.
		getIntent().putExtra("isFirstActivity", isFirstActivity);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(Global.isDebugValue(Global.ABSOLUTE))
			ViewServer.get(this).removeWindow(this);
	}
	
	private void unbindDrawables(View view, boolean parent) {
        if (view.getBackground() != null) {
           view.getBackground().setCallback(null);
        }
        // AdapterView children are skipped because AdapterView does not support removeAllViews and
        // manages its own children.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i), parent);
            }
            if(parent)((ViewGroup) view).removeAllViews();
        }
      }
	
	protected void setDotedLayout(int layout, int indicator, int on, int off, int now) {
		final ViewGroup ng = findViewById(indicator);
		// One dot is created per child of the scroll view's first child. The dot at index now
		// starts in the "on" state.
		final int total = ((ViewGroup)((LockingHorizontalScrollView) findViewById(layout)).getChildAt(0)).getChildCount();
		for (int i = 0; i < total; i++) {
			ImageView dot = new ImageView(this);
			if(i == now) dot.setImageResource(on);
			else dot.setImageResource(off);
			dot.setPadding(2,2,2,2);
			ng.addView(dot);
		}
		((LockingHorizontalScrollView)findViewById(layout)).setOnChangeListener(
				new LockingHorizontalScrollView.OnChangeListener() {
					@Override
					public void onChange(LockingHorizontalScrollView view, Integer next, Integer last) {
						// On each page change, every dot is reset to "off" and only the dot for
						// the next page is set to "on".
						for (int i = 0; i < total; i++) {
							((ImageView) ng.getChildAt(i)).setImageResource(off);
						}
						((ImageView) ng.getChildAt(next)).setImageResource(on);
					}
				});
		((LockingHorizontalScrollView)findViewById(layout)).setPosition(now);
	}
	
	// Fragments
	public FragmentLayout getFragmentLayout(int layout) {
		return findViewById(layout);
	}
	
	/**
	 * Adds FragmentStacks for reseting back to the constaniner fragment.
	 * @param layout
	 */
	public void addFragmentLayout(FragmentLayout layout) {
		mFragmentLayouts.add(layout);
	}
	
	/** Get Fragment by id */
	public DalmeriaFragment<?> getFragment(int id) {
		return (DalmeriaFragment<?>) this.getSupportFragmentManager().findFragmentById(id);
    }
	
	/** Inflate fragment. Always use getFragment() with this. It will help to keep everyhing right. */
	public FragmentTransaction inflateFragment(DalmeriaFragment<?> fragment, int container) {
		return inflateFragment(fragment, container, true);
	}
	
	/** Inflate fragment. Always use getFragment() with this. It will help to keep everyhing right. */
	@SuppressLint("CommitTransaction")
	public FragmentTransaction inflateFragment(DalmeriaFragment<?> fragment, int container, boolean executeImmediately) {
		final FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.replace(container, fragment);
		// When executeImmediately is false, the returned transaction is uncommitted and the caller
		// must commit it.
		if(executeImmediately)
		{
			ft.commit();
			this.getSupportFragmentManager().executePendingTransactions();
		}
        return ft;
    }
	
	/**
	 * Adds Fragment to the Activity. Use only without using FragmentLayout.
	 * @param f Fragment to be added
	 * @param place Resource ID of the layout or view in which the fragment is meant to be appeared.
	 * @return the added fragment.
	 */
	@SuppressLint("CommitTransaction")
	public DalmeriaFragment<?> addFragment(DalmeriaFragment<?> f, int place) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The back stack entry is named by TAG, so all fragments added this way share one name.
		ft.addToBackStack(TAG);
		// This variant sets only enter and exit animations. The screenTitle variants below also
		// animate pops.
		ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		ft.add(place, f);
		ft.commit();
		fragmentManager.executePendingTransactions();
		return f;
	}
	
	/**
	 * Adds Fragment to the Activity. Use only without using FragmentLayout.
	 * @param f Fragment to be added
	 * @param place Resource ID of the layout or view in which the fragment is meant to be appeared.
	 * @return the added fragment.
	 */
	@SuppressLint("CommitTransaction")
	public DalmeriaFragment<?> addFragment(DalmeriaFragment<?> f, int place, String screenTitle) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.addToBackStack(screenTitle);
		ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		ft.add(place, f);
		ft.commit();
		fragmentManager.executePendingTransactions();
		return f;
	}
	
	/**
	 * Replaces the Fragment in the Activity. Use only without using FragmentLayout.
	 * @param f Fragment to be added
	 * @param place Resource ID of the layout or view in which the fragment is meant to be appeared.
	 * @return the added fragment.
	 */
	@SuppressLint("CommitTransaction")
	public DalmeriaFragment<?> replaceFragment(DalmeriaFragment<?> f, int place, String screenTitle) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.addToBackStack(screenTitle);
		ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		ft.replace(place, f);
		ft.commit();
		fragmentManager.executePendingTransactions();
		return f;
	}
	
	public String getName() {
		if(mName != null) return mName;
		// Parses toString() output of the form "package.Class@hash" into "Class @hash". The result
		// is cached after the first call.
		List<String> searched = Global.match(".*?\\.([a-zA-Z0-9_]+)@(.*)", toString(), 0);
		return mName = searched.get(1)+" @"+searched.get(2);
	}
	
	/**
	 * Removes one or more key-value pairs from the shared persistence storage. 
	 * @param key
	 */
	public void removeShared(String... key) {
		SharedStorage.remove(this, key);
	}
	
	/**
	 * Put Boolean value with given key into the shared persistent storage.
	 * @param key
	 * @param value
	 */
	public void putShared(String key, Boolean value) {
		SharedStorage.put(this, key, value);
	}
	
	/**
	 * Put Integer value with given key into the shared persistent storage.
	 * @param key
	 * @param value
	 */
	public void putShared(String key, Integer value) {
		SharedStorage.put(this, key, value);
	}
	
	/**
	 * Put Float value with given key into the shared persistent storage.
	 * @param key
	 * @param value
	 */
	public void putShared(String key, Float value) {
		SharedStorage.put(this, key, value);
	}
	
	/**
	 * Put String value with given key into the shared persistent storage.
	 * @param key
	 * @param value
	 */
	public void putShared(String key, String value) {
		SharedStorage.put(this, key, value);
	}
	
	/**
	 * Get Boolean value from the shared persistent storage.
	 * @param key
	 * @param defValue default value to return if the key has not been found.
	 * @return
	 */
	public Boolean getSharedBoolean(String key, Boolean defValue) {
		return SharedStorage.getBoolean(this, key, defValue);
	}
	
	/**
	 * Get Integer value from the shared persistent storage.
	 * @param key
	 * @param defValue default value to return if the key has not been found.
	 * @return
	 */
	public Integer getSharedInt(String key, Integer defValue) {
		return SharedStorage.getInt(this, key, defValue);
	}
	
	/**
	 * Get Float value from the shared persistent storage.
	 * @param key
	 * @param defValue default value to return if the key has not been found.
	 * @return
	 */
	public Float getSharedFloat(String key, Float defValue) {
		return SharedStorage.getFloat(this, key, defValue);
	}
	
	/**
	 * Get String value from the shared persistent storage.
	 * @param key
	 * @param defValue default value to return if the key has not been found.
	 * @return
	 */
	public String getSharedString(String key, String defValue) {
		return SharedStorage.getString(this, key, defValue);
	}
	
	public String getHexColor(int colorID) {
		return "#" + Integer.toHexString(getResources().getColor(colorID));
	}
	
	public void setBackgroundResourceWithPadding(View view, int drawableID) {
		setBackgroundDrawableWithPadding(view, getResources().getDrawable(drawableID));
	}
	
	@SuppressLint("NewApi")
	public void setBackgroundDrawableWithPadding(View view, Drawable drawable) {
		// The padding is saved before the background is set because a drawable with its own
		// padding replaces the view's padding. It is restored afterwards.
		int top = view.getPaddingTop();
		int start = view.getPaddingLeft();
		int end = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}

		view.setPadding(start, top, end, bottom);
	}
	
	public String getVersionName()
	{
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public int getVersionCode()
	{
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns -1 when the package info cannot be read. getVersionName returns an empty
			// string in that case.
			return -1;
		}
	}
	
	/** Recreates the activity. */
	public void refresh()
	{
		// The same intent is reused, so the new instance runs the same action with the same
		// arguments.
		startActivity(getIntent());
		finish();
	}
	
	/**
	 * Sets the layout into which the content layout of each action is inflated.
	 * @param layout
	 * @param parent
	 */
	protected void setContentLayout(Integer layout, Integer parent) {
		this.layout = layout;
		this.layoutParent = parent;
	}

	/**
	 * From now on, all resumed actions will be reloaded unlike for reqular actions.
	 */
	public void revalidateAll()
	{
		mRevalidateAll = true;
		// Marks the current depth. Every activity whose action ran at a lower depth reruns its
		// action on its next resume.
		depthToRevalidate = depthCurrent;
	}
	
	/**
	 * From now on, actions from this class will be reloaded unlike for reqular actions.
	 */
	public void revalidateAction(Class<?> namespace, String name)
	{
		// The key pairs the class's toString(), which starts with "class ", with the action name.
		// shouldRevalidate builds the same key from getClass().toString().
		mRevalidateActions.add(namespace.toString() + "~" +  name);
		depthToRevalidate = depthCurrent;
	}
	
	private void restartAction(boolean forceRun) {
		// beforeAction and updateLocale run on every call, even when the action is skipped.
		// afterAction runs only when the action was started, and it runs even if the invocation
		// threw.
		beforeAction();
		updateLocale();
		// Execute!
		boolean startAction = forceRun || !mIsResumed || shouldRevalidate();
		
		// Action name can overide this state to make it reload
		if(!startAction && triggerOnResume() != null) {
			for (String resumeAction : triggerOnResume()) {
				if(resumeAction.equals(mAction))
				{
					startAction = true;
					break;
				}
			}
		}
		
		if(startAction) {
			try {
				// Add to rounds
				depthCurrent = ++depthTotal;
				setActionDetails(mActionMethod, mActionArguments);
				mActionMethod.invoke(this, mActionArguments);
				// Fragment layouts are notified only after the action has built the content.
				for (FragmentLayout fragmentLayout : mFragmentLayouts) {
					fragmentLayout.onReady();
				}
			} 
			catch (IllegalArgumentException e) {
				Log.w("DalmeriaActivity", "Could not start action  `" + mAction + "` in the activity: " + e.getMessage());
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {
				Log.w("DalmeriaActivity", "Could not start action  `" + mAction + "` in the activity: " + e.getMessage());
				e.printStackTrace();
			}
			catch (InvocationTargetException e) {
				Log.w("DalmeriaActivity", "Could not start action  `" + mAction + "` in the activity: " + e.getMessage());
				e.printStackTrace();
			}
			
			afterAction();
		}
	}
	
	protected abstract void beforeAction();
	protected abstract void afterAction();
	
	private String setActionDetails(Method method, Object[] args)
	{
		// Builds a readable call description, for example "MainActivity::__Show(5, abc)".
		mActionDetails = getClass().getSimpleName() + "::";
		mActionDetails += method.getName();
		mActionDetails += "(";
		int i = 0;
		for (Object object : args) {
			mActionDetails += object.toString();
			mActionDetails += ++i < args.length ? ", " : "";
		}
		mActionDetails += ")";
		return mActionDetails;
	}
	
	// To be overriden
	protected String[] triggerOnResume() {
		return new String[] {};
	}
	
	private boolean shouldRevalidate() {
		// True only when this activity's action last ran before the point where a revalidation was
		// requested. The key must match the format built in revalidateAction, for example "class
		// com.example.A~Show". Example: A runs at depth 1 and B runs at depth 2. B then calls
		// revalidateAll, which sets depthToRevalidate to 2. When the user returns to A, 1 < 2, so
		// A runs again. B itself sits at 2, which is not less than 2, so B does not rerun.
		return depthCurrent < depthToRevalidate && ( mRevalidateAll || mRevalidateActions.contains(getClass().toString() + "~" +  mAction) );
	}
	
	@SuppressWarnings("deprecation")
	public void link(View view, final String keyword, final int color, final boolean underline, final OnClickListener listener) {
		if (view!=null) {
			try {
				final TextView tv = (TextView) view;
				final CharSequence text = tv.getText();
				// Only the first occurrence of keyword is linked. If the keyword is not found, the
				// text is left unchanged.
				final int start = text.toString().indexOf(keyword);
				final int end = keyword.length() + start;

				if(start == -1) { return; }

				ClickableSpan span = new ClickableSpan() {
					@Override
					public void onClick(View view) {
						if (listener != null){
							listener.onClick(tv);
						}
					}
					@Override 
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(underline);
						// color is a resource id, resolved each time the span is drawn.
						ds.setColor(getResources().getColor(color));
					}
				}; 
				if(text instanceof Spannable){
					((Spannable)text).setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					SpannableString sb = SpannableString.valueOf(text);
					sb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(sb);
				}
				MovementMethod m = tv.getMovementMethod();
				// LinkMovementMethod is needed for the ClickableSpan to receive clicks. It is set
				// only when not already present.
				if ((m == null) || !(m instanceof LinkMovementMethod)) {
					tv.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void putFragment(int container, DalmeriaFragment<?> fragment) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(container, fragment).commit();	
	}
	
	public void addFragment(DalmeriaFragment<?> fragment) {
		mFragmentStack.add(fragment);
	}
	
	public void removeFragment(DalmeriaFragment<?> fragment) {
		mFragmentStack.remove(fragment);
	}
	
	public boolean isLastFragment() {
		// True only when exactly one fragment is on the stack.
		return mFragmentStack.size() == 1;
	}
	
	public View inflate(int view, ViewGroup parent) {
		return inflate(null, view, parent, -1);
	}
	
	public View inflate(Record data, int view, ViewGroup parent) {
		return inflate(data, view, parent, -1);
	}
	
	/**
	 * Inflates the view with fetched data.
	 * @param data Data to fill in the view (Record).
	 * @param view View to be inflated.
	 * @param parent ViewGroup to be inflated in.
	 * @param where position in the group.
	 * @return inflated view.
	 */
	public View inflate(Record data, int view, ViewGroup parent, int where) {
		final View inflated = getLayoutInflater().inflate(view, null); 

		// Apply the record.
		if(data != null) applyRecordOnLayout(data, inflated);

		if (parent != null)  {
			// A negative where appends the view at the end of the parent.
			if (where < 0) parent.addView(inflated);
			else {
				parent.addView(inflated, where);
			}
		}
		

		return inflated;
	}

	/**
	 * Get the pure URI from return activity.
	 * */
	public Uri getImageFromResult(Intent data) {

		if (data == null || data.getData() == null) {
			// With no data in the result, this falls back to the newest image in external media,
			// found by the highest _ID.
			String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA };

			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns._ID + " DESC");			
			try {
			    cursor.moveToFirst();
		        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));  
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			} finally {
			    cursor.close();
			}
		}
		return data.getData();
	}
	
	/**
	 * Resize the file selected from the gallery.
	 * @param width Max width for resized image.
	 * @param height Max height for resized image.
	 * @return
	 */
	public File getFileFromURI(Uri selectedImageUri, Integer width, Integer height) {
		String tempPath = getRealPathFromURI(selectedImageUri);
		 
		System.gc();

		Bitmap b = ImageRecord.decodeScaledFile(tempPath, width, height);

		// Correct orientation.
		if(Build.MANUFACTURER.equalsIgnoreCase("samsung") || Build.MANUFACTURER.equalsIgnoreCase("sony")) { 
			try {
				Matrix matrix = new Matrix();
				ExifInterface exif = new ExifInterface(tempPath);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.postRotate(270);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.postRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.postRotate(90);
					break;
				}
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),  matrix, true);
			}
			catch(IOException e) {
				 e.printStackTrace();
			}
		}

		File cacheDir;

		String sdState = Environment.getExternalStorageState();

		// The external cache is used only when storage is mounted and the directory exists.
		// Otherwise the internal cache is used.
		if(Environment.MEDIA_MOUNTED.equals(sdState) && getExternalCacheDir() != null)
		{
			cacheDir = getExternalCacheDir();
		}
		else
		{
			cacheDir = getCacheDir();
		}
		String targetPath = cacheDir.getPath() + File.separator + ".resized";
		File targetFile = null;

		try
		{
			// The output goes to <cache>/.resized/<original file name>, with %xx escapes in the
			// path decoded. It is written as JPEG at quality 90, overwriting any earlier file of
			// the same name.
			targetFile = new File(URLDecoder.decode(targetPath + File.separator + new File(tempPath).getName(), "UTF-8"));
			targetFile.getParentFile().mkdir();
			try (FileOutputStream out = new FileOutputStream(targetFile)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		System.gc();

		return targetFile;
	}

	/**
	 * Set the HTML styles for WebView's.
	 * @param style HTML styles.
	 */
	public void setGlobalWebViewStyle(String style) {
		GLOBAL_WEBVIEW_STYLE = style;
	}

	/**
	 * Create a verbose debug message.
	 * 
	 * @param message
	 */
	public void v(Object message) {
		Global.debug(message, Global.VERBOSE);
	}

	/**
	 * Create a debug message.
	 * 
	 * @param message
	 */
	public void debug(Object message) {
		Global.debug(message, Global.ASSERT);
	}

	/**
	 * Builtin debug methods providing by default classname.
	 * 
	 * @param message - object to log.
	 * @param level - debug level.
	 */
	public void debug(Object message, int level) {
		Global.debug(message, level);
	}
	
	@Override
	public void setContentView(int layout)
	{
		setContentView(null, layout);
	}
	
	protected void setContentView(Record data, Integer layoutID)
	{
		// When a content layout was set via setContentLayout, that layout becomes the window
		// content. The action layout is then inflated into its layoutParent view.
		if(layout != null) {
			try {
				super.setContentView(layout);
				ViewGroup parent = findViewById(layoutParent);
				
				// Inflate the original layout without setting it.
				View.inflate(this, layoutID, parent);
			}
			catch(NullPointerException e) {
				Log.e("DalmeriaActivity", "Layout parent not found in layout.");
				e.printStackTrace();
			}
		}
		else {
			super.setContentView(layoutID);
		}
		if(data != null) applyRecordOnLayout(data, findViewById(layoutID));
	}
	
	/**
	 * This activity will be forced to close from all activities it originally opened,
	 * and all the actions are forced to reset.
	 */
	public void resetApplication(boolean restart) {
		// A non-first activity that holds exit confirmation flags the reset, so other activities
		// finish on resume. The flag also forces every action to rerun.
		if(confirmExitTextSet && !isFirstActivity) {
			resetApplication = true;
			// Revalidate actions.
			revalidateAll();
			if (restart) this.refresh();
		}
		else {
			if(isFirstActivity){
				if (restart) this.refresh();
			}
		}
	}
	/** Values of EditText and CheckBox fields can be preserved. */
	/** @param rules Validation rules bound to the view. */
	public View prepareField(View v, boolean preserve, Rule... rules) {
		// A value is preserved only when preserve is set and the view has a positive id. The
		// storage key is "sp_input_<id>", for example "sp_input_42".
		String key = preserve && v.getId() > 0 ? "sp_input_"+v.getId() : null;

		// Rules accumulate for the life of the activity, and null rules are skipped. Preparing the
		// same view twice registers its rules twice.
		for (Rule r : rules) {
			if(r != null)
			{
				r.setView(v);
				mValidationRules.add(r);
			}
		}
		
		if(key != null) {
			if(v instanceof EditText) {
				final EditText et = (EditText)v;
				// The saved value is restored before the watcher is attached, so restoring it does
				// not write it back.
				et.setText(getSharedString(key, ""));
				et.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						putShared(key, s.toString());
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
			else if(v instanceof CheckBox) {
				final CheckBox cb = (CheckBox)v;
				cb.setChecked(getSharedBoolean(key, false));
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						putShared(key, isChecked);
				    }
				});
			}
		}
		
		return v;
	}
	
	public View prepareField(int id, boolean preserve, Rule...rules) {
		return prepareField(findViewById(id), preserve, rules);
	}
	
	/** @param views If none defined, will validate all. */
	public boolean validatePreparedInputFields(View... views) {		
		// Rules are checked in registration order. Only the first failing rule's message is shown.
		for (Rule r : mValidationRules) {
			// With no views given, every registered rule is checked. Otherwise only rules bound to
			// one of the given views are checked.
			if(views.length == 0 || Arrays.asList(views).contains(r.getView())) {
				String errorMessage = r.validates();
				if (errorMessage != null) {
					showToast(errorMessage);
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Makes the View become visible with any animation.
	 * @param item Resource of a desired View. 
	 * @param animation Resource of a desired animation.
	 */
	public void animateIn(View item, int animation) {
		if(item!=null && item.getVisibility() != View.VISIBLE) {
			item.setVisibility(View.VISIBLE);
			item.startAnimation(AnimationUtils.loadAnimation(this, animation));
		}
	}
	
	/**
	 * Makes the View become visible with any animation.
	 * @param itemID Resource ID of a desired View. 
	 * @param animationID Resource ID of a desired animation.
	 */
	public void animateIn(int itemID, int animationID) {
		animateIn(findViewById(itemID), animationID);
	}
	
	/**
	 * Makes the View become invisible with any animation.
	 * @param item Resource of a desired View. 
	 * @param animation Resource of a desired animation.
	 * @return animation that has started.
	 */
	public Animation animateOut(final View item, int animation) {
		if(item != null && item.getVisibility() == View.VISIBLE) {
			final Animation animOut = AnimationUtils.loadAnimation(this, animation);
			item.startAnimation(animOut);
			animOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { }
				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationEnd(Animation animation) {
					item.setVisibility(View.GONE);
				}
			});
			// The view becomes GONE only when the animation ends. Null is returned when the view
			// was not visible to begin with.
			return animOut;
		}
		return null;
	}
	
	/**
	 * Makes the View become invisible with any animation.
	 * @param itemID - Resource ID of a desired View. 
	 * @param animationID - Resource ID of a desired animation.
	 */
	public void animateOut(int itemID, int animationID) {
		animateOut(findViewById(itemID), animationID);
	}
	
	/**
	 * Creates clickable link in a TextView item.
	 * @param itemID ID of desired TextView item.
	 * @param substring Specify item to be stylized. 
	 * @param color ID of desired color
	 * @param listener Listener for clicking on the new link.
	 */
	public void link(int itemID, final String substring, final int color, final OnClickListener listener) {
		link(findViewById(itemID), substring, color, false, listener);
	}
	
	/**
	 * @param task Running task to be controlled with this building dialog.
	 * @param message Message of the progress dialog.
	 */
	public ProgressDialog showCancelableDialog(final AsyncTask<?, ?, ?> task, String message) {
		try {
			ProgressDialog dialog = ProgressDialog.show(this, null, message);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					task.cancel(true);
				}
			});
			return dialog;
		}
		catch(Exception e) {
			// Returns null when the dialog cannot be shown, so callers must check the result.
			return null;
		}
	}
	
	public void showToast(int message) {
		showToast(message, false);
	}
	
	public void showToast(int message, boolean longDuration) {
		String msg = getString(message);
		if(msg != null) {
			showToast(msg, longDuration);
		}
		else {
			Log.e("DalmeriaActivity", "Resource for toast not found.");
		}
	}
	
	/**
	 * Shows Toast message
	 * @param message - Message to pass into the Toast.
	 */
	public void showToast(String message) {
		showToast(message, false);
	}
	
	/**
	 * Shows Toast message
	 * @param message - Message to pass into the Toast.
	 * @param longDuration - Shows the Toast for a longer time.
	 */
	public void showToast(String message, boolean longDuration) {
		Toast m = Toast.makeText(this, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		// Text toasts of apps targeting API 30 or later have no view.
		TextView textView = m.getView() == null ? null : (TextView) m.getView().findViewById(android.R.id.message);
		if( textView != null) textView.setGravity(Gravity.CENTER);
		m.show();
	}
	
	/**
	 * Takes the view and shows topmost keyboard.
	 * @param view - View from which the keyboard will pop up from. 
	 */
	public void showKeyboard(final View view) {
		// Make sure the view will gain a focus when tapping it.
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);
		view.setClickable(true);
		view.requestFocus();
		
		// Show keyboard after 200ms after effect needed.
        view.postDelayed(new Runnable() {
        	@Override
            public void run() {
        		InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
	}
	
	/**
	 * Shows keyboard for EditText in desired Activity.
	 * @param editText
	 */
	public void showKeyboard(int editText) {
		showKeyboard(findViewById(editText));
	}
	
	/**
	 * Hides the keyboard.
	 */
	public void hideKeyboard() {
		InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imgr.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
    	// Also forces the window's soft input state to hidden.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Triggers intent for any default action.
	 * @param action Action of intent.
	 * @param data Intent related data.
	 */
	public boolean triggerIntent(String action, String data) {
		// Returns false for null or empty data, or when startActivity throws, for example when no
		// app handles the intent.
		if(data!=null && !data.equals("")) 	
		{
			try {
				startActivity(new Intent(action, Uri.parse(data)));
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		else return false;
		return true;
	}
	
	/**
	 * Default VIEW action for intent.
	 * @param action Data URI to view.
	 */
	public boolean triggerIntent(String action) {
		return triggerIntent(Intent.ACTION_VIEW, action);
	}
	
	/**
	 * Triggers new intent with action.
	 * @param activity Activity to load from current application.
	 * @param action Action of loaded activity.
	 * @param arguments Variable number of arguments.
	 */
	public void triggerAction(Class<? extends DalmeriaActivity> activity, String action, Object... arguments) {
		v("Started " + activity.toString() + " $ " + action);
		startActivity(actionIntent(activity, action, arguments));
	}
	
	/**
	 * Starts the action on click by default listener. 
	 * @param activity Activity to load from current application.
	 * @param action Action of loaded activity.
	 * @param arguments Variable number of arguments.
	 */
	public View.OnClickListener triggerActionOnClick(final Class<? extends DalmeriaActivity> activity, final String action, final Object... arguments) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				triggerAction(activity, action, arguments);				
			}
		};
	}

	/**
	 * Listener for keyboard state of the currently opened window. 
	 * @param listener Listener for keyboard state.
	 */
	@SuppressWarnings("deprecation")
	public void setSoftKeyboardStateListener(final SoftKeyboardStateListener listener) {
		final View activityView = findViewById(android.R.id.content);
		if(listener != null) {
			activityView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					try {
		                // The keyboard counts as shown when the content view is shorter than the
		                // root by more than a third of the root height. Example: root 1800 and
		                // content 1100 give a difference of 700, which is more than 600, so onShow
		                // is called. The listener runs on every layout pass, so it can be called
		                // repeatedly with the same state.
		                if (activityView.getRootView().getHeight() - activityView.getHeight() > (activityView.getRootView().getHeight()/3)) {
		                	listener.onShow();
		                } else {
		                    listener.onHide();
		                }
	                }
					catch (Exception e) {
						e.printStackTrace();
					}
	            }
	        });
		}
		else {
			// A null listener stops the listening that the last one started.
			activityView.getViewTreeObserver().removeGlobalOnLayoutListener(mKeyboardLayoutListener);
		}
	}

	private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener;
	
	@SuppressWarnings("deprecation")
	public void updateLocale() {
		String locale = Polyglot.getLocale(this);
		// When no locale is returned, the current configuration is kept.
		if (locale != null) {
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			// Lowercasing uses Locale.US so the result does not depend on the device's current
			// locale.
			conf.locale = new Locale(locale.toLowerCase(Locale.US));
			res.updateConfiguration(conf, dm);
		}
	}
	
	/**
	 * Hides the View with the given ID.
	 * @param id - ID of desired View item.
	 */
	public void hideView(int id) {
		if (findViewById(id) != null) {
			findViewById(id).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the given View.
	 * @param view - View to be shown.
	 */
	public void showView(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides the given View.
	 * @param view - View to be hidden.
	 */
	public void hideView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the View with the given ID.
	 * @param id - ID of desired View item to be shown.
	 */
	public void showView(int id) {
		if (findViewById(id) != null) {
			findViewById(id).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Handles links inside WebView. Links not handled by the WebLink are opened by a VIEW intent.
	 * @param numID ID of WebView.
	 * @param wl Handler for the links.
	 */
	public void linkWeb(int numID, final WebLink wl) {
		
		View wv = findViewById (numID);
		
		if (wv != null) {
			((WebView)wv).setWebViewClient(new WebViewClient() {
	            @Override   
	            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
	                // Every URL is consumed by the app. URLs the WebLink does not handle are
	                // opened with a VIEW intent instead of inside the WebView.
	                if (!wl.getAction(view, url)) {
	                	triggerIntent(url);
	                	return true;
	                } else {
	                	return true;
	                }
	            }
	        });
		}
	}
	
	public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
	}
	 
	
	/**
	 * Sets the keyboard action button of an EditText.
	 * @param id - ID of the EditText
	 * @param action - IME action of the keyboard button
	 * @param listener - Listener called when the action button is pressed
	 */
	public void setKeyboardAction(int id,final int action, final View.OnClickListener listener) {
		
		EditText edittext = findViewById(id);
		
		setKeyboardAction(edittext, action, listener);
	}
	
	/**
	 * Sets the keyboard action button of an EditText.
	 * @param editText - the EditText
	 * @param action - IME action of the keyboard button
	 * @param listener - Listener called when the action button is pressed
	 */
	public void setKeyboardAction(EditText editText,final int action, final View.OnClickListener listener) {
		
		if (editText == null)
			return;
		
		editText.setImeOptions(action);
		
		if (listener != null){
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the configured IME action triggers the listener. Other actions return
					// false so they get default handling.
					if (actionId == action) 
			        {
		            	  listener.onClick(v);
		            	  return true;
		            }
					return false;
				}
			});
		}
	}

	public abstract class WebLink {
		public abstract boolean getAction(WebView view, String url);
	} 

	public DalmeriaActivity context() {
		return this;
	}

	protected Integer useTheme() {
		return null;
	}

	public String getAction() {
		return mAction;
	}
}
