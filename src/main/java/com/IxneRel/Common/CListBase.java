/*
 * Adapts a ListView to a view-holder pattern: the constructor attaches an internal BaseAdapter and
 * an item click listener, and both forward to abstract methods that a subclass fills in. For each
 * row, the adapter inflates GetLayoutId's layout only when no recycled view is offered. It keeps
 * the holder from CreateNewHolder in the view's tag, then lets DispHolder bind the row at that
 * position.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

abstract public class CListBase<ViewHolderT>
{
    //原listView;
    ListView _ListView     = null;
    LayoutInflater mLayoutInflater = null;

    //可以在java代码里创建的语法，派生出一个BaseAdapter的实例对象
    BaseAdapter adapter = new BaseAdapter()//配置Adapater
    {
        @Override         public int getCount()//ListView里的条目数量
        {
            return GetCount();
        }

        @Override         public Object getItem(int position)//返回子条目对象的方法
        {
            return null;
        }

        @Override     public long getItemId(int position)//返回子条目id
        {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return CListBase.this.GetViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return CListBase.this.GetItemViewType(position);
        }

        //返回子条目视图的方法
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderT mViewHolder;
            if (convertView == null)//convertView是历史缓存的条目view对象
            {
                // Rows are recycled only among views of the same type, so GetLayoutId should give
                // one layout per GetItemViewType value.
                int LayoutId=GetLayoutId(position);

                convertView = mLayoutInflater.inflate(LayoutId, null);
                mViewHolder=CreateNewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else if ((mViewHolder = (ViewHolderT) convertView.getTag())==null)
            {
                mViewHolder=CreateNewHolder(convertView);
                convertView.setTag(mViewHolder);
            }

            DispHolder(position, mViewHolder);

            return convertView;
        }//ListView里的每一个子条目View

    };

    public abstract int GetCount();
    public abstract ViewHolderT CreateNewHolder(View theView);
    public abstract int GetLayoutId(int position);
    public abstract void DispHolder(int position,ViewHolderT theView);
    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
    public int GetItemViewType(int position)
    {
        return 0;
    }
    /**
     * Must be at least one more than the largest value GetItemViewType returns.
     */
    public int GetViewTypeCount()
    {
        return 1;
    }

    public CListBase(ListView theView)
    {
        _ListView=theView;
        theView.setAdapter(adapter);
        theView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override//ListView里的每一个子条目的点击事件
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                CListBase.this.onItemClick(parent,view,position,id);
            }
        });

        mLayoutInflater = (LayoutInflater) theView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

}
