/*
 * Hosts the detection pages in a ViewPager, one page per stored report of the day held by
 * CTodayString, or a single page when there is none. The adapter creates a CFuncDetection for each
 * page it instantiates and keeps it in an array by position, so live-run calls reach the page on
 * screen through GetCurrDispMgr. Data changes are handled by replacing the adapter through
 * NotifDataChanged; deletions from a page's menu update storage, move the selected index and
 * rebuild. CShare steps through pages, capturing the screen and stitching captures into long
 * images saved as JPEGs.
 */
package com.IxneRel.FuncDetectionDisp;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ElvoBex.CCalcResults;
import com.NorteTix.CCalcResultCollector;
import com.NorteTix.CFuncBeepPlayer;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageManager;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.PermissionReqDialog;
import com.IxneRel.Main.CTestDataUpload;
import com.IxneRel.Main.CTodayString;
import com.IxneRel.Main.MainActivity;
import com.IxneRel.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.viewpagerindicator.CirclePageIndicator;
import com.zf.iosdialog.widget.ActionSheetDialog;

import java.util.List;

public class CFuncDetectionList {

    ViewPager GuidePage;
    CirclePageIndicator pageIndicator;
    MyPagerAdapter adapter;

    /**
     * Notified with the date number after a whole day's data has been deleted.
     */
    public interface OnDeleteAllListener{
        void OnDeleteDatenum(long DateNum);
    }

    private  OnDeleteAllListener OnDeleteAllListener;

    public interface OnTapCarMsgBtnListener{
        void OnTapCarMsgBtn();
    }

    /**
     * Runs when a page's CarMsgBtn is tapped.
     */
    public OnTapCarMsgBtnListener OnTapCarMsgListener;

    /**
     * Pages built for new-car detection (see CFuncDetection.SetForNewCarDetection).
     */
    boolean IsForNewCarDetection = false;

    /**
     * notifyDataSetChanged after the move also makes the pager read the count again, which
     * triggers the adapter's count check.
     */
    public void setCurrentItem(int item)
    {
        GuidePage.setCurrentItem(item);
        adapter.notifyDataSetChanged();
    }

   /**
    * Replaces the adapter rather than notifying the old one, because each adapter fixes its page
    * count and array size when it is created. The stored RPMTestIdx is only applied when it is
    * above 0 and below the page count: with 3 pages, 2 is selected and 5 is ignored.
    */
   public  void NotifDataChanged()
    {
        adapter = new MyPagerAdapter();
        GuidePage.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        int idx = CTodayString.Instance().RPMTestIdx;
        if( idx >0){
            if( idx < adapter.getCount() ) {
                GuidePage.setCurrentItem(idx);
                return;
            }
        }

    }

    /**
     * Selects the last page, e.g. index 4 when there are 5 pages.
     */
    public void setLastItem()
    {
        if(  adapter.getCount() <=0 ){
            return;
        }
        setCurrentItem(adapter.getCount() -1 );
    }

    /**
     * Forwards a live-run update to the page on screen; nothing happens when that page's slot is
     * empty.
     */
    public void  WorkingDisp(CCalcResults calcResults, CCalcResultCollector calcResultCollector, int toEndAuto)
    {
        CFuncDetection CurrDispMgr = GetCurrDispMgr();
        if(CurrDispMgr==null) {
            return;
        }
        CurrDispMgr.Disp( calcResults, calcResultCollector,toEndAuto);
    }

    public void BeginWorkingDisp()
    {
        CFuncDetection CurrDispMgr = GetCurrDispMgr();
        if(CurrDispMgr==null) {
            return;
        }
       CurrDispMgr.BeginWorkingDisp();
    }

    /**
     * Must run before the other methods, since they all use GuidePage or adapter.
     */
    public void Init(View v)
    {
        GuidePage = (ViewPager)v.findViewById(R.id.GuidePage);
        adapter =  new  MyPagerAdapter();
        GuidePage.setAdapter(adapter);
        pageIndicator =  (CirclePageIndicator)v.findViewById(R.id.pageIndicator);
        pageIndicator.setViewPager(GuidePage);
        pageIndicator.setFillColor(Color.parseColor("#FF9933"));
    }

    /**
     * The flag is set before the adapter is created, so every page is built in new-car mode.
     */
    public void Init4NewCar(View v)
    {
        IsForNewCarDetection = true;
        Init(v);
    }


