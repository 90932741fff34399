/*
 * Drives the first launch through the agreement screen into MainActivity and checks what that
 * leaves behind: the stored IsUserProtocol flag, three bottom tabs that each move the scroll
 * layout to their own page, a second launch that skips the agreement, and a setup menu that opens
 * the about screen and two asset web pages. StartAndAgree is also used by MainActivityExitTest to
 * reach a MainActivity.
 */
package com.IxneRel.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.MyScrollLayout;
import com.IxneRel.R;
import com.RaldaTo.CAutoApp;
import com.UQNewCar.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    /**
     * The first screen must be an ActivityFullScreenCommon with a BtnOK. Idle comes between the
     * click and Next, so work queued by the click can run before the next activity is taken. The
     * returned activity is not type-checked here; callers check it themselves.
     */
    static Activity StartAndAgree() throws Exception {
        AppDriver.Launch();
        Activity agreement = AppDriver.Next();
        assertTrue(agreement instanceof ActivityFullScreenCommon);
        agreement.findViewById(R.id.BtnOK).performClick();
        AppDriver.Idle();
        return AppDriver.Next();
    }

    @Test
    public void agreementLeadsToMainWithThreeTabsAndIsAskedOnce() throws Exception {
        Activity main = StartAndAgree();
        assertTrue(main instanceof MainActivity);
        assertTrue(CAutoApp.MyContext.getSharedPreferences("Config", 0).getBoolean("IsUserProtocol", false));

        LinearLayout tabs = main.findViewById(R.id.lllayout);
        MyScrollLayout pages = main.findViewById(R.id.NewCarScrollMain);
        assertEquals(3, tabs.getChildCount());
        // Going 2, 1, 0 means each later click has to move the page away from the one before, so a
        // tab that does nothing fails the check.
        for (int i : new int[]{2, 1, 0}) {
            tabs.getChildAt(i).performClick();
            AppDriver.Idle();
            assertEquals(i, pages.GetCurrScreen());
        }

        // The second start goes straight to MainActivity.
        AppDriver.Launch();
        assertTrue(AppDriver.Next() instanceof MainActivity);
    }

    @Test
    public void setupMenuOpensAboutAgreementAndPrivacy() throws Exception {
        Activity main = StartAndAgree();
        // pages and items are parallel arrays. A null page marks the About item, whose screen is
        // checked for the version text instead of a loaded URL.
        String[] pages = {null, "file:///android_asset/agreement.html", "file:///android_asset/privage.html"};
        int[] items = {R.id.MenuAbout, R.id.MenuAgreement, R.id.MenuPrivate};
        for (int i = 0; i < items.length; i++) {
            // The setup button is clicked on every pass, so each item is picked from a newly shown
            // popup, the latest one the app recorded.
            main.findViewById(R.id.btr_main_setup).performClick();
            PopupWindow menu = shadowOf(AppDriver.App()).getLatestPopupWindow();
            menu.getContentView().findViewById(items[i]).performClick();
            Activity dialog = AppDriver.Next();
            if (pages[i] == null) {
                TextView version = dialog.findViewById(R.id.Version);
                assertTrue(version.getText().toString().endsWith(CAutoApp.VersionName));
            } else {
                WebView web = dialog.findViewById(R.id.web_diag_1);
                assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
            }
        }
    }
}
