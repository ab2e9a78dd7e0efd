package liveon.does.com.ssacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import liveon.does.com.ssacademy.Activity.*;
import liveon.does.com.ssacademy.Custom.LocationService;
import liveon.does.com.ssacademy.Custom.LocationService2;
import liveon.does.com.ssacademy.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** The home screen, switching child, background tracking. */
public class HomeJobTest extends JobTestBase {

    @Test
    public void homeShowsTheChildAndEachTileOpensItsScreenAndBackReturnsHome() {
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("Profile", ProfileActivity.class);
        screens.put("Attendance", AttendanceActivity.class);
        screens.put("Attendance chart", AttendanceDetailActivity.class);
        screens.put("Homework", HomeworkActivity.class);
        screens.put("Circulars", CircularActivity.class);
        screens.put("Documents", DocumentActivity.class);
        screens.put("Downloads", DownloadActivity.class);
        screens.put("Events", EventActivity.class);
        screens.put("Gallery", GalleryActivity.class);
        screens.put("Holidays", HolidayActivity.class);
        screens.put("Leave", ApplyLeaveActivity.class);
        screens.put("Feedback", FeedbackhistoryActivity.class);
        screens.put("Pickups", MyPickupsActivity.class);
        screens.put("Notifications", NotificationActivity.class);
        screens.put("School info", SchoolInfoActivity.class);
        screens.put("Follow us", FollowUsActivity.class);
        screens.put("Children", SelectChildActivity.class);
        screens.put("Lectures", LectureActivity.class);
        screens.put("Live lectures", LiveLectureListActivity.class);

        signIn("SS1001", AARAV);
        HomeActivity home = open(HomeActivity.class);
        assertTrue(idleUntil(() -> "Aarav".equals(name(home))));
        UserSession session = new UserSession(home);
        assertEquals("5", session.getClassId());
        assertEquals("1", session.getSectionId());
        assertEquals("Meena Gupta", session.getTeacherName());
        assertEquals("http://portal.example/upload/student/aarav.png", session.getStudentPic());
        ImageView photo = home.findViewById(R.id.login_stu);
        assertTrue(idleUntil(() -> photo.getDrawable() != null));

        ViewGroup tiles = (ViewGroup) home.findViewById(R.id.tile_profile).getParent();
        assertEquals(screens.size(), tiles.getChildCount());
        for (int i = 0; i < tiles.getChildCount(); i++) {
            String label = ((TextView) tiles.getChildAt(i)).getText().toString();
            tiles.getChildAt(i).performClick();
            Activity screen = next(home);
            assertEquals(label, screens.get(label), screen.getClass());
            screen.onBackPressed();
            Intent back = shadowOf(screen).getNextStartedActivity();
            assertTrue(label, back == null ? screen.isFinishing()
                    : back.getComponent().getClassName().equals(HomeActivity.class.getName()));
        }
    }

    @Test
    public void theChildrenListReportsAServerThatIsDown() {
        signIn("SS1001", AARAV);
        whileServerIsDown(() -> open(SelectChildActivity.class));
    }

    @Test
    public void switchingChildMovesTheSessionAndHomeToTheOtherChild() {
        signIn("SS1001", AARAV);
        HomeActivity home = open(HomeActivity.class);
        assertTrue(idleUntil(() -> "Aarav".equals(name(home))));
        home.findViewById(R.id.tile_children).performClick();
        SelectChildActivity children = next(home);
        RecyclerView list = children.findViewById(R.id.recycler_download);
        assertTrue(idleUntil(() -> list.getChildCount() == 2));
        View aarav = row(list, "Aarav Sharma"), diya = row(list, "Diya Sharma");
        assertTrue(idleUntil(() -> ticked(aarav)));
        assertFalse(ticked(diya));

        diya.findViewById(R.id.card_view_2).performClick();
        UserSession session = new UserSession(children);
        assertEquals("SS1002", session.getEmpId());
        assertEquals(DIYA, session.getStudentId());
        assertEquals("Diya Sharma", session.getStudentName());
        HomeActivity diyaHome = next(children);
        assertTrue(idleUntil(() -> "Diya".equals(name(diyaHome)) && "2".equals(session.getClassId())));

        diyaHome.findViewById(R.id.tile_lectures).performClick();
        TabLayout subjects = next(diyaHome).findViewById(R.id.tab_layout);
        assertTrue(idleUntil(() -> subjects.getTabCount() == 3));
        assertEquals("EVS", subjects.getTabAt(2).getText().toString());
    }

    @Test
    public void homeStartsTrackingThatPostsAttendanceAndTheLastFixWhileOnline() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        signIn("SS1001", AARAV);
        open(HomeActivity.class);
        Intent tracking = shadowOf(app).getNextStartedService();
        Intent attendance = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), tracking.getComponent().getClassName());
        assertEquals(LocationService2.class.getName(), attendance.getComponent().getClassName());

        Robolectric.buildService(LocationService2.class, attendance).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> logged("success", "Attendance saved")));
        assertTrue(logged("params", "action=stutrackattendance", "studentid=101"));

        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, tracking).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.2599);
        fix.setLongitude(77.4126);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idleUntil(() -> true);
        // home opened again starts the service again
        service.startCommand(0, 2);
        assertTrue(idleUntil(() -> logged("success", "Location saved: 23.2599, 77.4126, battery 57")));
        assertTrue(logged("params", "action=track", "empid=101"));
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).equals(name + "\n")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The row's tick shows the check mark picture. */
    static boolean ticked(View row) {
        Drawable tick = ((ImageView) row.findViewById(R.id.select_pic)).getDrawable();
        int checkMark = BitmapFactory.decodeResource(row.getResources(), R.drawable.check_mark).getPixel(5, 5);
        return tick instanceof BitmapDrawable && ((BitmapDrawable) tick).getBitmap().getPixel(5, 5) == checkMark;
    }

    /** The app logged a line under the tag that holds every part. */
    static boolean logged(String tag, String... parts) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> Arrays.stream(parts).allMatch(item.msg::contains));
    }
}
