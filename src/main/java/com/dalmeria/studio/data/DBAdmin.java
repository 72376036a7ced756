/*
 * Builds an in-app database browser entirely in code, with three screens reached through
 * triggerAction under the names DBAdmin, Show and FieldDetails, which match the __DBAdmin, __Show
 * and __FieldDetails methods below. The first lists tables with row counts, the second shows one
 * table as a grid with per-row delete buttons, and the third edits a single cell and writes it
 * back with an UPDATE. Each screen method replaces mModel with a fresh model before querying.
 * mTableRecord carries the current table name so BACK can reopen its grid. The options menu adds a
 * text search that highlights matching views and a bulk delete over every listed table.
 */
package com.dalmeria.studio.data;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeria.bantrafficking.AppModel;
import com.dalmeria.studio.DalmeriaActivity;

import java.util.ArrayList;

@SuppressLint("Registered")
public class DBAdmin extends DalmeriaActivity {

	/**
	 * Background colour shared by all three screens.
	 */
	private final static int DEFAULT_THEME_COLOR = Color.WHITE;
	/**
	 * Cell values longer than this are cut, so a 25-character value shows its first 19 characters
	 * followed by "...".
	 */
	private final static int TRIM = 19;
	/**
	 * Replaced at the start of each screen method; every query and click handler in this class
	 * runs through it.
	 */
	private SQLModel mModel;
	/**
	 * Holds {"name": table} once __FieldDetails runs, the same shape as a table-list row, so it
	 * can be passed straight to the Show action.
	 */
	private Record mTableRecord = new Record();

	@Override
	protected void startApplication() {

	}

	@Override
	protected void beforeAction() {

	}

	@Override
	protected void afterAction() {

	}

	@Override
	protected void onAlways() {

	}

	@Override
	protected String[] triggerOnResume() {
		return null;
	}

