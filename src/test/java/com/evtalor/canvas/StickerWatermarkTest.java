/*
 * Follows a sticker from the canvas through two activities and back. The canvas starts the catalog
 * list for a result, the list starts the picture grid for a result, and the picked picture's path
 * travels back as the "imagePath" extra through both results. Robolectric does not route results
 * between activities, so the test starts each screen with Host.start and hands each result back
 * with receiveResult, in order: pictures to catalogs, then catalogs to canvas. Along the way, a
 * tap on the catalog that is not installed must open the buy screen instead.
 */
package com.evtalor.canvas;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.evtalor.Host;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.CatalogActivity;
import com.evtalor.ezywatermarklite.CatalogPictures;
import com.evtalor.ezywatermarklite.CatalogPicturesBuyActivity;
import com.evtalor.ezywatermarklite.CatalogsData;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import static com.evtalor.canvas.CanvasScreen.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stickers: the catalog list, the installed Artistic catalog's pictures, and the picked sticker
 * coming back to the canvas as an image watermark. A catalog not installed opens the buy screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StickerWatermarkTest {

    @After
    public void tearDown() {
        CanvasScreen.close();
    }

    @Test
    public void pickArtisticSticker() throws Exception {
        CanvasActivity canvas = CanvasScreen.open(800, 600);
        tap(canvas, R.id.btnSticker);
        ShadowActivity.IntentForResult toCatalogs = shadowOf(canvas).getNextStartedActivityForResult();
        // The test keeps this request's intent, so the catalog result can later be handed back as
        // the answer to it.
        assertEquals(179, toCatalogs.requestCode);
        CatalogActivity catalogs = (CatalogActivity) Host.start(toCatalogs.intent);
        ListView rows = catalogs.findViewById(R.id.lvCatalogList);
        // Row 0 is the installed Artistic catalog and row 1 is Emoticons, which is not downloaded.
        CatalogsData artistic = (CatalogsData) rows.getAdapter().getItem(0);
        CatalogsData emoticons = (CatalogsData) rows.getAdapter().getItem(1);
        assertEquals("Artistic", artistic.getCatalog_name());
        assertTrue(artistic.isCatalog_isDownloaded());
        assertEquals("Emoticons", emoticons.getCatalog_name());
        assertFalse(emoticons.isCatalog_isDownloaded());

        // A catalog that is not installed opens the buy screen.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent buy = shadowOf(catalogs).getNextStartedActivity();
        assertEquals(CatalogPicturesBuyActivity.class.getName(), buy.getComponent().getClassName());
        // The buy screen learns which catalog to offer from the "catalog_name" extra.
        assertEquals("Emoticons", buy.getStringExtra("catalog_name"));

        // The installed Artistic catalog shows its pictures; the first one is picked.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ShadowActivity.IntentForResult toPictures = shadowOf(catalogs).getNextStartedActivityForResult();
        CatalogPictures pictures = (CatalogPictures) Host.start(toPictures.intent);
        GridView grid = pictures.findViewById(R.id.gvCatalogPictures);
        // The installed Artistic catalog shows three pictures.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Picking a picture finishes the grid and leaves its result behind.
        assertTrue(pictures.isFinishing());
        Intent picked = shadowOf(pictures).getResultIntent();
        String path = picked.getStringExtra("imagePath");
        // The picked picture lives in the catalog image folder.
        assertTrue(path.startsWith(Common.getT_EzyWatermarkCatalogImage(canvas).getAbsolutePath()));
        try (InputStream original = canvas.getAssets().open("Artistic/Artistic_Orignal/Artistic1.png")) {
            // The file must equal the bundled asset byte for byte.
            assertArrayEquals(original.readAllBytes(), Files.readAllBytes(new File(path).toPath()));
        }

        // The path goes back through the catalog list to the canvas.
        shadowOf(catalogs).receiveResult(toPictures.intent, shadowOf(pictures).getResultCode(), picked);
        assertTrue(catalogs.isFinishing());
        // The list passes the result on and finishes, and its result is then handed to the canvas
        // as the answer to the sticker request.
        shadowOf(canvas).receiveResult(toCatalogs.intent, shadowOf(catalogs).getResultCode(), shadowOf(catalogs).getResultIntent());
        Host.await("the sticker watermark", () -> CanvasScreen.imageView(canvas) != null);
        assertEquals("catalog", CanvasScreen.watermarks(canvas).get(0).getStrWatermarkTypeName());
        assertEquals(Collections.singletonList("camera_library_facebook_catalog_recent"), CanvasScreen.kinds(canvas));
        // The drawable is as wide as the decoded sticker file.
        assertEquals(android.graphics.BitmapFactory.decodeFile(path).getWidth(),
                CanvasScreen.imageView(canvas).getDrawable().getIntrinsicWidth());
        // The sticker is saved once to the recents.
        assertEquals(1, Common.getT_RecentySavedWatermarkImages(canvas).list().length);
        assertEquals(Activity.RESULT_OK, shadowOf(catalogs).getResultCode());
    }
}
