/*
 * Comment cell that shows a nickname, date, car type, round-cornered portrait, HTML content with
 * emoji, a comment number, and up to three thumbnails from "imgs". Delete and like controls are
 * handled by a CDelAndLike instance, which gets the same root view in InitId and the same row in
 * Disp. Tapping the portrait opens a test-data list for the commenter's uid2. Tapping a thumbnail
 * opens a preview of that one image.
 */
package com.IxneRel.DateListBaseCell;

import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.R;
import com.IxneRel.Today.CDelAndLike;
import com.IxneRel.Today.CQueryTestDataList;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import net.bravevel.app.GlideApp;
import net.bravevel.app.emoji.InputHelper;
import net.bravevel.app.util.UIHelper;

public class TestCommentImgAdapterImpl extends AdapterIxneRelCommon {
    TextView nickname,
            CarType,
            content,
            commentno,
            commentdate
                    ;

    ImageView img0,img1,img2;
    ImageView portrait;
    /**
     * One instance per cell, bound in step with this adapter's InitId and Disp.
     */
    CDelAndLike DelAndLike =new CDelAndLike();

    /**
     * Makes the view visible again because an earlier row with fewer images may have hidden it.
     * Loads a 100x150 fitCenter thumbnail, and the click previews only this URL as a one-element
     * array.
     */
    void DispImg(ImageView mImg,String url){
        mImg.setVisibility(View.VISIBLE);
        GlideApp.with(mImg).load(url).placeholder(R.drawable.loading).override(100,150).fitCenter().into(mImg);
        mImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] imgs={url};
                UIHelper.showImagePreview(v.getContext(), imgs);            }
        });
    }

    @Override
    public void InitId(View rootView) {
        nickname= rootView.findViewById(R.id.nickname);
        portrait= rootView.findViewById(R.id.portrait);
        content= rootView.findViewById(R.id.content);
        CarType=rootView.findViewById(R.id.CarType);
        commentdate=rootView.findViewById(R.id.commentdate);
        commentno = rootView.findViewById(R.id.commentno);

        img0= rootView.findViewById(R.id.img0);
        img1= rootView.findViewById(R.id.img1);
        img2= rootView.findViewById(R.id.img2);
        imglist=rootView.findViewById(R.id.imglist);
        DelAndLike.InitId(rootView);

    }

    View imglist;
    @Override
    protected void Disp(Object ItemData, View Cell) {
        JSONObject Data=(JSONObject)ItemData;
        // A null row returns early and leaves the views showing whatever they held before.
        if(Data==null){
            return;
        }


        // Captured by the portrait click listener below, so each bind's listener uses that bind's
        // row.
        String uid2 = Util.CheckNull(Data.getString("uid2"));

        String theNickName= Util.CheckNull(Data.getString("nickname"));
        nickname.setText(theNickName);

        String TheCommentDate=Util.CheckNull(Data.getString("commentdate"));
        commentdate.setText(TheCommentDate);

        String TheCarType= Util.CheckNull(Data.getString("CarType"));
        CarType.setText(TheCarType);

        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8));
        String URL=Util.CheckNull(Data.getString("portrait"));
        GlideApp.with(portrait)
                .load(URL)
                .apply(options)
                .placeholder(R.drawable.person)
                .into(portrait);

        String ContentData=Util.CheckNull(Data.getString("content"));
        // Content is parsed as HTML before the emoji step, so markup in the text is rendered
        // rather than shown as text.
        Spanned span=Html.fromHtml(ContentData);
        Spannable emojiText = InputHelper.displayEmoji(  content.getContext().getResources(),span);
        content.setText(emojiText);


        commentno.setText(Util.CheckNull(Data.getString("commentno")));


        DelAndLike.Disp( Data,Cell);
        portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes 0, the row's uid2, and a label built from the nickname plus a fixed
                // suffix.
                CQueryTestDataList.CreateNew(0,uid2," "+theNickName+" 提供");
            }
        });

        JSONArray imgs=Data.getJSONArray("imgs");


        // A null or empty "imgs" array hides the whole strip; otherwise the slots fill in order.
        // Example: with 2 entries, img0 and img1 show and img2 is hidden. With more than 3
        // entries, only the first three are shown.
        if(imgs==null||imgs.size()==0) {
            imglist.setVisibility(View.GONE);
        }else{
            imglist.setVisibility(View.VISIBLE);

            if(imgs.size()>0)
            DispImg(img0, Util.CheckNull(imgs.getString(0)));
            if(imgs.size()>1)
                DispImg(img1, Util.CheckNull(imgs.getString(1)));
            else
                img1.setVisibility(View.GONE);
            if(imgs.size()>2)
                DispImg(img2, Util.CheckNull(imgs.getString(2)));
            else
                img2.setVisibility(View.GONE);
        }
        }


    @Override
    public int GetLayoutId() {
        return R.layout.cell_today_testcommentimg;        }


    }
