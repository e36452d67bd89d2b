/*
 * Exercises buying and downloading a sticker catalog from the canvas's sticker button. Files
 * written under Outside's "catalog" folder are what its server offers. The test opens the Eagles
 * catalog's buy screen and clicks its last toolbar button three times: unpaid, it shows the
 * purchase dialog; owned but offline, it shows the network toast; owned and online, it requests a
 * download. hostDownload then fulfils that download from the server. Finally the paused catalog
 * list is resumed, to see the row marked downloaded and its two stickers in the grid. The download
 * field is shared with tearDown, so a request left unfinished is ended.
 */
package com.evtalor.outside;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.CatalogActivity;
import com.evtalor.ezywatermarklite.CatalogPicturesBuyActivity;
import com.evtalor.ezywatermarklite.CatalogsData;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The canvas's sticker catalogs: a catalog downloads from the catalog server only once bought, and its stickers are then listed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogDownloadTest {

    /**
     * Supplies the served folders and files, the server's request log and the network switch used
     * below.
     */
    @Rule
    public Outside outside = new Outside();
    /** The request the host serves; its download task polls until it ends, so @After fails it if the test stopped first. */
    private ShadowDownloadManager.ShadowRequest download;

    @After
    public void tearDown() {
        // Null when the test stopped before any request was made. A request that already succeeded
        // keeps its status.
        if (download != null && download.getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
            download.setStatus(DownloadManager.STATUS_FAILED);
        }
        Host.unpaid();
    }

    @Test
    public void boughtCatalogDownloadsAndListsItsStickers() throws Exception {
        // The server's Eagles catalog: two stickers, each with its thumbnail.
        File eagles = outside.newFolder("catalog", "eagles");
        // Each sticker adds two files, so the two stickers give the four entries counted after
        // unzipping.
        for (String name : new String[]{"eagle1", "eagle2"}) {
            TestMedia.photo(new File(eagles, name + ".png"), 40, 40, Color.YELLOW);
            TestMedia.photo(new File(eagles, name + "-Thumbs.png"), 10, 10, Color.YELLOW);
        }
        // Only used because the canvas needs canvasPicturePath to open.
        File photo = TestMedia.photo(outside.newFile("photo.jpg"), 120, 80, Color.BLUE);
        Activity canvas = Host.start(new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class)
                .putExtra("canvasPicturePath", photo.getAbsolutePath()).putExtra("isTemplate", false));
        Host.await("the canvas", () -> canvas.findViewById(R.id.imageViewCanvas) != null);
        canvas.findViewById(R.id.btnSticker).performClick();
        // Built from the intent the canvas started. The controller is kept so the list can be
        // paused now and resumed after the download.
        ActivityController<CatalogActivity> catalogs = Robolectric.buildActivity(CatalogActivity.class,
                shadowOf(canvas).getNextStartedActivity()).setup();
        ListView list = catalogs.get().findViewById(R.id.lvCatalogList);
        int eaglesRow = 0;
        // Searches by name with no bound, so it relies on an Eagles row being listed.
        while (!((CatalogsData) list.getAdapter().getItem(eaglesRow)).getCatalog_name().equals("Eagles")) {
            eaglesRow++;
        }
        // Precondition: not yet downloaded, so the later true reading shows the download's effect.
        assertFalse(((CatalogsData) list.getAdapter().getItem(eaglesRow)).isCatalog_isDownloaded());
        list.performItemClick(null, eaglesRow, eaglesRow);
        CatalogPicturesBuyActivity buy = (CatalogPicturesBuyActivity) Host.startNext(catalogs.get());
        catalogs.pause();
        // The last child of this container is the button clicked in all three cases below.
        ViewGroup toolbarEnd = buy.findViewById(R.id.endButtonsContainer);
        DownloadManager downloads = (DownloadManager) buy.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager hostDownloads = Shadow.extract(downloads);

        // Not bought: the purchase dialog, and nothing downloads.
        toolbarEnd.getChildAt(toolbarEnd.getChildCount() - 1).performClick();
        Dialog purchase = ShadowDialog.getLatestDialog();
        assertTrue(purchase.isShowing());
        assertEquals(buy.getString(R.string.ID_INAPP_PURCHASE_STAMPS_MSG),
                ((TextView) purchase.findViewById(android.R.id.message)).getText().toString());
        purchase.dismiss();
        // The unpaid click must not have queued any DownloadManager request.
        assertEquals(0, hostDownloads.getRequestCount());

        // Bought, but offline: the network toast, and the server is never asked.
        BillingClient.setOwnedSkusForTesting(BillingClient.SkuType.INAPP, "catalog.eagles.test");
        // Owned from here on, so only the network decides what the next click does.
        Outside.network(false);
        toolbarEnd.getChildAt(toolbarEnd.getChildCount() - 1).performClick();
        Host.await("the network toast", () -> buy.getString(R.string.NETWORK_ERROR).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(outside.server().requests().isEmpty());

        Outside.network(true);
        // The new request is detected by downloadId changing from this value, whatever the offline
        // click left in it.
        long offlineId = buy.downloadId;
        toolbarEnd.getChildAt(toolbarEnd.getChildCount() - 1).performClick();
        // The download task polls the host's DownloadManager and posts its progress without pause.
        Outside.waitOffLooper("the download request", () -> buy.downloadId != offlineId);
        // Stored in the field so tearDown can fail it if the test stops before it completes.
        download = Shadow.extract(hostDownloads.getRequest(buy.downloadId));
        // Completes the request on the test thread, which ends the download task's polling.
        hostDownload(download);
        // The buy screen finishing is the signal that the zip was unpacked.
        Host.await("the catalog unzipped", buy::isFinishing);
        File stickers = new File(Common.getT_StickersAppPath(buy), "eagles");
        assertEquals(4, stickers.list().length);

        // After resuming, the same row must report the catalog as downloaded.
        catalogs.resume();
        assertTrue(((CatalogsData) list.getAdapter().getItem(eaglesRow)).isCatalog_isDownloaded());
        list.performItemClick(null, eaglesRow, eaglesRow);
        Activity pictures = Host.startNext(catalogs.get());
        GridView grid = pictures.findViewById(R.id.gvCatalogPictures);
        // Two grid items, one per sticker; the thumbnails are not counted separately.
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** The host's DownloadManager: fetches the request's URL with its headers into its destination, and completes it. */
    private static void hostDownload(ShadowDownloadManager.ShadowRequest shadow) throws Exception {
        // Connects to the same URL the app queued, against Outside's server.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getUri().toString()).openConnection();
        // Copies the app's request headers, so the server sees the request as the app built it.
        for (Pair<String, String> header : shadow.getRequestHeaders()) {
            connection.setRequestProperty(header.first, header.second);
        }
        // Any status other than 200 fails the test before a file is written.
        assertEquals(200, connection.getResponseCode());
        File destination = new File(shadow.getDestination().getPath());
        // The destination folder may not exist yet; the return value of mkdirs is not checked.
        destination.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Both sizes are set before the status, so a poll that sees success also reads the full
        // size.
        shadow.setTotalSize(destination.length());
        shadow.setBytesSoFar(destination.length());
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    }
}