	/**
	 * Each table row reads "name (count)" and, on click, passes its sqlite_master record to Show,
	 * whose handler reads only its "name" key.
	 */
	public void __DBAdmin() {

		this.mModel = getModel();

		final ScrollView sv = new ScrollView(this);
		sv.setBackgroundColor(DEFAULT_THEME_COLOR); 
		sv.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		LinearLayout v = new LinearLayout(this);
		v.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// 1 is LinearLayout.VERTICAL, so the title and table names stack top to bottom.
		v.setOrientation(1);
		v.setGravity(Gravity.CENTER);

		TextView tvTables = new TextView(this);
		tvTables.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tvTables.setTextColor(Color.MAGENTA);
		tvTables.setGravity(Gravity.CENTER);
		tvTables.setText("TABLES");
		tvTables.setTextSize(20f);
		v.addView(tvTables);

		for (final Record record : getTables()) {
			TextView tvTb = new TextView(this);
			tvTb.setLayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tvTb.setGravity(Gravity.CENTER);
			// getCount runs one query per table, so listing 5 tables costs 6 queries in total,
			// counting the sqlite_master lookup.
			tvTb.setText(record.get("name") + " ("
					+ getCount(record.get("name")) + ")");
			tvTb.setTextColor(Color.GRAY);
			tvTb.setTextSize(24f);
			tvTb.setPadding(2, 2, 2, 2);
			// Only the pressed state is given a drawable, so the row turns cyan while touched and
			// has no background otherwise.
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(Color.CYAN));
			tvTb.setBackgroundDrawable(states);
			tvTb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					triggerAction(DBAdmin.class, "Show", record);
				}
			});
			v.addView(tvTb);
		}
		sv.addView(v);
		setContentView(sv);

	}

	private SQLModel getModel() {

		// Anonymous model with no table and debugging off; this class only calls its raw query
		// method.
		return new AppModel(this) {
			private static final long serialVersionUID = 1L;

			@Override
			protected Table setTable() {
				return null;
			}

			@Override
			protected boolean debugEnabled() {
				return false;
			}

		};
	}

	private String getCount(String name) {
		// COUNT always returns exactly one row, so get(0) is present. Every row counts, so tables
		// without an id column count too.
		return mModel.query("SELECT COUNT(*) AS count FROM " + name).get(0)
				.get("count");
	}

	/**
	 * Reads sqlite_master rows of type 'table'; with tables [a, b, c] in that order the result is
	 * [b, c], and with zero or one table it is empty.
	 */
	private RecordSet getTables() {
		RecordSet list = mModel.query("SELECT name FROM sqlite_master WHERE type='table'");
		RecordSet tnames = new RecordSet();
		// the first table listed is left out
		for (int i = 1; i < list.size(); i++) {
			tnames.add(list.get(i));
		}
		return tnames;
	}

	/**
	 * tb_name must carry a "name" key; both a table-list row and mTableRecord meet this.
	 */
	public void __Show(Record tb_name) {

		this.mModel = getModel();

		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(DEFAULT_THEME_COLOR); 
		scroll.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// Nesting a horizontal scroller inside the vertical one lets a wide grid scroll both ways.
		HorizontalScrollView view = new HorizontalScrollView(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		RecordSet table = mModel.query("SELECT * FROM " + tb_name.get("name"));
		if (!table.equals("")) {
			createTable(getTableColumn(tb_name.get("name")),
					mainLayout,
					table,
					tb_name.get("name"));
		}

		view.addView(mainLayout);
		scroll.addView(view);

		setContentView(scroll);
	}

	/**
	 * Column order comes from arrayList, not from the record, so header cells and row cells line
	 * up by index.
	 */
	private void createTable(ArrayList<String> arrayList,
			LinearLayout mainLayout, RecordSet list, final String table_name) {
		TableLayout tLayout = new TableLayout(this);
		TableRow tr = new TableRow(this);
		TextView delTV = new TextView(this);
		delTV.setGravity(Gravity.CENTER);
		delTV.setTextColor(Color.BLACK);
		delTV.setTextSize(9f);
		delTV.setTypeface(null, Typeface.BOLD);
		delTV.setText("del");
		tr.addView(delTV);
		for (int j = 0; j < arrayList.size(); j++) {
			TextView tv = new TextView(this);
			tv.setTextSize(9f);
			tv.setTextColor(Color.BLACK);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setText(arrayList.get(j) + "    ");
			tr.addView(tv);
		}

		tLayout.addView(tr, new TableLayout.LayoutParams());
		for (final Record rs : list) {
			TextView delete = new TextView(this);
			delete.setId(55);
			delete.setText(" X ");
			delete.setTextColor(Color.RED);
			delete.setPadding(5, 5, 5, 5);
			delete.setTextSize(25);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Removes the row whose `id` equals this record's id, then calls refresh() and
					// shows a toast.
					mModel.query("DELETE FROM `" + table_name
							+ "` WHERE `id` = " + rs.get("id"));
					refresh();
					Toast.makeText(DBAdmin.this, "Successuful deleted!",
							Toast.LENGTH_LONG).show();

				}
			});
			// A new TableRow per record; tr is reused only as a variable after the header row is
			// added.
			tr = new TableRow(this);
			tr.addView(delete);
			for (final String key : arrayList) {
				final String value = rs.get(key);
				TextView text = new TextView(this);
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[]{android.R.attr.state_pressed},
                        new ColorDrawable(Color.CYAN));
				text.setBackgroundDrawable(states);
				text.setTextSize(15f);
				text.setPadding(2, 4, 2, 4);
				text.setTextColor(Color.BLACK);
				text.setTypeface(null, Typeface.BOLD);

				// A null value falls to the else branch, where string concatenation shows it as
				// "null".
				if (value != null && value.length() > TRIM) {
					text.setText(value.substring(0, TRIM) + "..." + "         ");
				} else {
					text.setText(value + "        ");
				}

				text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The table name is written into the row record itself so __FieldDetails
						// gets table, row id and all values in one argument; finish() then closes
						// this grid.
						rs.put("table_name", table_name);
						triggerAction(DBAdmin.class, "FieldDetails", rs, key);
						finish();
					}
				});
				tr.addView(text);

			}
			tLayout.addView(tr, new TableLayout.LayoutParams());
		}
		mainLayout.addView(tLayout);
	}

	/**
	 * field_name is the full row record plus its "table_name" entry, and key is the column that
	 * was tapped.
	 */
	public void __FieldDetails(final Record field_name, final String key) {

		this.mModel = getModel();
		// Set here so BACK and onBackPressed can return to this table's grid.
		mTableRecord = new Record("name", field_name.get("table_name"));

		final LinearLayout main = new LinearLayout(this);
		main.setBackgroundColor(DEFAULT_THEME_COLOR);
		main.setOrientation(1);
		main.setGravity(Gravity.CENTER_HORIZONTAL);
		main.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		TextView field_title = new TextView(this);
		field_title.setText(key);
		field_title.setTextColor(Color.BLACK);
		field_title.setGravity(Gravity.CENTER);

		final EditText field_value = new EditText(this);
		field_value.setText(field_name.get(key));
		field_value.setLayoutParams(params);
		field_value.setGravity(Gravity.CENTER);

		LinearLayout llBtn = new LinearLayout(this);
		llBtn.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams btn_params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		btn_params.setMargins(0, 15, 0, 0);
		llBtn.setLayoutParams(btn_params);

		final Button ok = new Button(this);
		ok.setId(100);
		ok.setHint("SAVE");
		ok.setLayoutParams(params);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Child 1 is field_value because main receives title, value and the button bar in
				// that order; changing that order breaks this cast.
				EditText et = (EditText) main.getChildAt(1);
				String InputedText = et.getText().toString().trim();
				// quotes in the value are doubled so they stay inside the SQL string literal
				String save_sql = "UPDATE " + mTableRecord.get("name")
						+ " SET '" + key + "'='" + InputedText.replace("'", "''") + "' WHERE id="
						+ field_name.get("id");
				// The screen is not rebuilt after saving; the edited text stays in the field.
				mModel.query(save_sql);

			}
		});

		Button btnClear = new Button(this);
		btnClear.setId(101);
		btnClear.setLayoutParams(params);
		btnClear.setHint("CLEAR");
		btnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((EditText) main.getChildAt(1)).setText("");
			}
		});

		Button btnBack = new Button(this);
		btnBack.setId(102);
		btnBack.setLayoutParams(params);
		btnBack.setHint("BACK");
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reopens the grid for the same table and closes this editor.
				triggerAction(DBAdmin.class, "Show", mTableRecord);
				finish();
			}
		});

		main.addView(field_title);
		main.addView(field_value);
		llBtn.addView(ok);
		llBtn.addView(btnClear);
		llBtn.addView(btnBack);
		main.addView(llBtn);
		setContentView(main);
	}

	public ArrayList<String> getTableColumn(String table) {
		ArrayList<String> tableColumns = new ArrayList<String>();

		RecordSet rows = mModel.query("PRAGMA table_info(" + table + ")");
		for (int i = 0; i < rows.size(); i++) {
			tableColumns.add(rows.get(i).get("name"));
		}
		return tableColumns;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Handlers below match on these exact titles, so a renamed entry stops responding.
		menu.addSubMenu("Find");
		menu.addSubMenu("New");
		menu.addSubMenu("Clear all tables");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().equals("Find")) {
			final Dialog dialog = new Dialog(this);
			LinearLayout main = new LinearLayout(this);
			main.setOrientation(1);
			main.setGravity(Gravity.CENTER);
			main.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			main.setPadding(20, 0, 20, 20);
			final EditText edit = new EditText(this);
			edit.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			edit.setMinWidth(100);
			main.addView(edit);
			Button findBtn = new Button(this);
			findBtn.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			findBtn.setText("FIND");
			findBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty search matches every TextView, since any string contains "".
					findAndSelect(edit.getText().toString().trim());
					dialog.dismiss();
				}
			});
			main.addView(findBtn);
			dialog.setContentView(main);
			dialog.show();
		} else if (item.getTitle().equals("New")) {
		} else if (item.getTitle().equals("Clear all tables")) {
			// Deletes every row from each table getTables returns, so the table it leaves out is
			// untouched here too; the activity then closes.
			for (Record tb : getTables()) {
				mModel.query("DELETE FROM '" + tb.get("name") + "'");
			}
			finish();
		}
		return true;
	}

	protected void findAndSelect(String selectedText) {
		// The search starts from the decor view's first child and walks the whole tree below it.
		final ViewGroup v = (ViewGroup) ((ViewGroup) getWindow().getDecorView())
				.getChildAt(0);
		getchildren(v, selectedText);
	}

	/**
	 * Views that are ViewGroups are descended into; Buttons and EditTexts are TextView subclasses,
	 * so their text is matched too. Nothing clears earlier highlights, so repeated searches add
	 * up.
	 */
	private void getchildren(ViewGroup v, String selectedText) {
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i) instanceof ViewGroup) {
				getchildren((ViewGroup) v.getChildAt(i), selectedText);
			} else {
				if (v.getChildAt(i) instanceof TextView) {
					TextView childAt = (TextView) v.getChildAt(i);
					if (childAt.getText().toString().contains(selectedText)) {
						childAt.setBackgroundColor(Color.parseColor("#FFB280"));
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// When mAction equals "FieldDetails" and a table record exists, back returns to that
		// table's grid instead of the default behaviour.
		if (mAction.equals("FieldDetails") && mTableRecord != null) {
			triggerAction(DBAdmin.class, "Show", mTableRecord);
		} else {
			super.onBackPressed();
		}
		// Runs after either branch, so this activity always closes on back.
		finish();
	}

}
