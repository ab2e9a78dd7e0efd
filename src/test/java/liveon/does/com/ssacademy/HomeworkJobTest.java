/*
 * Drives the homework screens under Robolectric by signing a child in, opening HomeworkActivity
 * and waiting on the main looper until the expected cards show, then acting through real views and
 * dialogs. openCard taps a laid-out row and relaunches the activity it started with that same
 * intent, while pickMonth works the year and month pickers of the dialog that either the calendar
 * icon or its row opens. Attachment pictures arrive asynchronously, so clockUntil advances the
 * looper's clock, and lastDownload reads the newest request queued with the download manager.
 * Expected dates are rebuilt with day and date so assertions follow whatever month the run falls
 * in.
 */
package liveon.does.com.ssacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.function.BooleanSupplier;

import liveon.does.com.ssacademy.Activity.HomeworkActivity;
import liveon.does.com.ssacademy.Activity.HomeworkDetailActivity;
import liveon.does.com.ssacademy.Activity.PdfWebviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Homework: the month's cards, another month, the detail and its image and PDF attachments. */
public class HomeworkJobTest extends JobTestBase {
    /**
     * Prefix of the attachment URLs the detail screen downloads or hands to the PDF viewer; the
     * tests append a file name and compare whole strings.
     */
    static final String PORTAL = "http://school-portal.example/upload/homework/";

    @Test
    public void homeworkTileListsThisMonthAndCardOpensDetail() {
        // tap goes through Home with the child already signed in by home(), so the tile's path to
        // the list is covered too.
        HomeworkActivity list = tap(home(), R.id.tile_homework);
        // Waiting for a card before taking the snapshot avoids reading the list while the
        // backend's answer is still queued on the main looper.
        assertTrue(idleUntil(() -> shown(list).contains("Poem recitation")));
        String cards = shown(list);
        // A card's visible texts come out one per line in view order, so this pins title, subject,
        // name, and both labelled dates in exactly that sequence, with day(1) and day(3) being the
        // first and third of the current month.
        assertTrue(cards, cards.contains("Fractions worksheet\nMathematics\nSunita Rao\nAssigned: " + day(1)
                + "\nSubmit by: " + day(3)));
        assertTrue(cards.contains("Essay: My School"));
        assertFalse(cards.contains("Map of India"));     // last month
        assertFalse(cards.contains("Alphabet practice")); // Diya's class

        HomeworkDetailActivity detail = openCard(list, "Fractions worksheet");
        String page = texts(detail.findViewById(android.R.id.content));
        // The detail page shows the two dates without the "Assigned:" and "Submit by:" labels the
        // card uses, followed by the description.
        assertTrue(page, page.contains("Fractions worksheet\nMathematics\nSunita Rao\n" + day(1) + "\n" + day(3)
                + "\nSolve all the sums on the worksheet and show your steps."));
    }

