package liveon.does.com.ssacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import liveon.does.com.ssacademy.Activity.FeedbackActivity;
import liveon.does.com.ssacademy.Activity.FeedbackhistoryActivity;

import org.junit.Test;

/**
 * Feedback: the history, the form and its checks against the stand-in. Feedback stays in
 * the stand-in for the whole JVM, so the test finds its own entry by its text.
 */
public class FeedbackJobTest extends JobTestBase {

    /** The history row showing this text, scrolled to. */
    private static View row(FeedbackhistoryActivity history, String text) {
        View item = rowShowing(history.findViewById(R.id.recycler_feebList), text);
        if (item == null) throw new AssertionError("no row shows " + text);
        return item;
    }

    /** Picks a spinner row as a user's tap would; the app hears of it once the looper runs. */
    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackSentFromTheFormIsListedInTheHistory() {
        FeedbackhistoryActivity history = tap(home(), R.id.tile_feedback);

        // a seeded entry: type, text, date; More shows the school's remark and Less hides it again
        View bus = row(history, "The bus came 20 minutes late on Monday.");
        assertTrue(texts(bus).startsWith("Transport\nThe bus came 20 minutes late on Monday.\n" + day(-18, "dd MMM yyyy") + "\n"));
        TextView more = bus.findViewById(R.id.more);
        more.performClick();
        assertTrue(texts(bus).endsWith("Less\nDriver has been told to keep time.\n"));
        more.performClick();
        assertTrue(texts(bus).endsWith("More\n"));

        history.findViewById(R.id.fab).performClick();
        FeedbackActivity form = next(history);
        Spinner types = form.findViewById(R.id.spinner);
        // the prompt row, then the stand-in's four types
        assertTrue(idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 5));
        choose(types, 1);
        ((EditText) form.findViewById(R.id.txt_feedback)).setText("Please keep the library open on Saturdays.");
        form.findViewById(R.id.btn_login).performClick();
        assertTrue(idleUntil(form::isFinishing));
        assertEquals("Thank you, your feedback has been sent", toast());

        View mine = row(next(form), "Please keep the library open on Saturdays.");
        assertTrue(texts(mine).startsWith("Academics\nPlease keep the library open on Saturdays.\n" + day(0, "dd MMM yyyy") + "\n"));
        mine.findViewById(R.id.more).performClick();
        assertTrue(texts(mine).endsWith("Less\n-\n"));
    }

    @Test
    public void formAsksForATypeThenForText() {
        signIn("SS1001", AARAV);
        FeedbackActivity form = open(FeedbackActivity.class);
        Spinner types = form.findViewById(R.id.spinner);
        assertTrue(idleUntil(() -> types.getAdapter() != null));
        EditText text = form.findViewById(R.id.txt_feedback);
        View send = form.findViewById(R.id.btn_login);

        text.setText("The water cooler leaks.");
        send.performClick();
        assertEquals("Please choose Feedback Type", toast());
        // the prompt row is no type either
        choose(types, 3);
        choose(types, 0);
        send.performClick();
        assertEquals("Please choose Feedback Type", toast());

        choose(types, 3);
        text.setText("");
        send.performClick();
        assertEquals("Please write feedback", toast());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).peekNextStartedActivity());
    }
}
