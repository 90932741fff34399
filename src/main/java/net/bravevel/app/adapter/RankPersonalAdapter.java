/*
 * Binds personal ranking rows, using one layout for the current user's row (`isself == 1`) and
 * another for every other row. A recycled row is reinflated when its layout does not match the
 * item. Each bind fills the avatar, name and car type, the rank label, the `RPMPSD` value and a
 * percentage computed by `MathFunc.P100`. Clicking the avatar or car type calls `setattention` on
 * the `AppContext` singleton and shows a toast.
 */
package net.bravevel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.RaldaTo.Common.MathFunc;

import net.bravevel.app.AppContext;
import net.bravevel.app.R;
import net.bravevel.app.base.ListBaseAdapter;
import net.bravevel.app.bean.RankPersonal;
import net.bravevel.app.widget.AvatarView;

public class RankPersonalAdapter extends ListBaseAdapter<RankPersonal> {


    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        final RankPersonal item = mDatas.get(position);
        RankPersonalAdapter.ViewHolder vh;
        Context context = parent.getContext();
        // A fresh cell picks its layout by `isself`; any value other than 1 gets the "other"
        // layout.
        if (convertView == null || convertView.getTag() == null) {
            if (item.isself==1){
                convertView = getLayoutInflater(parent.getContext())
                        .inflate(R.layout.cell_rankpersonal_self, null);
            }else{
                convertView = getLayoutInflater(parent.getContext())
                        .inflate(R.layout.cell_rankpersonal_other, null);
            }
            vh = new RankPersonalAdapter.ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (RankPersonalAdapter.ViewHolder) convertView.getTag();

            // the self and other layouts differ; the rank label is only visible in the self one
            if ((vh.rank_rankseq.getVisibility() == View.VISIBLE) && (item.isself==0)){
                convertView = getLayoutInflater(parent.getContext())
                        .inflate(R.layout.cell_rankpersonal_other, null);
                vh = new RankPersonalAdapter.ViewHolder(convertView);
                convertView.setTag(vh);
            }
            if ((vh.rank_rankseq.getVisibility() == View.GONE) && (item.isself==1)){
                convertView = getLayoutInflater(parent.getContext())
                        .inflate(R.layout.cell_rankpersonal_self, null);
                vh = new RankPersonalAdapter.ViewHolder(convertView);
                convertView.setTag(vh);
            }
        }

        vh.face.setUserInfo(item.useq, item.nickname);
        vh.face.setAvatarUrl(item.portrait);
        vh.rank_name.setText(item.nickname);
        // Visibility is reset because a recycled row may have hidden the platform view for an
        // earlier item.
        vh.platform.setVisibility(View.VISIBLE);
        if (item.cartype.isEmpty()){
            vh.platform.setText("");
            vh.platform.setVisibility(View.GONE);
        }else{
            vh.platform.setText(item.cartype);
        }

        // The `P100` result is shown with a percent sign, for example 62 becomes "62%".
        int drvPsdRate = MathFunc.P100(item.RPMPSD, item.SumPSD);
        String drvPsdText = String.format("%d%%",drvPsdRate);

        // `RankNo` is zero-based. Ranks above one million omit the "第" prefix, so `RankNo` 1000000
        // shows "1000001名".
        if (item.RankNo+1 > 1000000){
            vh.rank_rankseq.setText(String.format("%d名", item.RankNo+1));
        }else{
            vh.rank_rankseq.setText(String.format("第%d名", item.RankNo+1));
        }


        // The "other" layout has no visible rank label, so the rank is appended to the value:
        // `RPMPSD` 57 with `RankNo` 4 shows "57第5名". The self row shows just "57".
        if (item.isself == 0){
            vh.func_psd_rpmpsd.setText(String.format("%d第%d名", item.RPMPSD, item.RankNo+1));
        }else{
            vh.func_psd_rpmpsd.setText(String.valueOf(item.RPMPSD));
        }
        vh.func_psd_sumpsd.setText(String.valueOf(drvPsdText));

        return convertView;
    }

    /**
     * Caches the child views of one inflated cell and attaches its click listeners once, when the
     * cell is created.
     */
    static class ViewHolder {
        AvatarView face;
        TextView rank_name;
        TextView rank_score;
        TextView func_psd_rpmpsd;
        TextView func_psd_sumpsd;
        TextView rank_rankseq;
        TextView platform;

        public ViewHolder(View view) {
            face = (AvatarView)view.findViewById(R.id.rank_portrait);
            rank_name= (TextView)view.findViewById(R.id.rank_name)  ;
            platform = (TextView)view.findViewById(R.id.tv_tweet_platform);

            rank_name= (TextView)view.findViewById(R.id.rank_name)  ;
            platform = (TextView)view.findViewById(R.id.tv_tweet_platform);
            func_psd_rpmpsd= (TextView)view.findViewById(R.id.func_psd_rpmpsd)  ;
            func_psd_sumpsd= (TextView)view.findViewById(R.id.func_psd_sumpsd)  ;

            rank_rankseq= (TextView)view.findViewById(R.id.rank_rankseq)  ;

            face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The avatar's `id` and `name` are read when clicked, so they follow the item
                    // most recently bound to this reused cell.
                    AppContext.getInstance().setattention("1", String.valueOf(face.id), face.name);
                    AppContext.showToast("自选用户【" + face.name + "】");
                }
            });
            platform.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The car type comes from the label's current text; the empty third argument
                    // differs from the user case, which passes the name.
                    AppContext.getInstance().setattention("0", String.valueOf(platform.getText()), "");
                    AppContext.showToast("自选车型【" + platform.getText() + "】");
                }
            });
        }
    }
}
