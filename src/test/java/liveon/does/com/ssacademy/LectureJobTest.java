/*
 * Robolectric tests that use the lessons and live-lecture screens as a user would. Each test opens
 * a screen from a home tile or an intent. It then moves the main looper's clock, or waits with
 * idleUntil, until the lists fill. Finally it compares the rows' texts, the toasts and the intents
 * the screen starts. The static helpers at the end reach a ViewPager tab's fragment view, find a
 * live card by its topic, and count the requests the app has logged, so a test can compare counts
 * before and after a step.
 */
package liveon.does.com.ssacademy;

import static liveon.does.com.ssacademy.HomeworkJobTest.clockUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import liveon.does.com.ssacademy.Activity.HomeActivity;
import liveon.does.com.ssacademy.Activity.LectureActivity;
import liveon.does.com.ssacademy.Activity.LiveLectureActivity;
import liveon.does.com.ssacademy.Activity.LiveLectureListActivity;
import liveon.does.com.ssacademy.Activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Lessons by subject, and live lectures. */
public class LectureJobTest extends JobTestBase {

    @Test
    public void eachSubjectTabListsItsLessonsTenAtATimeAndMoreOnScrolling() {
        LectureActivity screen = lecturesOnTheMathsTab();
        // Both tab pages are read before any waiting. The English page's view exists here along
        // with the picked Mathematics page, and its list is checked later.
        RecyclerView english = page(screen, 0).findViewById(R.id.recycler_list_1);
        RecyclerView maths = page(screen, 1).findViewById(R.id.recycler_list_1);
        // the first page is asked for 250 ms after the tab's view is made: move the clock on
        assertTrue(clockUntil(() -> maths.getAdapter().getItemCount() == 10));
        // Only the start is fixed: the first row's title and subject lines must be Chapter 12's.
        assertTrue(texts(maths).startsWith("Chapter 12: Data Handling\nMathematics\n"));
        // The regex fixes English at exactly two lessons of four text lines each: title, subject
        // and two free lines.
        assertTrue(idleUntil(() -> english.getAdapter().getItemCount() == 2
                && texts(english).matches("Grammar: Nouns\nEnglish\n.*\n.*\nPoem: The Rain\nEnglish\n.*\n.*\n")));
        // Grammar: Nouns has no video link
        english.getChildAt(0).performClick();
        assertEquals("Not Available", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Position 9 is the last of the first ten rows. Reaching it asks for the next page, which
        // brings the count to 12, so that page holds two lessons.
        maths.scrollToPosition(9);
        assertTrue(idleUntil(() -> maths.getAdapter().getItemCount() == 12));
        // The two new rows are scrolled into view so they are bound and their texts can be read.
        maths.scrollToPosition(11);
        assertTrue(idleUntil(() -> texts(maths).contains("Chapter 1: Large Numbers\nMathematics\n")));
    }

    @Test
    public void theSearchBoxAsksTheServerAfterItsDelayAndALessonOpensItsVideo() {
        LectureActivity screen = lecturesOnTheMathsTab();
        View maths = page(screen, 1);
        RecyclerView lessons = maths.findViewById(R.id.recycler_list_1);
        assertTrue(clockUntil(() -> lessons.getAdapter().getItemCount() == 10));
        ((EditText) maths.findViewById(R.id.searchEt)).setText("fraction");
        // the box waits 1.2 s on the looper's clock and then checks the wall clock too: both pass
        sleep(1200);
        // The real sleep has to come first. The looper's delayed check fires inside idleFor, and
        // by then the wall clock must also have moved 1200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // The search for "fraction" must narrow the list to a single lesson.
        assertTrue(idleUntil(() -> lessons.getAdapter().getItemCount() == 1
                && texts(lessons).startsWith("Chapter 6: Fractions\nMathematics\n")));
        View fractions = lessons.getChildAt(0);
        ImageView picture = fractions.findViewById(R.id.lesson_pic);
        // The lesson picture loads asynchronously, so the click waits until the ImageView has a
        // drawable.
        assertTrue(idleUntil(() -> picture.getDrawable() != null));
        fractions.performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=example0106", video.getStringExtra("url"));
    }

    @Test
    public void liveLecturesShowUpcomingAndPastCardsAndACardOpensItsLecture() {
        LiveLectureListActivity live = fromHome(R.id.tile_live);
        // Tab 0 holds the upcoming cards and tab 1 the past ones.
        ViewGroup upcoming = cards(live, 0), past = cards(live, 1);
        assertTrue(idleUntil(() -> upcoming.getChildCount() == 4 && past.getChildCount() == 4));
        String upcomingTexts = texts(upcoming), pastTexts = texts(past);
        // "Fractions revision" is in both lists, so a topic may appear once upcoming and once
        // past.
        for (String topic : new String[] {"Fractions revision", "Reading comprehension", "Doubts on plants", "Science quiz"}) {
            assertTrue(topic, upcomingTexts.contains(topic + "\n"));
        }
        for (String topic : new String[] {"Fractions revision", "Decimals", "Rivers of India", "Kavita path"}) {
            assertTrue(topic, pastTexts.contains(topic + "\n"));
        }
        // Each list keeps only its own kind: "Decimals" is past only and "Reading comprehension"
        // is upcoming only.
        assertFalse(upcomingTexts.contains("Decimals") || pastTexts.contains("Reading comprehension"));

        card(upcoming, "Reading comprehension").performClick();
        LiveLectureActivity lecture = next(live);
        // The card's lecture code travels in the "leccode" extra and is shown on the lecture
        // screen.
        assertEquals("ssa-5a-eng-02", lecture.getIntent().getStringExtra("leccode"));
        assertTrue(texts(lecture.getWindow().getDecorView()).contains("Lecture code: ssa-5a-eng-02\n"));
    }

    @Test
    public void anUpcomingCardWithoutALectureCodeIsNotAvailable() {
        LiveLectureListActivity live = fromHome(R.id.tile_live);
        ViewGroup upcoming = cards(live, 0);
        // The test waits for the one card it needs rather than for the full count of four.
        assertTrue(idleUntil(() -> texts(upcoming).contains("Science quiz\n")));
        card(upcoming, "Science quiz").performClick();
        assertEquals("Not Available", toast());
        assertNull(shadowOf(live).getNextStartedActivity());
    }

    @Test
    public void aLessonPageShowsItsLoadingDialogOnlyUntilThePageHasLoaded() {
        String url = "https://www.youtube.com/watch?v=example0106";
        WebviewActivity screen = open(WebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", url));
        WebView page = screen.findViewById(R.id.webView);
        // the WebView's engine, as it tells of a page loading
        WebViewClient client = shadowOf(page).getWebViewClient();
        // onPageStarted and then onLoadResource for the page's own URL are what bring up the
        // loading dialog.
        client.onPageStarted(page, url, null);
        client.onLoadResource(page, url);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Finishing the page must dismiss that same dialog instance.
        client.onPageFinished(page, url);
        assertFalse(loading.isShowing());
        // what the loaded page fetches afterwards shows no dialog
        client.onLoadResource(page, "https://www.youtube.com/player.js");
        // assertSame proves that no second dialog was created for a later resource.
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void upcomingLecturesReloadOnceAMinuteWhateverDatesArePickedAndStopWithTheScreen() {
        HomeActivity home = home();
        assertTrue(idleUntil(() -> "Aarav".equals(name(home))));
        home.findViewById(R.id.tile_live).performClick();
        // The screen is built through an ActivityController instead of fromHome, so the test can
        // later pause, stop and destroy it.
        ActivityController<LiveLectureListActivity> live =
                Robolectric.buildActivity(LiveLectureListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ViewGroup upcoming = cards(live.get(), 0);
        assertTrue(idleUntil(() -> upcoming.getChildCount() == 4));
        // today picked twice more: each answer sets the minute's reload again
        for (int i = 0; i < 2; i++) {
            long asked = asked("upcomlivelecture");
            // Position 0 of the calendar is today, so each pick repeats the same date and must
            // still send a fresh request.
            pick(page(live.get(), 0).findViewById(R.id.cal_layout), 0);
            assertTrue(idleUntil(() -> asked("upcomlivelecture") > asked && upcoming.getChildCount() == 4));
        }
        long asked = asked("upcomlivelecture");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Exactly one more request after 60 s, not three. The reloads set by the initial load and
        // the two picks do not pile up.
        assertEquals(asked + 1, asked("upcomlivelecture"));
        assertTrue(idleUntil(() -> upcoming.getChildCount() == 4));

        // Once the screen is destroyed, another minute passes with no request, so the periodic
        // reload is tied to the screen's life.
        live.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(asked + 1, asked("upcomlivelecture"));
    }

    /** How many requests for this action the app has logged sending. */
    static long asked(String action) {
        // Counts cumulative log lines tagged "para" that contain "action=" plus the action.
        // Because earlier requests stay counted, callers compare a before value with an after
        // value rather than expecting fixed numbers.
        return ShadowLog.getLogsForTag("para").stream().filter(item -> item.msg.contains("action=" + action)).count();
    }

    /** Aarav's lessons, the Mathematics tab picked. */
    static LectureActivity lecturesOnTheMathsTab() {
        LectureActivity screen = fromHome(R.id.tile_lectures);
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Tabs are built from the server's answer, so the test waits for all five before reading
        // tab 1's title.
        assertTrue(idleUntil(() -> tabs.getTabCount() == 5));
        assertEquals("Mathematics", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).view.performClick();
        // each tab loads 250 ms after its view is made
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return screen;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the interruption is not lost to callers.
            Thread.currentThread().interrupt();
        }
    }

    static View page(Activity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.pager);
        // The adapter's instantiateItem hands back the fragment for the position, and its root
        // view is returned. The cast assumes the pager's items are support fragments.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    static ViewGroup cards(Activity screen, int tab) {
        // lay_nextdata is the container that holds one child per live-lecture card on a tab page.
        return page(screen, tab).findViewById(R.id.lay_nextdata);
    }

    static View card(ViewGroup cards, String topic) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            // The topic must be followed by a line break, so "Science" does not match the "Science
            // quiz" card: "Science\n" is not in "Science quiz\n".
            if (texts(cards.getChildAt(i)).contains(topic + "\n")) {
                // The card_live view inside the matching row is returned, and it is what the tests
                // click.
                return cards.getChildAt(i).findViewById(R.id.card_live);
            }
        }
        // Failing with the topic named makes a missing card plain in the test report.
        throw new AssertionError("no card " + topic);
    }
}
