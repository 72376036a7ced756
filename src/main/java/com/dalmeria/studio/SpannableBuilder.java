/*
 * Builds a string piece by piece, keeping each piece's offsets and the span objects given with it.
 * toSpannable then attaches every span to the range of its own piece.
 */
package com.dalmeria.studio;

import android.text.Spannable;
import android.text.SpannableString;

import java.util.ArrayList;

public class SpannableBuilder {
	private final StringBuilder mStringBuilder = new StringBuilder();
	private final ArrayList<Span> mSpans = new ArrayList<Span>();
	

	public SpannableBuilder(){
		// Appending "" records a zero-length piece with no rules, so toSpannable still walks one
		// entry.
		append("");
	}
	
	public SpannableBuilder(CharSequence string, Object... rules){
		append(string, rules);
	}
	
	public SpannableBuilder append(CharSequence string, Object... rules){
		// The start is read before the text is added. For example, after "ab", appending "cde"
		// records 2 to 5.
		mSpans.add(new Span(mStringBuilder.length(), string, rules));
		mStringBuilder.append(string);
		return this;
	}

	public Spannable toSpannable(){
		Spannable spannable = new SpannableString(toString());
		for(Span span : mSpans){
			for(Object s : span.getRules()){
				// Text inserted later at either edge is not covered. If one span object is given
				// to two appends, setSpan moves it to the later range.
				spannable.setSpan(s, span.getStart(), span.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
	
	public int length(){
		return mStringBuilder.length();
	}
	
	public String toString(){
		return mStringBuilder.toString();
	}
	
	private final class Span {
		private final CharSequence mString;
		private final Object[] mRules;
		private final int mStart;
		private final int mEnd;

		public Span(int start, CharSequence string, Object... rules){
			mString = string;
			mRules = rules;
			mStart = start;
			mEnd = start+string.length();
		}

		public int getEnd(){
			return mEnd;
		}

		public int getStart(){
			return mStart;
		}

		public Object[] getRules(){
			return mRules;
		}
		
		public String toString(){
			return mString.toString();
		}
	}
}
