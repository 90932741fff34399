/*
 * One personal ranking row parsed from a RankPersonal element, with the user, car type and the RPM
 * and PSD readings as public fields.
 */
package net.bravevel.app.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("RankPersonal")
public class RankPersonal extends Entity{

	@XStreamAlias("useq")
	public long useq;
	@XStreamAlias("portrait")
	public String portrait = "";
	@XStreamAlias("nickname")
	public String nickname = "";
	@XStreamAlias("cartype")
	public String cartype = "";
	@XStreamAlias("datenum")
	public long datenum = 19700101;
	@XStreamAlias("RPMPSD")
	public int RPMPSD = 0;
	@XStreamAlias("SumPSD")
	public int SumPSD = 0;
	@XStreamAlias("RPMJitter")
	public int RPMJitter = 0;
	@XStreamAlias("isself")
	public int isself = 0;
	@XStreamAlias("RankNo")
	public int RankNo = -1;
	
	/**
	 * Returns useq instead of the inherited id.
	 */
	@Override
	public long getId() {
		return useq;
	}
}
