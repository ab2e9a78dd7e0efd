package liveon.does.com.ssacademy;

import static liveon.does.com.ssacademy.HomeworkJobTest.clockUntil;
import static liveon.does.com.ssacademy.HomeworkJobTest.date;
import static liveon.does.com.ssacademy.HomeworkJobTest.lastDownload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;

import liveon.does.com.ssacademy.Activity.CircularActivity;
import liveon.does.com.ssacademy.Activity.DocumentActivity;
import liveon.does.com.ssacademy.Activity.DownloadActivity;
import liveon.does.com.ssacademy.Activity.PdfWebview2Activity;
import liveon.does.com.ssacademy.Activity.PdfWebviewActivity;
import liveon.does.com.ssacademy.Activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Circulars by session, the documents checklist, downloads, and the PDF and web viewers. */
public class CircularJobTest extends JobTestBase {
    static final String SCHOOL = "http://school.example/upload/";

    @Test
    public void circularsTileListsThisSessionAndRowOpensOrDownloadsItsPdf() {
        CircularActivity circulars = tap(home(), R.id.tile_circulars);
        assertTrue(idleUntil(() -> shown(circulars).contains("Class V excursion consent")));
        String rows = shown(circulars);
        assertTrue(rows, rows.contains("This session\nHalf-yearly exam schedule\n" + daysAgo(2)
                + "\nFee payment reminder\n" + daysAgo(14) + "\n"));
        assertFalse(rows.contains("Annual result declaration"));

        View row = row(circulars, R.id.recycler_download, "Half-yearly exam schedule");
        row.performClick();
        PdfWebviewActivity viewer = next(circulars);
        assertEquals(SCHOOL + "circular/exam-schedule.pdf", viewer.getIntent().getStringExtra("url"));
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + SCHOOL + "circular/exam-schedule.pdf",
                shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());
        row.findViewById(R.id.download).performClick();
        assertEquals(SCHOOL + "circular/exam-schedule.pdf", lastDownload());
    }

    @Test
    public void pickedSessionShowsItsCirculars() {
        signIn("SS1001", AARAV);
        CircularActivity circulars = open(CircularActivity.class);
        assertTrue(idleUntil(() -> shown(circulars).contains("Half-yearly exam schedule")));
        ((Spinner) circulars.findViewById(R.id.session_spinner)).setSelection(1, false);
        assertTrue(idleUntil(() -> shown(circulars).contains("Summer vacation notice")));
        String rows = shown(circulars);
        assertTrue(rows, rows.contains("Last session\nAnnual result declaration\n" + daysAgo(200) + "\n"));
        assertFalse(rows.contains("Half-yearly exam schedule"));
        assertEquals(2, ((RecyclerView) circulars.findViewById(R.id.recycler_download)).getAdapter().getItemCount());
    }

    @Test
    public void documentsTileMarksEachDocumentSubmittedOrMissing() {
        DocumentActivity documents = tap(home(), R.id.tile_documents);
        assertTrue(idleUntil(() -> shown(documents).contains("Passport Photographs")));
        int submitted = colour(R.drawable.green_arrow), missing = colour(R.drawable.red_cross);
        assertNotEquals(submitted, missing);
        ImageView birth = row(documents, R.id.doc_recycler, "Birth Certificate").findViewById(R.id.status_pic);
        ImageView caste = row(documents, R.id.doc_recycler, "Caste Certificate").findViewById(R.id.status_pic);
        assertTrue(clockUntil(() -> birth.getDrawable() != null && caste.getDrawable() != null));
        assertEquals(submitted, colour(birth));
        assertEquals(missing, colour(caste));
    }

    @Test
    public void downloadsTileListsFilesToViewOrDownload() {
        DownloadActivity downloads = tap(home(), R.id.tile_downloads);
        assertTrue(idleUntil(() -> shown(downloads).contains("Science notes: Plants")));
        String rows = shown(downloads);
        assertTrue(rows, rows.contains("Syllabus\nHoliday list\nMathematics worksheet 1\n"));
        assertFalse(rows.contains("Alphabet tracing sheet")); // Diya's class

        View row = row(downloads, R.id.recycler_download, "Syllabus");
        row.performClick();
        Intent view = shadowOf(downloads).getNextStartedActivity();
        assertEquals(PdfWebviewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(SCHOOL + "download/syllabus.pdf", view.getStringExtra("url"));
        row.findViewById(R.id.download).performClick();
        assertEquals(SCHOOL + "download/syllabus.pdf", lastDownload());
    }

    @Test
    public void pdfViewerShowsDownloadsAndSharesItsPdf() {
        String pdf = SCHOOL + "download/holidays.pdf";
        PdfWebview2Activity viewer = open(PdfWebview2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), PdfWebview2Activity.class).putExtra("url", pdf));
        assertEquals("https://docs.google.com/viewer?embedded=true&url=" + pdf,
                shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());
        viewer.findViewById(R.id.downloadIv).performClick();
        assertEquals(pdf, lastDownload());
        viewer.findViewById(R.id.shareIv).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(pdf, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webViewerLoadsItsUrl() {
        String page = "http://www.website.example/";
        WebviewActivity viewer = open(WebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", page));
        assertEquals(page, shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    static int colour(int drawable) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(1, 1);
    }

    static int colour(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static String daysAgo(int days) {
        return new SimpleDateFormat("dd MMM yyyy").format(date(LocalDate.now().minusDays(days)));
    }
}
