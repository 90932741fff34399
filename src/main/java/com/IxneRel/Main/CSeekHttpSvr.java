/*
 * Searches the local 192.168.X.0–255 range for a device that answers an HTTP GET to /Testing on
 * port 8989. DoWorking opens JobCount clients, each with its own handler, and starts one request
 * per client. Each failed request pulls the next address into the same slot, so the slots run in
 * parallel chains. Addresses saved in shared preferences are tried first, then the rest of the
 * range. The first success saves the address and sends message 0 to the handler. When every
 * address has failed with none left pending, it sends message 1.
 */
package com.IxneRel.Main;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.RaldaTo.CAutoApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Set;
import java.util.TreeSet;

import net.bravevel.app.base.BaseActivity;

public class CSeekHttpSvr {

  	/**
  	 * This key holds the saved set of addresses that answered before, stored in the "Config"
  	 * preferences.
  	 */
  	static final String prefDeviceIpList =  "HW_DeviceIpList";
    public static final String PrefixIP = "192.168.";
	/**
	 * This is the character length of PrefixIP, "192.168.".
	 */
	public static final int PrefixIPLen = 8;
    
    AsyncHttpClient[] clients = null ;
    MyAsyncHttpResponseHandler[] hdls = null;
    SharedPreferences pref = null;
    SharedPreferences.Editor prefEditor = null;
    
