/*
 * Builds one report record for a test run: the constructor fills the header fields, then each
 * AppendRPMTest call converts one wav, sensor and motion result into message builders and adds
 * them as one entry. Each append also updates running totals. The static converters and motion
 * checks can be used on their own; the checks scale an entry's motion fields by a gravity value
 * from GetMotionG and compare against fixed limits, or delegate to CCalcResultMotion.
 */
package com.RaldaTo;

import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;
import com.MelteNia.MelteNia;
import com.RaldaTo.Common.CSumAvg;

public class CRPMTestReport {
	public int RunningStatus = 0;

	public MelteNia.TRPMTestReport.Builder RaldaTo = MelteNia.TRPMTestReport.newBuilder();
	/**
	 * One scratch builder reused by every AppendRPMTest: it is cleared and refilled before being
	 * added to RaldaTo.
	 */
	private final MelteNia.TRPMTest.Builder RPMTest = MelteNia.TRPMTest.newBuilder();

	/**
	 * Running totals, changed only by AppendRPMTest: GSum and FSSum add each sensor result's G and
	 * FS, Num counts appends and PSD4 collects each PSD4 value.
	 */
	double GSum = 0;
	int FSSum = 0;
	int Num = 0;
	public CSumAvg PSD4 = new CSumAvg();

	/**
	 * Header fields are first taken from CAutoApp, with most numeric ones zeroed and RPMJitterS
	 * set to 10000; testInfo then replaces CarModel and Desc, so the final Desc is
	 * testInfo.TaskName.
	 */
	public CRPMTestReport(int startworkingSeq, CTestInfo testInfo) {
		RaldaTo.clear();
		RaldaTo.setTimeStamp(CAutoApp.currentTimeMillis());
		RaldaTo.setCarModel(CAutoApp.CarModel);
		RaldaTo.setDesc(CAutoApp.TestDesc);
		RaldaTo.setOilType(CAutoApp.OilType);
		RaldaTo.setGPSSpeed(0);
		RaldaTo.setSameRPMEqualG(0);
		RaldaTo.setSameRPMEqualB(0);
		RaldaTo.setRPMJitterG(0);
		RaldaTo.setRPMJitterB(0);
		RaldaTo.setTotalPSD(0);
		RaldaTo.setSensorNum(0);
		RaldaTo.setBurnRateG(0);
		RaldaTo.setBurnRateB(0);
		RaldaTo.setMinRPM(0);
		RaldaTo.setWavNum(0);
		RaldaTo.setNoiseNum(0);
		RaldaTo.setNeutralNumR(0);
		RaldaTo.setRPMJitterS(10000);
		RaldaTo.setGPSSpeed(0);


		RaldaTo.setStartworkingSeq(startworkingSeq);
		RaldaTo.setProfTaskId(testInfo.ProfTaskId);
		RaldaTo.setCarModel(testInfo.CarModel);
		RaldaTo.setDesc(testInfo.TaskName);
		RaldaTo.setPosition(testInfo.Position);
		RaldaTo.setCarAge(testInfo.CarAge);
		RaldaTo.setCarType(testInfo.CarType);
		RaldaTo.setCarDesc(testInfo.CarDesc);
		RaldaTo.setOilType(CAutoApp.OilType);

		RaldaTo.setStartworkingSeq(startworkingSeq);
		RaldaTo.setProfTaskId(testInfo.ProfTaskId);
		RaldaTo.setCarModel(testInfo.CarModel);
		RaldaTo.setDesc(testInfo.TaskName);
		RaldaTo.setPosition(testInfo.Position);
		RaldaTo.setCarAge(testInfo.CarAge);
		RaldaTo.setCarType(testInfo.CarType);
		RaldaTo.setCarDesc(testInfo.CarDesc);
	}

