package com.IxneRel.Main;

import android.content.Context;
import android.os.Handler;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Common.Util;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import net.bravevel.app.AppContext;
import net.bravevel.app.util.FileUtil;

public class CWavSensorUpload {
	private static CWavSensorUpload sTestDataUpload = new CWavSensorUpload();
	private File WavStorageDir;

	private CWavSensorUpload(){}

	public static CWavSensorUpload Instance(){
		return sTestDataUpload;
	}
	
	boolean IsRunning = false;
	long LastUpload = 0;
	long CurrUpload = -1;
	File[] FileList = null;
	
	OnResultListener Listener;
	public static interface OnResultListener{
		void OnResult();
	}
	public void Upload(OnResultListener listener){
		Listener = listener;
		UploadImpl();
	}
	public void Upload(Context c, boolean bForce){
		Upload( (OnResultListener)null );
	}

	int UploadFileNum = 0;
	int DiscardFileNum = 0;
	int DiscardFileBytes = 0;
	public void UploadImpl(){
		if (IsRunning)
			return;
		UploadFileNum = 0;
		DiscardFileNum = 0;
		DiscardFileBytes = 0;
		
		WavStorageDir = CAutoApp.GetBaseStorageDir();
		WavStorageDir = new File(WavStorageDir, "WavSensor");
		
		FileList = WavStorageDir.listFiles();
		if ( FileList == null )
			return;
		
		LastUpload = MathFunc.parseLong(  CAutoApp.File2Str( new File( WavStorageDir,"LastUpload.txt") ) );
		IsRunning = true;
		ListFileSize();
	}
	
	void UpdateLastUpload(){
		LastUpload = CurrUpload;
		CAutoApp.Str2File( Long.toString(LastUpload), new File( WavStorageDir,"LastUpload.txt") );
	}
	
	AsyncHttpResponseHandler GetListHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int Code, Header[] arg1, byte[] Data) {
			// 已上传的文件列表
			JSONObject Rsp = null;
			try {
				Rsp = JSON.parseObject(new String(Data));
			} catch (JSONException e) {		}
			if (Rsp == null){
				IsRunning = false;
				return;
			}
			int errorCode = Rsp.getInteger("errorCode");
			if (errorCode != 0){
				IsRunning = false;
				return;
			}
			FileSizeListSvr = Util.getJSONArray( Rsp, "FileList" );
			DoUpload();
		}
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			IsRunning = false;
		}
	};

	JSONArray FileSizeListSvr;

	void ListFileSize(){
		RequestParams Param = new RequestParams();
		Param.setUseJsonStreamer(true); 
		
		long uid = AppContext.getInstance().getLoginUid();
		String uid2 = AppContext.getInstance().getLoginUid2();
		Param.put("uid", String.valueOf(uid)); 
		Param.put("uid2", uid2); 

		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60*1000);
		String URL = "http://data.carservice.example/WavSensorDataUpload/ListFileSize/phone/Android";
		client.post(URL, Param, GetListHandler);
	}

	
	long GetDateNumFromName( String FileName ){
	/*
1491562405.sen
1490332600.sen
1490333700.H5.txt
1490332600.H5.txt
1490333700.sen
*/
		String[] FileNames = FileName.split("\\.");
		if ( FileNames.length == 0)
			return 0;
		return MathFunc.parseLong( FileNames[0] );
	}
	
	int GetCurrUploadIndex(){
		long Ret = -1;
		int RetIdx = -1;
		int Cnt = FileList.length;
		for (int i = 0; i < Cnt; i ++)
		{
			String FileName = FileList[i].getName();
			String FileExt = FileUtil.getFileFormat ( FileName );
			if ( FileExt.contentEquals( "sen" ) == false
					&& FileExt.contentEquals( "H5" ) == false )
				continue;
			long DateNum = GetDateNumFromName( FileName );
			if (DateNum <= LastUpload)
				continue;
			if (Ret == -1 || DateNum < Ret)
			{
				Ret = DateNum;
				RetIdx = i;
			}
		}
		if (RetIdx >= 0)
			CurrUpload = Ret;
		return RetIdx;
	}
	
    void Next(){
    	UpdateLastUpload();
    	  new Handler().postDelayed(new Runnable() { 
              public void run() { 
            	  DoUpload();
              } 
          }, 1);   	  
    }

	void DoUpload() {
		DoUploadImpl();
		if ( IsRunning == false )
			if (Listener != null )
				Listener.OnResult();
	}
	
	void DoUploadImpl(){
		if (FileList == null )
		{
			IsRunning = false;
			return;
		}

		int CurrUploadIdx = GetCurrUploadIndex();
		if (CurrUploadIdx < 0 )
		{
			IsRunning = false;
			return;
		}
		File File = FileList[CurrUploadIdx];
		if (File == null )
		{
			IsRunning = false;
			return;
		}
		long FileSize = 0;
		if (File.exists())
			FileSize = File.length();
		if (FileSize <= 0) {
			Next();
			return ;
		}
		if ( FileSize > 100 * 1024 * 1024 ){
			DiscardFileNum++;
			DiscardFileBytes += FileSize;
			Next();
			return ;
		}
		int SizeSvr = GetFileSizeInSvr( File.getName() );
		if ( SizeSvr == FileSize ) {
			Next();
			return ;
		}
		UploadFileNum++;
		String DebugInfo = String.format("正在上传%s，共%d字节", File.getName(), FileSize);
		UploadFile(File, CurrUpload );
	}
	
	int GetFileSizeInSvr( String FileName ){
		for (int i = 0; i < FileSizeListSvr.size(); i ++){
            JSONObject Size = FileSizeListSvr.getJSONObject(i);
            String key = FileName;
            if (Size.containsKey(key))
                return Util.getInt( Size, key );
        }
		return 0;
	}
	
	AsyncHttpResponseHandler UploadHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int Code, Header[] arg1, byte[] Data) {
			JSONObject RspData = JSON.parseObject(new String(Data));
			if ( Util.getBoolean(RspData, "DelOrigFile" ) )
				(new File(CurrUploadFile)).delete();
			Next();
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
		}
	};
	String CurrUploadFile = "";
	void UploadFile(File file, long DateNum){
		CurrUploadFile = file.getAbsolutePath();
		String fileName = file.getName();
		long uid = AppContext.getInstance().getLoginUid();
	    RequestParams params = new RequestParams();  
	    params.put("uid", uid);  
	    params.put("FileSize", file.length());  
	    params.put("DateNum", DateNum);  
	    params.put("FileName", fileName);  
	    try {  
	        params.put("userfile", fileName, file); 
	    } catch (Exception e) {  
	        return;  
	    }  
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(6*1000*1000); // 6000秒
		String URL = "http://data.carservice.example/WavSensorDataUpload/UploadFile/phone/Android";  
		client.post(URL, params, UploadHandler);
	}
}
