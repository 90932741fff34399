/*
 * ChooserImage, also used by the list-share test, takes the next activity the app started, asserts
 * it is a chooser wrapping ACTION_SEND of the given type with a content uri of the app's file
 * provider, asks that provider for the file's display name and size, and decodes the file from the
 * share directory. The test runs the main screen's share through CSystemFunc with a JSON command
 * and expects a PNG the size of the window's content view.
 */
package com.IxneRel.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.Main.CTestDataUploadTest;
import com.RaldaTo.CAutoApp;
import com.UQNewCar.AppDriver;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The main screen's share (system function 113, MainActivity.Share through CShareBase) saves a
 * screenshot and offers it to the system share chooser as a FileProvider7 content uri.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CShareBaseTest {
    /** The shared image behind the next chooser the app started: checks the intent, decodes the uri. */
    public static Bitmap ChooserImage(String type) throws Exception {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each share can be
        // read once.
        Intent chooser = shadowOf(AppDriver.App()).getNextStartedActivity();
        assertNotNull("no chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.UQNewCar.android7.fileprovider", uri.getAuthority());
        // The provider knows the file behind the uri: the screenshot the app saved.
        try (Cursor c = AppDriver.App().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The display name is resolved against the share directory, and the provider's size
            // must equal that file's length.
            File f = new File(CAutoApp.GetShareStorageDir(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(f.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
            byte[] b = Files.readAllBytes(f.toPath());
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
    }

    @Test
    public void mainScreenShareOffersItsScreenshotToTheChooser() throws Exception {
        Activity main = CTestDataUploadTest.StartApp();
        shadowOf(AppDriver.App()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The share is started through the system-function dispatcher with a JSON command, not a
        // tap.
        CSystemFunc.NewSystemFunc(JSONObject.parseObject("{\"FuncCode\":113}"));
        // The main screen shares PNG.
        Bitmap shot = ChooserImage("image/png");
        // The decor view's first child is the content area, whose size the shot must match; the
        // width check rules out both being zero.
        View content = ((android.view.ViewGroup) main.getWindow().getDecorView()).getChildAt(0);
        assertEquals(content.getWidth(), shot.getWidth());
        assertEquals(content.getHeight(), shot.getHeight());
        assertTrue(shot.getWidth() > 0);
    }
}
