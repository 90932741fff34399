/*
 * Sorts each segment of a CRPMPSDCommonAnalyzer's SumPSDP100List into one of five types. For each
 * type it keeps two tallies in the parallel arrays GongZhenList and GongZhenSecondsList: how many
 * segments fell there, and the sum of their lengths. Calc walks the segments and calls Anylyze on
 * each. Merge adds another instance's tallies index by index, and the string and total methods
 * read the tallies back. The type constants are also indices into GongZhenNameList and both
 * arrays, so all three must stay in the same order.
 */
package com.RaldaTo;

import com.RaldaTo.Common.CCurveSegment;
import com.RaldaTo.Common.MathFunc;

public class CGongZhenAnalyzer {

	static final int GongZhenTypeHighSpeed = 0;
	static final int GongZhenTypeSpeedUp = 1;
	static final int GongZhenTypeSpeedDown = 2;
	static final int GongZhenTypeUnknow = 3;
	static final int GongZhenTypeUnknowL = 4;
	/**
	 * The length of this array fixes the size of both tally arrays and also the "no type" value
	 * that Anylyze returns.
	 */
	static final String[] GongZhenNameList = new String[]{"高速共振","加速共振","减速共振","未知共振","高速共振?"};
	
	int[] GongZhenList;
	int[] GongZhenSecondsList;
	public CGongZhenAnalyzer(){
		GongZhenList = new int[GongZhenNameList.length];
		GongZhenSecondsList = new int[GongZhenNameList.length];
		for(int i = 0;i < GongZhenList.length;i++){
			GongZhenList[i] = 0;
			GongZhenSecondsList[i] = 0;
		}
	}
	

	
	/**
	 * Returns a type index for segment i, or GongZhenList.length (5) when the segment is rejected:
	 * segment mean below 0.1, average RPMPSD below 5000, or length below 3. Segments of length 3
	 * to 5 are typed by trend over si..se. Longer segments are typed by the correlation between
	 * sensor RPM and speed over segment i.
	 */
	int Anylyze(CRPMPSDCommonAnalyzer r,int i){
		int ret = GongZhenList.length;
		CCurveSegment vl = r.SumPSDP100List;
		if(vl.GetSegMean(i)<0.1)
			return ret;
			
		int slen = vl.GetSegLen(i);
		int si = vl.GetSegIdx(i);
		int se = si + slen;
		//1.判断RPMPSD均值
		int PSDMean = (int)MathFunc.Avg(r.RPMPSDList.Data, si, se);
		if(PSDMean < 5000)
			return ret;
		//2.判断共振长度
		if(slen < 3)
			return ret;
		//2.1 短时共振猜测类型
		if(slen<6){
			// 以传感器转速的趋势为准，逐步缩小区间重试
			boolean bSpeedUp = r.SpeedList.IsDataUpEvery(si, se);
			boolean bRPMUp = r.SensorRPMList.IsDataUpEvery(si, se);
			if(!bRPMUp){
				bRPMUp = r.SensorRPMList.IsDataUpEvery(si, se-1);
				bSpeedUp = r.SpeedList.IsDataUpEvery(si, se-1);
			}
			if(!bRPMUp){
				bRPMUp = r.SensorRPMList.IsDataUpEvery(si+1, se);
				bSpeedUp = r.SpeedList.IsDataUpEvery(si+1, se);
			}
			if(!bRPMUp){
				bRPMUp = r.SensorRPMList.IsDataUpEvery(si+1, se-1);
				bSpeedUp = r.SpeedList.IsDataUpEvery(si+1, se-1);
			}
			if(bRPMUp){
				if(bSpeedUp)
					return GongZhenTypeSpeedUp;
				return GongZhenTypeUnknow;
			}
			boolean bRPMDown = r.SensorRPMList.IsDataDownEvery(si, se);
			boolean bSpeedDown = r.SpeedList.IsDataDownEvery(si, se);
			if(!bRPMDown){
				bRPMDown = r.SensorRPMList.IsDataDownEvery(si, se-1);
				bSpeedDown = r.SpeedList.IsDataDownEvery(si, se-1);
			}
			if(!bRPMDown){
				bRPMDown = r.SensorRPMList.IsDataDownEvery(si+1, se);
				bSpeedDown = r.SpeedList.IsDataDownEvery(si+1, se);
			}
			if(!bRPMDown){
				bRPMDown = r.SensorRPMList.IsDataDownEvery(si+1, se-1);
				bSpeedDown = r.SpeedList.IsDataDownEvery(si+1, se-1);
			}
			// A falling segment needs both sensor RPM and speed to fall. A rising one only needs
			// sensor RPM, and speed then chooses between the two possible results.
			if(bRPMDown && bSpeedDown)
				return GongZhenTypeSpeedDown;
			return GongZhenTypeUnknow;
		}
			
		// A correlation below 0.3 gives index 4; anything else gives index 0.
		boolean bHighSpeed = r.SensorRPMList.PCorr(r.SpeedList, i)<0.3;
		if(bHighSpeed)
			return GongZhenTypeUnknowL;
		return GongZhenTypeHighSpeed;
	}
	
	//计算
	public void Calc(CRPMPSDCommonAnalyzer r){
		CCurveSegment vl = r.SumPSDP100List;
		if(vl==null)return;
		if(vl.GetSegNum()<=0)return;
		for(int i = 0;i <vl.GetSegNum();i++){
			int iTime = Anylyze(r,i);
			// Skips the rejection value, so rejected segments add neither a count nor a length.
			if(iTime < GongZhenList.length){
				GongZhenList[iTime]++;
				GongZhenSecondsList[iTime] += vl.GetSegLen(i);
			}
		}
	}
	//合并数据
	public void Merge(CGongZhenAnalyzer r){
		for(int i = 0;i< GongZhenList.length;i++){
			GongZhenList[i] += r.GongZhenList[i];
			GongZhenSecondsList[i] += r.GongZhenSecondsList[i];
		}
		
	}
	//总秒数
	public int TotalSec(){
		int iSec = 0;
		for(int i = 0;i<GongZhenList.length;i++){
			// Sums lengths only for types with a nonzero count; GetSeconds computes the same
			// total.
			if(GongZhenList[i]==0)continue;
			iSec+=GongZhenSecondsList[i];
		}
		return iSec;
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i<GongZhenList.length;i++){
			if(GongZhenList[i]==0)continue;
			if(sb.length()>0)sb.append(";");
			sb.append(String.format("%s%d次%d秒",GongZhenNameList[i],GongZhenList[i],GongZhenSecondsList[i]));
		}
		return sb.toString();
	}

	/**
	 * Collapses all types into one count and one total length, returning "-" when no segment was
	 * tallied.
	 */
	public String toSimString(){
		int iCount = 0;
		int iSecond = 0;
		for(int i = 0;i<GongZhenList.length;i++){
			if(GongZhenList[i]==0)continue;
			iCount+=GongZhenList[i];
			iSecond += GongZhenSecondsList[i];
		}
		if(iCount==0)
			return "-";
		else
			return String.format("%d次%d秒",iCount,iSecond);
	}

	public int GetSeconds() {
		int iSeconds = 0;
		for(int i = 0;i<GongZhenList.length;i++){
			if(GongZhenList[i]==0)continue;
			iSeconds += GongZhenSecondsList[i];
		}
		return iSeconds;
	}
	

}
