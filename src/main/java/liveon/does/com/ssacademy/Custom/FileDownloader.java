/*
 * Queues one download each time the object is constructed. The constructor builds the request from
 * the URL, names the file after the URL's last path segment in the public Downloads folder, and
 * keeps a system notification visible during the download and after it completes.
 */
package liveon.does.com.ssacademy.Custom;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Hands the given URL to the system download manager, which saves it in Downloads.
 */
public final class FileDownloader {

    public FileDownloader(Context context, String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
