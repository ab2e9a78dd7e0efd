package liveon.does.com.ssacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import liveon.does.com.ssacademy.Activity.MyPickupDetailActivity;
import liveon.does.com.ssacademy.Activity.MyPickupsActivity;
import liveon.does.com.ssacademy.Activity.PickupSMSActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pickups: the list, a new request, its detail and status changes, and the form checks
 * against the stand-in. Requests stay in the stand-in for the whole JVM, so each test finds its
 * rows by their texts.
 */
public class PickupJobTest extends JobTestBase {
    /** What the app starts when it asks the user for permissions. */
    static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** Aarav's Pickups tile, reached from Home as the app starts. */
    private static MyPickupsActivity pickups() {
        return tap(home(), R.id.tile_pickups);
    }

    /** The list row showing this text, scrolled to. */
    private static View row(MyPickupsActivity list, String text) {
        // A missing row fails with its text rather than a null pointer later.
        View item = rowShowing(list.findViewById(R.id.my_puckup_recycler), text);
        if (item == null) throw new AssertionError("no row shows " + text);
        return item;
    }

    /** The detail screen a tap on the row opens. */
    private static MyPickupDetailActivity detail(MyPickupsActivity list, String text) {
        row(list, text).performClick();
        return next(list);
    }

    /** Taps the detail's button, then opens the list the app goes back to. */
    private static MyPickupsActivity press(MyPickupDetailActivity detail, String expectedToast) {
        // The same button cancels or marks reached, whichever label the status gives it.
        detail.findViewById(R.id.cancel_card).performClick();
        // The change goes through the server, and its toast is checked only once the screen has
        // closed.
        assertTrue(idleUntil(detail::isFinishing));
        assertEquals(expectedToast, toast());
        return next(detail);
    }

    /** Sets the time in the dialog the clock opens and presses its OK button. */
    private static void pickTime(PickupSMSActivity form, LocalTime time) {
        form.findViewById(R.id.clock_card).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(time.getHour(), time.getMinute());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the OK button's callback write the time before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestedPickupIsListedAndShownInDetail() {
        MyPickupsActivity list = pickups();
        // Aarav's earlier requests are listed before a new one is added.
        row(list, "Kamla Devi");
        list.findViewById(R.id.fab).performClick();
        PickupSMSActivity form = next(list);

        ((EditText) form.findViewById(R.id.person_name)).setText("Mohan Lal");
        ((Spinner) form.findViewById(R.id.relation)).setSelection(5);
        ((EditText) form.findViewById(R.id.txt_reason)).setText("Music class after school.");
        // Tomorrow's date, which the row and detail later expect as day(1).
        pick(form.findViewById(R.id.cal_card), 1);
        // on another day any time goes
        pickTime(form, LocalTime.of(10, 30));
        // The time is shown in 12-hour form with AM/PM.
        assertEquals("10:30 AM", text(form, R.id.time_txt));

        // a photo from the camera
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.camera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A capture without an output file returns its picture in the "data" extra.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));

        form.findViewById(R.id.btn_send).performClick();
        assertTrue(idleUntil(form::isFinishing));
        assertEquals("Pickup request sent", toast());
        MyPickupsActivity after = next(form);
        // A row shows name, status, relation, date and time. Spinner position 5 reads "Uncle", and
        // a new request starts as NEW.
        assertEquals("Mohan Lal\nNEW\nUncle\n" + day(1, "dd MMM yyyy") + "\n10:30 AM\n", texts(row(after, "Mohan Lal")));

        MyPickupDetailActivity detail = detail(after, "Mohan Lal");
        assertTrue(texts(detail.getWindow().getDecorView()).endsWith(
                "Mohan Lal\nAarav Sharma\nUncle\nMusic class after school.\n" + day(1, "dd MMM yyyy") + "\n10:30 AM\nCancel\n"));
        // the photo comes back from the stand-in
        ImageView photo = detail.findViewById(R.id.person_img);
        assertTrue(idleUntil(() -> photo.getDrawable() != null));
    }

    @Test
    public void theCameraAsksForItsPermissionAndAFileThatCannotBeReadKeepsThePhoto() throws Exception {
        signIn("SS1001", AARAV);
        PickupSMSActivity form = open(PickupSMSActivity.class);
        ShadowApplication app = shadowOf(form.getApplication());
        // storage alone opens the choices; the camera then asks for its permission first
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.camera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Without the camera permission, the camera choice asks for it and starts no camera.
        assertEquals(PERMISSION_REQUEST, shadowOf(form).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);

        // with both, a camera photo; then a gallery file that can't be read leaves it in place
        app.grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.camera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        ImageView photo = form.findViewById(R.id.parent_pic);
        Drawable taken = photo.getDrawable();
        ProfileJobTest.picked = File.createTempFile("unreadable", ".png");
        ProfileJobTest.picked.deleteOnExit();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // an empty file then decodes to no image, as on a device
        // Registered under the MediaStore authority, so the gallery's content URI resolves here.
        Robolectric.setupContentProvider(ProfileJobTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        form.findViewById(R.id.camera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)));
        // The same drawable object: a file that decodes to no image leaves the earlier photo
        // untouched.
        assertSame(taken, photo.getDrawable());
    }

    @Test
    public void detailOffersWhatTheStatusAllows() {
        // a new request can be cancelled
        String suresh = "Uncle\n" + day(0, "dd MMM yyyy") + "\n01:30 PM";
        MyPickupDetailActivity detail = detail(pickups(), suresh);
        assertEquals("Cancel", text(detail, R.id.s_button));
        MyPickupsActivity list = press(detail, "Pickup request cancelled");
        assertEquals("Suresh Sharma\nCANCEL\n" + suresh + "\n", texts(row(list, suresh)));

        // a child who left school can be marked as reached home
        detail = detail(list, "Kamla Devi");
        assertEquals("Reached", text(detail, R.id.s_button));
        list = press(detail, "Marked as reached home");
        assertTrue(texts(row(list, "Kamla Devi")).startsWith("Kamla Devi\nREACHED\n"));

        // a finished request offers nothing
        detail = detail(list, "Anita Sharma");
        // A finished request hides the whole button area.
        assertEquals(View.GONE, detail.findViewById(R.id.lay_cancel).getVisibility());
    }

    @Test
    public void formAsksForNameAndReasonAndALaterTimeToday() {
        signIn("SS1001", AARAV);
        PickupSMSActivity form = open(PickupSMSActivity.class);
        View send = form.findViewById(R.id.btn_send);
        // Name is checked before reason, one toast per press.
        send.performClick();
        assertEquals("Please enter Name", toast());
        ((EditText) form.findViewById(R.id.person_name)).setText("Mohan Lal");
        send.performClick();
        assertEquals("Please enter Pickup Reason", toast());
        // Refused checks neither send nor close the form.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).peekNextStartedActivity());

        // the date starts at today, where a time before the one shown at opening is refused
        TextView time = form.findViewById(R.id.time_txt);
        String opened = time.getText().toString();
        // Locale.US so "AM"/"PM" parse whatever the JVM's locale.
        LocalTime now = LocalTime.parse(opened, DateTimeFormatter.ofPattern("hh:mm a", Locale.US));
        // At 12:00 AM, one minute earlier wraps to 11:59 PM, which is later the same day.
        assumeTrue("at 12:00 AM no earlier time is left today", now.isAfter(LocalTime.MIDNIGHT));
        pickTime(form, now.minusMinutes(1));
        assertEquals("Please choose after time", toast());
        // A refused time leaves the shown time as it was.
        assertEquals(opened, time.getText().toString());
    }
}
