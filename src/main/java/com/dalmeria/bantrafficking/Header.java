/*
 * Holds static helpers that hide the shared header or set its title text, finding both views by id
 * in the given activity.
 */
package com.dalmeria.bantrafficking;

import android.view.View;
import android.widget.TextView;

import com.dalmeria.studio.DalmeriaActivity;

public class Header {

	static public void hideHeader(AppActivity activity) {
		activity.findViewById(R.id.header).setVisibility(View.GONE);
	}
	
	static public void setTitle(DalmeriaActivity activity, String title) {
			((TextView)activity.findViewById(R.id.txt_title)).setText(title);
	}
}
