package liveon.does.com.ssacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import liveon.does.com.ssacademy.Activity.DetailGalleryActivity;
import liveon.does.com.ssacademy.Activity.EventActivity;
import liveon.does.com.ssacademy.Activity.EventDetailActivity;
import liveon.does.com.ssacademy.Activity.GalleryActivity;
import liveon.does.com.ssacademy.Activity.HolidayActivity;
import liveon.does.com.ssacademy.Activity.HolidayDetailActivity;
import liveon.does.com.ssacademy.Activity.HomeActivity;
import liveon.does.com.ssacademy.fragments.PastHolidayFragment;
import liveon.does.com.ssacademy.fragments.UpcomingHolidayFragment;
import liveon.does.com.ssacademy.session.UserSession;

import me.relex.circleindicator.CircleIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Events (with paging), gallery and holidays, from the home tiles, against the stand-in. */
public class EventJobTest extends JobTestBase {

    /** Home as the app starts it, once it has stored the child's class. */
    private static HomeActivity home(String scholar, String studentId) {
        UserSession session = signIn(scholar, studentId);
        HomeActivity home = open(HomeActivity.class);
        assertTrue(idleUntil(() -> session.getClassId() != null));
        return home;
    }

    private static RecyclerView list(View root, int id) {
        return root.findViewById(id);
    }

    @Test
    public void eventTileListsEventsAndRowOpensDetailWithSlider() {
        HomeActivity home = home("SS1001", AARAV);
        home.findViewById(R.id.tile_events).performClick();
        EventActivity events = next(home);
        RecyclerView rows = list(events.getWindow().getDecorView(), R.id.recycler_download);
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() >= 10));
        // newest first: Annual Day (today+30, two pictures); SENIOR-only events are left out
        String first = texts(rows.getChildAt(0));
        assertTrue(first, first.contains("Annual Day") && first.contains(day(30, "dd")) && first.contains(day(30, "MMM yyyy")));
        assertFalse(texts(rows), texts(rows).contains("Science Olympiad"));

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        EventDetailActivity detail = next(events);
        String shown = texts(detail.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains(day(30, "dd MMM yyyy")) && shown.contains("Annual Day")
                && shown.contains("Cultural programme and prize distribution in the main hall."));
        ViewPager slider = detail.findViewById(R.id.pager);
        assertEquals(2, slider.getAdapter().getCount());
        assertEquals(2, ((CircleIndicator) detail.findViewById(R.id.indicator)).getChildCount());
    }

    @Test
    public void theSliderStopsWithItsScreen() throws Exception {
        HomeActivity home = home("SS1001", AARAV);
        home.findViewById(R.id.tile_events).performClick();
        EventActivity events = next(home);
        RecyclerView rows = list(events.getWindow().getDecorView(), R.id.recycler_download);
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() >= 10));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        ActivityController<EventDetailActivity> detail =
                Robolectric.buildActivity(EventDetailActivity.class, shadowOf(events).getNextStartedActivity()).setup();
        assertEquals(2, ((ViewPager) detail.get().findViewById(R.id.pager)).getAdapter().getCount());
        // the slider's timer: a java.util.Timer thread that waits 4 s between its ticks
        List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !running.contains(t)).collect(Collectors.toList());
        assertEquals(1, timers.size());
        detail.pause().stop().destroy();
        Thread.sleep(6000); // past its first tick (at 4 s), before its second
        // after its next tick it has nothing left to run, and waits without a deadline
        assertEquals(Thread.State.WAITING, timers.get(0).getState());
    }

    @Test
    public void scrollingToTheEndReachesTheLastEventThenAsksNoMore() {
        signIn("SS1001", AARAV);
        EventActivity events = open(EventActivity.class);
        RecyclerView rows = list(events.getWindow().getDecorView(), R.id.recycler_download);
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 10));
        RecyclerView.Adapter<?> adapter = rows.getAdapter();
        // 13 events for JUNIOR: the second page has 3
        rows.scrollToPosition(9);
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 13));
        // the same adapter asks for the third page (empty: the end) and stays at the last event
        rows.scrollToPosition(12);
        assertTrue(idleUntil(() -> "Data Not Found".equals(toast())));
        assertSame(adapter, rows.getAdapter());
        assertTrue(idleUntil(() -> rows.findViewHolderForAdapterPosition(12) != null));
        assertTrue(texts(rows.findViewHolderForAdapterPosition(12).itemView).contains("Orientation Day"));
        // after the empty page, coming back to the end asks for nothing (no loading row is added)
        rows.scrollToPosition(0);
        assertTrue(idleUntil(() -> rows.findViewHolderForAdapterPosition(0) != null));
        rows.scrollToPosition(12);
        assertTrue(idleUntil(() -> rows.findViewHolderForAdapterPosition(12) != null));
        assertEquals(13, rows.getAdapter().getItemCount());
    }

    @Test
    public void galleryTileShowsTheClassCategoriesAndACategoryItsPhotos() {
        HomeActivity home = home("SS1001", AARAV);
        home.findViewById(R.id.tile_gallery).performClick();
        GalleryActivity gallery = next(home);
        GridView grid = gallery.findViewById(R.id.gridview);
        assertTrue(idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 3));
        String shown = texts(grid);
        assertTrue(shown, shown.contains("Annual Day") && shown.contains("Sports Day") && shown.contains("Class V Science Fair"));
        assertFalse(shown, shown.contains("Class II Drawing Day"));

        grid.getChildAt(1).findViewById(R.id.categoryCv).performClick();
        DetailGalleryActivity photos = next(gallery);
        assertEquals("Sports Day", photos.getSupportActionBar().getTitle());
        GridView photoGrid = photos.findViewById(R.id.gridview);
        assertTrue(idleUntil(() -> photoGrid.getAdapter() != null));
        assertEquals(4, photoGrid.getAdapter().getCount());
    }

    @Test
    public void galleryReportsAServerThatIsDown() {
        signIn("SS1001", AARAV);
        whileServerIsDown(() -> open(GalleryActivity.class));
    }

    @Test
    public void holidayTabsSplitUpcomingFromPastAndACardOpensItsDetail() {
        HomeActivity home = home("SS1002", DIYA);
        home.findViewById(R.id.tile_holidays).performClick();
        HolidayActivity holidays = next(home);
        assertTrue(idleUntil(() -> holidays.getSupportFragmentManager().getFragments().size() == 2));
        List<Fragment> tabs = holidays.getSupportFragmentManager().getFragments();
        assertTrue(tabs.get(0) instanceof UpcomingHolidayFragment && tabs.get(1) instanceof PastHolidayFragment);
        RecyclerView up = list(tabs.get(0).getView(), R.id.recycler_view), before = list(tabs.get(1).getView(), R.id.recycler_view);
        assertTrue(idleUntil(() -> up.getAdapter().getItemCount() == 3 && before.getAdapter().getItemCount() == 4));
        String soon = texts(up), gone = texts(before);
        assertTrue(soon, soon.startsWith("Festival Break\n" + day(5, "dd MMM yyyy")) && !soon.contains("Class V"));
        assertTrue(gone, gone.contains("Class II Sports Holiday") && !gone.contains("Festival Break"));

        up.getChildAt(0).performClick();
        HolidayDetailActivity detail = next(holidays);
        String shown = texts(detail.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Festival Break") && shown.contains(day(5, "dd MMM yyyy"))
                && shown.contains(day(7, "dd MMM yyyy")) && shown.contains("3") && shown.contains("School closed for the festival."));
    }
}
