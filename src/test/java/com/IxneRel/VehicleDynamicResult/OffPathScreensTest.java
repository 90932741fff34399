/*
 * Starts the app over one stored day report, then opens each screen or component the main
 * navigation never reaches, the way its own entry point would, and checks that each shows its
 * content. Every step shares the one started activity and its inflater. The stored report feeds
 * the NVH lists, and a kernel message fills the event list. Activities that a tap starts are read
 * back with AppDriver.Next in the order they were started.
 */
package com.IxneRel.VehicleDynamicResult;

import static com.IxneRel.Main.CTestDataUploadTest.Report;
import static com.IxneRel.Main.CTestDataUploadTest.StartApp;
import static com.IxneRel.Main.CTestDataUploadTest.StoreDay;
import static com.UQNewCar.Looping.Until;
import static com.IxneRel.VehicleDynamicResult.ResultsDriver.Texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.IxneRel.Common.Preferences;
import com.IxneRel.Guide.GuideLayoutComponent;
import com.IxneRel.Guide.MutiComponent;
import com.IxneRel.JsInterface.CWebviewJs;
import com.IxneRel.Main.ProfAnylizerActivity;
import com.IxneRel.MediaPlayer.CRecyclerPlayer;
import com.IxneRel.MediaPlayer.CVideoPlayerCommon;
import com.IxneRel.NVHDetection.CFuncRPMTestList;
import com.IxneRel.NVHDetection.CFuncReportSummery;
import com.IxneRel.NVHDetection.CFuncTestSummery;
import com.IxneRel.R;
import com.IxneRel.VDCommon.CVehicleDynamicEvent;
import com.UQNewCar.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screens and parts nothing on the main path opens, each started the way its own
 * CreateNew/Init would be: Main.ProfAnylizerActivity, VehicleDynamicResult.CPageEvent with the two
 * dialogs it opens, the NVHDetection pages, MediaPlayer, Guide and JsInterface.
 */
