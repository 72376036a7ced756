/*
 * Holds one row of named values in insertion order, filled from a map, a JSON object (nested
 * values converted through parseJSONObject) or alternating key/value arguments. Typed getters read
 * values through the string form from get, returning 0, null or an empty object on failure after
 * logging the row through debug. The HTML, style and date methods overwrite the field they
 * convert, so later reads see the converted value. It also converts to and from URL query strings
 * and builds an AND-joined equality condition.
 */
package com.dalmeria.studio.data;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.dalmeria.studio.Global;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Record extends LinkedHashMap<String, Object> implements Serializable {

	private static final long	serialVersionUID	= 1L;
	/**
	 * Every constructor starts it false.
	 */
	public boolean				globalStyle;

	/*
	 * CONSTRUCTORS
	 */
	public Record() {
		this.globalStyle = false;
	}

	public Record(HashMap<String, Object> map) {
		this.globalStyle = false;
		for (String key : map.keySet()) {
			this.put(key, map.get(key));
		}
	}

	/**
	 * A key whose value cannot be read is skipped after its stack trace prints.
	 */
	public Record(JSONObject jo) {
		this.globalStyle = false;
		Iterator<String> iter = jo.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			try {
				Object value = jo.get(key);
				this.put(key, Record.parseJSONObject(value));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * E.g. Record("id", 5, "name", "x") gives id=5, name=x; a pair whose key is null is dropped,
	 * and keys are stored through toString.
	 */
	public Record(Object... o) throws IllegalArgumentException {
		this.globalStyle = false;
		int length = o.length;

		if (length % 2 != 0) {
			throw new IllegalArgumentException("Odd number of arguments");
		}

		for (int i = 0; i < length; i += 2) {
			if (o[i] != null) {
				this.put(o[i].toString(), o[i + 1]);
			}
		}
	}

	/**
	 * JSONObject.NULL becomes null, arrays go to RecordSet.parseJSONArray (RecordSet or String[]),
	 * objects become Record, and other values pass unchanged.
	 */
	public static Object parseJSONObject(Object value) {
		if (value == JSONObject.NULL) {
			value = null;
		} else if (value instanceof JSONArray) {
			value = RecordSet.parseJSONArray((JSONArray) value);
		} else if (value instanceof JSONObject) {
			value = new Record((JSONObject) value);
		}

		return value;
	}

	/**
	 * Returns "" for missing keys and null values, never null, so the string-based getters below
	 * see "" in both cases.
	 */
	public String get(String name) {
		Object obj = super.get(name);
		return obj != null ? obj.toString() : "";
	}

	public Object getObject(String name) {
		return super.get(name);
	}

	/**
	 * A missing key yields null, since casting null succeeds; only a value of another type gets
	 * the empty Record.
	 */
	public Record getRecord(String name) {
		try {
			return (Record) super.get(name);
		} catch (Exception e) {
			this.debug();
			Log.e("SQLRecord", "Field `" + name + "` could not be casted as Record.");
		}

		return new Record();
	}

	/**
	 * A single Record is wrapped in a one-element set, a RecordSet comes back as the same instance
	 * (tested before ArrayList because it is one), another ArrayList is copied into new Records,
	 * and anything else is cast.
	 */
	public RecordSet getRecordSet(String name) {
		try {
			RecordSet recordSet = new RecordSet();
			Object property = super.get(name);

			if (property instanceof Record) {
				recordSet.add((Record) property);
			} else if (property instanceof RecordSet) {
				recordSet = (RecordSet) property;
			} else if (property instanceof ArrayList<?>) {
				recordSet = new RecordSet((ArrayList<Record>) property);
			} else {
				recordSet = (RecordSet) property;
			}
			return recordSet;
		} catch (Exception e) {
			this.debug();
			Log.e("SQLRecord", "Field `" + name + "` could not be casted as RecordSet.");
			e.printStackTrace();
		}

		return new RecordSet();
	}

	/**
	 * Empty and "null" give 0, as does unparsable text: "12" gives 12, "1.5" gives 0.
	 */
	public Integer getInt(String name) {
		String obj = this.get(name);

		if (obj == null || obj == "" || obj.equals("null")) {
			return 0;
		}

		try {
			return Integer.parseInt(obj);
		} catch (Exception e) {
			this.debug();
			Log.e("SQLRecord", "Field `" + name + "` could not be casted as int.");
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Unlike getInt, failure returns null, and a missing key fails too since "" does not parse.
	 */
	public Float getFloat(String name) {
		try {
			return Float.valueOf(this.get(name));
		} catch (Exception e) {
			this.debug();
			Log.e("SQLRecord", "Field `" + name + "` could not be casted as float.");
			e.printStackTrace();
		}

		return null;
	}

	public Long getLong(String name) {
		try {
			return Long.parseLong(this.get(name));
		} catch (Exception e) {
			this.debug();
			Log.e("SQLRecord", "Field `" + name + "` could not be casted as long.");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * After trimming, true for "", "false", "null" and all-zero numbers such as "0", "000" or
	 * "0.00" that the pattern describes.
	 */
	public boolean isEmpty(String name) {
		String obj = this.get(name).trim();
		String pattern = "^0+([,\\.]0+)?$";

		return obj == null || obj.equals("") || Global.match(pattern, obj, 0) != null || obj.equals("false") || obj.equals("null");
	}

	/**
	 * Reads the raw value: Integer is true when nonzero, String true for "true", "1", "yes" or
	 * "on" in any case; other types, Long included, and missing keys give null.
	 */
	public Boolean getBool(String name) {
		try {
			Object obj = this.getObject(name);

			if (obj instanceof Boolean) {
				return (Boolean) obj;
			} else if (obj instanceof Integer) {
				return ((Integer) obj) != 0;
			} else if (obj instanceof String) {
				return ((String) obj).equalsIgnoreCase("true") || ((String) obj).equalsIgnoreCase("1") || ((String) obj).equalsIgnoreCase("yes") ||
						((String) obj).equalsIgnoreCase("on");
			}
		} catch (Exception e) {
			this.debug();
			Log.e("SQLRecord", "Field `" + name + "` could not be casted as boolean.");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The value is copied through get, so it is stored as its string form, or "" when from is
	 * missing.
	 */
	public void renameKey(String from, String to) {
		this.put(to, this.get(from));
		this.remove(from);
	}

	/**
	 * Replaces only when get gives "" (missing, null or empty) and returns the string form of the
	 * result.
	 */
	public Object setDefaultValue(String key, Object value) {
		if (this.get(key).equals("")) {
			this.put(key, value);
		}
		return this.get(key);
	}

	/**
	 * obj comes from get, so it is a String and is replaced by the Spanned returned.
	 */
	public Object parseHTML(String field) {
		Object obj = this.get(field);

		if (obj instanceof String) {
			try {
				Spanned result = Html.fromHtml(this.get(field));
				this.put(field, result);
				return result;
			} catch (Exception e) {
				this.put(field, obj);
				e.printStackTrace();
			}
		}

		return obj;
	}

	/**
	 * Only a stored String is converted. Script, style and comment blocks go first so their text
	 * leaves with them; li, br and /p become line breaks before the other tags are stripped.
	 */
	public Object removeHTML(String field) {
		Object obj = this.getObject(field);

		if (obj instanceof String) {
			try {
				String value = ((String) obj);
				// Remove JavaScript
				value = value.replaceAll("(?s)\\s*<script.*?>.*?</script>", "\n");
				// Remove style
				value = value.replaceAll("(?s)\\s*<style.*?>.*?</style>", "\n");
				// Remove HTML comments.
				value = value.replaceAll("(?s)\\s*<!--(.*?)-->", "");
				// Remove all \r
				value = value.replaceAll("\\r", "");
				// Convert <li> to new lines.
				value = value.replaceAll("\\s*<li.*?>", "\n - ");
				// Convert <br> to new lines.
				value = value.replaceAll("\\s*<br */?>", "\n");
				// Convert paragraph to lines.
				value = value.replaceAll("\\s*</p>", "\n\n");
				// Convert special characters
				value = value.replaceAll("\\s*&nbsp;", " ");
				// Only these named entities are mapped; any other lowercase &name; becomes a space
				// below.
				value = value.replaceAll("&iacute;", "í");
				value = value.replaceAll("&quot;", "\"");
				value = value.replaceAll("&amp;", "&");
				// Remove all other tags.
				value = value.replaceAll("(?s)<(.*?)>", "");
				// Remove other HTML special characters
				value = value.replaceAll("&[a-z]+;", " ");
				// Remove adjacent new lines
				value = value.replaceAll("(\\s*\\n\\s*){3,}", "\n\n");
				// Trim in the left and right.
				value = value.trim();
				// Store value.
				obj = value;
				this.put(field, obj);
			} catch (Exception e) {
				this.put(field, obj);
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * Each argument loses its semicolons and gets one back, e.g. ("color:red", "margin:0;")
	 * prefixes "<style> body{ color:red; margin:0;}</style>"; since get gives a String, a missing
	 * field becomes the style alone.
	 */
	public Object setBodyStyle(String field, String... arg) {
		Object obj = this.get(field);
		String style = "";

		for (String s : arg) {
			if (s.contains(";")) {
				s = s.replace(";", "");
			}
			style += " " + s + ";";
		}

		style = "<style> body{" + style + "}</style>";

		if (obj instanceof String) {
			try {
				obj = style + this.get(field);
				this.put(field, obj);
			} catch (Exception e) {
				this.put(field, obj);
				e.printStackTrace();
			}
		}

		return obj;
	}

	public Object setStyle(String field, String value) {
		Object obj = this.get(field);
		String style = "<style>" + value + "</style>";

		if (obj instanceof String) {
			try {
				obj = style + this.get(field);
				this.put(field, obj);
			} catch (Exception e) {
				this.put(field, obj);
				e.printStackTrace();
			}
		}

		return obj;
	}

	public String formatDate(String field, String pattern) {
		return this.formatDate(field, pattern, Locale.US);
	}

	/**
	 * Swaps each #n# in the formatted text for days[n-1], e.g. "#1#, 5" with days[0] "Monday"
	 * gives "Monday, 5" and shift grows by 6 - 3 = 3. A bad number or index drops all replacements
	 * and only strips the # signs.
	 */
	public String formatDate(String field, String pattern, String[] days) {
		String formatted = this.formatDate(field, pattern, Locale.US);
		String date = formatted;
		Pattern regex = Pattern.compile("#\\d+#");
		Matcher matcher = regex.matcher(formatted);

		try {
			// The matches lie in the formatted text; shift moves them to where they are in date.
			int shift = 0;
			while (matcher.find()) {
				MatchResult m = matcher.toMatchResult();
				String value = formatted.substring(m.start() + 1, m.end() - 1);
				int key = Integer.parseInt(value);
				date = date.substring(0, m.start() + shift) + days[key - 1] + date.substring(m.end() + shift);
				shift += days[key - 1].length() - (m.end() - m.start());
			}
		} catch (Exception e) {
			e.printStackTrace();
			date = formatted.replaceAll("#", "");
		}

		this.put(field, date);

		return date;
	}

	/**
	 * A 10-character value is read as year-month-day, anything else as date and time; on parse
	 * failure the field is overwritten with "" rather than kept.
	 */
	public String formatDate(String field, String pattern, Locale locale) {
		String date = "";
		SimpleDateFormat sdf = new SimpleDateFormat(this.get(field).length() == 10 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss", locale);
		SimpleDateFormat desiredFormat = new SimpleDateFormat(pattern, locale);
		try {
			date = desiredFormat.format(sdf.parse(this.get(field)));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		this.put(field, date);

		return date;
	}

	public String formatDateCustom(String field, String patternFrom, String patternTo) {
		return this.formatDateCustom(field, patternFrom, patternTo, Locale.US);
	}

	/**
	 * Same as formatDate but with the input pattern given; a parse failure silently stores "".
	 */
	public String formatDateCustom(String field, String patternFrom, String patternTo, Locale locale) {
		String date = "";
		SimpleDateFormat sdf = new SimpleDateFormat(patternFrom, locale);
		SimpleDateFormat desiredFormat = new SimpleDateFormat(patternTo, locale);
		try {
			date = desiredFormat.format(sdf.parse(this.get(field)));
		} catch (ParseException e) {
		}

		this.put(field, date);

		return date;
	}

	public void debug() {
		this.debug(0);
	}

	/**
	 * Nested Records recurse one level deeper and only the outermost call logs; the format call
	 * builds iteration + 1 zeros, so level 0 indents one tab.
	 */
	private String debug(int iteration) {
		StringBuilder out = new StringBuilder("Record [" + this.size() + "]:");

		for (Map.Entry<String, Object> entry : this.entrySet()) {
			String key = entry.getKey() != null ? entry.getKey().toString() : " - NULL - ";
			String value = " - NULL - ";

			Object obj = entry.getValue();

			if (obj instanceof Record) {
				value = ((Record) obj).debug(iteration + 1);
			} else if (obj != null) {
				value = obj.toString();
			}

			String tabs = "\n";
			if (iteration > -1) {
				tabs += String.format("%0" + (iteration + 1) + "d", 0).replace("0", "\t");
			}

			out.append(tabs + key + ": " + value);
		}

		String debug = out.toString();

		if (iteration == 0) {
			Log.d("RECORD", debug);
		}

		return debug;
	}

	public String toString() {
		return this.toString(0);
	}

	public String toString(int iteration) {
		String tabs = iteration > 0 ? new String(new char[iteration]).replace("\0", "\t") : "";
		StringBuilder out = new StringBuilder("Record [" + this.size() + "]\n");

		for (Map.Entry<String, Object> entry : this.entrySet()) {
			String key = entry.getKey() != null ? entry.getKey().toString() : " - NULL - ";
			String value = " - NULL - ";

			Object obj = entry.getValue();

			if (obj == null) {
				value = " - NULL - ";
			} else if (obj instanceof Record) {
				value = ((Record) obj).toString(iteration + 1);
			} else if (obj instanceof RecordSet) {
				value = ((RecordSet) obj).toString(iteration + 1);
			} else {
				value = obj.toString();
			}

			out.append(tabs + "\t" + key + ": " + value + "\n");
		}

		return out.toString();
	}

	/**
	 * Same keys are overwritten by the argument; values are shared, not copied.
	 */
	public Record merge(Record record) {
		for (Map.Entry<String, Object> entry : record.entrySet()) {
			this.put(entry.getKey(), entry.getValue());
		}

		return this;
	}

	/**
	 * "a" or "a=" (split drops the trailing empty part) gives a="", while "a=b=c" has three parts
	 * and is skipped. A repeated key keeps its last value.
	 */
	public static Record parseQuery(String raw) {
		Record out = new Record();

		String[] pairs = raw.split("&");

		for (String pair : pairs) {
			String[] fields = pair.split("=");

			if (fields.length == 1) {
				fields = new String[] { fields[0], "" };
			}

			if (fields.length != 2) {
				continue;
			}

			try {
				fields[0] = URLDecoder.decode(fields[0], "UTF-8");
				fields[1] = URLDecoder.decode(fields[1], "UTF-8");

				out.put(fields[0], fields[1]);
			} catch (UnsupportedEncodingException e) {

			}
		}

		return out;
	}

	/**
	 * Keys and values are UTF-8 URL-encoded in insertion order, null as empty, so string values
	 * round-trip through parseQuery.
	 */
	public String toQuery() {
		StringBuilder out = new StringBuilder();

		boolean first = true;

		for (Map.Entry<String, Object> entry : this.entrySet()) {
			if (!first) {
				out.append("&");
			}

			try {
				String key = entry.getKey();
				out.append(URLEncoder.encode(key, "UTF-8"));
				out.append("=");
				Object value = entry.getValue();
				out.append(URLEncoder.encode(value != null ? value.toString() : "", "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			first = false;
		}

		return out.toString();
	}

	/**
	 * Null and empty values are skipped; quotes are doubled and all-digit values left bare, e.g.
	 * id 5 and note it's give `id` = 5 AND `note` = 'it''s'.
	 */
	public String toQueryDB() {
		StringBuilder query = new StringBuilder();

		for (Map.Entry<String, Object> entry : this.entrySet()) {
			Object obj = entry.getValue();
			if (obj != null) {
				String value = obj.toString().replace("'", "''");
				if (!value.equals("")) {
					if (!value.matches("^[0-9]+$")) {
						value = "'" + value + "'";
					}

					if (query.length() > 0) {
						query.append(" AND ");
					}

					query.append("`" + entry.getKey() + "` = " + value);
				}
			}
		}

		return query.toString();
	}

	/**
	 * ImageRecord values are left out and RecordSet values deep-copied through RecordSet.clone;
	 * nested Records and other values are shared with the original.
	 */
	@Override
	public Object clone() {
		Record clone = new Record();

		for (String key : this.keySet()) {
			Object obj = this.getObject(key);
			if (obj instanceof ImageRecord) {
				continue;
			} else if (obj instanceof RecordSet) {
				clone.put(key, ((RecordSet) obj).clone());
			} else {
				clone.put(key, obj);
			}
		}

		return clone;
	}

	/**
	 * Converts a type to a Record and builds a T back from one.
	 */
	public interface Recordable<T> {

		public Record toRecord();

		public T fromRecord(Record record);

	}

}
