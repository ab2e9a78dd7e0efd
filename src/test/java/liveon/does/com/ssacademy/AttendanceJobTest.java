/*
 * Robolectric tests that drive AttendanceActivity and AttendanceDetailActivity against
 * SchoolServer and recompute the expected calendar from stubs/server/seed.json. assertMonth lays
 * the screen out at 1080 by 1920 and walks each day of the month up to today. For each day it
 * derives a letter through within and day, then checks the cell's number, background resource and
 * colour. Finally it checks the month title and the five counters. The navigation tests treat a
 * replaced grid adapter as the sign that a new month has loaded. SchoolServer.unavailable is a
 * static flag shared by every test, so it is reset in a finally block.
 */
package liveon.does.com.ssacademy;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import liveon.does.com.ssacademy.Activity.AttendanceActivity;
import liveon.does.com.ssacademy.Activity.AttendanceDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import schoolbackend.SchoolServer;

/** Attendance: the month's calendar and counts from the stand-in's days, and moving between months. */
public class AttendanceJobTest extends JobTestBase {

    @Test
    public void attendanceTileColoursThisMonthAndCountsItsDays() throws Exception {
        AttendanceActivity screen = tap(home(), R.id.tile_attendance);
        assertTrue(idleUntil(() -> grid(screen).getAdapter() != null));
        assertMonth(screen, YearMonth.now());
        // The current month has no later month to move to, so its next button must be gone.
        assertEquals(View.GONE, screen.findViewById(R.id.Ib_next).getVisibility());
    }

