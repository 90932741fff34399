/*
 * Drives a native analyzer through the handle in Anylizer: OpenNoStart creates and initializes it,
 * and every other native wrapper passes that handle, so nothing else may be called before it. run
 * blocks in the native sensor loop on this thread, while StartEngineSoundThread starts a second
 * thread that polls the native engine-sound step and forwards its results as JSON strings through
 * PassbyMsgToUI. StopRunnging ends both loops through the shared IsStopped flag and the native
 * stop call.
 */
package com.PrisaTro;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;

public class CPrisaTroJni extends Thread {
	public static double ResonanceFixRate = 1D;
	public static int FSAcc = -1;
	/**
	 * Values for Message.what; of these, only Msg_VehicleDynamicResult and Msg_AccelInfo are sent
	 * from here, and the tip type comes from JavaTipsMsgType.
	 */
	public static final int Msg_StatusMsg = 0;
	public static final int Msg_Inhand = 1;
	public static final int Msg_StartWorking = 2;
	public static final int Msg_StopWorking = 3;
	public static final int Msg_PlayingCompletion = 4;
	public static final int Msg_PlayingProgress = 5;
	public static final int Msg_PausePlaying = 6;
	public static final int Msg_RestartPlaying = 7;
	public static final int Msg_FuelBonus = 8;
	public static final int Msg_DriveEvent = 9;
	public static final int Msg_ReportSummery = 10;
	public static final int Msg_NotifyGPS = 11;
	public static final int Msg_AccelIndex = 12;
	public static final int Msg_NotifyWinMode3 = 13;
	public static final int Msg_InfoMsg = 14;
	public static final int Msg_PlayWav = 15;
	public static final int Msg_RecvCalcResultMotion = 16;
	public static final int Msg_OpenESoundFile = 17;
	public static final int Msg_PreOpenESoundFile = 18;
	public static final int Msg_VehicleDynamicResult = 19;
	public static final int Msg_AccelInfo = 20;

    /**
     * Fallback target of PassbyMsgToUI when UIHandlerRPC is null; one of the two must be set
     * before any message is passed.
     */
    public static Handler SaveDataHandler = null;
	public static Handler UIHandlerRPC = null;
    public CCalcResultWav CalcResultWav = new CCalcResultWav();
	public CCalcResultSensor CalcResultSensor = new CCalcResultSensor();
	public CCalcResultMotion CalcResultMotion = new CCalcResultMotion();
	/**
	 * The engine-sound thread forwards these three whenever EngineSoundRunning returns a positive
	 * count.
	 */
	public String JavaTipsMsg = "";
	public int JavaTipsMsgType = 0;
	public int JavaTipsMsgArg = 0;
	public static String SensorVendor = "";


	/**
	 * Native handle, 0 until OpenNoStart assigns the value returned by Create.
	 */
	public long Anylizer = 0;
	/**
	 * volatile so that the engine-sound thread sees the flag that StopRunnging sets from another
	 * thread.
	 */
	volatile boolean IsStopped = false;
	public double YAvg1s;
	public double RzAvg1s;
	public int GPSSpeed ;
	public boolean InHand;
	/**
	 * Starts at construction time, so the first summary goes out only after five minutes.
	 */
	long LastPassResultSummeryTime = System.currentTimeMillis();

