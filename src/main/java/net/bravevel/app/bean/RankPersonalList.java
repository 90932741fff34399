/*
 * Page of RankPersonal rows parsed from a uqchegroup element and exposed through ListEntity. It
 * holds allCount, a public page number and a page size alongside the list. getList hands out the
 * held list itself rather than a copy.
 */
package net.bravevel.app.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("uqchegroup")
public class RankPersonalList extends Entity implements ListEntity<RankPersonal>{

	@XStreamAlias("datenum")
	private long datenum;
	@XStreamAlias("allCount")
	private int Count;
	@XStreamAlias("pageno")
	public int pageno;
	@XStreamAlias("pagesize")
	private int pagesize;

	@XStreamAlias("msgitemlist")
	private List<RankPersonal> list = new ArrayList<RankPersonal>();

	@XStreamAlias("result")
	public Result result;

	public RankPersonalList() {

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
	public List<RankPersonal> getList() {
		return list;
	}

}