    /**
     * The third octet used when building sweep addresses.
     */
    int SubIpMask = 0;
    /**
     * Starts at -1 so the first increment yields 0, and the sweep covers 0 to 255.
     */
    int IPIndex = -1;
    Set<String> DeviceIpList = null;
    TreeSet<String> DeviceIpListJob = null;
    String RightIP = null;
    BaseActivity MyActivity = null;
    /**
     * Starts at 1 and only grows, so the dialog never shows a lower percentage.
     */
    int ProgressIdx = 1;
    Handler MyHdl = null;
    boolean IsStopWorking = false;
    /**
     * Raised in DoJob and lowered only in onFailure. It tells NewJob whether any request is still
     * in flight.
     */
    int PendingJobs = 0;
    void ShowProgress() {
		// For example, IPIndex 128 gives 128*100/256 = 50, so the dialog shows 50%. It only
		// redraws when the percentage rises.
		int NewIdx = IPIndex*100/256;
		if (NewIdx<=ProgressIdx)
			return;
		
		ProgressIdx = NewIdx;
		MyActivity.showWaitDialog(
				String.format("搜索设备中，完成%d%%",NewIdx));
	}
    public void DoWorking(BaseActivity activity,int JobCount,Handler MyHdl) {
    	MyActivity = activity;
    	this.MyHdl = MyHdl;
    	
    	SubIpMask = CAutoApp.GetWiFiIpInt();
    	// This keeps bits 16–23 of the Wi-Fi address integer. A value of 0x01 there gives
    	// addresses of the form "192.168.1.N".
    	SubIpMask = (SubIpMask >> 16) & 0xFF;
    	    	
    	String localIP = CAutoApp.GetWiFiIp();
    	Log.e(CAutoApp.AppName,String.format("CSeekHttpSvr: localIP[%s],SubMask[%02x]",localIP,SubIpMask));
        
        clients = new AsyncHttpClient[JobCount];
        hdls = new MyAsyncHttpResponseHandler[JobCount];        
        for (int i = 0; i < JobCount ; i++) {  
            AsyncHttpClient AsyncHttpClient =  new AsyncHttpClient(8989);
        	// The one-second limits make an address that does not answer fail fast, which frees
        	// the slot for the next one.
        	AsyncHttpClient.setTimeout(1000);
        	AsyncHttpClient.setConnectTimeout(1000);
        	
        	AsyncHttpClient.setResponseTimeout(1000);
        	
        	clients[i] = AsyncHttpClient;
        	// The handler is bound to slot i, so its failure restarts the chain on the same
        	// client.
        	hdls[i] = newAsyncHttpResponseHandler(i);
        }        
        
        pref = activity.getSharedPreferences("Config", 0);
        DeviceIpList = pref.getStringSet(prefDeviceIpList,new TreeSet<String>());      
		if (DeviceIpList == null)
        	DeviceIpList = new TreeSet<String>();
		
        // This working copy is used up by NewJobIP. DeviceIpList stays whole, so the sweep can
        // skip addresses already tried from it.
        DeviceIpListJob = new TreeSet<String>();
		DeviceIpListJob.addAll(DeviceIpList);
		
		MyActivity.showWaitDialog(
				String.format("搜索设备中，完成%d%%",ProgressIdx));
    	// Only the first request of each slot starts here; the ones after it are chained from
    	// onFailure.
    	for (int i = 0; i < clients.length ; i++) {
        	NewJob(i);
    	}
    	
    	
    }
    public void StopWorking() {
    	// This only blocks new requests; requests already sent still complete.
    	IsStopWorking = true;
    }
    void OK(String OKIP) {
    	RightIP = OKIP;
    	
    	TreeSet<String> tmp = new TreeSet<String>();
    	
    	if (DeviceIpList.size() > 100) {
    		TreeSet<String> old = new TreeSet<String>(DeviceIpList);
    		old.pollLast();
    		DeviceIpList = old;
    	}
    	
    	tmp.add(RightIP);
    	tmp.addAll(DeviceIpList);
    	
    	prefEditor = pref.edit();
    	prefEditor.putStringSet(prefDeviceIpList, tmp);    	
    	prefEditor.commit();    	
    	MyHdl.sendEmptyMessage(0);
    }
    // Previously found device IPs are tried first, then the rest of the subnet.
    String NewJobIP() {    	
    	// first() takes the smallest address in string order.
    	if (DeviceIpListJob.size() >0) {
    		String IP = DeviceIpListJob.first();
    		DeviceIpListJob.remove(IP);
    		
    		
    		return IP;
    	}
    	
    	while (IPIndex < 255) {
    		IPIndex++;
            String IP = String.format("%s%d.%d",CSeekHttpSvr.PrefixIP, SubIpMask,IPIndex);
            
            // Saved addresses were already queued from DeviceIpListJob, so the sweep skips them.
            if (DeviceIpList.contains(IP)) {
            	continue;
            }
    		ShowProgress();
            return IP;
    	}
    	return null;
    }
    void DoJob(int i,String IP) {
    	String URL = String.format("http://%s:8989/Testing",IP);
        Log.e(CAutoApp.AppName,URL);
        hdls[i].SetIP(IP);
        PendingJobs++;
        clients[i].get(URL, hdls[i]);
    }
    /**
     * When no address is left, only the request that brings PendingJobs to 0 reports the end. For
     * example, with two slots and nothing left, the first failure sees 1 pending and returns, and
     * the second sees 0 and sends message 1.
     */
    void  NewJob(int i) {        
        
        if (RightIP != null)
        	return;
        if (this.IsStopWorking)
        	return;
        
        String IP = NewJobIP();
        if (IP == null) {
        	if (PendingJobs == 0) {
        		StopWorking();
        		MyHdl.sendEmptyMessage(1);
        	}
        	return;
        }
    	DoJob(i,IP);
    }
    
    abstract class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
    	public String WorkingIP = null;
    	/**
    	 * Set through SetIdx; the handlers built below use their captured idx parameter instead.
    	 */
    	int idx = 0;
    	public void SetIdx(int _idx) {
    		idx = _idx;
    	}
		public void SetIP(String IP) {
			WorkingIP = IP;
		}   	    	
    }
    MyAsyncHttpResponseHandler newAsyncHttpResponseHandler(final int idx) {
    	MyAsyncHttpResponseHandler ret = new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                // Any response that reaches onSuccess counts as the device. No reply to the client
                // slot follows, so the chain ends here.
                OK(WorkingIP);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            	PendingJobs--;
            	NewJob(idx);
            }

        };
        ret.SetIdx(idx);
        return ret;
    }
}