    @Test
    public void previousMonthShowsItsDaysAndNextStopsAtThisMonth() throws Exception {
        // Signs in with the first seeded student's id, which the leave matching in assertMonth
        // also relies on.
        signIn("SS1001", AARAV);
        AttendanceActivity screen = open(AttendanceActivity.class);
        assertTrue(idleUntil(() -> grid(screen).getAdapter() != null));

        // Adapter identity marks the reload: the old reference is kept, and the condition holds
        // only once a different adapter object is installed.
        ListAdapter before = grid(screen).getAdapter();
        screen.findViewById(R.id.ib_prev).performClick();
        assertTrue(idleUntil(() -> grid(screen).getAdapter() != before));
        assertMonth(screen, YearMonth.now().minusMonths(1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Ib_next).getVisibility());

        ListAdapter previous = grid(screen).getAdapter();
        screen.findViewById(R.id.Ib_next).performClick();
        assertTrue(idleUntil(() -> grid(screen).getAdapter() != previous));
        assertMonth(screen, YearMonth.now());
        // Compared with assertNotEquals, so either GONE or INVISIBLE passes on the return to this
        // month.
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.Ib_next).getVisibility());
    }

    @Test
    public void afterAFailedFirstLoadTheUserStillGoesBackAMonthEvenFromThe31st() throws Exception {
        signIn("SS1001", AARAV);
        AttendanceActivity screen;
        // Reset in finally so a failing wait cannot leave later tests with an unavailable server.
        SchoolServer.unavailable = true;
        try {
            screen = open(AttendanceActivity.class);
            assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            SchoolServer.unavailable = false;
        }
        // The failed load installed no adapter, so the calendar has not been drawn yet.
        assertEquals(null, grid(screen).getAdapter());
        // as on the 31st of a month that follows a shorter one (no answer has moved the day to the 1st)
        YearMonth month = YearMonth.now();
        while (month.lengthOfMonth() < 31 || month.minusMonths(1).lengthOfMonth() == 31) month = month.minusMonths(1);
        // Writes the activity's own calendar field directly; Calendar months count from 0, hence
        // the minus 1.
        screen.calendar.set(month.getYear(), month.getMonthValue() - 1, 31);
        screen.findViewById(R.id.ib_prev).performClick();
        assertTrue(idleUntil(() -> grid(screen).getAdapter() != null));
        assertMonth(screen, month.minusMonths(1));
    }

    @Test
    public void chartTileShowsPresentAbsentHolidayLeaveInTheirColours() {
        AttendanceDetailActivity chart = tap(home(), R.id.tile_chart);
        PieData data = ((PieChart) chart.findViewById(R.id.piechart)).getData();
        assertEquals(Arrays.asList("Present", "Absent", "Holiday", "Leave"), data.getXVals());
        int[] colours = {R.color.colorPresent, R.color.colorAbsent, R.color.colorHoliday, R.color.colorLeave};
        // Checks that entry i sits at x index i and uses colour i for all four labels, so each
        // label, colour and value stay aligned.
        for (int i = 0; i < colours.length; i++) {
            assertEquals(chart.getColor(colours[i]), data.getDataSet().getColor(i));
            assertEquals(i, data.getDataSet().getYVals().get(i).getXIndex());
        }
    }

    static GridView grid(AttendanceActivity screen) {
        return screen.findViewById(R.id.gv_calendar);
    }

    /**
     * The month's title, counts and day colours are those of Aarav's seeded days (stubs/server/seed.json)
     * up to today, by the stand-in's rules: Sunday (the week off) or a holiday H, an approved leave L,
     * an absence A, else P. Sundays have their own colour; working days leave out Sundays and holidays.
     */
    static void assertMonth(AttendanceActivity screen, YearMonth month) throws Exception {
        // A relative path, resolved against the working directory of the test run.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), UTF_8));
        // Only the first seeded student's absences are read; leaves are matched against the same
        // student id.
        JSONArray absent = seed.getJSONArray("students").getJSONObject(0).getJSONArray("absent");
        Set<LocalDate> absentDays = new HashSet<>();
        for (int i = 0; i < absent.length(); i++) absentDays.add(day(absent.getString(i)));
        View content = screen.findViewById(android.R.id.content);
        // An explicit measure and layout make the GridView create its child cells; without them
        // getChildAt has nothing to return.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        GridView grid = grid(screen);
        // getValue runs from 1 for Monday to 7 for Sunday, so the modulo makes Sunday 0. Example:
        // a month starting on a Wednesday gets 3 leading cells from the previous month.
        int lead = month.atDay(1).getDayOfWeek().getValue() % 7; // the grid's weeks start on Sunday
        String marks = ""; // the letters of the days other than Sundays
        // Stops at today, so the remaining days of the current month are not checked; for an
        // earlier month every day is checked.
        for (LocalDate d = month.atDay(1); !d.isAfter(month.atEndOfMonth()) && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
            // The cell index is lead plus the day minus 1, less the first visible position,
            // because getChildAt counts only cells that exist. Example: with lead 3, day 1 is cell
            // 3.
            View cell = grid.getChildAt(lead + d.getDayOfMonth() - 1 - grid.getFirstVisiblePosition());
            assertEquals(String.valueOf(d.getDayOfMonth()), ((TextView) cell.findViewById(R.id.date)).getText().toString());
            if (d.getDayOfWeek() == DayOfWeek.SUNDAY) {
                // A Sunday must carry that exact ColorDrawable colour and adds no letter to marks.
                assertEquals(d.toString(), 0xFFE64A19, ((ColorDrawable) cell.getBackground()).getColor());
                continue;
            }
            // Precedence is H, then L, then A, then P, so a holiday overrides an approved leave or
            // an absence on the same day.
            String mark = within(seed.getJSONArray("holidays"), d, "classid", "5") ? "H"
                    : within(seed.getJSONArray("leaves"), d, "studentid", AARAV) ? "L" : absentDays.contains(d) ? "A" : "P";
            marks += mark;
            int[] colours = {R.drawable.persent, R.drawable.absent, R.drawable.live, R.drawable.fasival};
            // The letter's index in "PALH" picks the expected drawable: P 0, A 1, L 2, H 3.
            assertEquals(d + " " + mark, colours["PALH".indexOf(mark)], shadowOf(cell.getBackground()).getCreatedFromResId());
            if (mark.equals("L") || mark.equals("H")) {
                // a leave day or holiday has the colour of its count above the grid
                Bitmap shown = ((BitmapDrawable) cell.getBackground()).getBitmap();
                TextView counted = screen.findViewById(mark.equals("L") ? R.id.leave_days : R.id.holiday_days);
                // The centre pixel of the cell's bitmap must equal the text colour of the matching
                // counter.
                assertEquals(d + " " + mark, counted.getCurrentTextColor(), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
            }
        }
        // every day's number shows: white only on a coloured day, grey for the other months' days
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            int shown = ((TextView) cell.findViewById(R.id.date)).getCurrentTextColor();
            // Cells before lead belong to the previous month, and their numbers must be grey.
            if (i + grid.getFirstVisiblePosition() < lead) {
                assertEquals("cell " + i, Color.GRAY, shown);
            } else if (cell.getBackground() instanceof ColorDrawable && ((ColorDrawable) cell.getBackground()).getColor() == Color.WHITE) {
                assertNotEquals("cell " + i, Color.WHITE, shown);
            }
        }
        assertEquals(month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)), text(screen, R.id.tv_month));
        // Working days are the non-Sunday letters minus holidays. Example: 20 letters with 2 H, 15
        // P, 2 A and 1 L give "18 15 2 1 2".
        assertEquals((marks.length() - count(marks, 'H')) + " " + count(marks, 'P') + " " + count(marks, 'A') + " "
                        + count(marks, 'L') + " " + count(marks, 'H'),
                text(screen, R.id.working_days) + " " + text(screen, R.id.present_days) + " " + text(screen, R.id.absent_days)
                        + " " + text(screen, R.id.leave_days) + " " + text(screen, R.id.holiday_days));
    }

    static long count(String marks, char mark) {
        return marks.chars().filter(c -> c == mark).count();
    }

    /** Whether a seeded row for this class or student (an approved one, for leaves) spans the day. */
    static boolean within(JSONArray rows, LocalDate d, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // A holiday row with an empty classid applies to every class, while leaves match only
            // on studentid. A row without status counts as approved through the "1" default, and
            // both ends of the date range are inclusive.
            if ((row.getString(key).isEmpty() && key.equals("classid") || row.getString(key).equals(value))
                    && row.optString("status", "1").equals("1")
                    && !d.isBefore(day(row.getString("fromdate"))) && !d.isAfter(day(row.getString("todate")))) {
                return true;
            }
        }
        return false;
    }

    /** A seed date: "today", "today+N" or "today-N". */
    static LocalDate day(String seeded) {
        // A length of 5 means exactly "today", with offset 0. Otherwise the text after the first
        // five characters is parsed, and Integer.parseInt accepts both "+3" and "-3".
        return LocalDate.now().plusDays(seeded.length() == 5 ? 0 : Integer.parseInt(seeded.substring(5)));
    }
}
