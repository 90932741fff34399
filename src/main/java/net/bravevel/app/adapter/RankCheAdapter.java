/*
 * Binds one car ranking entry to each list row. It reuses a recycled row when its tag holds a
 * `ViewHolder`, and otherwise inflates `cell_rankche` and caches a new holder in the tag. It then
 * loads the brand logo through `GlideApp` and writes the rank, percentage, RPM and label texts.
 * The items come from `mDatas`, which is inherited from `ListBaseAdapter`.
 */
package net.bravevel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.RaldaTo.Common.MathFunc;

import net.bravevel.app.GlideApp;
import net.bravevel.app.R;
import net.bravevel.app.base.ListBaseAdapter;
import net.bravevel.app.bean.RankChe;

public class RankCheAdapter extends ListBaseAdapter<RankChe> {


    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        final RankChe item = mDatas.get(position);
        Context context = parent.getContext();
        RankCheAdapter.ViewHolder vh;

        // A view without a tag did not come from this adapter, so it cannot be reused and a fresh
        // cell is inflated.
        if (convertView == null || convertView.getTag() == null) {

            convertView = getLayoutInflater(parent.getContext())
                    .inflate(R.layout.cell_rankche, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (RankCheAdapter.ViewHolder) convertView.getTag();
        }

        // The placeholder drawable shows until the logo loads. Binding to `vh.logo` replaces any
        // load still pending for the row's previous item.
        GlideApp.with(vh.logo).load(item.brandLogo).placeholder(R.drawable.shuangche40).into(vh.logo);
        vh.rank_brandname.setText(item.brandName);
        // Visibility is reset first because a recycled row may have been hidden for an earlier
        // item with no car type.
        vh.platform.setVisibility(View.VISIBLE);
        if (item.cartype.isEmpty()) {
            vh.platform.setText("");
            vh.platform.setVisibility(View.GONE);
        } else {
            vh.platform.setText(item.cartype);
        }

        // The `P100` result is shown with a percent sign; for example, a result of 45 becomes
        // "45%".
        int carPsdRate = MathFunc.P100(item.RPMPSD, item.SumPSD);

        String carPsdText = String.format("%d%%",carPsdRate);
        // `RankNo` is zero-based. A rank above one million drops the "第" prefix: `RankNo` 0 shows
        // "第1名", while `RankNo` 1000000 shows "1000001名".
        if (item.RankNo+1 > 1000000){
            vh.rank_rankseq.setText(String.format("%d名", item.RankNo+1));
        }else{
            vh.rank_rankseq.setText(String.format("第%d名", item.RankNo+1));
        }

        vh.rank_che_rpmpsd.setText(String.valueOf(item.RPMPSD));
        vh.rank_che_sumpsd.setText(String.valueOf(carPsdText));

        // A negative jitter means only the RPM is shown. For example, RPM 3000 with jitter 50
        // shows "3000±50", and with jitter -1 shows "3000".
        if (item.RPMJitter >= 0){
            vh.rank_che_rpmjitter.setText(String.format("%d±%d", item.RPM, item.RPMJitter));
        }else{
            vh.rank_che_rpmjitter.setText(String.format("%d", item.RPM));
        }
        // The label is cleared so recycled rows do not keep stale text. When a label exists,
        // `NumInfo` overwrites the RPM text set just above, so this block must stay after it.
        vh.rank_che_label.setText("");
        if (item.Label != null && !item.Label.isEmpty()){
            vh.rank_che_label.setText(item.Label);
            vh.rank_che_rpmjitter.setText(item.NumInfo);
        }

        return convertView;
    }

    /**
     * Caches the child views of one inflated cell, so `findViewById` runs once per cell instead of
     * once per bind.
     */
    static class ViewHolder {
        ImageView logo;
        TextView rank_score;
        TextView rank_brandname;
        TextView platform;
        TextView rank_rankseq;
        TextView rank_che_rpmpsd;
        TextView rank_che_sumpsd;
        TextView rank_che_rpmjitter;
        TextView rank_che_label;

        public ViewHolder(View view) {
            logo = (ImageView)view.findViewById(R.id.rank_brandlogo) ;

            rank_brandname= (TextView)view.findViewById(R.id.rank_brandname)  ;

            platform = (TextView)view.findViewById(R.id.tv_tweet_platform);
            platform = (TextView)view.findViewById(R.id.tv_tweet_platform);

            rank_che_rpmpsd= (TextView)view.findViewById(R.id.rank_che_rpmpsd)  ;
            rank_che_sumpsd= (TextView)view.findViewById(R.id.rank_che_sumpsd)  ;
            rank_che_rpmjitter = (TextView)view.findViewById(R.id.rank_che_rpmjitter)  ;

            rank_rankseq= (TextView)view.findViewById(R.id.rank_rankseq)  ;
            rank_che_label= (TextView)view.findViewById(R.id.rank_che_label)  ;
        }
    }
}