    @Test
    public void pickedMonthShowsItsHomeworkAndAnEmptyMonthSaysSo() {
        signIn("SS1001", AARAV);
        HomeworkActivity list = open(HomeworkActivity.class);
        assertTrue(idleUntil(() -> shown(list).contains("Fractions worksheet")));

        // Taken relative to the run date, so a run in January yields December of the previous
        // year; pickMonth therefore sets the year as well as the month.
        LocalDate last = LocalDate.now().minusMonths(1);
        pickMonth(list.findViewById(R.id.cal_pick), last.getMonthValue(), last.getYear());
        assertTrue(idleUntil(() -> shown(list).contains("Map of India")));
        String cards = shown(list);
        assertTrue(cards, cards.contains("Multiplication tables 12 to 15") && cards.contains("Water cycle project"));
        assertFalse(cards.contains("Fractions worksheet"));
        // The list header shows the full month name, then " , " and the year, on a line of its
        // own; the month name comes from SimpleDateFormat in the default locale.
        assertTrue(cards.contains("\n" + new SimpleDateFormat("MMMM").format(date(last)) + " , " + last.getYear() + "\n"));

        // the whole row opens the picker too; a month without homework empties the list
        pickMonth(list.findViewById(R.id.cal_lay), last.getMonthValue(), last.getYear() - 3);
        // Three years back is expected to hold no homework, which the screen reports with a toast;
        // the adapter count is checked as well because the previous month's cards must actually be
        // removed.
        assertTrue(idleUntil(() -> "Data Not Found".equals(toast())));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.hwork_recycle)).getAdapter().getItemCount());
    }

    @Test
    public void imageZoomsAndDownloadsAndPdfOffersViewAndDownload() {
        signIn("SS1001", AARAV);
        HomeworkActivity list = open(HomeworkActivity.class);
        assertTrue(idleUntil(() -> shown(list).contains("Fractions worksheet")));
        HomeworkDetailActivity detail = openCard(list, "Fractions worksheet");
        ViewGroup attachments = detail.findViewById(R.id.imagesLayout);
        // The frame holding the attachments is visible because this homework has files: an image
        // as the first child and a PDF as the second.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.frame).getVisibility());
        assertEquals(2, attachments.getChildCount());
        ImageView image = attachments.getChildAt(0).findViewById(R.id.daynamicIv);
        ImageView pdf = attachments.getChildAt(1).findViewById(R.id.daynamicIv);

        // the picture comes from the stand-in; the zoom shows it, its button downloads it
        assertTrue(clockUntil(() -> image.getDrawable() != null));
        image.performClick();
        AlertDialog zoom = (AlertDialog) ShadowDialog.getLatestDialog();
        // assertSame checks identity, so the dialog's full-size image must be the very Drawable
        // object the thumbnail already holds.
        assertSame(image.getDrawable(), ((ImageView) zoom.findViewById(R.id.fullimage)).getDrawable());
        zoom.findViewById(R.id.download).performClick();
        assertEquals(PORTAL + "fractions.png", lastDownload());

        // A PDF tap opens a list dialog rather than a zoom, with item 0 to view and item 1 to
        // download.
        pdf.performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 0, 0); // View Pdf
        // The viewer activity is only recorded as started, so its intent is read from the shadow
        // and its url extra compared.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(PdfWebviewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(PORTAL + "fractions.pdf", view.getStringExtra("url"));
        // Each tap builds a fresh options dialog, so the latest one is fetched again before the
        // download item is chosen.
        pdf.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Download Pdf
        assertEquals(PORTAL + "fractions.pdf", lastDownload());
    }

    /**
     * Same flow as the PNG case but with a .jpg attachment, checking that zoom and download behave
     * alike for both picture types.
     */
    @Test
    public void aJpegPictureZoomsLikeAPng() {
        signIn("SS1001", AARAV);
        HomeworkActivity list = open(HomeworkActivity.class);
        assertTrue(idleUntil(() -> shown(list).contains("Plant parts diagram")));
        HomeworkDetailActivity detail = openCard(list, "Plant parts diagram");
        ImageView image = ((ViewGroup) detail.findViewById(R.id.imagesLayout)).getChildAt(0).findViewById(R.id.daynamicIv);
        assertTrue(clockUntil(() -> image.getDrawable() != null));
        image.performClick();
        AlertDialog zoom = (AlertDialog) ShadowDialog.getLatestDialog();
        assertSame(image.getDrawable(), ((ImageView) zoom.findViewById(R.id.fullimage)).getDrawable());
        zoom.findViewById(R.id.download).performClick();
        assertEquals(PORTAL + "plant.jpg", lastDownload());
    }

    /** Like idleUntil, but moves the clock on: Picasso hands its results over in delayed batches. */
    static boolean clockUntil(BooleanSupplier done) {
        // At most 100 rounds of 100 ms looper time, ten simulated seconds in all; the condition is
        // checked before each round, so an already loaded picture costs no rounds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // idleFor moves the looper clock forward and runs tasks scheduled up to that point,
            // which the plain idle() of idleUntil would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Real sleep gives background loader threads time to finish and post to the main
                // looper before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Returns the final state for the caller to assert; false means the condition never held
        // within the rounds.
        return done.getAsBoolean();
    }

    static HomeworkDetailActivity openCard(HomeworkActivity list, String title) {
        // row lays the list out first so the card exists as a child view; the click should start
        // the detail screen, which next launches with the same intent and extras.
        row(list, R.id.hwork_recycle, title).performClick();
        return next(list);
    }

    static void pickMonth(View opener, int month, int year) {
        // The opener may be the calendar icon or its whole row; both are expected to show the same
        // picker dialog.
        opener.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The two NumberPickers are located through the dialog's decor view by their tags rather
        // than by ids.
        View dialogView = picker.getWindow().getDecorView();
        ((NumberPicker) dialogView.findViewWithTag("year")).setValue(year);
        ((NumberPicker) dialogView.findViewWithTag("month")).setValue(month);
        // The positive button is what applies the chosen month and year to the list.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The URL of the request last handed to the system download manager. */
    static String lastDownload() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // ids count from 0
        DownloadManager.Request last = shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1);
        // The shadow request keeps the URI it was built with, so the full URL can be compared as a
        // string.
        return shadowOf(last).getUri().toString();
    }

    /** Day d of this month as the app shows dates. */
    static String day(int d) {
        // withDayOfMonth throws for a day the month lacks, so callers pass small days; the output
        // is a two-digit day, short month name and four-digit year in the default locale.
        return new SimpleDateFormat("dd MMM yyyy").format(date(LocalDate.now().withDayOfMonth(d)));
    }

    static Date date(LocalDate d) {
        // Midnight at the start of the day in the system zone, so SimpleDateFormat, which also
        // uses the default zone, formats back to the same calendar day.
        return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
