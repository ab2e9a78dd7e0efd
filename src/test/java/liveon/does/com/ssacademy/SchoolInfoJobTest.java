/*
 * Checks that the school tile's screen shows the school's title, phones, address, email, website
 * and logo, that opening it while the server is down is reported, and that the follow screen's
 * icons and captions open web pages.
 */
package liveon.does.com.ssacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import liveon.does.com.ssacademy.Activity.FollowUsActivity;
import liveon.does.com.ssacademy.Activity.SchoolInfoActivity;

import org.junit.Test;

/** The school's details (the map needs Google Play services, absent here) and its pages. */
public class SchoolInfoJobTest extends JobTestBase {

    @Test
    public void schoolInfoShowsTheSchoolsDetailsAndLogo() {
        SchoolInfoActivity info = tap(home(), R.id.tile_school);
        ImageView logo = info.findViewById(R.id.logo_pic);
        // The logo loads asynchronously, so the test polls for a drawable before checking the
        // texts.
        assertTrue(idleUntil(() -> logo.getDrawable() != null));
        assertEquals("SS Academy", ((CollapsingToolbarLayout) info.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("0755-2345678", text(info, R.id.sc_phone1));
        assertEquals("9425012345", text(info, R.id.sc_phone2));
        assertEquals("12 Lake View Road, Bhopal, Madhya Pradesh 462001", text(info, R.id.sc_address));
        assertEquals("office@school.example", text(info, R.id.sc_email));
        assertEquals("www.website.example", text(info, R.id.sc_website));
    }

    @Test
    public void aServerThatIsDownIsReported() {
        // Opening the screen directly skips the home screen, so the student is signed in first.
        signIn("SS1001", AARAV);
        whileServerIsDown(() -> open(SchoolInfoActivity.class));
    }

    @Test
    public void followUsOpensTheFacebookPageAndTheWebsite() {
        FollowUsActivity follow = tap(home(), R.id.tile_follow);
        // Each icon and its caption open the same page, so the arrays pair ids with pages by
        // index.
        int[] ids = {R.id.facebook, R.id.facebook_txt, R.id.website, R.id.website_txt};
        String[] pages = {"https://www.facebook.com/examplepage/", "https://www.facebook.com/examplepage/",
                "http://www.website.example/", "http://www.website.example/"};
        for (int i = 0; i < ids.length; i++) {
            follow.findViewById(ids[i]).performClick();
            // getNextStartedActivity consumes the intent, so each click is checked against its own
            // page.
            Intent page = shadowOf(follow).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
    }
}
