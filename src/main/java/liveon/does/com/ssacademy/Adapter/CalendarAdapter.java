/*
 * Builds a month grid of yyyy-MM-dd strings and draws each one as a day cell coloured by
 * attendance entries. The constructor moves month to day 1 and calls buildCalendar. That method
 * fills the static gridDates with whole weeks, starting with the trailing days of the previous
 * month found through previousMonthLength. getView turns each grid string into a day number and
 * greys cells that spill over from the neighbouring months. Then styleDay matches the cell's date
 * against the static Notice.items list to choose its background. Because gridDates and
 * Notice.items are static, the adapter built most recently and the current item list decide what
 * every cell shows.
 */
package liveon.does.com.ssacademy.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.Notice;

public final class CalendarAdapter extends BaseAdapter {

    /**
     * todayString is the day the caller's calendar pointed at before it was moved to day 1;
     * currentDate only carries each cell's string inside buildCalendar's loop.
     */
    String todayString, currentDate;
    private Context context;
    private GregorianCalendar month, today;
    public ArrayList<Notice> days;
    /**
     * Static, so every instance and the static styleDay share one list; each constructor replaces
     * it and buildCalendar refills it.
     */
    public static List<String> gridDates;
    SimpleDateFormat dateFormat;
    public GregorianCalendar previousMonth;
    private ArrayList<String> extraDates;
    /**
     * Set by buildCalendar. firstWeekday is Calendar.DAY_OF_WEEK of day 1, where Sunday is 1, and
     * getView reads it to pick out the leading cells.
     */
    int weeksInMonth, totalCells, prevMonthDays, leadingDays, firstWeekday;
    /**
     * After buildCalendar finishes it points one day past the last grid cell.
     */
    public GregorianCalendar gridStart;

    public CalendarAdapter(Context context, GregorianCalendar monthCalendar, ArrayList<Notice> attendanceDays) {
        days = attendanceDays;
        gridDates = new ArrayList<>();
        // Changes the default locale for the whole process, so formats created later without a
        // locale, such as those in styleDay, use US rules.
        Locale.setDefault(Locale.US);
        // month is the caller's own calendar object, not a copy. Setting day 1 below changes it
        // for the caller, and changes the caller makes later show up on the next buildCalendar.
        month = monthCalendar;
        // Cloned before the day is reset, so today keeps the caller's original day.
        today = (GregorianCalendar) monthCalendar.clone();
        this.context = context;
        month.set(GregorianCalendar.DAY_OF_MONTH, 1);
        extraDates = new ArrayList<>();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        todayString = dateFormat.format(today.getTime());
        buildCalendar();

    }