	/**
	 * All three results and mLatLng must be non-null; lat and lng are narrowed to float, and
	 * entries appear in RaldaTo in call order.
	 */
	public void AppendRPMTest(CCalcResultWav resultWav, CCalcResultSensor resultSensor, CCalcResultMotion resultMotion,int gpsSpeed, GPSMapUtil_LatLng mLatLng) {
		RPMTest.clear();
		RPMTest.setGPSSpeed(gpsSpeed);
		RPMTest.setResultWav(CalcResultWav2T(resultWav));
		RPMTest.setResultSensor(CalcResultSensor2T(resultSensor));
		RPMTest.setResultMotion(CalcResultMotion2T(resultMotion));
		RPMTest.setLat((float) mLatLng.latitude);
		RPMTest.setLng((float) mLatLng.longitude);
		RaldaTo.addRPMTest(RPMTest);
		GSum+=resultSensor.G;
		FSSum+=resultSensor.FS;
		PSD4.Calc(resultSensor.PSD4);
		Num++;
	}
	public static MelteNia.TResultSensor.Builder CalcResultSensor2T(CCalcResultSensor calcResultSensor) {
		MelteNia.TResultSensor.Builder resultSensor = MelteNia.TResultSensor.newBuilder();
		resultSensor.clear();
		resultSensor.setRPM(calcResultSensor.RPM);
		resultSensor.setRPMPSD(calcResultSensor.RPMPSD);
		resultSensor.setLFPSD(calcResultSensor.LFPSD);
		resultSensor.setSumPSD(calcResultSensor.SumPSD);
		resultSensor.setPSD0(calcResultSensor.PSD0);
		resultSensor.setRPM2(calcResultSensor.RPM2);
		resultSensor.setRPM2PSD(calcResultSensor.RPM2PSD);

		// Each field here carries a differently named source value, scaled, truncated to int and
		// offset by 990000; for example SNR2 of 0.25 gives 250 + 990000 = 990250 in MFPSD.
		resultSensor.setMFPSD((int)(calcResultSensor.SNR2*1000)+990000);
		resultSensor.setMixedProduct((int)(calcResultSensor.SNR3*10000)+990000);
		resultSensor.setAxisChange(calcResultSensor.MainOrder1*1000+990000);
		resultSensor.setHFPSD(calcResultSensor.CylinderNum*1000+990000);

		return resultSensor;
	}

	public static MelteNia.TResultWav.Builder CalcResultWav2T(CCalcResultWav calcResultWav) {
		MelteNia.TResultWav.Builder resultWav = MelteNia.TResultWav.newBuilder();
		resultWav.clear();

		resultWav.setRPM(calcResultWav.RPM);

		// Same packing as the sensor side, but SNR2 is scaled by 10000 here: 0.5 gives 5000 +
		// 990000 = 995000.
		resultWav.setRPMRate((int)(calcResultWav.SNR2*10000)+990000);
		resultWav.setBurnRate((int)(calcResultWav.SNR3*10000)+990000);
		resultWav.setSpectrumEntropy(calcResultWav.MainOrder1*1000+990000);
		resultWav.setNoiseNum(calcResultWav.CylinderNum*1000+990000);

		// RPMJitter and RPM2Rate are always written as 0.
		resultWav.setRPMJitter(0);
		resultWav.setRPM2(calcResultWav.RPM2);
		resultWav.setRPM2Rate(0);


		return resultWav;
	}

	public static MelteNia.TResultMotion.Builder CalcResultMotion2T(CCalcResultMotion calcResultMotion) {
		MelteNia.TResultMotion.Builder resultMotion = MelteNia.TResultMotion.newBuilder();
		resultMotion.clear();

		resultMotion.setG(calcResultMotion.g);

		resultMotion.setX(calcResultMotion.x);
		resultMotion.setY(calcResultMotion.y);
		resultMotion.setZ(calcResultMotion.z);
		resultMotion.setXd(calcResultMotion.xd);
		resultMotion.setYd(calcResultMotion.yd);
		resultMotion.setZd(calcResultMotion.zd);

		resultMotion.setTilt(calcResultMotion.tilt);
		resultMotion.setXstd(calcResultMotion.xstd);
		resultMotion.setYstd(calcResultMotion.ystd);
		resultMotion.setZstd(calcResultMotion.zstd);
		resultMotion.setRx(calcResultMotion.rx);
		resultMotion.setRy(calcResultMotion.ry);
		resultMotion.setRz(calcResultMotion.rz);

		resultMotion.setXd01(calcResultMotion.xd01);
		resultMotion.setYd01(calcResultMotion.yd01);
		resultMotion.setZd01(calcResultMotion.zd01);

		resultMotion.setXd0X(calcResultMotion.xd0x);
		resultMotion.setYd0X(calcResultMotion.yd0x);
		resultMotion.setZd0X(calcResultMotion.zd0x);

		return resultMotion;
	}

