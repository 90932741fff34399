/*
 * Keeps a singleton in-memory cache of JSON objects keyed by URL and fills it through asynchronous
 * HTTP GETs. GetNew returns a cached object at once, or returns null and starts or queues a fetch.
 * When a fetch stores data, BroadcastMsg calls OnDataRecv(URL) on each still-live listener so it
 * can call GetNew again. Every finished fetch, successful or not, pulls the next queued URL
 * through CheckGetWaiting. CheckCacheMem resizes the cache limit from the system's low-memory
 * flag, and AjustCache evicts the least recently used entries.
 */
package com.IxneRel.Common;

import android.app.ActivityManager;
import android.content.Context;

import com.IxneRel.Main.MainActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

public class CStorageDetailJsonNet
{
    private static final CStorageDetailJsonNet INSTANCE = new CStorageDetailJsonNet();
    private CStorageDetailJsonNet() { }
    public static CStorageDetailJsonNet Instance()
    {
        return INSTANCE;
    }

    private final TreeMap<String, JSONObject> StorageDetailList= new TreeMap<String, JSONObject>();

    /**
     * URLs waiting for a free fetch slot, served first in, first out.
     */
    private final LinkedList<String> ReadWaitingList =new LinkedList<String>();

    /**
     * Cached URLs in access order; AjustCache evicts from the front of this list.
     */
    private final LinkedList<String> CachedList=new LinkedList<String>();
    /**
     * Counts fetches in flight; GetNew starts one while this is 5 or less, so up to 6 run
     * together: e.g. a call at 5 starts a fetch and makes it 6, and the next call is queued.
     */
    private int ReadingNum=0;

    /**
     * Holds weak references, so registering does not keep a listener alive; collected ones are
     * dropped in BroadcastMsg.
     */
    LinkedList<WeakReference<CStorageDetailJsonNetListen>> ListenList= new LinkedList<WeakReference<CStorageDetailJsonNetListen>>();
    public void RegisterListen(CStorageDetailJsonNetListen listen)
    {
        ListenList.add(new WeakReference<CStorageDetailJsonNetListen>(listen));
    }

    /**
     * Upper bound on cached entries, kept between 20 and 200 by CheckCacheMem.
     */
    private int CacheNum=50;
    public JSONObject GetNew(String URL)
    {
        if(URL==null)        return null;

        JSONObject rt=StorageDetailList.get(URL);
        if(rt!=null)
        {
            //检查，已经读过这个项
            Iterator<String> it = CachedList.iterator();
            while(it.hasNext())
            {
                // The hit moves to the end of CachedList, marking it most recently used.
                if(it.next().equalsIgnoreCase(URL))
                {
                    it.remove();
                    CachedList.add(URL);
                    break;
                }
            }
            return rt;
        }

        CheckCacheMem();

        if(ReadingNum>5)
        {
            ReadWaitingList.addLast(URL);
            return null;
        }
        ReadingNum++;
        GetURL(URL);
        return null;
    }


    /**
     * Sets the limit to 80 and trims the cache down to it rather than emptying it.
     */
    public void ClearCache()
    {
        CacheNum=80;
        AjustCache();
    }
    public void CheckCacheMem()
    {
        ActivityManager am = (ActivityManager) MainActivity.Instance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Low memory shrinks the limit by 8 down to at least 20 and evicts at once, e.g. 50
        // becomes 42; otherwise the limit grows by 1 up to 200 without evicting.
        if (mi.lowMemory)
        {
            CacheNum-=8;
            CacheNum=Math.max(20,CacheNum);
            AjustCache();
        }
        else
        {
            CacheNum++;
            CacheNum=Math.min(200,CacheNum);
        }
    }
    void AjustCache()
    {
        String LastURL;
        while(StorageDetailList.size()>CacheNum&&CachedList.size()>0)
        {
            LastURL=CachedList.getFirst();
            CachedList.removeFirst();
            StorageDetailList.remove(LastURL);
        }

    }
    void BroadcastMsg(String URL)
    {
        for (Iterator<WeakReference<CStorageDetailJsonNetListen>> it = ListenList.iterator(); it.hasNext();)
        {
            CStorageDetailJsonNetListen Item = it.next().get();
            if (Item == null) {
                // The item has been garbage-collected, remove it from the list.
                it.remove();
                continue;
            }
            Item.OnDataRecv(URL);
        }
    }

    /**
     * Each call builds its own client with a 60-second timeout; both callbacks free the slot and
     * then serve the queue.
     */
    void GetURL(final String URL)
    {
        AsyncHttpResponseHandler aa = new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                ReadingNum--;

                String JV=new String(responseBody);
                JSONObject jObj = JSON.parseObject(JV);

                // Only the "RaldaTo" member is cached; a response without it is dropped and
                // no listener is told.
                jObj = jObj.getJSONObject("RaldaTo");
                if(jObj==null) { CheckGetWaiting(); return; }


                StorageDetailList.put(URL,jObj);
                CachedList.addLast(URL);

                BroadcastMsg(URL);
                CheckGetWaiting();
                return;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                ReadingNum--;
                CheckGetWaiting();
                return;
            }
        };

        AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();

        String[] allowedTypes = new String[] { "image/png", "image/jpeg", "image/bin" };

        final int DefaultTimeout = 60000;
        mAsyncHttpClient.setTimeout(DefaultTimeout);

        mAsyncHttpClient.get(URL, null , aa);

    }

    /**
     * Going through GetNew rechecks the cache and the slot count, so a URL cached in the meantime
     * is not fetched again.
     */
    void CheckGetWaiting()
    {
        if(ReadWaitingList.isEmpty()) return;

        String URL=ReadWaitingList.getFirst();
        ReadWaitingList.removeFirst();

        GetNew(URL);
    }
}
