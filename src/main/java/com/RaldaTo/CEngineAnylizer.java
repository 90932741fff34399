/*
 * Tallies engine-sound (wav) and sensor results from stationary RPM-test samples into counters,
 * then draws misfire, cylinder-type and engine-condition verdicts from those counters. Calc must
 * run first. It stores the report description and the CRPMPSDAnylizer that CheckRPM later reads,
 * and it fills the counters that the Is* predicates test. Merge adds another instance's counters
 * into this one, so verdicts can cover several reports. The description and the analyzer stay
 * those of this instance.
 */
package com.RaldaTo;

import com.MelteNia.MelteNia;
import com.RaldaTo.Common.MathFunc;

public class CEngineAnylizer {
	/**
	 * Set by Calc. CheckRPM returns false while this is null, so every cylinder-type check fails
	 * before Calc has run.
	 */
	CRPMPSDAnylizer RPMPSDAnylizer=null;
	public int CylinderMissWav=0;
	public int CylinderMissSensor=0;
	public int	CylinderMissWav2=0;
	public int	CylinderMissSensor2=0;
	public int	Cylinder3Sensor=0;
	public int	Cylinder3Wav=0;
	public int	Cylinder6Sensor=0;
	public int	Cylinder6Wav=0;
	public int	RPM2NumWav=0;
	public int ValidDataNum=0;
	public int ValidDataWavNum=0;
	public int ValidDataSensorNum=0;
	String TaskDesc="";
	
	public boolean IsCylinderMissValid() {
		if(TaskDesc.contains("行驶")||TaskDesc.contains("路测")) {
			return false;
		}
		if(ValidDataNum<=40)
			return false;
		if(ValidDataSensorNum<=40)
			return false;
		
		return true;
	}
	
	/**
	 * Either source alone flags a miss once its count passes 20. IsCylinderMissRandom reads the
	 * same counters with a lower bar of 5.
	 */
	public boolean IsCylinderMiss()	{
		if(CylinderMissWav>20)			
			return true;
		if(CylinderMissSensor>20)	
			return true;
		return false;
	}
	
	public boolean IsCylinderMiss2(){
		if(CylinderMissWav2>20)			
			return true;
		if(CylinderMissSensor2>20)	
			return true;
		return false;
	}
	
	public boolean IsCylinderMissRandom(){
		if(CylinderMissWav>5)			
			return true;
		if(CylinderMissSensor>5)		
			return true;
		return false;
	}
	
