/*
 * Holds the voice-prompt settings: a list of prompt entries, built with defaults and then overlaid
 * from preferences, plus tuning values and the on/off display of the prompt switch. Play checks an
 * entry's switch before asking CVDPlayerSoundPool to sound it. The config dialog shows and saves
 * the same list, and every registered status view is redrawn from the pool's enable flag.
 */
package com.IxneRel.VDCommon;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.Preferences;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class CVDPlayerConfig
{
	private static CVDPlayerConfig instance=null;
	/**
	 * Created lazily on first call; construction restores the pool's saved enable flag and the
	 * saved prompt switches.
	 */
	public static CVDPlayerConfig Instance()
	{
		if(instance==null)
		{
			instance=new CVDPlayerConfig();
		}
		return instance;
	}
	public CVDPlayerConfig()
	{
		CVDPlayerSoundPool.Instance().Initialize();
		InitPlayConfig();
	}
	ArrayList<ImageView> EnableBeepStatusList=new ArrayList<>();
	ArrayList<TextView> EnableBeepTipsList=new ArrayList<>();

	/**
	 * Each item holds Name, which also serves as the sound key and the preference key suffix,
	 * along with Desc and IsPlay, where 1 means allowed.
	 */
	JSONArray PlayConfigList=new JSONArray();

	Handler DelayPlayHdl=new Handler(){};

	class CVDBeepParams
	{
		public double RollShake=15;				//侧倾
		public double RollInfo_Degree=15;		//侧倾角度
		public double RollInfo_Degree1=45;		//侧倾角度
		public double RollInfo_RollMM=20;	//弯道侧倾
		public double RollInfo_RollMM1=30;	//弯道侧倾
		public double RollInfo_RollMM2=40;	//弯道侧倾
		public double BrakeInfo_PitchMM=20;		//制动俯仰

		public double Pothole2_ZMMTimes=0.4;		//速度系数

		/**
		 * Only keys present in Params overwrite a field; absent keys keep their current value,
		 * starting from the defaults above.
		 */
		void UpdateVDBeepParams(JSONObject Params)
		{
			//Params:{"RollShake":20,"RollInfo_Degree":20,"BrakeInfo_PitchMM":10,"Pothole2_ZMMTimes":0.5}
			if(Params.containsKey("RollShake")) RollShake=Util.getDouble(Params,"RollShake");
			if(Params.containsKey("Pothole2_ZMMTimes")) Pothole2_ZMMTimes=Util.getDouble(Params,"Pothole2_ZMMTimes");

			if(Params.containsKey("RollInfo_RollMM1")) RollInfo_RollMM1=Util.getDouble(Params,"RollInfo_RollMM1");
			if(Params.containsKey("RollInfo_RollMM")) RollInfo_RollMM=Util.getDouble(Params,"RollInfo_RollMM");
			if(Params.containsKey("RollInfo_Degree")) RollInfo_Degree=Util.getDouble(Params,"RollInfo_Degree");
			if(Params.containsKey("RollInfo_Degree1")) RollInfo_Degree1=Util.getDouble(Params,"RollInfo_Degree1");
			if(Params.containsKey("RollInfo_RollMM1")) RollInfo_RollMM1=Util.getDouble(Params,"RollInfo_RollMM1");
			if(Params.containsKey("RollInfo_RollMM2")) RollInfo_RollMM2=Util.getDouble(Params,"RollInfo_RollMM2");

			if(Params.containsKey("BrakeInfo_PitchMM")) BrakeInfo_PitchMM=Util.getDouble(Params,"BrakeInfo_PitchMM");
		}
	}
	CVDBeepParams VDBeepParams=new CVDBeepParams();

	//更新小姐姐语音生效的参数
	void UpdateVDBeepParams(JSONObject VDBeepParams)
	{
		this.VDBeepParams.UpdateVDBeepParams(VDBeepParams);
	}
	void AddPlayConfigItem(String Name,String Desc,int IsPlay)
	{
		JSONObject Item=new JSONObject();
		Item.put("Name",Name);
		Item.put("Desc",Desc);
		Item.put("IsPlay",IsPlay);
		PlayConfigList.add(Item);
	}
	void InitPlayConfig()
	{
		AddPlayConfigItem("顿挫啦","变速箱顿挫",1);
		AddPlayConfigItem("我们的车好抖","轮胎动平衡🔧",1);
		AddPlayConfigItem("你在开飞机","急加速",1);
		AddPlayConfigItem("鄙视你","急刹车",1);
		AddPlayConfigItem("人家撞头啦","制动俯仰（点头）",1);
		AddPlayConfigItem("慢点开","拖拽",1);
		AddPlayConfigItem("人家晕车了","急弯",1);
		AddPlayConfigItem("稳点","蛇行/转向过度/不足",1);
		AddPlayConfigItem("路有点晃","弯道侧倾/行驶侧倾",1);
		AddPlayConfigItem("路有点漂","连续俯仰/起伏",1);
		AddPlayConfigItem("路好颠","颠簸冲击",1);
		AddPlayConfigItem("有个小坑","坑洼",1);
		ReadPlayConfig();
	}

	/**
	 * Linear search by exact name where the first match decides; a name not in the list returns
	 * false, so Play stays silent for it.
	 */
	boolean IsConfigAllowPlay(String Name)
	{
		for(JSONObject Item : (Iterable<JSONObject>)(Iterable)PlayConfigList)
		{
			if(Name.contentEquals(Util.getString(Item,"Name"))==true)
			{
				return Util.getInt(Item,"IsPlay")==1;
			}
		}
		return false;
	}
	void ReadPlayConfig()
	{
		String Key;
		int Value;
		for(JSONObject Item : (Iterable<JSONObject>)(Iterable)PlayConfigList)
		{
			Key="VDPlayConfig."+Util.getString(Item,"Name");
			// A missing key reads as -1 and keeps the default of 1, so only values stored by
			// SavePlayConfig change an entry.
			Value=Preferences.getInt(Key,-1);
			if(Value<0)
			{
				continue;
			}
			Item.put("IsPlay",Value);
		}
	}
	void SavePlayConfig()
	{
		int Value;
		String Name="";
		String Key="";
		for(JSONObject Item : (Iterable<JSONObject>)(Iterable)PlayConfigList)
		{
			Name=Util.getString(Item,"Name");
			Value= Util.getInt(Item,"IsPlay");

			Key="VDPlayConfig."+Name;
			// Every entry is written, changed or not, under VDPlayConfig.<Name>, the same key
			// ReadPlayConfig looks up.
			Preferences.saveInt(Key,Value);
		}
	}
	String PlayName;
	/**
	 * Each view's icon and tip stay registered while the view is attached to a window, so every
	 * registered view is redrawn together when the switch changes.
	 */
	public void InitEnableBeepStatus(View view)
	{
		final ImageView	_EnableBeepStatus=view.findViewById(R.id.EnableBeepStatus);	//小姐姐语音提示状态
		final TextView	_EnableBeepTips=view.findViewById(R.id.EnableBeepTips);			//小姐姐语音提示Tips
		// The views are registered at once so the DispEnableBeepStatus call below updates them;
		// the contains checks on attach stop a second copy from being added.
		EnableBeepStatusList.add(_EnableBeepStatus);
		EnableBeepTipsList.add(_EnableBeepTips);
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
		{
			@Override
			public void onViewAttachedToWindow(View v)
			{
				if(!EnableBeepStatusList.contains(_EnableBeepStatus)) EnableBeepStatusList.add(_EnableBeepStatus);
				if(!EnableBeepTipsList.contains(_EnableBeepTips)) EnableBeepTipsList.add(_EnableBeepTips);
				DispEnableBeepStatus();
			}

			@Override
			public void onViewDetachedFromWindow(View v)
			{
				EnableBeepStatusList.remove(_EnableBeepStatus);
				EnableBeepTipsList.remove(_EnableBeepTips);
			}
		});
		view.findViewById(R.id.EnableBeepStatusHelp).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				CVDPlayerConfigDialog.CreateNew();
			}
		});

		DispEnableBeepStatus();

		view.findViewById(R.id.EnableBeep).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Flips and persists the pool's flag, then redraws every registered view, not only
				// this one.
				CVDPlayerSoundPool.Instance().SetEnableBeep(!CVDPlayerSoundPool.Instance().GetEnableBeep());
				DispEnableBeepStatus();
			}
		});
	}
	/**
	 * Picks one icon and one tip text from the pool's enable flag and applies them to every
	 * registered view.
	 */
	void DispEnableBeepStatus()
	{
		if(CVDPlayerSoundPool.Instance().GetEnableBeep()==true)
		{
			for(ImageView _EnableBeepStatus : EnableBeepStatusList)
			{
				_EnableBeepStatus.setImageResource(R.drawable.girl2);
			}
			for(TextView _EnableBeepTips : EnableBeepTipsList)
			{
				_EnableBeepTips.setText("小姐姐语音已开启");
			}
		}
		else
		{
			for(ImageView _EnableBeepStatus : EnableBeepStatusList)
			{
				_EnableBeepStatus.setImageResource(R.drawable.smiley_7);
			}
			for(TextView _EnableBeepTips : EnableBeepTipsList)
			{
				_EnableBeepTips.setText("小姐姐语音已关闭");
			}
		}
	}
	public void Play(String VDPlayName,int Level)
	{
		// PlayLevel is back at -1 after every play and is set nowhere else in this class, so a
		// call is dropped only when its entry is switched off or Level is -1 or lower.
		if(IsConfigAllowPlay(VDPlayName)==false) return;
		if(Level<=PlayLevel)
		{
			return;
		}

		PlayName =VDPlayName;
		CVDPlayerSoundPool.Instance().Play(VDPlayName);
		PlayName="";
		PlayLevel=-1;
	}
	int PlayLevel=-1;
}
