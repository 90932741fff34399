/*
 * Loads the voice clips from assets once, on first use of the singleton, and plays them by name
 * while the persisted enable flag is on. CVDPlayerConfig calls Initialize to restore the flag, and
 * calls Play after its own checks.
 */
package com.IxneRel.VDCommon;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.Preferences;

import java.io.IOException;
import java.util.TreeMap;

public class CVDPlayerSoundPool
{
	static CVDPlayerSoundPool s_this;
	public static CVDPlayerSoundPool Instance()
	{
		if(s_this==null)
		{
			s_this=new CVDPlayerSoundPool();
		}
		return s_this;
	}

	boolean EnableBeep=true;
	/**
	 * Allows at most one stream, on the music stream, so prompts never overlap.
	 */
	SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	TreeMap<String, Integer> SoundList = new TreeMap<String, Integer>();

	CVDPlayerSoundPool()
	{
		NewSound("顿挫啦");
		NewSound("稳点");
		NewSound("人家撞头啦");

		NewSound("你在开飞机");
		NewSound("人家晕车了");

		NewSound("路好颠");
		NewSound("路好差");

		NewSound("你慢点");
		NewSound("慢点开");

		NewSound("鄙视你");

		NewSound("有个小坑");
		NewSound("路有点晃");
		NewSound("路有点漂");
		NewSound("摆尾");
		NewSound("我们的车好抖");
	}
	void Initialize()
	{
		EnableBeep= Preferences.getBoolean("CVDBeepPlayer.EnableBeep",true);
	}
	public void SetEnableBeep(boolean EnableBeep)
	{
		this.EnableBeep=EnableBeep;
		Preferences.saveBoolean("CVDBeepPlayer.EnableBeep",this.EnableBeep);
	}
	public boolean GetEnableBeep()
	{
		return EnableBeep;
	}
	void NewSound(String AudioFile)
	{
		// For example, 稳点 maps to vdm4a/稳点.m4a in assets; a missing file throws, that name is
		// never added, and Play then ignores it.
		String VDVoiceAudioFile="vdm4a/"+AudioFile+".m4a";
		try
		{
			AssetFileDescriptor afd = CAutoApp.MyContext.getAssets().openFd(VDVoiceAudioFile);
			if(afd==null) return;
			int sound = soundPool.load(afd, 0);
			try { afd.close(); } catch (IOException e) { }
			if (sound <= 0) {return;}
			SoundList.put(AudioFile, sound);
		} catch (IOException e)
		{
			return;
		}
	}
	void Play(String AudioFile)
	{
		if(EnableBeep==false) return;

		Integer sound=SoundList.get(AudioFile);
		if(sound==null||sound<=0) return;

		// Plays at full volume on both channels, with priority 0, no loop and normal rate.
		soundPool.play(sound, 1, 1, 0, 0, 1);
	}
}
