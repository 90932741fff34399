/*
 * Checks the screenshots behind sharing, with native graphics so bitmaps get real pixel sizes. The
 * first test stores and uploads a report, opens the first row holding a chart in the TestDataMy
 * list, taps the detail screen's share menu and compares the shared image with the summed heights
 * of every adapter row measured at the list's width. The second calls CFuncCommon.ShareView on a
 * never laid out view in both modes and expects the 截屏失败 toast and no started activity. The third
 * wires ScreenShotCmd to an inflated page and expects its callback to receive a file.
 */
package com.IxneRel.Common;

import static com.IxneRel.Main.CTestDataUploadTest.Report;
import static com.IxneRel.Main.CTestDataUploadTest.StartApp;
import static com.IxneRel.Main.CTestDataUploadTest.StoreDay;
import static com.UQNewCar.Looping.Until;
import static com.IxneRel.Main.CTestDataUploadTest.Upload;
import static com.IxneRel.Today.CQueryTestDataListTest.Func;
import static com.IxneRel.Today.CQueryTestDataListTest.List;
import static com.IxneRel.Today.CQueryTestDataListTest.Rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.IxneRel.R;
import com.UQNewCar.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The share menu of a list screen (ActivityCommon.ShareTo2 on the test detail) takes a long
 * screenshot of the whole list (CFuncCommon.PreScreenShot) and offers it to the share chooser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CFuncCommonTest {
    @Test
    public void detailShareMenuSharesALongScreenshotOfTheWholeList() throws Exception {
        StoreDay(Report(System.currentTimeMillis(), "速腾", 800));
        StartApp();
        Upload();
        // Storage permissions are granted first so saving the screenshot is not held up by a
        // missing permission.
        shadowOf(AppDriver.App()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity my = Func("{\"FuncCmd\":\"TestDataMy\"}");
        List<View> rows = Rows(my);
        int pos = 0;
        while (rows.get(pos).findViewById(R.id.Chart) == null) pos++;
        List(my).performItemClick(rows.get(pos), pos, 0);
        Activity detail = AppDriver.Next();
        int count = Rows(detail).size();
        ListView lv = List(detail);

        View menu = detail.findViewById(R.id.share_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        // The chooser starts after the capture, so the test polls for it.
        assertTrue(Until(() -> shadowOf(AppDriver.App()).peekNextStartedActivity() != null, 10000));
        // The detail list is shared as JPEG.
        Bitmap shot = CShareBaseTest.ChooserImage("image/jpeg");
        // Every row of the list, not only what the screen shows.
        int height = 0;
        for (int i = 0; i < count; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Width is fixed to the list's, height unspecified, so each row takes its natural
            // height; five rows of 120 px would give a 600 px shot.
            row.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        assertEquals(lv.getWidth(), shot.getWidth());
        assertEquals(height, shot.getHeight());
        // The shot is taller than the visible list, so it holds rows beyond the screen.
        assertTrue(shot.getHeight() > lv.getHeight());
    }

    @Test
    public void viewWithNothingToCaptureTellsTheCaptureFailedInsteadOfSharing() throws Exception {
        // Never laid out, so its size is zero and no screenshot can be taken.
        View empty = new View(AppDriver.App());

        // The second argument selects the mode; both calls must end in the same toast.
        CFuncCommon.ShareView(empty, true);
        assertEquals("截屏失败", ShadowToast.getTextOfLatestToast());
        CFuncCommon.ShareView(empty, false);
        assertEquals("截屏失败", ShadowToast.getTextOfLatestToast());
        // Neither call starts a chooser.
        assertNull(shadowOf(AppDriver.App()).getNextStartedActivity());
    }

    @Test
    public void screenshotButtonCapturesAViewThatIsNoList() throws Exception {
        shadowOf(AppDriver.App()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity a = Robolectric.setupActivity(Activity.class);
        // Passing the parent supplies layout params while attachToRoot false leaves adding the
        // view to setContentView.
        View page = LayoutInflater.from(a).inflate(R.layout.vd_page1, new FrameLayout(a), false);
        a.setContentView(page);
        AppDriver.Idle();
        String[] file = {null};
        // The callback gets the saved file; the array holder lets the lambda set it.
        new ScreenShotCmd().InitScreenShot(page.findViewById(R.id.screenshot), page, null, f -> file[0] = f);
        page.findViewById(R.id.screenshot).performClick();
        AppDriver.Idle();
        assertNotNull(file[0]);
    }
}
