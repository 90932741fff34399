/*
 * Builds and shows a user-centre list cell: a grid of up to nine menu slots and an optional notice
 * strip with a clickable, partly coloured message. InitId caches the views and fills the grid with
 * a built-in default menu, so the cell has content before any data arrives. Disp then redraws the
 * VIP badge and the notice, and replaces the menu only when the item carries a MenuList. Each menu
 * entry is a JSON object with Logo, Name and a FuncData command that CSystemFunc.NewSystemFunc
 * runs on click.
 */
package com.IxneRel.DateListBaseCell;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.RoundedImageView;
import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.Main.MainActivity;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;

import net.bravevel.app.AppContext;

public class UserCenterAdapterImpl extends AdapterIxneRelCommon {

    /**
     * Slot i of a menu list goes to the view at index i here, so the views are filled in this
     * order and not in menu0..menu8 order; DispMenu handles at most these nine entries.
     */
    private static int [] MenuIdList = {R.id.menu0, R.id.menu1, R.id.menu2, R.id.menu6, R.id.menu7, R.id.menu8, R.id.menu3, R.id.menu4, R.id.menu5 };

    View MainView;
    ImageView IsVip;
    View XiaoLaBa;

    TextView tips;
    TextView msg;


    /**
     * Only the target URL is percent-encoded; uid and dispname go into the query as given. If
     * encoding throws, the raw URL is used.
     */
    static JSONObject MPDispURL(String uid, String displogo, String name, String dispname, String URL ) {
        try {
            URL = URLEncoder.encode(URL,"utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String StdMPPage = "pages/WebHelp/WebHelp";
        return  MPPage(uid,displogo,name,String.format( StdMPPage+"?URL=%s&uid2=%s&CMD=WXShare&Title=%s",URL,uid,dispname));
    }

    /**
     * Returns a menu entry {FuncData, Logo, Name} whose FuncData asks for a mini-program page to
     * be opened at URL.
     */
    static JSONObject MPPage(String uid, String displogo, String name, String URL ) {
        JSONObject FuncData =new JSONObject();
        FuncData.put("FuncCmd","OpenWXMP");
        FuncData.put("AppId","YOUR_WXMP_APP_ID");
        FuncData.put("URL",URL);
        FuncData.put("Version","RELEASE");

        JSONObject UIData = new JSONObject();
        UIData.put("FuncData",FuncData);
        UIData.put("Logo",displogo);
        UIData.put("Name",name);
        return  UIData;
    }

    /**
     * Same entry shape as MPPage, but FuncData holds only a FuncCode and no URL.
     */
    static JSONObject showLoginActivity( String uid, String displogo, String name ) {
        JSONObject FuncData =new JSONObject();
        FuncData.put("FuncCode", "104");

        JSONObject UIData = new JSONObject();
        UIData.put("FuncData",FuncData);
        UIData.put("Logo",displogo);
        UIData.put("Name",name);
        return  UIData;
    }


    /**
     * The six entries fill the first two rows of three in DispMenu; the third row stays hidden.
     */
    public JSONArray NewDefaultMenuList() {
        JSONArray MenuList = new JSONArray();
        AppContext.getInstance().getLoginUid();
        String uid2 = AppContext.getInstance().getLoginUid2();
        MenuList.add(MPDispURL(uid2,"logo180_space","加治抖\n交流群","加治抖交流微信群","https://mp.weixin.qq.com/s/OY2ULVtL4DZhG2ikgQylXw"));
        MenuList.add(MPDispURL(uid2,"u_kefu","加客服\n微信","加客服微信","https://mp.weixin.qq.com/s/-d1wR7wumWfScaJTrPsDEQ"));
        MenuList.add(MPPage(uid2,"u_chexing",  "按车型\n加群","/pages/WXGIndex/WXGCarType") );
        MenuList.add(MPDispURL(uid2,"u_huohuasai",  "专业汽配\n省钱购", "专业汽配省钱购","https://mp.weixin.qq.com/s/koyG1AVQVmprUPENbfgmJA"));
        MenuList.add(MPPage(uid2,"u_freeuse", "友趣会员\n转发免费", "/pages/ad/uqvip/refund"));
        MenuList.add(showLoginActivity(uid2,"u_main",  "我的\n"));
        return MenuList;
    }

    @Override
    public void InitId( View MainView ) {
        this.MainView = MainView;
        IsVip = (ImageView) MainView.findViewById(R.id.isvip);

        XiaoLaBa = MainView.findViewById(R.id.XiaoLaBa);
        XiaoLaBa.setOnClickListener( null );
        tips = (TextView) MainView.findViewById(R.id.tips);
        msg = (TextView) MainView.findViewById(R.id.msg);

        // Hide every group first; DispMenu then shows only the groups its list needs and hides
        // the rest.
        MainView.findViewById( R.id.MenuGrp1).setVisibility( View.GONE);
        MainView.findViewById( R.id.MenuGrp2).setVisibility( View.GONE);
        MainView.findViewById( R.id.MenuGrp3).setVisibility( View.GONE);

        DispMenu(NewDefaultMenuList());
    }

    /**
     * Row groups hold three slots each, so a list of 4 entries shows groups 1 and 2 and hides
     * group 3. Slots past the list end become INVISIBLE (they keep their space) and lose their
     * click handler.
     */
    void DispMenu(JSONArray MenuList) {
        MainView.findViewById( R.id.MenuGrp1).setVisibility( MenuList.size() > 0 ? View.VISIBLE : View.GONE);
        MainView.findViewById( R.id.MenuGrp2).setVisibility( MenuList.size() > 3 ? View.VISIBLE : View.GONE);
        MainView.findViewById( R.id.MenuGrp3).setVisibility( MenuList.size() > 6 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < MenuIdList.length; i++) {
            View item = MainView.findViewById( MenuIdList[i] );
            if (i >= MenuList.size()) {
                item.setVisibility(View.INVISIBLE);
                item.setOnClickListener(null);
                continue;
            }
            JSONObject cell = (JSONObject) MenuList.get(i);
            // A null entry is skipped, so that slot keeps whatever visibility, tag and listener it
            // had before.
            if (cell == null) {
                continue;
            }
            item.setVisibility(View.VISIBLE);
            TextView title = ((TextView) item.findViewById(R.id.itemtv));
            RoundedImageView image = ((RoundedImageView) item.findViewById(R.id.itemimg));
            image.setCornerRadius(4.f); //设置圆角弧度
            String iconurl = Util.CheckNull(cell.getString("Logo"));
            String showname = Util.CheckNull(cell.getString("Name"));
            CFuncCommon.DispURLImg(image, iconurl);

            title.setText(showname);
            // The command is stored on the view tag, so the shared listener reads the current
            // entry's FuncData when clicked rather than capturing the cell.
            item.setTag(cell.getJSONObject("FuncData"));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CSystemFunc.NewSystemFunc(( JSONObject)v.getTag(), MainActivity.Instance().getActivity() );
                }
            });
            // Only the first slot flashes, and its FuncData is stored as CSystemFunc.JoinWXGFunc.
            if( 0 == i ) {
                CFuncCommon.DoFlashAlphaAnimation(item,0);
                CSystemFunc.JoinWXGFunc = cell.getJSONObject("FuncData");
            }



        }
    }

    @Override
    protected void Disp( Object ItemData, View itemView) {
        JSONObject Data = (JSONObject)ItemData;
        String IsVipStr = Util.CheckNull(Data.getString("Vip"));
        CFuncCommon.DrawVipImg(IsVip, IsVipStr);

        JSONObject XiaoLaBaData = Util.getJSONObjectNull(Data,"XiaoLaBa") ;
        DispXiaoLaBa(XiaoLaBaData);

        // Without a MenuList the grid keeps its last content, which is the default menu from
        // InitId if no list has been shown yet.
        JSONArray MenuList = Data.getJSONArray("MenuList");
        if (null != MenuList) {
            DispMenu(MenuList);
        }
    }


    /**
     * A null or empty object hides the strip. The click handler is set only when there is data,
     * and it runs the object's Func entry.
     */
    void DispXiaoLaBa( JSONObject XiaoLaBaData) {
        if( XiaoLaBaData != null &&  !XiaoLaBaData.isEmpty()) {
            XiaoLaBa.setVisibility(View.VISIBLE);
            String tptxt = Util.CheckNull(XiaoLaBaData.getString("Tips"));
            String text = Util.CheckNull(XiaoLaBaData.getString("Msg"));
            int Len = XiaoLaBaData.getIntValue("Len");
            int linkColor = Color.parseColor("#0F68B4");
            tips.setText(tptxt);
            // Len counts characters from the end of Msg that are drawn in the link colour. For
            // "abcdef" with Len 2, ins is 4, "abcd" stays plain and "ef" is coloured. A Len out of
            // range becomes 0, which leaves the whole text plain.
            if (Len < 0 ||  Len > text.length() ) {
                Len = 0 ;
            }
            int ins = text.length() - Len;
            String key1 = text.substring(0, ins);
            String key2 = text.substring(ins);

            SpannableStringBuilder builder = new SpannableStringBuilder(key1);
            builder = CAutoApp.PackColorText(builder, key2, linkColor);

            msg.setText(builder);
            XiaoLaBa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CSystemFunc.NewSystemFunc(XiaoLaBaData.getJSONObject("Func"));
                }
            });
        } else {
            XiaoLaBa.setVisibility(View.GONE);
        }
    }


    @Override
    public int GetLayoutId() {
        return R.layout.cell_today_usercentre;
    }
}
