/*
 * Binds driver ranking rows, using one layout for the current user's row (`isself == 1`) and
 * another for every other row. Recycled rows are swapped for a fresh inflation when their layout
 * does not match the item. Each bind fills the avatar, name, car type, score with rank, hit
 * counters, damage and a bar derived from the score. Each holder attaches click listeners to the
 * avatar and car type. These listeners call `setattention` on the `AppContext` singleton and then
 * show a toast.
 */
package net.bravevel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;

import net.bravevel.app.AppContext;
import net.bravevel.app.R;
import net.bravevel.app.base.ListBaseAdapter;
import net.bravevel.app.bean.RankDrv;
import net.bravevel.app.widget.AvatarView;

public class RankDrvAdapter extends ListBaseAdapter<RankDrv> {


    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        final RankDrv item = mDatas.get(position);
        RankDrvAdapter.ViewHolder vh;
        Context context = parent.getContext();
        // For a new cell, the layout is picked by `isself`. Any value other than 1 gets the
        // "other" layout.
        if (convertView == null || convertView.getTag() == null) {
            if (item.isself==1){
                convertView = getLayoutInflater(parent.getContext())
                        .inflate(R.layout.cell_rankdrv_self, null);
            }else{
                convertView = getLayoutInflater(parent.getContext())
                        .inflate(R.layout.cell_rankdrv_other, null);
            }
            vh = new RankDrvAdapter.ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (RankDrvAdapter.ViewHolder) convertView.getTag();

            // the self and other layouts differ; the rank label is only visible in the self one
            if ((vh.rank_rankseq.getVisibility() == View.VISIBLE) && (item.isself==0)){
                convertView = getLayoutInflater(parent.getContext())
                        .inflate(R.layout.cell_rankdrv_other, null);
                vh = new RankDrvAdapter.ViewHolder(convertView);
                convertView.setTag(vh);
            }
            if ((vh.rank_rankseq.getVisibility() == View.GONE) && (item.isself==1)){
                convertView = getLayoutInflater(parent.getContext())
                        .inflate(R.layout.cell_rankdrv_self, null);
                vh = new RankDrvAdapter.ViewHolder(convertView);
                convertView.setTag(vh);
            }
        }

        vh.face.setUserInfo(item.useq, item.nickname);
        vh.face.setAvatarUrl(item.portrait);
        vh.rank_name.setText(item.nickname);
        // The platform view is made visible again because a recycled row may have hidden it for an
        // item with no car type.
        vh.platform.setVisibility(View.VISIBLE);
        if (item.cartype.isEmpty()){
            vh.platform.setText("");
            vh.platform.setVisibility(View.GONE);
        }else{
            vh.platform.setText(item.cartype);
        }

        // Score is divided by 10000 with integer division, so 853000 shows "85分". The self layout
        // shows the rank in its own label, while other rows combine score and rank: `RankNo` 11
        // gives "85分第12名".
        if (item.isself == 1){
            vh.func_drv_Driftage0.setText(String.format("%d分", item.score/10000));
            if (item.RankNo+1 > 1000000){
                vh.rank_rankseq.setText(String.format("%d名", item.RankNo+1));
            }else{
                vh.rank_rankseq.setText(String.format("第%d名", item.RankNo+1));
            }
        }else{
            vh.func_drv_Driftage0.setText(String.format("%d分第%d名", item.score/10000, item.RankNo+1));
        }

        // Each count is passed together with a derived value: 40 per hit-fly and 100 per strike,
        // so 3 hit-flies pass 3 and 120.
        CAutoApp.SetHurtText(vh.func_drv_HitFlyNum, item.HitFlyNum, item.HitFlyNum*40,false);
        CAutoApp.SetHurtText(vh.func_drv_StrikeNum, item.StrikeNum, item.StrikeNum*100,false);
        vh.func_drv_hurt.setText(String.format("%d/%d", item.Hurt, item.HP));
        // The bar shows 100 minus the displayed score, so a score of 85 gives progress 15. Scores
        // above 100 give negative values, which `ProgressBar` clamps to its minimum.
        vh.func_drv_hpbar.setProgress(100-item.score/10000);

        return convertView;
    }

    /**
     * The lookups are made once per inflated cell. The click listeners are also attached here,
     * once per cell, rather than on every bind.
     */
    static class ViewHolder {
        AvatarView face;
        TextView rank_name;
        TextView rank_score;
        TextView func_drv_Driftage0;
        TextView func_drv_HitFlyNum;
        TextView func_drv_StrikeNum;
        TextView func_drv_hurt;
        ProgressBar func_drv_hpbar;
        TextView rank_rankseq;
        TextView platform;

        public ViewHolder(View view) {
            face = (AvatarView)view.findViewById(R.id.rank_portrait);
            rank_name= (TextView)view.findViewById(R.id.rank_name)  ;
            platform = (TextView)view.findViewById(R.id.tv_tweet_platform);

            rank_name= (TextView)view.findViewById(R.id.rank_name)  ;
            platform = (TextView)view.findViewById(R.id.tv_tweet_platform);
            func_drv_Driftage0= (TextView)view.findViewById(R.id.func_drv_Driftage0)  ;
            func_drv_HitFlyNum= (TextView)view.findViewById(R.id.func_drv_HitFlyNum)  ;
            func_drv_StrikeNum= (TextView)view.findViewById(R.id.func_drv_StrikeNum)  ;
            func_drv_hurt= (TextView)view.findViewById(R.id.func_drv_hurt)  ;
            func_drv_hpbar= (ProgressBar) view.findViewById(R.id.func_drv_hpbar) ;

            rank_rankseq= (TextView)view.findViewById(R.id.rank_rankseq)  ;

            face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // `face.id` and `face.name` are read at click time, so the call uses whatever
                    // user was last bound to this recycled cell. "1" is the kind used for users,
                    // and "0" the kind used below for car types.
                    AppContext.getInstance().setattention("1", String.valueOf(face.id), face.name);
                    AppContext.showToast("自选用户【" + face.name + "】");
                }
            });
            platform.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The car type is taken from the label's current text, so it always matches
                    // the row as last bound.
                    AppContext.getInstance().setattention("0", String.valueOf(platform.getText()), "");
                    AppContext.showToast("自选车型【" + platform.getText() + "】");
                }
            });
        }
    }
}
