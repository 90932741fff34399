package net.bravevel.app.ui;

import static com.IxneRel.Main.CTestDataUploadTest.StartApp;
import static com.UQNewCar.Looping.Until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import net.bravevel.app.R;
import com.UQNewCar.AppDriver;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * An image of a comment opens the image preview (UIHelper.showImagePreview); its WeChat
 * share goes through the listener the main screen set (ImagePreviewActivity.WechatShareListener)
 * to the real WeChat SDK, which refuses: no WeChat app is installed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewActivityTest {
    @Test
    public void commentImageOpensThePreviewWhoseWechatShareReachesWechat() throws Exception {
        Activity main = StartApp();
        String img = "http://p.carapp.example/img/comment/photo.png";
        JSONObject row = JSONObject.parseObject("{\"MsgType\":\"TestComment\",\"Data\":{\"nickname\":\"甲\",\"content\":\"看图\"}}");
        row.getJSONObject("Data").put("imgs", new String[]{img});
        View cell = AdapterIxneRelCommon.getCellViewCommon(row, 0, null, new ListView(main), false);
        cell.findViewById(com.IxneRel.R.id.img0).performClick();

        Activity preview = AppDriver.Next();
        assertTrue(preview instanceof ImagePreviewActivity);
        // The preview covers the main screen, which the system stops.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.image_preview_index)).getText().toString());
        ViewPager pager = preview.findViewById(R.id.image_preview_pager);
        ImageView page = (ImageView) pager.getChildAt(0);
        // The server's picture (a blue disc), fitted to the page, in place of the placeholder.
        assertTrue("image shown", Until(() -> page.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == page.getWidth()
                && ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(page.getWidth() / 2, page.getWidth() / 2) == 0xFF4A7FB5, 10000));

        // Shared to a friend, then the same (cached) image to the timeline: each reached the WeChat
        // SDK, which refuses it: there is no WeChat app here.
        preview.findViewById(R.id.image_preview_share_friend).performClick();
        assertTrue(Until(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(l -> l.msg.startsWith("sendReq failed")).count() == 1, 10000));
        preview.findViewById(R.id.image_preview_share_timeline).performClick();
        assertTrue(Until(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(l -> l.msg.startsWith("sendReq failed")).count() == 2, 10000));
        assertNull(shadowOf(AppDriver.App()).getNextStartedActivity());
    }
}
