/*
 * Runs the leave flow end to end under Robolectric: a signed-in child reaches ApplyLeaveActivity
 * from Home's tile, fills its apply tab, and the list, update and detail screens are checked
 * against what the backend returns. tab finds fragments by type once they attach, row finds list
 * items by their text through rowShowing, and each screen the app starts is relaunched with its
 * own intent through next. Sends are asynchronous, so tests wait until an activity start is queued
 * before reading toasts or opening the next screen. Leaves persist across tests in one JVM, so
 * each test makes its reason unique with System.nanoTime.
 */
package liveon.does.com.ssacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.LocalDate;

import liveon.does.com.ssacademy.Activity.ApplyLeaveActivity;
import liveon.does.com.ssacademy.Activity.HomeActivity;
import liveon.does.com.ssacademy.Activity.LeaveDetailActivity;
import liveon.does.com.ssacademy.Activity.UpdateLeaveActivity;
import liveon.does.com.ssacademy.fragments.ApplyLeaveFragment;
import liveon.does.com.ssacademy.fragments.LeaveFragment;
import liveon.does.com.ssacademy.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Leave apply, list, detail, update and delete against the stand-in. Leaves stay in the
 * stand-in for the whole JVM, so every test finds its own leave by a reason text of its own.
 */
public class LeaveJobTest extends JobTestBase {

    /** Aarav's Leave tile, reached from Home as the app starts. */
    private static ApplyLeaveActivity leaveScreen() {
        // Home is opened first and the session is polled until it holds a teacher id, which fills
        // only after Home's request is answered, before the Leave tile is used.
        UserSession session = signIn("SS1001", AARAV);
        HomeActivity home = open(HomeActivity.class);
        assertTrue(idleUntil(() -> session.getTeacherId() != null));
        home.findViewById(R.id.tile_leave).performClick();
        return next(home);
    }

