/*
 * Abstract base that drives a ListView inside a SwipeRefreshLayout from rows supplied by a
 * subclass. InitList finds both views in the given root, installs a BaseAdapter whose count and
 * row views come from getCount and getCellView, sends a pull-to-refresh to Query and sends a tap
 * to OnItemClickListener. getCellView reuses a recycled row only when the cell kept in its tag is
 * exactly the class GetCellClsType gives for that position. Otherwise it gets a cell from
 * GetCellObj or by reflection, inflates that cell's layout and binds it with GetData. MainView,
 * Adapter and swipeRefreshLayout are set only in InitList, so InitList must run before QueryEnd
 * and InitScreenShot, and before notifyDataSetChanged has any effect.
 */
package com.IxneRel.CommonList;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public abstract class CCommonListBase {
    /**
     * Root view passed to InitList; InitScreenShot looks up the screenshot button and image in it.
     */
    View MainView;
    protected BaseAdapter Adapter;
    public ListView vListBase;

    float LastRowY = 0;
    int Next = 0;
    int CurrIndex = 0;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Before InitList this does nothing, because Adapter is still null.
     */
    public void notifyDataSetChanged() {
        if(Adapter==null) return;
        Adapter.notifyDataSetChanged();
    }

    /**
     * Stops the refresh indicator that a swipe starts together with Query; it uses
     * swipeRefreshLayout, so InitList must have run first.
     */
    public void QueryEnd() {
        swipeRefreshLayout.setRefreshing(false);
    }

    static LayoutInflater getLayoutInflater(View view) {
        return (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Called on every pull-to-refresh; the subclass reloads its rows and then calls QueryEnd.
     */
    public abstract void Query();

    /**
     * Row data handed to the cell's Disp each time a row is bound or rebound.
     */
    public abstract JSONObject GetData(int position);

    public abstract int getCount();

    /**
     * Must name a class implementing CCommonListBaseCell with a no-argument constructor that
     * reflection can reach, or the row is drawn as an empty View.
     */
    public abstract Class<?> GetCellClsType(int position);

    public abstract void OnItemClickListener(int position, View view);

    /**
     * Hook for supplying a ready-made cell; returning null makes getCellView create one through
     * NewCell.
     */
    public CCommonListBaseCell GetCellObj(int position) { return null; }

    /**
     * Returns null when the class is not a CCommonListBaseCell, and also when newInstance fails
     * with an access or instantiation error (that error is only printed).
     */
    CCommonListBaseCell NewCell(final int position, ViewGroup parent) {
        Class<?> superclass = CCommonListBaseCell.class;
        Class<?> cls = GetCellClsType(position);

        if (!superclass.isAssignableFrom(cls)) {
            return null;
        }

        CCommonListBaseCell cell = null;
        try {
            cell = (CCommonListBaseCell) cls.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return cell;
    }

    /**
     * Binds row position to a view; each failure path returns a bare View, so that row shows blank
     * instead of throwing.
     */
    public View getCellView(int position, View convertView, ViewGroup parent) {
        CCommonListBaseCell cell = null;

        if (convertView != null) {
            // A recycled view with no cell in its tag cannot be rebound, so an empty View is
            // handed back.
            if (convertView.getTag() == null) return new View(parent.getContext());
            Class<?> superclass = CCommonListBaseCell.class;
            if (!superclass.isAssignableFrom(convertView.getTag().getClass())) {
                return new View(parent.getContext());
            }
            cell = (CCommonListBaseCell) convertView.getTag();

            if (cell == null) Log.v("IxneRel", "=====1========");

            if (cell.getClass() == null) Log.v("IxneRel", "=====2========");

            Class<?> cls = GetCellClsType(position);
            if (cls == null) Log.v("IxneRel", "=====3========");

            // Reuse the recycled view only when its cell type fits this row
            if (cls != null && cell.getClass() == cls) {
                // Example: rows 0 and 1 are both CellResultAdvice, so a view recycled from row 0
                // is rebound to row 1 here; if row 1 were CellResultSummery it would go on to a
                // fresh inflation below.
                cell.Disp(position, GetData(position), convertView);
                return convertView;
            } else {
                Log.v("IxneRel", "New cls Name");
            }
        }

        // A cell from GetCellObj takes precedence over reflection but is still type-checked.
        cell = GetCellObj(position);
        if (cell != null) {
            Class<?> superclass = CCommonListBaseCell.class;
            if (!superclass.isAssignableFrom(cell.getClass())) {
                return new View(parent.getContext());
            }
        }

        if (cell == null) cell = NewCell(position, parent);
        if (cell == null) return new View(parent.getContext());

        View view;
        int layoutId = cell.GetLayoutId(position);
        LayoutInflater inflater = getLayoutInflater(parent);

        // Inflated with no parent, so the root element's layout_ attributes are not resolved
        // against the list.
        view = inflater.inflate(layoutId, null);
        if (view == null) return new View(parent.getContext());

        // The tag stores the cell so a later recycle of this view can find it. InitId must come
        // before Disp, because Disp writes into the child views that InitId looks up.
        view.setTag(cell);
        cell.InitId(view);
        cell.Disp(position, GetData(position), view);
        return view;
    }

    public interface ScreenShotCallback {
        void onScreenShotCallback(String ShareId);
    }

    public void InitScreenShot(final ScreenShotCallback cb) {
        InitScreenShot(null, cb);
    }

    /**
     * Shows the screenshot button and fades it from 1.0 to 0.6 alpha over 8000 ms, passing a
     * Runnable that hides its text and swaps its background. A tap on the button or on
     * screenshotImg runs PreCB, hides the button, captures vListBase through
     * CFuncCommon.ShareListView and passes the result to cb. If the layout has no screenshot view,
     * nothing is set up.
     */
    public void InitScreenShot(final Runnable PreCB, final ScreenShotCallback cb) {
        final View screenshot = MainView.findViewById(R.id.screenshot);
        if (screenshot == null) return;
        screenshot.setVisibility(View.VISIBLE);
        final View screenshotTxt = screenshot.findViewById(R.id.screenshotTxt);
        CFuncCommon.DoFadeAlphaAnimation(screenshot, 8000, 1.0f, 0.6f, new Runnable() {
            @Override
            public void run() {
                screenshotTxt.setVisibility(View.GONE);
                screenshot.setBackgroundResource(R.drawable.ad_select_version3);
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreCB != null) PreCB.run();
                // Hide the button so it does not appear in the captured list
                screenshot.setVisibility(View.INVISIBLE);
                // Posting with a 10 ms delay lets the invisible state take effect before the list
                // is captured; the button is shown again after the capture.
                screenshot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The last argument is true only when no callback was given.
                        String Url = CFuncCommon.ShareListView(vListBase, true, cb == null);
                        if (cb != null) cb.onScreenShotCallback(Url);
                        screenshot.setVisibility(View.VISIBLE);
                    }
                }, 10);
            }
        };
        screenshot.setOnClickListener(close);
        MainView.findViewById(R.id.screenshotImg).setOnClickListener(close);
    }

    /**
     * Must be called once with the root view before the list is used; it sets the fields the other
     * methods rely on.
     */
    public void InitList(View view) {
        MainView = view;
        vListBase = (ListView) view.findViewById(R.id.listview_refresh);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Query();
            }
        });


        // getItem returns the position itself and getItemId is always 0, so item objects and ids
        // carry no row identity.
        Adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return CCommonListBase.this.getCount();
            }

            @Override
            public Object getItem(int arg0) {
                return arg0;
            }

            @Override
            public long getItemId(int arg0) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getCellView(position, convertView, parent);
            }
        };

        // The list takes focus only when no child inside a row wants it, which lets focusable
        // views within cells receive focus.
        vListBase.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        vListBase.setAdapter(Adapter);

        vListBase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnItemClickListener(position, view);
            }
        });
    }

    public interface OnCurrIndexChanged{
        void CurrIndexChanged(int pos);
    }

    OnCurrIndexChanged onCurrIndexChanged;
    public void SetOnCurrIndexChanged(OnCurrIndexChanged onCurrIndexChanged) {
        this.onCurrIndexChanged = onCurrIndexChanged;
    }

    public int GetCurrIndex() { return CurrIndex; }
}
