/*
 * Uploads the stored binary file for one date number to an HTTP endpoint as a multipart POST and
 * reports the outcome asynchronously. Upload checks that the file exists and is non-empty, then
 * UploadFile builds and sends the request. The shared handler passes 0 on success or -1 on failure
 * to the callback saved by the most recent Upload call.
 */
package com.IxneRel.Main;

import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.ICallBackResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import net.bravevel.app.AppContext;

public class CTestDataUploadDateNum {
	
	/**
	 * Eagerly created single instance; the private constructor keeps callers on Instance().
	 */
	private static CTestDataUploadDateNum sTestDataUpload = new CTestDataUploadDateNum();

	public static CTestDataUploadDateNum Instance(){
		return sTestDataUpload;
	}

	private CTestDataUploadDateNum(){}
	
	ICallBackResult CallBackResult;
	/**
	 * Returns -1 when no file maps to DateNum, or the file is missing or empty; 0 means the file
	 * was found, and the result comes later through the callback.
	 */
	public int Upload(long DateNum, ICallBackResult CallBack){
		// Kept in a field the handler reads, so a second Upload before the first completes sends
		// the first result to the newer callback.
		CallBackResult = CallBack;
		java.io.File File = CStorageManager.ToFileName(DateNum);
		if (File == null )
			return -1;
		long FileSize = 0;
		if (File.exists())
			FileSize = File.length();
		if (FileSize <= 0)
			return -1;
		UploadFile(File, DateNum);
		return 0;
	}
	
	AsyncHttpResponseHandler UploadHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int Code, Header[] arg1, byte[] Data) {
			if (CallBackResult != null)
				CallBackResult.onCallback(0);
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			if (CallBackResult != null)
				CallBackResult.onCallback(-1);
		}
	};
	void UploadFile(File file, long DateNum){
		// DateNum 12345 gives the part name 12345.bin.
		String fileName = String.valueOf(DateNum) + ".bin";
		long uid = AppContext.getInstance().getLoginUid();
	    RequestParams params = new RequestParams();  
	    params.put("uid", uid);  
	    params.put("FileSize", file.length());  
	    params.put("DateNum", DateNum);  
	    params.put("FileName", fileName);  
	    try {  
	        // If the file cannot be attached, nothing is posted and no callback fires.
	        params.put("userfile", fileName, file); 
	    } catch (Exception e) {  
	        return;  
	    }  
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout is in milliseconds, so this is 60 seconds.
		client.setTimeout(60*1000);
		String URL = "http://data.carservice.example/TestDataUpload/UploadFile/phone/Android";
		client.post(URL, params, UploadHandler);
	}
}
