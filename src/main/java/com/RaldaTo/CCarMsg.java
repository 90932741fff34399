/*
 * Turns a vibration reading RPMPSD into an icon key and a tip text by fixed thresholds, for idling
 * and for driving. Idle results are arrays of icon then tip, while the running case splits tip and
 * icon into two methods. Readings of zero or less count as unknown.
 */
package com.RaldaTo;

public class CCarMsg {
	/**
	 * PSD must not be null. PSD keyword matches are checked first and hand off to
	 * getCarMsgStoppingFangXiangPan or getCarMsgStoppingMenkuang. Then one car model, matched
	 * against the upper-cased CarModel, returns i_wrong above 500 and otherwise falls through to
	 * the general bands. Those bands have exclusive upper bounds, so 100 gets i_right.
	 */
	public static String[] TipsStoppingRPMPSD(String CarModel,String PSD,int RPMPSD) {
		String Tips = "";

		if(RPMPSD<=0)
			return new String[] {"i_question",""};
		if(PSD.contains("方向盘")){
			return getCarMsgStoppingFangXiangPan(RPMPSD);
		} else if(PSD.contains("门框")){
			return getCarMsgStoppingMenkuang(RPMPSD);
		} else if((CarModel != null ? CarModel.toUpperCase() : "").contains("奥迪A6")) {
			if (RPMPSD > 500)
				return new String[] {"i_wrong","主振" + RPMPSD + "，过高，检查发动机悬置系统支架总成，俗称机脚"};
		}
		if(RPMPSD<50){

			Tips = String.format("怠速主振%d，<50,完美，或熄火误报",RPMPSD);
				return new String[] {"i_good",Tips};

		}
		else if(RPMPSD < 100 ) {

				Tips = String.format("怠速主振%d，<100，完美",RPMPSD);
				return new String[] {"i_good",Tips};



		}
		else if(RPMPSD < 200 ) {

				Tips = String.format("怠速主振%d，<200，优秀",RPMPSD);
				return new String[] {"i_right",Tips};



		}
		else if(RPMPSD<500 ) {


				Tips = String.format("怠速主振%d，<500，良好",RPMPSD);
				return new String[] {"i_normal2",Tips};


		}
		else if(RPMPSD<1000 ) {


				Tips = String.format("怠速主振%d>500且<1000，小抖，正常范围内",RPMPSD);
				return new String[] {"i_gangtanhao",Tips};


		}
		else if(RPMPSD<1500 ) {


				// The 1000 to 2999 branches set only the tip, so a reading such as 1200 reaches
				// the final return with i_wrong.
				Tips = String.format("怠速主振%d>1000且<1500，车况较差，检查机脚",RPMPSD);


		}else if(RPMPSD<3000 ) {


				Tips = String.format("怠速主振%d>1500且<3000，车况较差，检查机脚",RPMPSD);


		}else  {




				Tips = String.format("怠速主振%d>3000，车况很差，检查更换机脚",RPMPSD);

				return new String[] {"i_bad",Tips};


		}

		return new String[] {"i_wrong",Tips};
	}
	/**
	 * The bands are below 3000, below 8000 and the rest; zero or less gives an empty string.
	 */
	public static String TipsRunningRPMPSD(int RPMPSD) {
		String Tips = "";

		if(RPMPSD<=0)
			return "";
		if(RPMPSD < 3000) {

				Tips = String.format("行驶抖动%d<3000，正常",RPMPSD);
				return Tips;




		}
		else if(RPMPSD<8000 ) {


				Tips = String.format("行驶抖动%d>3000，轮胎/底盘轻微问题，清理轮胎异物",RPMPSD);
				return Tips;


		}else {


				Tips = String.format("行驶抖动%d>8000，潜在安全隐患(或手机未放稳)",RPMPSD);

                return Tips;


		}


	}
	/**
	 * Icon starts as i_wrong, which readings of 2000 and above keep because those branches set
	 * only the tip; both bands below 200 use i_good.
	 */
	public static String[] getCarMsgStoppingFangXiangPan(int RPMPSD) {
		String Tips = "";
		String Icon = "i_wrong";
		if(RPMPSD<=0){
			Tips = String.format("方向盘主振%d，不是正常数据，车况不清楚",RPMPSD);
			Icon = "i_question";
		} else if(RPMPSD<100) {

				Tips = String.format("方向盘主振%d，<100，非常好",RPMPSD);
				Icon = "i_good";

		}	else if(RPMPSD<200) {

				Tips = String.format("方向盘主振%d，<200，很好",RPMPSD);
				Icon = "i_good";


		} else if(RPMPSD<500 ) {


				Tips = String.format("方向盘主振%d，<500，良好",RPMPSD);

			Icon = "i_info";



		}  else if(RPMPSD<1000 ) {


				Tips = String.format("方向盘主振%d，<1000，小抖，正常",RPMPSD);

			Icon = "i_normal";



		} else if(RPMPSD<2000 ) {


				Tips = String.format("方向盘主振%d，<2000，小抖，正常范围",RPMPSD);

			Icon = "i_gangtanhao";



		}else if(RPMPSD<3000 ) {


				Tips = String.format("方向盘主振%d，>2000，检查机脚/方向机/柱管/柱管轴承",RPMPSD);



		}else  {


				Tips = String.format("方向盘主振%d，>3000，检查机脚/方向机/柱管/柱管轴承",RPMPSD);



		}

		return new String[] {Icon,Tips};
	}
	/**
	 * Same bands and icons as getCarMsgStoppingFangXiangPan; only the tip texts differ.
	 */
	public static String[] getCarMsgStoppingMenkuang(int RPMPSD) {
		String Tips = "";
		String Icon = "i_wrong";
		if(RPMPSD<=0){
			Tips = String.format("门框主振%d，不是正常数据，车况不清楚",RPMPSD);
			Icon = "i_question";
		} else if(RPMPSD<100) {

				Tips = String.format("门框主振%d，<100，非常好",RPMPSD);
				Icon = "i_good";

		}	else if(RPMPSD<200) {

				Tips = String.format("门框主振%d，<200，很好",RPMPSD);
				Icon = "i_good";


		} else if(RPMPSD<500 ) {


				Tips = String.format("门框主振%d，<500，良好",RPMPSD);

			Icon = "i_info";



		}  else if(RPMPSD<1000 ) {


				Tips = String.format("门框主振%d，<1000，小抖，正常",RPMPSD);

			Icon = "i_normal";



		} else if(RPMPSD<2000 ) {


				Tips = String.format("门框主振%d，<2000，小抖，正常范围",RPMPSD);

			Icon = "i_gangtanhao";



		}else if(RPMPSD<3000 ) {


				Tips = String.format("门框主振%d，>2000，检查机脚",RPMPSD);



		}else  {


				Tips = String.format("门框主振%d，>3000,检查机脚",RPMPSD);



		}

		return new String[] {Icon,Tips};
	}
	/**
	 * The 3000 bound is inclusive here but exclusive in TipsRunningRPMPSD, so exactly 3000 gets
	 * i_normal2 together with the tip from the top band.
	 */
	public static String IconRunningRPMPSD(int RPMPSD) {
		if(RPMPSD<=0){
			return "i_question";

		}
		 else if(RPMPSD<2000) {


			return "i_right";

		}
		else if(RPMPSD<=3000) {


			return "i_normal2";


		}
		else if(RPMPSD<8000 ) {


			return "i_gangtanhao";


		}else {

			return "i_bad";



		}

	}
}