	/**
	 * Samples with any GPS speed are skipped, and the wav and sensor paths are independent, so one
	 * sample can add to both. Flags use the form value/10000 == 99 plus a remainder. For example,
	 * 993000 gives mark 99 with remainder 3000, which is a 3-cylinder tally. A remainder of 1000
	 * or more in the entropy or axis field counts as a miss. Only the two primary miss counters
	 * are reset here; the other counters add onto earlier calls.
	 */
	public void Calc(MelteNia.TRPMTestReport R,CRPMPSDAnylizer RPMPSDAnylizer)
	{
		this.RPMPSDAnylizer=RPMPSDAnylizer;
		TaskDesc=R.getDesc();
		CylinderMissWav=0;
		CylinderMissSensor=0;
				
		for(int i=0;i<R.getRPMTestCount();i++)
		{
			MelteNia.TRPMTest R1=R.getRPMTest(i);
			if(R1.getGPSSpeed()>0)
				continue;
			
			ValidDataNum++;
			int sensorRPM=R1.getResultSensor().getRPM();
			int sensorRPMPSD=R1.getResultSensor().getRPMPSD();
			int sensorSumSPD=R1.getResultSensor().getSumPSD();
			int WavRPM=R1.getResultWav().getRPM();
			if(WavRPM>0){
				ValidDataWavNum++;
				int RPMJitter=R1.getResultWav().getNoiseNum();
				int mark=RPMJitter/10000;
				if(mark==99&&RPMJitter%10000==3000)
				{
					Cylinder3Wav++;
				}
				if(mark==99&&RPMJitter%10000==6000)
				{
					Cylinder6Wav++;
				}
				int WavRPM2=R1.getResultWav().getRPM2();
				if(WavRPM2>0&&mark==99){
					RPM2NumWav++;
				}
				
				int threshold=R1.getResultWav().getSpectrumEntropy();
				if(threshold/10000==99&&threshold%10000>=1000){
					CylinderMissWav++;
					// The second-level check uses this sample's sensor PSDs even on the wav path.
					if(CheckMiss2(sensorRPMPSD, sensorSumSPD)){
						CylinderMissWav2++;
					}
				}
			}
			

			if(sensorRPM!=0)
			{
				// A sensor sample is accepted only when RPMPSD exceeds 30% of SumPSD. With SumPSD
				// 1000, RPMPSD must be above 300.
				if(sensorRPMPSD>sensorSumSPD*0.3){
					ValidDataSensorNum++;
					{
						int threshold=R1.getResultSensor().getAxisChange();
						if(threshold/10000==99&&threshold%10000>=1000){
							CylinderMissSensor++;
							if(CheckMiss2(sensorRPMPSD, sensorSumSPD)){
								CylinderMissSensor2++;
							}
						}
					}
					{
						int RPMJitter=R1.getResultSensor().getHFPSD();
						int mark=RPMJitter/10000;
						if(mark==99&&RPMJitter%10000==3000){
							Cylinder3Sensor++;
						}
						if(mark==99&&RPMJitter%10000==6000){
							Cylinder6Sensor++;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns false when RPMPSD is under 200 or when MathFunc.P100 of the two values is 75 or
	 * more, and true otherwise.
	 */
	boolean CheckMiss2(int sensorRPMPSD,int sensorSumSPD){
		
		if(sensorRPMPSD<200)
			return false;
		
		int p100=MathFunc.P100(sensorRPMPSD, sensorSumSPD);
		if(p100>=75)
			return false;
		if(MathFunc.P100(sensorRPMPSD, sensorSumSPD)<30)
			return true;
		return true;
	}
	
	public boolean IsEngineEnoughData(){
		if(ValidDataNum<40)
			return false;
		return true;
	}

	public boolean IsGoogEngineCondition()
	{
		if(ValidDataNum<40)
			return false;
		
		if(CylinderMissSensor>10)			
			return false;
		
		if(CylinderMissSensor>0)			
			return false;
		
		if(MathFunc.P100(RPM2NumWav, ValidDataWavNum)<20)
			return true;

		return false;
	}
	
	public void Merge(CEngineAnylizer A2){
		CylinderMissWav			+= A2.CylinderMissWav;
		CylinderMissSensor		+= A2.CylinderMissSensor;
		Cylinder3Sensor			+= A2.Cylinder3Sensor;
		Cylinder3Wav			+= A2.Cylinder3Wav;			
		Cylinder6Sensor			+= A2.Cylinder6Sensor;	
		Cylinder6Wav			+= A2.Cylinder6Wav;		
		RPM2NumWav				+= A2.RPM2NumWav;
		ValidDataNum			+= A2.ValidDataNum;
		ValidDataWavNum			+= A2.ValidDataWavNum;
		ValidDataSensorNum		+= A2.ValidDataSensorNum;
		CylinderMissWav2		+= A2.CylinderMissWav2;
		CylinderMissSensor2		+= A2.CylinderMissSensor2;
	}
	
	/**
	 * Takes the wav RPM and falls back to the sensor RPM when the getter returns 0 for an invalid
	 * source. It scales the value by 4/3 for type 3, by 2/3 for type 6, or by 1 otherwise,
	 * truncates it, and accepts 700 to 850. For example, 600 × 4/3 = 800 passes for type 3, and
	 * 1200 × 2/3 = 800 passes for type 6.
	 */
	boolean CheckRPM(int CylinderType)
	{
		if(RPMPSDAnylizer==null)
			return false;
		
		double Factor=1.0;
		if(CylinderType==3)
			Factor=4.0/3.0;
		else if(CylinderType==6)
			Factor=2.0/3.0;
		
		int RPM=RPMPSDAnylizer.GetRPM();
		if(RPM<=0)
			RPM=RPMPSDAnylizer.GetSensorRPM();
			
		RPM=(int)(RPM*Factor);
	
		if(RPM<700)
			return false;
	
		if(RPM>850)
			return false;
		
		return true;
	}
	
	/**
	 * Besides the RPM window, three more tests must pass. 3-flags must outnumber 6-flags. The
	 * 3-flag count times 1.2 must exceed the wav sample count: with 40 wav samples at least 34
	 * flags are needed, since 33 × 1.2 = 39.6. There must also be more than 30 wav samples. The
	 * 6-cylinder and sensor variants follow the same pattern.
	 */
	public boolean IsCylinder3Wav()
	{
		if(!CheckRPM(3))
			return false;
		
		if(Cylinder3Wav<=Cylinder6Wav)
			return false;
		
		if(Cylinder3Wav*1.2<=ValidDataWavNum)
			return false;
			
		if(ValidDataWavNum<=30)
			return false;
			
		return true;
	}
	
	public boolean IsCylinder6Wav()
	{
		if(!CheckRPM(6))
			return false;
		
		if(Cylinder6Wav<=Cylinder3Wav)
			return false;
		
		if(Cylinder6Wav*1.2<=ValidDataWavNum)
			return false;
			
		if(ValidDataWavNum<=30)
			return false;
		
		return true;
	}
	
	public boolean IsCylinder3Sensor()
	{
		if(!CheckRPM(3))
			return false;
		
		if(Cylinder3Sensor<=Cylinder6Sensor)
				return false;
		
		if(Cylinder3Sensor*1.2<=ValidDataSensorNum)
			return false;
			
		if(ValidDataSensorNum<=30)
			return false;
			
		return true;
	}
	
	public boolean IsCylinder6Sensor()
	{
		if(!CheckRPM(6))
			return false;
		
		if(Cylinder6Sensor<=Cylinder3Sensor)
			return false;
		
		if(Cylinder6Sensor*1.2<=ValidDataSensorNum)
			return false;
			
		if(ValidDataSensorNum<=30)
			return false;
		
		return true;
	}

	
}