@RunWith(RobolectricTestRunner.class)
public class OffPathScreensTest {
    @Test
    public void offPathScreensShowTheirLayouts() throws Exception {
        // The day report is stored before StartApp so that the NVH list pages built later find one
        // day holding one test; the row counts of 3 and 2 below rest on it.
        StoreDay(Report(System.currentTimeMillis(), "朗逸", 800));
        Activity main = StartApp();
        LayoutInflater inflater = LayoutInflater.from(main);

        ProfAnylizerActivity.CreateNew();
        Activity prof = AppDriver.Next();
        CheckBox keep = prof.findViewById(R.id.IsStorageWavSensor);
        assertTrue(keep.isShown());
        // The tap must persist at once, because the preference is read straight back under the key
        // the checkbox id matches.
        keep.performClick();
        assertTrue(Preferences.getBoolean("Config.IsStorageWavSensor", false));
        prof.findViewById(R.id.closeParent).performClick();
        assertTrue(prof.isFinishing());

        // CPageEvent at a session's start: the live underpan row, then an event of the kernel.
        View events = inflater.inflate(R.layout.vd_page_event, null);
        // InitDisp binds the page to this inflated layout first, so DoAtStartWorking has a list to
        // fill; the event then arrives as a kernel message 19 carrying JSON.
        CPageEvent.Instance().InitDisp(events, R.id.VehicleDynamicDisp);
        CPageEvent.Instance().DoAtStartWorking();
        CVehicleDynamicEvent.Instance().PassbyMsg(Message.obtain(null, 19,
                "{\"Type\":\"YawInfo\",\"RollMM\":30,\"GPSSpeed\":40,\"NoCommitSvr\":true}"));
        ListView list = events.findViewById(R.id.listview_refresh);
        // Two rows: row 0 is the live row added at start, and row 1 is the event, whose text shows
        // the RollMM of 30.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Texts(list.getAdapter().getView(1, null, list)).contains("侧倾离地30mm"));
        // The chart is closed before the help button is tapped, so the next AppDriver.Next returns
        // the voice screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.vd_g_layout).performClick();
        Activity chart = AppDriver.Next();
        assertTrue(chart.findViewById(R.id.lineChart).isShown());
        chart.findViewById(R.id.btnCloseParent).performClick();
        events.findViewById(R.id.EnableBeepStatusHelp).performClick();
        Activity voice = AppDriver.Next();
        ListView items = voice.findViewById(R.id.listview_refresh);
        assertTrue(items.isShown() && items.getAdapter().getCount() > 0);

        // NVHDetection: the day's tests and the date list, on a list page of the reports tab; the
        // summary on its own layout.
        ViewGroup tests = inflater.inflate(R.layout.vd_page1, null).findViewById(R.id.data_report);
        // Each NVH page gets its own fresh inflation of the list page, since Init looks up its
        // list view inside the group it is given.
        CFuncRPMTestList.Instance().Init(tests);
        ListView testList = tests.findViewById(R.id.listview_refresh);
        assertEquals(3, testList.getAdapter().getCount()); // car title, day summary, one test
        ViewGroup days = inflater.inflate(R.layout.vd_page1, null).findViewById(R.id.data_report);
        CFuncTestSummery.Instance().Init(days);
        ListView dayList = days.findViewById(R.id.listview_refresh);
        assertEquals(2, dayList.getAdapter().getCount()); // car title, one day
        View summery = inflater.inflate(R.layout.nvh_report_summery, null);
        new CFuncReportSummery().Init(summery);
        assertEquals("车况检测汇总", ((TextView) summery.findViewById(R.id.detection_title)).getText().toString());

        // MediaPlayer: paged videos, the first page loads its video; a single player beside it.
        String video = "http://p.carapp.example/img/video/clip.png";
        // The RecyclerView is attached to the activity at a fixed 320 by 480 so that layout runs
        // and creates pages; Until then waits up to 5 s for the first child.
        RecyclerView pages = new RecyclerView(main);
        main.addContentView(pages, new ViewGroup.LayoutParams(320, 480));
        // The subclass supplies the content: every index may play, every page gets the same URL,
        // and each title reads with its position, so page 0 must show the title checked below.
        CRecyclerPlayer player = new CRecyclerPlayer() {
            public boolean CanPlay(int index) { return true; }
            public String GetVideoUrl(int position) { return video; }
            public void DispThumb(int position, ImageView thumb, TextView title) { title.setText("第" + position + "段"); }
        };
        player.Init(pages);
        assertTrue(Until(() -> pages.getChildCount() > 0, 5000));
        player.ScrollTo(0, null);
        // The first page's VideoView gets the URL only some time after ScrollTo, so the test polls
        // for up to 10 s.
        assertTrue(Until(() -> video.equals(shadowOf((VideoView) pages.getChildAt(0).findViewById(R.id.videoView)).getVideoURIString()), 10000));
        assertEquals("第0段", ((TextView) pages.getChildAt(0).findViewById(R.id.PlayTitle)).getText().toString());
        FrameLayout item = (FrameLayout) inflater.inflate(R.layout.mediaplayer_item, null);
        VideoView one = item.findViewById(R.id.videoView);
        // A single player sets its URI straight away, so this check needs no wait.
        new CVideoPlayerCommon(one).setVideoUrl("file:///sdcard/clip.mp4");
        assertEquals("file:///sdcard/clip.mp4", shadowOf(one).getVideoURIString());

        // Guide components and the web page's JS bridge.
        MutiComponent tip = new MutiComponent();
        tip.TipMsg = "点这里开始";
        assertTrue(Texts(tip.getView(inflater)).contains("点这里开始"));
        GuideLayoutComponent guide = new GuideLayoutComponent();
        guide.LayoutId = R.layout.startwork_guide;
        assertNotNull(guide.getView(inflater));
        WebView web = new WebView(main);
        // Constructing the bridge registers a JavaScript interface named uqche on the WebView; the
        // instance itself is not kept.
        new CWebviewJs(web);
        assertNotNull(shadowOf(web).getJavascriptInterface("uqche"));
    }
}
