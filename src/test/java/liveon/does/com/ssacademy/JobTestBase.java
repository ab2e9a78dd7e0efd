package liveon.does.com.ssacademy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import liveon.does.com.ssacademy.Activity.HomeActivity;
import liveon.does.com.ssacademy.session.UserSession;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolbackend.SchoolServer;

/** What the job tests share: the backend stand-in, the main looper, the seeded parent. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    static final String MOBILE = "9876543210";
    static final String AARAV = "101", DIYA = "102";

    @Before
    public void startBackend() throws Exception {
        // Runs before every test; what SchoolServer holds can outlive a single test, as
        // LeaveJobTest relies on.
        SchoolServer.start();
    }

    /** Answers arrive on the paused main looper: run it until the condition holds (10 s at most). */
    static boolean idleUntil(BooleanSupplier done) {
        // Wall-clock deadline. idle() runs only tasks already due, so work posted with a delay
        // needs clockUntil or idleFor instead.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One last pass after the loop, even past the deadline, so callbacks queued by the final
        // check have run before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** The session OtpActivity leaves behind after a confirmed OTP. */
    static UserSession signIn(String scholar, String studentId) {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        // The OTP flag is set as well, so screens treat the session as signed in.
        session.setOtpVerified(true);
        session.createLoginSession(scholar, MOBILE, "device-1", studentId);
        return session;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start, resume and its first visible pass.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The screen an activity started last, opened with the intent it was given. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // Removes the intent from the queue; it is null when nothing was started, and the call
        // then fails with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The unchecked cast holds only when the caller's T is the screen actually started;
            // otherwise a ClassCastException shows up at the caller's assignment.
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Aarav's Home, as the app starts it. */
    static HomeActivity home() {
        signIn("SS1001", AARAV);
        return open(HomeActivity.class);
    }

    /** Taps a Home tile; the screen it starts. */
    static <T extends Activity> T tap(HomeActivity home, int tile) {
        home.findViewById(tile).performClick();
        return next(home);
    }

    /** Taps a tile of Aarav's Home once it shows his name; the screen it starts. */
    static <T extends Activity> T fromHome(int tile) {
        HomeActivity home = home();
        // Waiting for the name ensures Home's first answer has arrived before a tile is tapped.
        assertTrue(idleUntil(() -> "Aarav".equals(name(home))));
        return tap(home, tile);
    }

    /** The child's first name Home shows. */
    static String name(Activity screen) {
        return text(screen, R.id.login_name);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A day from today as the app shows dates, in this pattern. */
    static String day(int offset, String pattern) {
        // Locale.US fixes the month abbreviations, unlike HomeworkJobTest.day, which uses the
        // default locale.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    /** The date picker the calendar icon opens. */
    static DatePickerDialog picker(View calendar) {
        calendar.performClick();
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the picker behind the calendar icon and sets the date with its OK button. */
    static void pick(View calendar, int offset) {
        LocalDate date = LocalDate.now().plusDays(offset);
        DatePickerDialog dialog = picker(calendar);
        // DatePickerDialog counts months from 0, hence the minus one.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK button posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the screen's lists (and labels), after a layout pass. */
    static String shown(Activity screen) {
        View content = screen.findViewById(android.R.id.content);
        // Nothing is laid out on its own here; an exact 1080 by 20000 pass makes lists bind their
        // rows, and the tall height fits every row of a short list.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 20000);
        return texts(content);
    }

    /** The laid-out row of the screen's list whose texts start with this one. */
    static View row(Activity screen, int list, String text) {
        ViewGroup rows = screen.findViewById(list);
        shown(screen);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matches the row's first text plus a newline, so "Essay" would not match a row titled
            // "Essay: My School".
            if (texts(rows.getChildAt(i)).startsWith(text + "\n")) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The list's row showing this text, scrolled to; null once the list holds none. */
    static View rowShowing(RecyclerView rows, String text) {
        // Fails when the list never fills, so a null result always means the text was looked for
        // in a non-empty list.
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() > 0));
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            int at = i;
            // A scrolled-to holder exists only after the looper runs a layout pass; the lambda
            // needs the effectively final copy at.
            idleUntil(() -> rows.findViewHolderForAdapterPosition(at) != null);
            View item = rows.findViewHolderForAdapterPosition(at).itemView;
            if (texts(item).contains(text)) return item;
        }
        return null;
    }

    /**
     * Runs the step while the stand-in answers every call as a server that is down (HTTP 503 with a
     * JSON body); the screen then says so and leaves no loading dialog in the way.
     */
    static <T> T whileServerIsDown(Supplier<T> step) {
        // Static flag read by SchoolServer; the finally resets it, so a failed assertion does not
        // leave later tests with a server that is down.
        SchoolServer.unavailable = true;
        try {
            T screen = step.get();
            assertTrue(idleUntil(() -> "Error occured".equals(toast())));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog == null || !dialog.isShowing());
            return screen;
        } finally {
            SchoolServer.unavailable = false;
        }
    }

    static String toast() {
        // null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /** The texts of every shown TextView under the view, one per line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // INVISIBLE and GONE views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add no line, so a blank field never shows up as an empty line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
