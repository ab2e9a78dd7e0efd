/*
 * Drives the profile screen under Robolectric and checks what it shows and sends. Each test
 * reaches a profile, waits in loaded until the tab pager has its adapter, and then reads tab
 * texts, fills the bank form or delivers photo results. The photo tests register MediaStoreStandIn
 * under the media store authority, so a gallery result resolves to the file in the static picked
 * field. Each of those tests must set picked before it delivers that result. choose then reads the
 * latest "Add Photo!" dialog, so an icon must be tapped first.
 */
package liveon.does.com.ssacademy;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;

import liveon.does.com.ssacademy.Activity.EditBankInfoActivity;
import liveon.does.com.ssacademy.Activity.ProfileActivity;
import liveon.does.com.ssacademy.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Profile: the child's details in five tabs, the bank form, the child's and the parents' photos. */
public class ProfileJobTest extends JobTestBase {
    /**
     * Static so the provider that Robolectric creates can read it without a reference to the test;
     * if it is still null, query throws a NullPointerException.
     */
    static File picked;

    /** The system's media store, as far as a gallery pick needs it: the picked image's file path. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Ignores the uri and selection, so any image id resolves to the same file.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // The row holds one value, so MatrixCursor accepts it only when a single column was
            // asked for; the path lands in that column.
            cursor.addRow(new Object[] {picked.getPath()});
            return cursor;
        }
        /**
         * Returning true marks the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void profileTileShowsTheChildInEveryTabAndEditOpensPrefilled() {
        // The tile tap starts the profile, and loaded waits for studentdetail's answer before the
        // tabs are read.
        ProfileActivity profile = loaded(tap(home(), R.id.tile_profile));
        // Each expected block is the newline-joined texts of the pager and need only appear
        // somewhere in them, so labels around the values don't matter.
        assertTab(profile, 0, "Aarav Sharma\nSS1001\n2014-06-12\nB+\nRajesh Sharma\n9876543210\nAnita Sharma\n9876501234\n"
                + "45 Shivaji Nagar, Bhopal\n");
        assertTab(profile, 1, "V\nA\nMeena Gupta\n");
        assertTab(profile, 2, "Route 3 - Shivaji Nagar\nMP04 BUS 1123\n07:15 AM\n02:10 PM\nShivaji Nagar Square\n9827011111\n");
        // The trailing "Edit" is the text of the edit control that the next step taps.
        assertTab(profile, 3, "State Bank of India\nMP Nagar\n30112233445\nSBIN0001234\n112233445\nEdit\n");

        profile.findViewById(R.id.editLayout).performClick();
        EditBankInfoActivity edit = next(profile);
        // The five fields are joined in the order tab 3 shows them, so a field prefilled into the
        // wrong box fails here.
        assertEquals("State Bank of India|MP Nagar|30112233445|SBIN0001234|112233445", String.join("|",
                text(edit, R.id.bankEt), text(edit, R.id.branchEt), text(edit, R.id.accountNumEt),
                text(edit, R.id.ifcCodeEt), text(edit, R.id.sssm_id)));
    }

    @Test
    public void bankFormRefusesAnEmptySssmIdAndStoresWhatIsTyped() {
        signIn("SS1002", DIYA);
        ProfileActivity profile = loaded(open(ProfileActivity.class));
        tab(profile, 3);
        profile.findViewById(R.id.editLayout).performClick();
        EditBankInfoActivity edit = next(profile);
        ((EditText) edit.findViewById(R.id.sssm_id)).setText("");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Please enter SSSM ID", toast());

        ((EditText) edit.findViewById(R.id.bankEt)).setText("Bank of Baroda");
        ((EditText) edit.findViewById(R.id.branchEt)).setText("Kolar Road");
        ((EditText) edit.findViewById(R.id.accountNumEt)).setText("44001122");
        ((EditText) edit.findViewById(R.id.ifcCodeEt)).setText("BARB0KOLARX");
        ((EditText) edit.findViewById(R.id.sssm_id)).setText("556677000");
        edit.findViewById(R.id.saveButton).performClick();
        // The success toast arrives asynchronously, so idleUntil polls for it rather than reading
        // it once.
        assertTrue(idleUntil(() -> "Bank details updated".equals(toast())));
        // After a successful save, the next started activity is a fresh profile that must show the
        // typed values in tab 3.
        assertTab(loaded(next(edit)), 3, "Bank of Baroda\nKolar Road\n44001122\nBARB0KOLARX\n556677000\nEdit\n");
        // the account number, IFSC and SSSM ID stay out of the device log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The offending log message is passed as the assertion message, so a failure shows
            // which line leaked.
            assertFalse(item.msg, item.msg.contains("44001122") || item.msg.contains("BARB0KOLARX") || item.msg.contains("556677000"));
        }
    }

    @Test
    public void aServerThatIsDownIsReported() {
        signIn("SS1002", DIYA);
        // Opening the profile is passed as a lambda, so the screen starts only inside
        // whileServerIsDown.
        whileServerIsDown(() -> open(ProfileActivity.class));
    }

    @Test
    public void theGalleryAsksForStorageAndAFileThatCannotBeReadChangesNothing() throws Exception {
        signIn("SS1002", DIYA);
        ProfileActivity profile = loaded(open(ProfileActivity.class));
        tab(profile, 4);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // the camera alone opens the choices; the gallery then asks for storage first
        app.grantPermissions(CAMERA);
        // Only CAMERA is granted here, so the father's camera icon shows the choice dialog instead
        // of a request.
        profile.findViewById(R.id.f_camera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Robolectric records a permission request as an activity started for result with this
        // action.
        assertEquals(PickupJobTest.PERMISSION_REQUEST, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
        assertEquals(101, shadowOf(profile).getLastRequestedPermission().requestCode);

        // allowed, a picked file that can't be read (decoded as no image) leaves each photo as it was and sends nothing
        app.grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // An empty temp file, deleted when the JVM exits.
        picked = File.createTempFile("unreadable", ".png");
        picked.deleteOnExit();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // an empty file then decodes to no image, as on a device
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Each pair is {icon to tap, image to watch}; the child's photo is tapped itself, so it
        // appears twice.
        for (int[] source : new int[][] {{R.id.f_camera, R.id.father_pic}, {R.id.m_camera, R.id.mother_pic}, {R.id.child_pic, R.id.child_pic}}) {
            ImageView photo = profile.findViewById(source[1]);
            Drawable before = photo.getDrawable();
            profile.findViewById(source[0]).performClick();
            shadowOf(profile).receiveResult(choose(profile, 1), Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)));
            // assertSame demands the very same Drawable object, so even reloading an equal image
            // would fail.
            assertSame(before, photo.getDrawable());
        }
        // the uploads log their requests before sending them
        assertTrue(ShadowLog.getLogsForTag("para_pic_Update").isEmpty());
        // The log tags are checked only for absence, which shows no upload request was built.
        assertTrue(ShadowLog.getLogsForTag("para").stream().noneMatch(item -> item.msg.startsWith("Image..")));
    }

    @Test
    public void pickedPhotosAreUploadedStoredAndShown() throws Exception {
        UserSession session = signIn("SS1002", DIYA);
        ProfileActivity profile = loaded(open(ProfileActivity.class));
        tab(profile, 4);
        ImageView father = profile.findViewById(R.id.father_pic);

        // the camera icon asks for the permissions first; allowed, a second tap offers camera and gallery
        profile.findViewById(R.id.f_camera).performClick();
        // With no permissions granted, the first tap requests them with code 101 and opens no
        // dialog.
        assertEquals(101, shadowOf(profile).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.f_camera).performClick();
        picked = File.createTempFile("gallery", ".png");
        picked.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 50×20 PNG, so decoding succeeds, unlike the empty file in the previous test.
            Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Intent gallery = choose(profile, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)));
        // The drawable right after the pick is the locally decoded image; it must later be
        // replaced.
        Drawable pickedImage = father.getDrawable();
        assertTrue(idleUntil(() -> "Photo updated".equals(toast())));
        String stored = ProfileActivity.fatherPicUrl.replace("http://school-portal.example/", "");
        // The digits-only suffix in the pattern lets the test ignore a changing numeric part of
        // the name.
        assertTrue(stored, stored.matches("upload/parent/9876543210-fatherpic-\\d+\\.jpg"));
        // Waits until the uploaded photo replaces the locally decoded one.
        assertTrue(idleUntil(() -> father.getDrawable() != null && father.getDrawable() != pickedImage));
        father.performClick();
        AlertDialog zoom = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        // The zoom dialog must show the same Drawable object as the tapped photo.
        assertSame(father.getDrawable(), ((ImageView) zoom.findViewById(R.id.fullimage)).getDrawable());

        // the child's photo from the camera: stored, kept in the session, shown by the reopened profile
        profile.findViewById(R.id.child_pic).performClick();
        // Item 0 is the camera; its result carries the picture as a Bitmap under the "data" extra.
        Intent camera = choose(profile, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // After the child's photo upload the profile finishes itself, so the test waits for that
        // before reading the session.
        assertTrue(idleUntil(profile::isFinishing));
        assertTrue(session.getStudentPic(), session.getStudentPic().matches("http://portal\\.example/upload/student/102-\\d+\\.jpg"));
        // The profile it hands on to is a fresh instance, which must load the new child photo.
        ProfileActivity reopened = loaded(next(profile));
        ImageView header = reopened.findViewById(R.id.child_pic);
        assertTrue(idleUntil(() -> header.getDrawable() != null));
        // the server kept the father's photo: the reopened profile is told its path
        assertEquals("http://portal.example/" + stored, ProfileActivity.fatherPicUrl);
    }

    /** The profile once studentdetail has answered and the tabs have their pages. */
    static ProfileActivity loaded(ProfileActivity profile) {
        // The pager gets its adapter only once the details have arrived, so this signals that the
        // profile has loaded.
        assertTrue(idleUntil(() -> ((ViewPager) profile.findViewById(R.id.pager)).getAdapter() != null));
        return profile;
    }

    static void tab(ProfileActivity profile, int index) {
        ((TabLayout) profile.findViewById(R.id.tab_layout)).getTabAt(index).select();
        // The always-true condition lets idleUntil return at its first check; the result is
        // ignored.
        idleUntil(() -> true);
    }

    static void assertTab(ProfileActivity profile, int index, String shown) {
        tab(profile, index);
        String pages = texts(profile.findViewById(R.id.pager));
        // The joined pager text doubles as the failure message, showing what was actually
        // displayed.
        assertTrue(pages, pages.contains(shown));
    }

    /** Picks an item of the "Add Photo!" dialog; returns the intent the app then started for a result. */
    static Intent choose(Activity screen, int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // getNextStartedActivityForResult consumes the recorded intent, so each call sees the
        // intent from its own pick; position and id are both the item index.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }
}
