/*
 * Bean that XStream maps from a RankInfo element: two RankChe records and a Result, each set to an
 * empty instance by default.
 */
package com.IxneRel.Today;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import net.bravevel.app.bean.Entity;
import net.bravevel.app.bean.RankChe;
import net.bravevel.app.bean.Result;

@XStreamAlias("RankInfo")
public class RankCheCompEntity extends Entity {
	@XStreamAlias("RankChe1")
    public RankChe rankChe1 = new RankChe();
	@XStreamAlias("RankChe2")
    public RankChe rankChe2 = new RankChe();
	@XStreamAlias("result")
	public Result result = new Result();
}
