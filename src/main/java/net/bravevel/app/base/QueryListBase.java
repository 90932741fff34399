/*
 * Pages through a server list: the subclass sends the request for mCurrentPage and parses the
 * reply, and the one shared mHandler adds each page to the adapter. mIsLoading stops scrolling
 * from asking for another page while a request is open. mHasMore stops paging after a short or
 * unreadable page. mCleared is never reset, so after ClearData every later reply is ignored. Init
 * must run first, because the other methods use the views and the adapter it sets.
 */
package net.bravevel.app.base;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import net.bravevel.app.AppContext;
import net.bravevel.app.R;
import net.bravevel.app.bean.ListEntity;

/**
 * A paged server list shown in the listview_refresh / layout_refresh pair inside the view given
 * to Init. Pull-down reloads page 0; scrolling to the end loads the next page while the last
 * page came back full (AppContext.PAGE_SIZE items).
 */
public abstract class QueryListBase<T> {

	protected int mCurrentPage = 0;

	protected ListBaseAdapter<T> mAdapter;
	protected ListView mListView;
	protected SwipeRefreshLayout mSwipeRefreshLayout;

	boolean mIsLoading = false;
	boolean mHasMore = true;
	/** Set by ClearData: replies that arrive later are dropped. */
	boolean mCleared = false;

	protected abstract ListBaseAdapter<T> getListAdapter();

	protected abstract void sendRequestData(AsyncHttpResponseHandler handler);

	protected abstract ListEntity<T> parseList(InputStream is);

	public void Init(View view, Context context) {
		mListView = (ListView) view.findViewById(R.id.listview_refresh);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
		mAdapter = getListAdapter();
		mListView.setAdapter(mAdapter);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				DoRefresh();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This fires on every scroll callback while the last row is visible, and the
				// guards in LoadMore turn those repeats into one request. totalItemCount > 0 keeps
				// an empty list from paging.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
					LoadMore();
			}
		});
	}

	public void DoRefresh() {
		// Page 0 makes the handler clear the adapter before it adds the reply, so a refresh
		// replaces the list instead of appending to it.
		mCurrentPage = 0;
		mHasMore = true;
		mIsLoading = true;
		mSwipeRefreshLayout.setRefreshing(true);
		sendRequestData(mHandler);
	}

	void LoadMore() {
		if (mIsLoading || !mHasMore)
			return;
		// The page is counted up before the request so that sendRequestData reads the new number;
		// onFailure takes it back.
		mCurrentPage++;
		mIsLoading = true;
		sendRequestData(mHandler);
	}

	public void ClearData() {
		mCleared = true;
		mAdapter.clear();
	}

	private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (mCleared)
				return;
			mIsLoading = false;
			mSwipeRefreshLayout.setRefreshing(false);
			ListEntity<T> list = parseList(new ByteArrayInputStream(responseBody));
			// The clear runs before the null check, so an unreadable first page leaves the list
			// empty.
			if (mCurrentPage == 0)
				mAdapter.clear();
			if (list == null) {
				mHasMore = false;
				return;
			}
			List<T> data = list.getList();
			// A full page keeps paging on and a shorter page marks the end. When the last page is
			// exactly full, this costs one more request, which comes back with fewer items.
			mHasMore = data.size() >= AppContext.PAGE_SIZE;
			mAdapter.addData(data);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (mCleared)
				return;
			mIsLoading = false;
			mSwipeRefreshLayout.setRefreshing(false);
			// the failed page is asked for again on the next scroll to the end
			if (mCurrentPage > 0)
				mCurrentPage--;
		}
	};
}
