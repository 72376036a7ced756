/*
 * Checks the text of a bound EditText, or the checked state of a bound CheckBox, against one of
 * five rule codes, and returns this rule's message on failure or null on success.
 */
package com.dalmeria.studio;

import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class Rule {
	private final int mRule;
	private final String mMessage;
	private View mView;
	
	public final static int NOT_EMPTY = 1;
	public final static int EMAIL = 2;
	public final static int NUMERIC = 3;
	public final static int POSITIVE = 4;
	public final static int FILESAFE = 5;

	public Rule(int rule, String message){
		mMessage = message;
		mRule = rule;
	}

	public void setView(View view){
		mView = view;
	}

	public View getView(){
		return mView;
	}

	/**
	 * Input is trimmed before the check, so " 12 " passes NUMERIC. Unknown rule codes pass, and so
	 * does any view that is neither an EditText nor a CheckBox, including a view never set. A
	 * CheckBox is checked only under NOT_EMPTY.
	 */
	public String validates(){
		String value;
		if(mView instanceof EditText){
			value = ((EditText)mView).getText().toString().trim();
			try {
				switch(mRule){
					case NOT_EMPTY:
						if(value.equals("")) return mMessage;
					break;
					case EMAIL:
						if(!Patterns.EMAIL_ADDRESS.matcher(value).matches()) return mMessage;
					break;
					case NUMERIC:
						// The parse result is discarded: "abc" throws, and the catch below turns
						// that into the message. POSITIVE fails "0" the same way it fails "x".
						Integer.parseInt(value);
					break;
					case POSITIVE:
						if(Integer.parseInt(value) < 1) return mMessage;
					break;
					case FILESAFE:
						if(value == null || Global.match("^[a-zA-Z0-9_ ]+$", value, 0) == null) return mMessage;
					break;
				}
			} catch (Exception e) {
				return mMessage;
			}
		}
		else if(mView instanceof CheckBox){
			if(mRule == NOT_EMPTY && !((CheckBox)mView).isChecked()) return mMessage;
		}
		return null;
	}
}
