/*
 * Page of RankChe rows parsed from a uqchegroup element, exposed through ListEntity. The total
 * comes from allCount. getList returns the held list itself, so changes to it are seen by this
 * object, and datenum has no accessor.
 */
package net.bravevel.app.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("uqchegroup")
public class RankCheList extends Entity implements ListEntity<RankChe>{

	@XStreamAlias("datenum")
	private long datenum;
	@XStreamAlias("allCount")
	private int Count;
	@XStreamAlias("pagesize")
	private int pagesize;

	@XStreamAlias("msgitemlist")
	private List<RankChe> list = new ArrayList<RankChe>();

	@XStreamAlias("result")
	public Result result;

	public RankCheList() {

	}

	public int getCount() {
		return Count;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	@Override
	public List<RankChe> getList() {
		return list;
	}
}
