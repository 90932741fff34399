/*
 * Page of RankDrv rows parsed from a uqchegroup element and exposed through ListEntity. Besides
 * the list it carries allCount, a public page number and a page size. getList returns the held
 * list itself, not a copy.
 */
package net.bravevel.app.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("uqchegroup")
public class RankDrvList extends Entity implements ListEntity<RankDrv>{

	@XStreamAlias("datenum")
	private long datenum;
	@XStreamAlias("allCount")
	private int Count;
	@XStreamAlias("pageno")
	public int pageno;
	@XStreamAlias("pagesize")
	private int pagesize;

	@XStreamAlias("msgitemlist")
	private List<RankDrv> list = new ArrayList<RankDrv>();

	@XStreamAlias("result")
	public Result result;

	public RankDrvList() {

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
	public List<RankDrv> getList() {
		return list;
	}

}