    private static <T extends Fragment> View tab(FragmentActivity screen, Class<T> type) {
        // A one-slot array lets the lambda record the fragment it finds, since lambdas may capture
        // only effectively final locals.
        Fragment[] found = new Fragment[1];
        assertTrue(idleUntil(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // All attached fragments are rescanned each round because they may attach only
                // after the looper runs; if several match, the last one listed wins.
                if (type.isInstance(f)) found[0] = f;
            }
            return found[0] != null;
        }));
        // The fragment's own root view, so later findViewById calls stay inside that tab.
        return found[0].getView();
    }

    private static String field(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable of the row's status icon. */
    private static int status(View row) {
        // Robolectric records the resource id a drawable was created from, letting tests compare
        // it with R.drawable ids instead of pixels.
        return shadowOf(((ImageView) row.findViewById(R.id.l_status)).getDrawable()).getCreatedFromResId();
    }

    /** The applied-leaves row showing this text (scrolled to), or null once the list holds none. */
    private static View row(ApplyLeaveActivity screen, String text) {
        // Scrolls through the list rather than reading laid-out children, because leaves left by
        // earlier tests can push this one out of view.
        return rowShowing(tab(screen, LeaveFragment.class).findViewById(R.id.leave_recycler), text);
    }

    /** Fills the apply form (Casual Leave, the two dates, the reason), sends it, and opens the screen the app opens. */
    private static ApplyLeaveActivity apply(ApplyLeaveActivity screen, int from, int to, String reason) {
        send(screen, from, to, reason);
        // After a successful send the app starts the list screen again; peek leaves that intent in
        // place for next to consume and launch.
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        return next(screen);
    }

    private static void send(ApplyLeaveActivity screen, int from, int to, String reason) {
        View form = tab(screen, ApplyLeaveFragment.class);
        Spinner types = form.findViewById(R.id.spinner);
        // The type spinner fills from a response with four entries; position 1 is the Casual Leave
        // that the assertions expect.
        assertTrue(idleUntil(() -> types.getAdapter() != null && types.getCount() == 4));
        types.setSelection(1);
        // The from date is picked before the to date because the form refuses a to date while no
        // from date is set, as the validation test shows.
        pick(form.findViewById(R.id.cal_from), from);
        pick(form.findViewById(R.id.cal_to), to);
        ((EditText) form.findViewById(R.id.leave_disc)).setText(reason);
        form.findViewById(R.id.btn_apply).performClick();
    }

    @Test
    public void appliedLeaveIsListedPendingAndOpensItsDetail() {
        // nanoTime makes the reason unique, so row cannot match a leave left behind by another
        // test.
        String reason = "Family trip " + System.nanoTime();
        ApplyLeaveActivity screen = leaveScreen();
        View form = tab(screen, ApplyLeaveFragment.class);
        assertEquals("Aarav Sharma", field(form, R.id.stu_name));
        // Days 2 to 3 from today inclusive count as 2 days, which both the day field and the toast
        // repeat.
        ApplyLeaveActivity again = apply(screen, 2, 3, reason);
        // The form still belongs to the first screen, so its day count remains readable after the
        // new screen has been opened.
        assertEquals("2", field(form, R.id.no_of_days));
        assertEquals("Leave applied for 2 days", toast());

        View mine = row(again, reason);
        assertNotNull(mine);
        // The list row shows the from date as day and short month only, while the detail page
        // below adds the year.
        assertTrue(texts(mine), texts(mine).contains("Casual Leave") && texts(mine).contains(day(2, "dd MMM")));
        // A new leave is pending, and a pending row shows the lin_up strip with update and delete,
        // which the approved row in a later test hides.
        assertEquals(R.drawable.pending, status(mine));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.lin_up).getVisibility());

        mine.performClick();
        LeaveDetailActivity detail = next(again);
        String shown = texts(detail.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains(day(2, "dd MMM yyyy")) && shown.contains(day(3, "dd MMM yyyy"))
                && shown.contains("Casual Leave") && shown.contains(reason) && shown.contains("2"));
        // A pending leave has no rejection section on its detail page.
        assertEquals(View.GONE, detail.findViewById(R.id.reject_layout).getVisibility());
    }

    @Test
    public void aLeaveAnsweredAfterTheUserLeftTheScreenOpensNothing() {
        String reason = "Dentist " + System.nanoTime();
        UserSession session = signIn("SS1001", AARAV);
        HomeActivity home = open(HomeActivity.class);
        assertTrue(idleUntil(() -> session.getTeacherId() != null));
        home.findViewById(R.id.tile_leave).performClick();
        // The controller is kept, unlike with next, so the activity's lifecycle can be driven by
        // hand.
        ActivityController<ApplyLeaveActivity> leave =
                Robolectric.buildActivity(ApplyLeaveActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        send(leave.get(), 4, 4, reason);
        // the user leaves before the server answers
        leave.pause().stop().destroy();
        // The answer still arrives and shows its toast; day 4 to day 4 is a single day, hence the
        // singular wording.
        assertTrue(idleUntil(() -> "Leave applied for 1 day".equals(toast())));
        // Once destroyed, the activity must not start the list screen, so no start may be
        // recorded.
        assertNull(shadowOf(leave.get()).getNextStartedActivity());
    }

    @Test
    public void answeredLeavesShowTheirStatusAndARejectedOneItsReason() {
        ApplyLeaveActivity screen = leaveScreen();
        // These two leaves already carry answers in the backend's data, so the test finds them
        // without applying first.
        View approved = row(screen, "Fever and cold.");
        assertEquals(R.drawable.approved, status(approved));
        assertEquals(View.GONE, approved.findViewById(R.id.lin_up).getVisibility());
        View rejected = row(screen, "Cousin's wedding.");
        assertEquals(R.drawable.rejected, status(rejected));
        // A rejected row shows its rejection reason inline, as well as on its detail page.
        assertTrue(texts(rejected).contains("Unit test on that day."));

        rejected.performClick();
        LeaveDetailActivity detail = next(screen);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reject_layout).getVisibility());
        // reject_layout is visible only for the rejected leave and carries the same reason text
        // the row showed.
        assertEquals("Unit test on that day.", field(detail.getWindow().getDecorView(), R.id.reject_reason));
    }

    @Test
    public void updateMovesTheDatesAndDeleteRemovesTheLeave() {
        String reason = "Wedding " + System.nanoTime();
        // Applies for days 2 to 3 first so the test has a leave of its own to update.
        ApplyLeaveActivity screen = apply(leaveScreen(), 2, 3, reason);
        row(screen, reason).findViewById(R.id.update).performClick();
        UpdateLeaveActivity update = next(screen);
        View form = update.getWindow().getDecorView();
        // The update form shows dates as dd-MM-yyyy, unlike the dd MMM of the list rows.
        assertEquals(day(2, "dd-MM-yyyy"), field(form, R.id.date_from));
        // the from date may not pass the to date
        pick(form.findViewById(R.id.cal_from), 4);
        // Day 4 would pass the current to date of day 3 and is refused; the to date is widened to
        // 6 first, then from moves to 5, giving 5 to 6 inclusive, counted as 2.
        assertEquals("Select date is not valid", toast());
        pick(form.findViewById(R.id.cal_to), 6);
        pick(form.findViewById(R.id.cal_from), 5);
        assertEquals("2", field(form, R.id.no_of_days));
        form.findViewById(R.id.btn_apply).performClick();
        // Sending the update starts the list screen again, and the toast is read only after that
        // start is queued.
        assertTrue(idleUntil(() -> shadowOf(update).peekNextStartedActivity() != null));
        assertEquals("Leave updated", toast());
        ApplyLeaveActivity updated = next(update);
        View moved = row(updated, reason);
        assertTrue(texts(moved), texts(moved).contains(day(5, "dd MMM")));

        moved.findViewById(R.id.delete).performClick();
        // Delete also restarts the list; seeded leaves keep it non-empty, so rowShowing scans
        // every item and returns null once this leave is gone.
        assertTrue(idleUntil(() -> shadowOf(updated).peekNextStartedActivity() != null));
        assertEquals("Leave deleted", toast());
        assertNull(row(next(updated), reason));
    }

    @Test
    public void formRefusesMissingDatesPastOrReversedDatesAndAMissingReason() {
        ApplyLeaveActivity screen = leaveScreen();
        View form = tab(screen, ApplyLeaveFragment.class);
        // With neither date chosen, the submit is refused before any other check runs.
        form.findViewById(R.id.btn_apply).performClick();
        assertEquals("Please choose Date", toast());
        // Picking a to date before any from date is refused, and the to field stays empty.
        pick(form.findViewById(R.id.cal_to), 2);
        assertEquals("First select from date", toast());
        assertEquals("", field(form, R.id.date_to));

        pick(form.findViewById(R.id.cal_from), 3);
        // Keeps the accepted from date of day 3 to prove that the later refused pick leaves it
        // untouched.
        String from = field(form, R.id.date_from);
        // Day 1 comes before the from date of day 3, so it is refused.
        pick(form.findViewById(R.id.cal_to), 1);
        assertEquals("Select date is not valid", toast());
        assertEquals("", field(form, R.id.date_to));
        // the picker stops at today, so yesterday is handed to its listener as a stale dialog would
        LocalDate yesterday = LocalDate.now().minusDays(1);
        DatePickerDialog dialog = picker(form.findViewById(R.id.cal_from));
        shadowOf(dialog).getOnDateSetListenerCallback().onDateSet(dialog.getDatePicker(),
                yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        assertEquals("Select date is not valid", toast());
        assertEquals(from, field(form, R.id.date_from));

        pick(form.findViewById(R.id.cal_to), 4);
        // Day 3 to day 4 inclusive counts as 2 days.
        assertEquals("2", field(form, R.id.no_of_days));
        // Both dates are valid now, so the empty reason is the only check left to refuse the send.
        form.findViewById(R.id.btn_apply).performClick();
        assertEquals("Please write Reason", toast());
    }
}
