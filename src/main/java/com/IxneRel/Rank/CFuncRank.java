/*
 * Shows one of three server-fetched ranking lists for a chosen day inside a common activity, with
 * tabs for switching between lists and a date picker for changing the day. Init keeps a weak
 * reference to the activity and calls InitId, which binds the views, sets today's day number and
 * loads the third list type by default. Each list builder first drops every existing list, so at
 * most one list field is non-null, and that field marks the active mode for the title methods and
 * the date listener. The shared DateNum, packed as year*10000 + month*100 + day, is sent with
 * every request and reset by the date picker.
 */
package com.IxneRel.Rank;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.Common.MathFunc;
import com.RaldaTo.TimeUtils;
import com.IxneRel.Common.ActivityCommon;
import com.IxneRel.Common.ActivityCommonFunc;
import com.IxneRel.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import net.bravevel.app.adapter.RankCheAdapter;
import net.bravevel.app.adapter.RankDrvAdapter;
import net.bravevel.app.adapter.RankPersonalAdapter;
import net.bravevel.app.api.remote.OSChinaApi;
import net.bravevel.app.base.BaseActivity;
import net.bravevel.app.base.ListBaseAdapter;
import net.bravevel.app.base.QueryListBase;
import net.bravevel.app.bean.ListEntity;
import net.bravevel.app.bean.RankChe;
import net.bravevel.app.bean.RankCheList;
import net.bravevel.app.bean.RankDrv;
import net.bravevel.app.bean.RankDrvList;
import net.bravevel.app.bean.RankPersonal;
import net.bravevel.app.bean.RankPersonalList;
import net.bravevel.app.util.XmlUtils;

public class CFuncRank  implements ActivityCommonFunc {
    /**
     * Weak so this helper does not keep the activity alive; it stays null until Init runs, so the
     * date button and ShowMainTitle need Init first.
     */
    WeakReference<BaseActivity> MyActivity = null;


    QueryListBase<RankDrv> ListRankDrv = null;
    QueryListBase<RankPersonal> ListRankPersonal = null;
    QueryListBase<RankChe> ListRankChe = null;
    /**
     * Day number in YYYYMMDD digit form; it is 0 until InitId replaces it with today's value.
     */
    long DateNum = 0;

    TextView func_rank_title = null;
    TextView func_rank_che = null;
    TextView func_rank_personal = null;
    TextView func_rank_drv = null;
    TextView func_rank_date = null;

    /**
     * Passes itself to ActivityCommon.CreateNew, so the object is created before Init can hand it
     * an activity.
     */
    public CFuncRank() {
        ActivityCommon.CreateNew(this);
    }

    @Override
    public String getActionBarTitle() {
        // Chooses the title from whichever list is non-null; when none exists yet, such as before
        // InitId, it falls through to the third title.
        if(ListRankDrv != null) {
            return "驾驶排行榜";
        }else if(ListRankPersonal != null) {
            return "车况排行榜";
        }else
           return "车型排行榜";
    }
    @Override
    public int GetLayoutId() {
        return R.layout.func_rank;
    }

    @Override
    public boolean haveSpinner() {
        return false;
    }

    /**
     * Clears each existing list's data before dropping the reference, so no list is left running
     * detached; afterward all three fields are null until a builder sets one.
     */
    void ClearData() {
        if(ListRankDrv != null)
            ListRankDrv.ClearData();
        if(ListRankChe != null)
            ListRankChe.ClearData();
        if(ListRankPersonal != null)
            ListRankPersonal.ClearData();

        ListRankDrv = null;
        ListRankPersonal = null;
        ListRankChe = null;
    }

    void ClearLocalRecordFlag() {
        // Writes 0 under the key "RankDrv." plus the current DateNum in the private "Config"
        // preferences, whichever list made the call.
        SharedPreferences pref = CAutoApp.MyContext.getSharedPreferences("Config",  Context.MODE_PRIVATE);
        SharedPreferences.Editor sh_Pref = pref.edit();
        sh_Pref.putLong("RankDrv." + DateNum, 0);
        sh_Pref.apply();
    }

    /**
     * Like the other two builders: it clears the old mode, builds a list whose requests carry
     * DateNum and the page index kept by QueryListBase, then attaches it to vListBase and
     * refreshes; vListBase must already be set by InitId.
     */
    void InitListRankPersonal() {
        ClearData();

        ListRankPersonal = new QueryListBase<RankPersonal>() {
            @Override
            protected ListBaseAdapter<RankPersonal> getListAdapter() {
                return new RankPersonalAdapter();
            }

            @Override
            protected void sendRequestData(AsyncHttpResponseHandler handler) {
                OSChinaApi.GetRankPersonal(DateNum, mCurrentPage, handler);
            }

            @Override
            protected ListEntity<RankPersonal> parseList(InputStream is) {
                RankPersonalList list = XmlUtils.toBean(RankPersonalList.class, is);
                // A failed XML parse is passed back as null rather than an empty list.
                if(list == null)
                    return null;
                // Error code 101 in the response result resets the local record flag for this day,
                // then the parsed list is still returned.
                if(list.result.getErrorCode() == 101)
                    ClearLocalRecordFlag();
                return list;
            }
        };

        ListRankPersonal.Init(vListBase, vListBase.getContext());
        ListRankPersonal.DoRefresh();
    }