    class MyPagerAdapter extends  PagerAdapter{
        /**
         * -1 until the first getCount; from then on it holds the page count for the life of this
         * adapter.
         */
        int Count = -1;
        /**
         * Field initializers run in order, so Count is already -1 here and this getCount call
         * fixes Count and sizes the array to it. Positions stay inside the array because getCount
         * keeps returning that same value.
         */
        CFuncDetection FuncDetectionList[] = new CFuncDetection[getCount( )];
        @Override
        public int getCount() {
            if(Count >= 0) {
                if(getCountImpl() != Count ) {
                    // the data changed after the adapter was built: rebuild it shortly
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            CFuncDetectionList.this.NotifDataChanged();
                        }
                    }, 10);
                }
                // The old count is still returned, so the pager never asks for a position beyond
                // the array.
                return Count;
            }
            Count = getCountImpl();
            return Count;
        }

        /**
         * Number of stored reports, but at least 1, so an empty or unloaded day still shows one
         * blank detection page.
         */
        public int getCountImpl()
        {
            if( CTodayString.Instance().GetStorageDetail() == null) {
                return 1;
            }
            int ret = CTodayString.Instance().GetStorageDetail().getRaldaToCount();
            if( ret <= 0 ) {
                return 1;
            }
            return ret;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their CFuncDetection object and matched to views through its
            // MainView.
            return view == ((CFuncDetection)object).MainView;
        }

        @Override
        public Object instantiateItem(ViewGroup Parent, int position) {
            LayoutInflater mInflater = LayoutInflater.from(Parent.getContext());
            View mainView = mInflater.inflate(R.layout.func_detection,null,false);
            Parent.addView(mainView);
            CFuncDetection OBJ = new CFuncDetection(mainView);
            // The mode is set before Disp, whose first Init fixes the CarMsgBtn visibility.
            OBJ.SetForNewCarDetection(IsForNewCarDetection);
            OBJ.Disp(position);
            InitDelete(mainView);
            InitCarMsgBtn(mainView);
            FuncDetectionList[position] = OBJ;
            return OBJ;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the slot makes GetCurrDispMgr return null for a page the pager has dropped;
            // its callers check for that.
            FuncDetectionList[position]=null;
            container.removeView(((CFuncDetection)object).MainView);
        }
    }

    /**
     * The current position is always below the array size, but the slot may be null when that page
     * is not instantiated.
     */
    public CFuncDetection GetCurrDispMgr()
    {
        return adapter.FuncDetectionList[GuidePage.getCurrentItem()];
    }

    /**
     * The listener field is read at tap time, so a listener set after the pages exist still takes
     * effect.
     */
    void InitCarMsgBtn(View v)
    {
        View btn = v.findViewById(R.id.CarMsgBtn);
        if (btn == null) {
            return;
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnTapCarMsgListener != null) {
                    OnTapCarMsgListener.OnTapCarMsgBtn();
                }
            }
        });
    }

    /**
     * Each tap builds a menu for the storage loaded at that moment. One item deletes the report on
     * the current page, the other the whole day labelled by its date number; the date is captured
     * when the menu opens. With no storage loaded, no menu appears.
     */
    public void InitDelete(View v)
    {
        v.findViewById(R.id.DelReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CStorageDetail sd = CTodayString.Instance().GetStorageDetail();
                if (sd == null) {
                    return;
                }
                 final  String ItemTitle00 ="当前记录";

                final long DateNum = sd.DateNum;
                final ActionSheetDialog dialog = new ActionSheetDialog(v.getContext());

                dialog.builder();
                dialog.setTitle("选择删除的数据").setCancelable(true).setCanceledOnTouchOutside(true);

                // The page index is used as the report index, since pages map one to one to stored
                // reports.
                final int RaldaToIdx = GuidePage.getCurrentItem();
                if (RaldaToIdx >= 0) {
                    dialog.addSheetItem(ItemTitle00, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            DeleteRPMTestIdx(RaldaToIdx, DateNum);
                        }
                    });
                }

                dialog.addSheetItem(String.format("%s全天数据",MathFunc.DateNum2Str(DateNum)), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        DeleteAllData(DateNum);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Order matters: the storage is removed first, then CTodayString moves to the last remaining
     * day and its last report before the pager is rebuilt for it. The listener and the removal of
     * the upload file follow.
     */
    void DeleteAllData(long DateNum)
    {
        CStorageManager.Instance();
        CStorageManager.RemoveStorageDetail(DateNum);

        CTodayString.Instance().SetLastValidDay();
        CTodayString.Instance().SeekLastRPMTestIdx();
        NotifDataChanged();
        if( OnDeleteAllListener != null ){
            OnDeleteAllListener.OnDeleteDatenum(DateNum);
        }
        DelUploadData(DateNum);
    }

    public void   SetOnDeleteAllListener(OnDeleteAllListener onDeleteAllListener)
    {
        OnDeleteAllListener = onDeleteAllListener;
    }

    /**
     * Deleting the only report deletes the whole day instead. Otherwise the index is clamped to
     * the new last report: with 3 reports, deleting index 2 leaves 2 and shows index 1, while
     * deleting index 0 keeps 0, now the former second report.
     */
    void DeleteRPMTestIdx(int RaldaToIdx, long DateNum) {
        CStorageDetail sd = CTodayString.Instance().StorageDetail;
        if( sd == null ) {
            return;
        }
        if( sd.getRaldaToCount() <=1 ){
            DeleteAllData(DateNum);
            return;
        }
        sd.removeRaldaTo(RaldaToIdx);
        int RPMIdx = RaldaToIdx;
        if(RPMIdx > sd.getRaldaToCount() -1 ) {
            RPMIdx = sd.getRaldaToCount() -1 ;
        }
        sd.WriteOrigName();
        CTodayString.Instance().Refresh();

        // Stored before NotifDataChanged, which applies it only when above 0; the delayed call
        // below also covers index 0.
        CTodayString.Instance().RPMTestIdx = RPMIdx;
        NotifDataChanged();
        final int finalNextIdx = RPMIdx;
        // select the page after the new adapter has been laid out
        new Handler().postDelayed(new Runnable() {
            public void run() {
                GuidePage.setCurrentItem(finalNextIdx);
            }
        }, 100);

        UploadData();
    }


    void  DelUploadData(long DateNum)
    {
        // 删除指定日期的上传数据
        CTestDataUpload.Instance().DelUploadFile(DateNum);
    }
    /**
     * Starts an upload with a listener that does nothing on the result.
     */
    void UploadData()
    {
        CTestDataUpload.Instance().Upload(new CTestDataUpload.OnResultListener() {
            @Override
            public void OnResult() {

            }
        });
    }

    /**
     * Walks pages downward from ShareRPMTestIdx, appends each screen capture to bitmap and writes
     * every 20 captures out as one JPEG.
     */
    class CShare {
        int ShareRPMTestIdx;
        /**
         * Recurses through the posted runnable: select a page, wait 100 ms, capture, repeat.
         * Starting at index 44 with PicNum 0, 45 captures give images of 20, 20 and 5, and the
         * alert reports 3.
         */
        void DoShareNextRPMTestIdx() {
            if (ShareRPMTestIdx < 0) {
                SaveShareImg();
                CFuncCommon.AlartDialog(GuidePage.getContext(), "",String.format("共生成%d个长图，请到相册查看",PicNum));
                return;
            }
            // Checked before the next capture, so one image holds at most 20 captures.
            if (BitNum >= 20) {
                SaveShareImg();
            }
            GuidePage.setCurrentItem(ShareRPMTestIdx);
            ShareRPMTestIdx--;
            // capture the screen once the page has been drawn
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    View View = MainActivity.Instance().getWindow().getDecorView();
                    android.graphics.Bitmap b2 = CFuncCommon.getViewBitmap(View);
                    if (bitmap == null) {
                        bitmap = b2;
                    } else {
                        bitmap = CAutoApp.Merge2Bitmap(bitmap, b2, 2);
                    }
                    BitNum += 1;
                    DoShareNextRPMTestIdx();
                }
            }, 100);

        }
        /**
         * The file name comes from PicNum, e.g. IxneRelShare0; the capture count is then reset for
         * the next image.
         */
        void SaveShareImg() {
            String sFileName = String.format("IxneRelShare%d",PicNum);
            CAutoApp.SaveToJPEG(bitmap, sFileName,true);
            bitmap = null;

            CFuncBeepPlayer.Instance().PlayCamera();

            bitmap = null;
            PicNum++;
            BitNum = 0;
        }

        /**
         * BitNum counts the captures in the open image, PicNum the images saved so far, and bitmap
         * holds the image being stitched.
         */
        int BitNum;
        int PicNum;
        android.graphics.Bitmap bitmap;
        /**
         * Requests the storage permission group after an explanatory dialog; when it is denied for
         * good, the denied list goes to PermissionReqDialog.DoPermissionDenied.
         */
        public void ShareAll() {
            PermissionReqDialog.with(GuidePage.getContext()).
                    SetPermissionMsg("应用将申请【存储/相册】权限，以用于用于读取App早期版本生成的数据").
                    permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    if (never) {
                        PermissionReqDialog.DoPermissionDenied(permissions, GuidePage.getContext());
                    }
                }
            });
        }
    }
    public CShare Share = new CShare();
   public void ShareAll() {
        Share.ShareAll();
    }
}
