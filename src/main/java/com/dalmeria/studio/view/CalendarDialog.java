/*
 * Shows a month calendar in a dialog: a header with month and year labels and two icons sits above
 * a seven-column grid of day cells that starts on Monday. The constructor builds the header and
 * then the grid, and calls update(), which fills the grid with a new DaysAdapter for the current
 * year and month fields and clears any selection. Header clicks and horizontal swipes on the grid
 * change the month or year and call update() again. Touching a day cell stores that date in the
 * shared selected field. A short tap reported by CalendarGestureDetector then passes the date to
 * onDateSelected, and the dialog is dismissed when that returns true.
 */
package com.dalmeria.studio.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarDialog extends Dialog
{

    private ImageView icLeft, icRight;

    private TextView txtMonth, txtYear;

    /**
     * Indexed by month - 1, so the month field must stay in 1..12 for every lookup.
     */
    private final String[] months =
    {

        "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"
    };

    private final Context context;

    private final GridView grid;

    private final LinearLayout layout;

    private final LayoutParams layoutParams;

    private final SimpleDateFormat outputFormat;

    /**
     * month is 1-based (1 is January), unlike Calendar.MONTH; goPrev and goNext keep it in 1..12.
     */
    private int year, month;

    /**
     * Set by a day cell's touch listener on the press and read by CalendarGestureDetector on the
     * release; null means no day is chosen.
     */
    private Calendar selected;

    private final String cellBorderColor = "#BBBBBB";

    private final String backgroundColor = "#FFFFFF";

    private final String foregroundColor = "#111111";

    private final String headerBackground = "#B83D38";

    private final String headerTextColor = "#FFFFFF";

    public CalendarDialog(final Context context)
    {
        // Passes 0 for year and month, which the main constructor replaces with the current year
        // and month.
        this(context, "dd.MM.yyyy.", 0, 0);
    }

    /**
     * month is 1-based, and 0 for year or month means the current one, so 3 opens March and 0
     * opens the current month. The dialog shows itself before the constructor returns.
     */
    public CalendarDialog(final Context context, final String format, int year, int month)
    {
        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = context;
        this.outputFormat = new SimpleDateFormat(format, Locale.US);

        grid = new GridView(context);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Only 0 triggers the fallback; any other month must lie in 1..12, or months[month - 1] in
        // getHeader throws.
        if (year == 0) {
            Calendar aux = new GregorianCalendar();
            year = aux.get(Calendar.YEAR);
        }

        if (month == 0) {
            Calendar aux = new GregorianCalendar();
            month = aux.get(Calendar.MONTH) + 1;
        }

        // These must be set before getHeader runs, because it reads months[month - 1] and year.
        this.year = year;
        this.month = month;

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // -2 is WRAP_CONTENT for both width and height.
        layout.setLayoutParams(new LayoutParams(-2, -2));
        layout.setBackgroundColor(Color.parseColor(backgroundColor));
        layout.addView(getHeader());

        layoutParams = new LayoutParams(-2, -2);
        grid.setLayoutParams(layoutParams);
        // The grey grid background shows through the 1-pixel spacing and padding between white
        // cells, which draws the cell borders.
        grid.setBackgroundColor(Color.parseColor(cellBorderColor));
        grid.setNumColumns(7);
        grid.setVerticalSpacing(1);
        grid.setHorizontalSpacing(1);
        grid.setPadding(1, 1, 1, 1);
        layout.addView(grid);

        this.setContentView(layout);

        grid.setOnTouchListener(new CalendarGestureDetector());

        // update() needs txtYear and txtMonth, which getHeader created above, and it installs the
        // first adapter.
        update();
        show();
    }

    /**
     * Shows the chosen date as a toast in the constructor's format; returning true makes
     * CalendarGestureDetector dismiss the dialog.
     */
    public boolean onDateSelected(final Calendar selected)
    {
        Toast.makeText(context, outputFormat.format(selected.getTime()), Toast.LENGTH_SHORT).show();
        return true;
    }

    private void update()
    {
        // Clears the selection so that a day touched in the previous month is not reported after
        // the view changes.
        selected = null;
        txtYear.setText(Integer.toString(year));
        txtMonth.setText(months[month - 1]);
        // A fresh adapter is built on each change because DaysAdapter fixes its year and month
        // when it is constructed.
        grid.setAdapter(new DaysAdapter(context, year, month));
    }

    private LinearLayout getHeader()
    {
        final LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(-1, -2));
        layout.setBackgroundColor(Color.parseColor(headerBackground));
        layout.setPadding(5, 5, 5, 5);

        // One params object with weight 1 is shared by both labels, so they split the width left
        // by the two icons equally.
        final LayoutParams params = new LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.weight = 1;

        icLeft = new ImageView(context);
        txtMonth = new TextView(context);
        txtMonth.setTextSize(19);

        txtMonth.setTypeface(null, Typeface.BOLD);
        txtMonth.setText(months[month - 1]);
        txtMonth.setGravity(Gravity.CENTER_HORIZONTAL);
        txtMonth.setLayoutParams(params);
        txtMonth.setTextColor(Color.parseColor(headerTextColor));

        txtYear = new TextView(context);
        txtYear.setTextSize(19);

        txtYear.setText(Integer.toString(year));
        txtYear.setGravity(Gravity.CENTER_HORIZONTAL);
        txtYear.setLayoutParams(params);
        txtYear.setTextColor(Color.parseColor(headerTextColor));

        icRight = new ImageView(context);

        txtMonth.setOnClickListener(new View.OnClickListener() {

            // The builder is kept across clicks. Each click builds a new list and a new dialog,
            // and the dialog field lets the inner month listener dismiss the one now showing.
            private final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            private Dialog dialog;

            @Override
            public void onClick(View view) {

                final ScrollView scrollView = new ScrollView(context);
                scrollView.setLayoutParams(new LayoutParams(-1, -1));
                final LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(new LayoutParams(-1, -1));
                layout.setBackgroundColor(Color.parseColor(backgroundColor));
                layout.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

                // One row per month name; picking index i sets month to i + 1, so the fourth row
                // gives 4.
                for (int i = 0; i < months.length; i++) {

                    final TextView monthText = new TextView(context);
                    monthText.setTextSize(17);
                    monthText.setPadding(10, 10, 10, 10);
                    monthText.setText(months[i]);

                    final int monthId = i;
                    monthText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // update() rebuilds the grid for the new month before the list dialog
                            // closes.
                            month = monthId + 1;
                            update();
                            dialog.dismiss();
                        }
                    });

                    layout.addView(monthText);

                }

                scrollView.addView(layout);
                dialogBuilder.setView(scrollView);
                dialog = dialogBuilder.create();
                dialog.show();

            }
        });

        txtYear.setOnClickListener(new View.OnClickListener() {

            private final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            private Dialog dialog;

            @Override
            public void onClick(View view) {

                final ScrollView scrollView = new ScrollView(context);
                scrollView.setLayoutParams(new LayoutParams(-1, -1));

                final LinearLayout layout = new LinearLayout(context);
                layout.setLayoutParams(new LayoutParams(-1, -1));
                layout.setBackgroundColor(Color.parseColor(backgroundColor));
                layout.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
                layout.setOrientation(LinearLayout.VERTICAL);

                // Offers twenty years around the shown one: for year Y, the rows run from Y - 10
                // through Y + 9.
                for (int i = year - 10; i < year + 10; i++) {

                    final TextView yearText = new TextView(context);
                    yearText.setText(Integer.toString(i));
                    yearText.setPadding(10, 10, 10, 10);
                    yearText.setTextSize(17);

                    final int x = i;
                    yearText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            year = x;
                            update();
                            dialog.dismiss();
                        }
                    });
                    layout.addView(yearText);

                }

                scrollView.addView(layout);
                dialogBuilder.setView(scrollView);
                dialog = dialogBuilder.create();
                dialog.show();
            }
        });

        // The arrows step one month and rebuild the grid; goNext and goPrev carry the change into
        // the year.
        icRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                goNext();
                update();
            }
        });

        icLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                goPrev();
                update();
            }
        });

        layout.addView(icLeft);
        layout.addView(txtMonth);
        layout.addView(txtYear);
        layout.addView(icRight);

        return layout;
    }

    /**
     * From 1 the month wraps to 12 and the year drops, so January of year Y becomes December of Y
     * - 1.
     */
    private void goPrev()
    {
        month--;
        if (month < 1) {
            month = 12;
            year--;
        }
    }

    /**
     * From 12 the month wraps to 1 and the year rises.
     */
    private void goNext()
    {
        month++;
        if (month > 12) {
            month = 1;
            year++;
        }
    }

    /**
     * Supplies the grid with leading blank cells and then one cell per day for a single fixed
     * month, padded to whole weeks.
     */
    public class DaysAdapter extends BaseAdapter
    {

        /**
         * start is the number of blanks before day 1, total is the number of days in the month and
         * count is the number of cells shown. year and month shadow the dialog's fields.
         */
        private final int year, month, start, total, count;

        /**
         * Captured when the adapter is built and used to highlight today's cell.
         */
        private final Calendar today = new GregorianCalendar();

        public DaysAdapter(final Context context, final int year, final int month)
        {

            this.year = year;
            this.month = month;

            final Calendar calendar = new GregorianCalendar();
            // Calendar months are 0-based, so month - 1 converts from the dialog's 1-based month.
            calendar.set(year, month - 1, 1);

            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which gives the number of leading
            // blanks for a Monday-first row: a month starting on Wednesday (4) gets start 2, and
            // one starting on Sunday (1) gets start 6.
            start = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            total = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Whole rows of 7 cells, as many as the blanks and the days fill.
            count = (start + total + 6) / 7 * 7;
        }

        @Override
        public int getCount()
        {
            // Example: start 2 and 31 days give (2 + 31 + 6) / 7 * 7 = 35 cells, which is five
            // full rows.
            return count;
        }

        @Override
        public Object getItem(final int position)
        {
            return null;
        }

        @Override
        public long getItemId(final int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {

            // With start 2, positions 0 and 1 give days -1 and 0 and stay blank, and position 2
            // shows day 1. Positions beyond start + total - 1 are blank as well.
            final int day = position - start + 1;

            // Uses the dialog's context field, because the adapter's constructor argument is not
            // stored; a new cell is built on every call.
            final TextView textView = new TextView(context);
            textView.setText(day > 0 && day <= total ? Integer.toString(day) : "");
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, 10, 0, 10);
            textView.setTextColor(Color.parseColor(foregroundColor));
            textView.setBackgroundColor(Color.parseColor(backgroundColor));

            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // Only the press records a day, and the day number is taken from the touched
                    // cell's text.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        TextView cell = (TextView) view;
                        try {
                            // Blank cells make parseInt throw, and then no day is selected.
                            selected = new GregorianCalendar(DaysAdapter.this.year, DaysAdapter.this.month - 1, Integer.parseInt(cell.getText().toString()));
                        } catch (Exception e) {
                            selected = null;
                        }
                    }

                    // Returning false leaves the touch unconsumed here; the selection is acted on
                    // only when CalendarGestureDetector sees the release of a short tap.
                    return false;
                }

            });

            // Compares against the adapter's own year and month, with Calendar.MONTH turned
            // 1-based, so today is marked only while its month is shown.
            if (year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH) + 1 && day == today.get(Calendar.DAY_OF_MONTH)) {
                textView.setBackgroundColor(Color.parseColor(headerBackground));
                textView.setTextColor(Color.WHITE);
            }

            return textView;
        }
    }

    /**
     * Tells swipes from taps by the horizontal distance between the press and the release on the
     * grid.
     */
    public class CalendarGestureDetector implements View.OnTouchListener {

        float down;  // finger down, x coord
        float up;    // finger up, x coord
        final int MIN_DISTANCE = 100;  // min distance to trigger an action

        public CalendarGestureDetector() {
        }

        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    down = event.getX();
                    // Returning true on the press keeps the later ACTION_UP of this gesture coming
                    // to this listener.
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    up = event.getX();

                    // A leftward swipe of more than 100 pixels moves forward. Pressing at x = 400
                    // and releasing at 250 gives 150 and shows the next month; the mirror case
                    // shows the previous month.
                    if (down - up > MIN_DISTANCE) {
                        goNext();
                        update();
                        return true;
                    } else if (up - down > MIN_DISTANCE) {
                        goPrev();
                        update();
                        return true;
                    } else {
                        // Shorter movements count as taps, and a tap on a blank cell leaves
                        // selected null, so nothing happens.
                        if (selected != null) {
                            if (onDateSelected(selected)) {
                                CalendarDialog.this.dismiss();
                            }
                        }
                    }
                    return false;
                }

            }
            // Moves and all other actions are left unhandled.
            return false;
        }

    }

}