	/**
	 * True only when sqrt(x² + y²) / g lies in [0.18, 0.3); for example x = 2, y = 0 at g = 9.8
	 * gives about 0.204 and true, while 0.3 or more is what IsBrakeHigh accepts.
	 */
	static public boolean IsBrake(MelteNia.TResultMotion.Builder motion) {
		double g = GetMotionG(motion);
		double xyd = Math.sqrt(motion.getX() * motion.getX() + motion.getY() * motion.getY());
		xyd /= g;
		if (xyd<0.18) {
			return false;
		}
		if (xyd>=0.3){
			return false;
		}
		return true;
	}

	static public boolean IsBrakeHigh(MelteNia.TResultMotion.Builder motion) {
		double g = GetMotionG(motion);
		double xyd = Math.sqrt(motion.getX() * motion.getX() + motion.getY() * motion.getY());
		xyd /= g;
		if (xyd>=0.3){
			return true;
		}
		return false;
	}

	/**
	 * These three delegates pass the raw G, not GetMotionG's fallback, so a G of 0 reaches
	 * CCalcResultMotion unchanged.
	 */
	static public boolean IsStopping(MelteNia.TResultMotion.Builder motion) {
		return CCalcResultMotion.IsStopping(motion.getXstd(), motion.getYstd(), motion.getZstd(),motion.getG());
	}

	static public boolean IsRunning(MelteNia.TResultMotion.Builder motion) {
		return CCalcResultMotion.IsRunning(motion.getXstd(), motion.getYstd(), motion.getZstd(),motion.getG());
	}

	static public boolean IsDianBo(MelteNia.TResultMotion.Builder motion) {
		return CCalcResultMotion.IsDianBo(motion.getZd(), motion.getG());
	}

	/**
	 * Any G at or below 1, including an unset 0, becomes 9.8, so the divisions in the Calc methods
	 * never divide by zero.
	 */
	static public double GetMotionG(MelteNia.TResultMotion.Builder motion) {
		double g = motion.getG();
		if (g <= 1) {
			g = 9.8;
		}
		return g;
	}

	/**
	 * Returns the larger of the Xd/Yd magnitude and the Xd0X/Yd0X magnitude from CalcXYD0x, both
	 * scaled by g; for example 0.1 and 0.25 give 0.25.
	 */
	static public double CalcXYD(MelteNia.TResultMotion.Builder motion) {
		double g=GetMotionG(motion);
		double xd = motion.getXd()/g;
		double yd = motion.getYd()/g;
		double XYD=Math.sqrt(xd*xd+yd*yd);
		return Math.max(XYD,CalcXYD0x(motion));
	}
	static public double CalcXY(MelteNia.TResultMotion.Builder motion) {
		double g=GetMotionG(motion);
		double x = motion.getX()/g;
		double y = motion.getY()/g;
		return Math.sqrt(x*x+y*y);
	}
	static public double CalcXYD01(MelteNia.TResultMotion.Builder motion) {
		double g=GetMotionG(motion);
		double xd01 = motion.getXd01()/g;
		double yd01 = motion.getYd01()/g;
		return Math.sqrt(xd01*xd01+yd01*yd01);
	}
	static public double CalcXYD0x(MelteNia.TResultMotion.Builder motion) {
		double g=GetMotionG(motion);
		double xd0x = motion.getXd0X()/g;
		double yd0x = motion.getYd0X()/g;
		return Math.sqrt(xd0x*xd0x+yd0x*yd0x);
	}
}
