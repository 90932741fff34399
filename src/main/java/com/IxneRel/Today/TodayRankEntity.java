/*
 * Bean that XStream maps from a RankInfo element, holding personal, RankChe and RankDrv rank
 * records plus two date strings.
 */
package com.IxneRel.Today;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import net.bravevel.app.bean.Entity;
import net.bravevel.app.bean.RankChe;
import net.bravevel.app.bean.RankDrv;
import net.bravevel.app.bean.RankPersonal;

@XStreamAlias("RankInfo")
public class TodayRankEntity extends Entity {
	@XStreamAlias("RankPersonal")
    public RankPersonal rankPersonal = new RankPersonal();
	@XStreamAlias("RankChe")
    public RankChe rankChe = new RankChe();
	@XStreamAlias("RankDrv")
    public RankDrv rankDrv = new RankDrv();
 	/**
 	 * Both date fields start as empty strings, not null, before unmarshalling.
 	 */
 	@XStreamAlias("PersonalDate")
	public String PersonalDate = new String();
 	@XStreamAlias("CheDate")
	public String CheDate = new String();


}