    void InitListRankDrv() {
        ClearData();

        ListRankDrv = new QueryListBase<RankDrv>() {
            @Override
            protected ListBaseAdapter<RankDrv> getListAdapter() {
                return new RankDrvAdapter();
            }

            @Override
            protected void sendRequestData(AsyncHttpResponseHandler handler) {
                OSChinaApi.GetRankDrv(DateNum, mCurrentPage, handler);
            }

            @Override
            protected ListEntity<RankDrv> parseList(InputStream is) {
                RankDrvList list = XmlUtils.toBean(RankDrvList.class, is);
                if(list == null)
                    return null;

                // Same handling as the other lists: a null parse ends early, and code 101 clears
                // the day's flag before returning.
                if(list.result.getErrorCode() == 101)
                    ClearLocalRecordFlag();
                return list;
            }
        };

        ListRankDrv.Init(vListBase, vListBase.getContext());
        ListRankDrv.DoRefresh();
    }

    void InitListRankChe() {
        ClearData();

        ListRankChe = new QueryListBase<RankChe>() {
            @Override
            protected ListBaseAdapter<RankChe> getListAdapter() {
                return new RankCheAdapter();
            }

            @Override
            protected void sendRequestData(AsyncHttpResponseHandler handler) {
                OSChinaApi.GetRankChe(DateNum, mCurrentPage, handler);
            }

            @Override
            protected ListEntity<RankChe> parseList(InputStream is) {
                RankCheList list = XmlUtils.toBean(RankCheList.class, is);
                if(list == null)
                    return null;
                // Same as the other lists: code 101 clears the day's local flag, and the list is
                // returned anyway.
                if(list.result.getErrorCode() == 101)
                    ClearLocalRecordFlag();
                return list;
            }
        };

        ListRankChe.Init(vListBase, vListBase.getContext());
        ListRankChe.DoRefresh();
    }

    public void ShowMainTitle() {
        // Returns quietly if the activity has been collected; if no list is active, the title is
        // left as it is.
        if(MyActivity.get() == null)
            return;
        if(ListRankDrv != null) {
            MyActivity.get().setActionBarTitle("驾驶排行榜");
        }else if(ListRankPersonal != null) {
            MyActivity.get().setActionBarTitle("车况排行榜");
        }else if(ListRankChe != null) {
            MyActivity.get().setActionBarTitle("车型排行榜");
        }
    }

    /**
     * Container that every list builder attaches to; it must be found before the first InitList
     * call.
     */
    View vListBase = null;
    void InitId(View view) {
        func_rank_title = (TextView) view.findViewById(R.id.func_rank_title);
        func_rank_che = (TextView) view.findViewById(R.id.func_rank_che);
        func_rank_drv = (TextView) view.findViewById(R.id.func_rank_drv);
        func_rank_personal = (TextView) view.findViewById(R.id.func_rank_personal);
        func_rank_date = (TextView) view.findViewById(R.id.func_rank_date);

        func_rank_che.setTypeface(CAutoApp.iconfont);
        func_rank_drv.setTypeface(CAutoApp.iconfont);
        func_rank_personal.setTypeface(CAutoApp.iconfont);
        func_rank_date.setTypeface(CAutoApp.iconfont);
        vListBase = view.findViewById(R.id.ListBase);

        // DateNum and vListBase are both set before the default list loads, because its first
        // request and Init call depend on them.
        DateNum = TimeUtils.toDateNum(CAutoApp.currentTimeMillis());
        func_rank_title.setText(MathFunc.DateNum2Str(DateNum));
        InitListRankChe();

        func_rank_che.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InitListRankChe();
                        // Each tab rebuilds its list from page start and then updates the action
                        // bar title to match the newly non-null field.
                        ShowMainTitle();
                    }
                });

        func_rank_drv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InitListRankDrv();
                ShowMainTitle();
            }
        });

        func_rank_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InitListRankPersonal();
                ShowMainTitle();
            }
        });

        func_rank_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker on the current DateNum: digits YYYYMMDD give year =
                // DateNum/10000, month = (DateNum%10000)/100 - 1 because the picker counts months
                // from 0, and day = DateNum%100.
                new DatePickerDialog(MyActivity.get(),
                        DateSetListener,
                        (int) DateNum / 10000,
                        ((int) DateNum % 10000) / 100 - 1,
                        (int) DateNum % 100
                ).show();
            }
        });
    }

    DatePickerDialog.OnDateSetListener DateSetListener = new DatePickerDialog.OnDateSetListener() {

        /**
         * @param view The view associated with this listener.
         * @param year The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility
         *                    with {@link java.util.Calendar}.
         * @param dayOfMonth The day of the month that was set.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Packs the picked date back into YYYYMMDD form, adding 1 to undo the picker's 0-based
            // month so it round-trips with the split above.
            DateNum = year * 10000 + (monthOfYear + 1) * 100 + dayOfMonth;
            func_rank_title.setText(MathFunc.DateNum2Str(DateNum));
            // Reloads only the mode that is active, now using the new DateNum; if no list exists,
            // only the title text changes.
            if(ListRankDrv != null)
                InitListRankDrv();
            else if(ListRankChe != null)
                InitListRankChe();
            else if(ListRankPersonal != null)
                InitListRankPersonal();
        }
    };

    @Override
    public void Init(ActivityCommon activity) {
        MyActivity = new WeakReference<BaseActivity>(activity);

        // Views are found through the window's decor view, so the activity's layout must already
        // be set when Init is called.
        View view = activity.getWindow().getDecorView();
        InitId(view);
    }

    @Override
    public void onDestroy() {

    }
}