	public CPrisaTroJni(){
		super("CPrisaTroJni");
	}
	/**
	 * Per-channel read cursor for GetData(int); ch must be 0 to 5, or the array access throws.
	 */
	int[] GetData_DataIndex = new int[6];
	/**
	 * A native status of 0 means the sample at the cursor is ready, so it is returned and the
	 * cursor advances. A status of -1 means not yet available and leaves the cursor as it is. Any
	 * other status becomes the new cursor and NaN is returned: cursor 5 and status 12 give NaN,
	 * and the next call reads index 12.
	 */
	public double GetData(int ch)
	{
		int Ret = 0,i =GetData_DataIndex[ch];
		Ret = GetDataIndex(Anylizer,ch,i);
		if(Ret == 0){
			GetData_DataIndex[ch]++;
			// i was captured before the increment, so this returns the sample at the old cursor.
			return GetData(Anylizer,ch,i);
		}else if(Ret == -1)
			return Double.NaN;
		else
			GetData_DataIndex[ch] = Ret;
		return Double.NaN;
	}
	// Sample t of channel ch, NaN when the kernel holds no such sample
	public double GetData(int ch, int t)
	{
		// Leaves the channel cursor untouched, unlike GetData(int).
		if(GetDataIndex(Anylizer,ch,t) != 0)
			return Double.NaN;
		return GetData(Anylizer,ch,t);
	}
	// Reads channel ch up to its newest sample and returns the index after it
	public int GetDataIndex(int ch)
	{
		// Ready samples and cursor jumps are consumed until the status at the cursor is -1.
		while(GetDataIndex(Anylizer,ch,GetData_DataIndex[ch]) != -1)
			GetData(ch);
		return GetData_DataIndex[ch];
	}
	public int GetFSAcc()
	{
		return GetFSAcc(Anylizer);
	}
    /**
     * Thread.start allows this only once per instance.
     */
    public void Open( int bufferSizeInBytes,int Type , int ms){
		OpenNoStart(bufferSizeInBytes,Type,ms);
		start();

	}
	public void OpenNoStart( int bufferSizeInBytes,int Type , int ms){

		Anylizer = Create(bufferSizeInBytes,Type,ms);
		String VendorName = "Example Motors Co.";
		Init(Anylizer,VendorName);
	}
	/**
	 * Anylizer keeps its value afterwards, so no native wrapper may be called after this.
	 */
	public void Destroy(){
		Destroy(Anylizer);
	}
	public void DoSensorRecvLoop(){
		SensorLoop(Anylizer);
	}
    @Override
    public void run() {
        setPriority(Thread.MAX_PRIORITY);
		DoSensorRecvLoop();
	}
	/**
	 * The flag is set first so the engine-sound loop exits at its next check. The native loop is
	 * then stopped and this thread joined for at most 2000 ms; the method returns after the
	 * timeout even if run has not finished.
	 */
	public void StopRunnging(){
		IsStopped = true;
		StopRunning(Anylizer);
		try {
			join(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each pass runs one native step, forwards the tip on a positive count, then sends dynamic
	 * results, the time-gated summary and accel info. The loop has no Java-side pause, so its pace
	 * is set by EngineSoundRunning.
	 */
	public void StartEngineSoundThread(boolean EnableESoundCalc){
		Thread th = new Thread() {
			@Override
			public void run() {
				setPriority(Thread.MAX_PRIORITY);
				while(IsStopped == false) {
					int Count = EngineSoundRunning(Anylizer,EnableESoundCalc);
					if(Count>0){
						PassbyMsgToUI(JavaTipsMsg,JavaTipsMsgType,JavaTipsMsgArg);
					}
					PassVehicleDynamicResult();
					PassVehicleDynamicResultSummery();
					PassAccelInfo();
				}
			}
		};
		th.setName("EngineSoundThread");
		th.start();
	}
	void PassAccelInfo(){
		JSONObject obj = new JSONObject();
		obj.put("YAvg1s",YAvg1s);
		obj.put("RzAvg1s",RzAvg1s);
		obj.put("GPSSpeed", GPSSpeed);
		obj.put("InHand",InHand);
		PassbyMsgToUI(obj.toJSONString(),Msg_AccelInfo,0);

	}
	/**
	 * Each key call returns the key after the one passed, starting from an empty string: keys a
	 * and b come as "" to a, a to b, b to null. The walk stops at a null key or a null value, and
	 * nothing is sent if no pair was read.
	 */
	void PassVehicleDynamicResult(){
		JSONObject obj = new JSONObject();
		String Key = "";
		while(true) {
			Key = GetVehicleDynamicResultKey(Anylizer,Key,-1);
			if(Key == null)
				break;
			String Val = GetVehicleDynamicResult(Anylizer,Key,-1);
			if(Val == null)
				break;
			obj.put(Key, Val);
		}
		if(obj.isEmpty())
			return;

		PassbyMsgToUI(obj.toJSONString(), Msg_VehicleDynamicResult,0);
	}
	//每隔300s,将SummeryResult通知上层显示
	void PassVehicleDynamicResultSummery(){
		long CurrentTime = System.currentTimeMillis();
		if(CurrentTime-LastPassResultSummeryTime<5*60*1000)
			return ;
		LastPassResultSummeryTime = CurrentTime;
		JSONObject obj = new JSONObject();
		String Key = "";
		// Sends one message per index that has keys and sends null values as empty strings. For
		// example, index 0 with keys a and b, index 1 with c and index 2 with none give two
		// messages, then the walk stops at index 2.
		int Index = 0;
		while(true) {
			String NewKey = GetVehicleDynamicResultKey(Anylizer,Key,Index);
			if(NewKey == null){
				if(Key.isEmpty())	//No new Data at the Index
					break;
				if(!obj.isEmpty()) {
					PassbyMsgToUI(obj.toJSONString(), Msg_VehicleDynamicResult, 0);
				}
				obj = new JSONObject() ;
				Index++;
				Key = "";
				continue;
			}
			String Val = GetVehicleDynamicResult(Anylizer,NewKey,Index);
			if(Val == null)
				Val = "";
			obj.put(NewKey, Val);
			Key = NewKey;
		}

	}
	private native long Create( int bufferSizeInBytes,int Type , int ms);
	private native void Init(long Anylizer,String VendorName);
	private native void Destroy(long Anylizer);
	private native void SensorLoop(long Anylizer);
	private native void StopRunning(long Anylizer);
	public native void PushGPSSpeed(long Anylizer,int SpeedKMH,double Lng,double Lat);
	public native int EngineSoundRunning(long Anylizer,boolean EnableESoundCalc);
	public native void EngineSoundOpenFile(long Anylizer,Context context,String ESoundDir,boolean Enable);
	private native void OpenStorageFile(long Anylizer,String Path);
	public native void SetAssetManager(long Anylizer,AssetManager AM);
    private native void PushWavData(long Anylizer,short[] PCM);
	private native int CalcWavSensorMotion(long Anylizer,int t,float Accel,float Gyr);
	private native double GetData( long Anylizer,int ch,int t);
	private native int GetDataIndex( long Anylizer,int ch,int t);
	public native void EngineSoundInitNewFile(long Anylizer);
	public native void PlayConstantSpeed(long Anylizer,boolean Enable);
	public native void EngineSoundPlayWav(long Anylizer,String m_saveIndex);
	public native void EngineSoundAddCfg(long Anylizer,String ESoundPath,int rpm_Min,int rpm_Max,boolean Enable);
	private native int GetFSAcc(long Anylizer);
	public native String GetVehicleDynamicResult(long Anylizer,String Key,int Index);
	public native String GetVehicleDynamicResultKey(long Anylizer,String OldKey,int Index);

	public void OpenEngineSoundFile(Context context,String ESoundDir,boolean EnableESound){
		EngineSoundOpenFile(Anylizer,context,ESoundDir,EnableESound);
	}
	public void OpenStorageFile(String Path){
		OpenStorageFile(Anylizer,Path);
	}
	public void SetAssetManager(AssetManager AM){
		SetAssetManager(Anylizer,AM);
	}
	public void PushWav(short[] PCM){
		PushWavData( Anylizer,PCM);

	}
	/**
	 * Passes one time step to the native calculation, then refreshes ResonanceFixRate; returns the
	 * native result unchanged.
	 */
	public int DoCalc(int t,float Accel,float Gyr){
		int Retv = CalcWavSensorMotion(Anylizer,t,Accel,Gyr);
		double x = CalcResultMotion.x/CalcResultMotion.g;
		double y = CalcResultMotion.y/CalcResultMotion.g;
		double z = CalcResultMotion.z;
		double xy = Math.sqrt(x*x+y*y);
		double tilt = CalcResultMotion.tilt ;
		CalcResonanceFixRate();
		return Retv;
	}
	//根据FSAcc2的值,估算共鸣修正系数ResonanceFixRate
	public void CalcResonanceFixRate(){
		int NewFSAcc = GetFSAcc(Anylizer);
		// FSAcc2 starts at 100, which maps to length 128 and rate 1, so a first reading of 100
		// skips the recomputation.
		if(NewFSAcc == FSAcc2)
			return ;
		FSAcc2 = NewFSAcc;
		int iFFTLen = GetAnylizerFFTLen(FSAcc2);
		ResonanceFixRate = 1D;
		// Lengths up to 128 keep the factor at 1. 256 gives 255*0.6/127 ≈ 1.205, and 1024 gives ≈
		// 4.833.
		if(iFFTLen>128)
			ResonanceFixRate *= (double)(iFFTLen-1)*0.6 / 127;
	}
	/**
	 * Upper bounds are inclusive: 64 gives 64, 65 gives 128, 171 gives 256 and 701 gives 1024.
	 * Zero or negative gives 128.
	 */
	public static int GetAnylizerFFTLen(int FSAcc2){
        if(FSAcc2 <= 0)
            return 128;
        else if(FSAcc2 <= 64)
            return 64;
        else if(FSAcc2 <= 170)
            return 128;
        else if(FSAcc2 <= 256)
            return 256;
        else if(FSAcc2 <= 700)
            return 512;
        else
            return 1024;
    }
	/**
	 * With no UIHandlerRPC, the raw string goes in msg.obj; otherwise it is wrapped in a Bundle
	 * under "Msg", so receivers must expect both forms. A delay of 0 still queues the message
	 * rather than running it inline.
	 */
	public static void PassbyMsgToUI(String strMsg,int MsgType,int Arg){
		if(UIHandlerRPC == null){
			Message msg = Message.obtain();
			msg.what = MsgType;
			msg.arg1 = Arg;
			msg.obj = strMsg;
			SaveDataHandler.sendMessageDelayed(msg, 0);
			return ;
		}
		Message msg = Message.obtain();
		msg.what = MsgType;
		msg.arg1 = Arg;
		Bundle bundle = new Bundle();
		bundle.putString("Msg", strMsg);
		msg.obj = bundle;
		UIHandlerRPC.sendMessageDelayed(msg, 0);
	}

	/**
	 * Per instance, while ResonanceFixRate is static and shared by all instances.
	 */
	public int FSAcc2 = 100;
}