    /**
     * Only entries whose title equals the cell's date string affect the cell. item.date holds the
     * attendance code, item.status a flag and item.remarks a two-digit month. When several entries
     * match, the last one in Notice.items sets the background.
     */
    private static void styleDay(View cellView, final int position, TextView dayView) {
        cellView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        boolean isSelected = false;
        int count = Notice.items.size();
        // Look for entries matching the date shown in this cell
        for (int i = 0; i < count; i++) {
            Notice item = (Notice) Notice.items.get(i);
            String title = item.title;
            String attendance = item.date;
            String status = item.status;
            String month = item.remarks;
            if (gridDates.size() > position) {
                if (gridDates.get(position).equals(title)) {
                    isSelected = true;
                    // A cell with an entry gets white text on its color; others keep getView's black or
                    // grey.
                    dayView.setTextColor(Color.WHITE);

                    // Both strings are the same grid date in yyyy-MM-dd form, so both parses
                    // succeed and cellMonth always equals entryMonth. The test that decides is
                    // cellMonth against item.remarks, e.g. "03" for a cell holding 2024-03-05.
                    String cellDate = gridDates.get(position);
                    String entryDate = title;
                    DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                    DateFormat monthFormat = new SimpleDateFormat("MM");
                    Date cellDay = null;
                    Date entryDay = null;

                    try {
                        cellDay = dayFormat.parse(cellDate);
                        entryDay = dayFormat.parse(entryDate);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String cellMonth = monthFormat.format(cellDay);
                    String entryMonth = monthFormat.format(entryDay);

                    Log.e("date data", cellMonth + " and " + entryMonth + " and selected " + month);
                    if(cellMonth.equals(month)){
                        // A status of "0" paints the cell #E64A19 whatever the code. Otherwise P,
                        // L, H, A and N each pick their own background, and any other code keeps
                        // the white set at the top.
                        if (!status.equals("0")) {

                            if (attendance.equals("P")) {
                                Log.e("present..", title);
                                cellView.setBackgroundResource(R.drawable.persent);

                            } else if (attendance.equals("L")) {
                                Log.e("Leave..", title);
                                cellView.setBackgroundResource(R.drawable.live);

                            } else if (attendance.equals("H")) {
                                Log.e("Holiday..", title);
                                cellView.setBackgroundResource(R.drawable.fasival);

                            } else if (attendance.equals("A")) {
                                Log.e("Absent..", title);
                                cellView.setBackgroundResource(R.drawable.absent);

                            } else if (attendance.equals("N")) {
                                Log.e("Not..", title);
                                cellView.setBackgroundColor(Color.parseColor("#BDBDBD"));

                            }

                        } else {

                            cellView.setBackgroundColor(Color.parseColor("#E64A19"));
                        }

                    }else {
                        // A matching entry whose remarks name another month greys the cell
                        // instead, while the text stays white.
                        isSelected = false;
                        Log.e("else mai..","");
                        cellView.setBackgroundColor(Color.parseColor("#BDBDBD"));
                    }
                    Log.e("else mai..",String.valueOf(isSelected ? 1 : 0));
                }
            }
        }
    }

    /**
     * Sets previousMonth to the month before month and returns how many days that month has.
     * January moves back to December of the previous year.
     */
    private int previousMonthLength() {

        if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
            previousMonth.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), 1);

        } else {
            // month is always on day 1, so stepping the month back never overflows into the next
            // month, as March 31 to February 31 would.
            previousMonth.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);

        }
        // E.g. for March 2024, previousMonth becomes February 2024 and the result is 29.
        return previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public void buildCalendar() {
        extraDates.clear();
        gridDates.clear();
        Locale.setDefault(Locale.US);
        /**reset cal*/
        previousMonth = (GregorianCalendar) month.clone();
        /** month start day. ie; sun, mon, etc */
        firstWeekday = month.get(GregorianCalendar.DAY_OF_WEEK);
        /** finding number of weeks in current month. */
        weeksInMonth = month.getActualMaximum(GregorianCalendar.WEEK_OF_MONTH);
        /** allocating maximum row number for the gridview. */
        totalCells = weeksInMonth * 7;
        /** previous month days. */
        prevMonthDays = previousMonthLength();
        /**last added previous month days to grid */
        leadingDays = prevMonthDays - (firstWeekday - 1);

        // Example: day 1 is a Wednesday (firstWeekday 4) and the previous month has 30 days. Then
        // leadingDays is 30 - 3 = 27, so cells 0 to 2 hold days 28, 29 and 30, and day 1 lands in
        // position 3.
        gridStart = (GregorianCalendar) previousMonth.clone();
        gridStart.set(GregorianCalendar.DAY_OF_MONTH, leadingDays + 1);

        // Each cell takes the current date and then advances one day, so month and year boundaries
        // roll over by themselves.
        for (int cellN = 0; cellN < totalCells; cellN++) {

            currentDate = dateFormat.format(gridStart.getTime());
            gridStart.add(GregorianCalendar.DAY_OF_MONTH, 1);
            gridDates.add(currentDate);
        }

    }

    @Override
    public int getCount() {
        // weeksInMonth * 7 from the last buildCalendar, e.g. 35 for a five-week month.
        return gridDates.size();

    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not a date.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cellView = convertView;

        if (convertView == null) { // if it's not recycled, initialize some attributes

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            cellView = inflater.inflate(R.layout.cal_item, null);

        }
        TextView dayView = (TextView) cellView.findViewById(R.id.date);
        // "2024-03-05" splits to the day "05", and stripping leading zeros gives "5".
        String[] dateParts = gridDates.get(position).split("-");
        String dayNumber = dateParts[2].replaceFirst("^0*", "");
        // Day 1 sits at position firstWeekday - 1, so a cell before firstWeekday with a day above
        // 1 can only be a previous-month day. Likewise a day below 7 past position 28 can only
        // belong to the next month. Both are greyed and made non-clickable.
        if ((Integer.parseInt(dayNumber) > 1) && (position < firstWeekday)) {

            dayView.setTextColor(Color.GRAY);
            dayView.setClickable(false);
            dayView.setFocusable(false);
        } else if ((Integer.parseInt(dayNumber) < 7) && (position > 28)) {
            dayView.setTextColor(Color.GRAY);
            dayView.setClickable(false);
            dayView.setFocusable(false);
        } else {
            dayView.setTextColor(Color.BLACK);

        }
        if (gridDates.get(position).equals(todayString)) {

            cellView.setBackgroundColor(Color.parseColor("#343434"));
        } else {
            cellView.setBackgroundColor(Color.parseColor("#343434"));
        }
        dayView.setText(dayNumber);
// create date string for comparison
        String date = gridDates.get(position);

        if (date.length() == 1) {
            date = "0" + date;
        }
        String monthStr = "" + (month.get(GregorianCalendar.MONTH) + 1);
        if (monthStr.length() == 1) {
            monthStr = "0" + monthStr;
        }

        // Runs last so that a matching entry's white text and background override the colours
        // chosen above.
        styleDay(cellView, position, dayView);
        return cellView;
    }
}
