/*
 * One ranking row parsed from a RankChe element, with public fields for the user, car type, brand
 * and the RPM and PSD readings named by the aliases.
 */
package net.bravevel.app.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("RankChe")
public class RankChe extends Entity{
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
	@XStreamAlias("brandName")
	public String brandName = "";
	@XStreamAlias("brandLogo")
	public String brandLogo;
	@XStreamAlias("RPMPSD")
	public int RPMPSD = 0;
	@XStreamAlias("SumPSD")
	public int SumPSD = 0;
	@XStreamAlias("RPMJitter")
	public int RPMJitter = 0;
	@XStreamAlias("RPM")
	public int RPM = 0;
	@XStreamAlias("RankNo")
	public int RankNo = -1;
	@XStreamAlias("Label")
	public String Label = "";
	@XStreamAlias("NumInfo")
	public String NumInfo = "";
	
	/**
	 * Returns useq, not the inherited id, so rows are identified by that field.
	 */
	@Override
	public long getId() {
		return useq;
	}

}
