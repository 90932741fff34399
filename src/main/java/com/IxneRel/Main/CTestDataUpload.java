package com.IxneRel.Main;

import android.os.Handler;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;

public class CTestDataUpload {

    public interface OnResultListener {
        void OnResult();
    }

    private CTestDataUpload() {
    }
    private static CTestDataUpload sTestDataUpload = new CTestDataUpload();
    public static CTestDataUpload Instance() {
        return sTestDataUpload;
    }
    public void Upload(OnResultListener listener) {
        Listener = listener;
        UploadImpl();
    }
    public void Upload() {
        Listener = null;
        UploadImpl();
    }
    public void UploadImpl() {
        if(CAutoApp.PhoneModel.equalsIgnoreCase("UQBox"))
            return;
        if (IsRunning) {
            return;
        }
        IsRunning = true;
        StorageDetailSeq = CStorageManager.Instance().GetStorageCount() - 1;
        ListFileSize();
    }
    boolean IsRunning = false;
    JSONArray FileList = new JSONArray();
    OnResultListener Listener;
    AsyncHttpResponseHandler GetListHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int st, Header[] headers, byte[] bytes) {
            JSONObject res = null;
            try {
                String json = new String(bytes);
                res = JSON.parseObject(json);
            } catch (JSONException e) {
            }
            if (res == null) {
                IsRunning = false;
                return;
            }
            int errCode = res.getInteger("errorCode");
            if (errCode != 0) {
                IsRunning = false;
                return;
            }
            FileList = res.getJSONArray("FileList");
            DoUpload();
        }

        @Override
        public void onFailure(int st, Header[] headers, byte[] bytes, Throwable throwable) {
            IsRunning = false;
        }
    };

    public void DelUploadFile(long DateNum) {
        String strFile = String.valueOf(DateNum);
        strFile = strFile + ".bin";
        long uid = User.Instance().getId();
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("DateNum", DateNum);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(1000 * 6);
        String url = "https://wz.carapp.example/TestDataUpload/DelUploadFile/phone/Android";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int st, Header[] headers, byte[] bytes) {
            }

            @Override
            public void onFailure(int st, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    AsyncHttpResponseHandler UploadHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int st, Header[] headers, byte[] bytes) {
            Next();
        }

        @Override
        public void onFailure(int st, Header[] headers, byte[] bytes, Throwable throwable) {
        }
    };

    void ListFileSize() {
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        long uid = User.Instance().getId();
        String strTemp = String.valueOf(uid);
        strTemp = strTemp + "UID_SALT_PLACEHOLDER";
        String MD5strTemp = CAutoApp.EncMD5(strTemp);
        params.put("uid", String.valueOf(uid));
        params.put("uid2", MD5strTemp);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(1000 * 60);
        String url = "https://wz.carapp.example/TestDataUpload/ListFileSize/phone/Android";
        client.post(url, params, GetListHandler);
    }

    void Next() {
        --StorageDetailSeq;
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                DoUpload();
            }
        }, 1);
    }

    int GetSizeDateNum(long DateNum) {
        for (int i = 0; i < FileList.size(); i++) {
            JSONObject item = (JSONObject) FileList.get(i);
            String strTemp = String.valueOf(DateNum);
            if (item.containsKey(strTemp)) {
                return item.getInteger(strTemp);
            }
        }
        return 0;
    }

    void UploadFile(File file, long DateNum) {
        String strFile = String.valueOf(DateNum);
        strFile = strFile + ".bin";
        long uid = User.Instance().getId();
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("FileSize", file.length());
        params.put("DateNum", DateNum);

        params.put("FileName", strFile);

        try {
            params.put("userfile", strFile, file);
        } catch (Exception e) {
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(1000 * 60);
        String url = "https://wz.carapp.example/TestDataUpload/UploadFile/phone/Android";
        client.post(url, params, UploadHandler);
    }

    int StorageDetailSeq;

    void DoUpload() {
        DoUploadImpl();
        if (IsRunning == false && Listener != null) {
            Listener.OnResult();
        }
    }

    void DoUploadImpl() {
        if (StorageDetailSeq < 0) {
            IsRunning = false;
            return;
        }
        long DateNum = CStorageManager.Instance().GetDateNum(StorageDetailSeq);
        if (DateNum < 0) {
            IsRunning = false;
            return;
        }
        File file = CStorageManager.ToFileName(DateNum);
        if (file == null) {
            IsRunning = false;
            return;
        }
        long localSize = 0;
        if (file.exists()) {
            localSize = file.length();
        }
        if (localSize <= 0) {
            Next();
            return;
        }
        // skip files the server already holds with the same size
        long serverSize = GetSizeDateNum(DateNum);
        if (serverSize == localSize) {
            Next();
            return;
        }
        UploadFile(file, DateNum);
    }
}
