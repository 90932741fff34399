/*
 * User record parsed from a result element of the login response, combining server fields such as
 * error code, nickname and car details with local-only fields. jointime, account, pwd and
 * isRememberMe carry no alias, so they are set only through their setters. The string field
 * getters map a null field to an empty string without storing it.
 */
package net.bravevel.app.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("result")
public class UserResult extends Entity {

	/**
	 * Mapped from uid; getId and setId override the base methods to read and write this field.
	 */
	@XStreamAlias("uid")
	private long id = 0L;

	@XStreamAlias("errorCode")
	public long errorCode = -1;

	@XStreamAlias("nickname")
	private String name = "";

	@XStreamAlias("errorMessage")
	public String errorMessage = "";
	@XStreamAlias("cartype")
	private String cartype = "";

	@XStreamAlias("carmodel")
	public String carmodel = "";

	@XStreamAlias("carage")
	public String carage = "";

	@XStreamAlias("mileage")
	public String mileage = "";

	@XStreamAlias("cardesc")
	public String cardesc = "";

	@XStreamAlias("carprice")
	public String carprice = "";

	private String jointime = "";

	@XStreamAlias("gender")
	public int gender = 0;

	@XStreamAlias("portrait")
	private String portraitURL = "";

	@XStreamAlias("qq")
	private String QQ = "";

	@XStreamAlias("wechat")
	private String Wechat = "";

	@XStreamAlias("phone")
	private String phone = "";

	private String account = "";
	private String pwd = "";
	private boolean isRememberMe = false;

	/**
	 * Maps 0 to 男 and any other value to 女.
	 */
	public String GetGender() {
		return gender == 0 ? "男" : "女";
	}

	/**
	 * Only the exact string 男 gives 0; anything else, null included, gives 1. A round trip through
	 * GetGender therefore keeps 0 and turns any other stored value into 1.
	 */
	public void setGender(String gender) {
		this.gender = "男".equals(gender) ? 0 : 1;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	public String getPortraitURL() {
		return portraitURL == null ? "" : portraitURL;
	}

	public void setPortraitURL(String portraitURL) {
		this.portraitURL = portraitURL;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	/**
	 * A null or empty name becomes 游客, so this method never sets the field empty.
	 */
	public void setName(String name) {
		if (name == null || name.isEmpty())
			this.name = "游客";
		else
			this.name = name;
	}

	public String getQQ() {
		return QQ == null ? "" : QQ;
	}

	public void setQQ(String qQ) {
		QQ = qQ;
	}

	public String getWechat() {
		return Wechat == null ? "" : Wechat;
	}

	public void setWechat(String wechat) {
		Wechat = wechat;
	}

	/**
	 * Same field as getPortraitURL; both getter and setter pairs read and write portraitURL.
	 */
	public String getPortrait() {
		return portraitURL == null ? "" : portraitURL;
	}

	public void setPortrait(String portraitURL) {
		this.portraitURL = portraitURL;
	}

	public String getCartype() {
		return cartype == null ? "" : cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	public String getJointime() {
		return jointime == null ? "" : jointime;
	}

	public void setJointime(String jointime) {
		this.jointime = jointime;
	}

	public String getAccount() {
		return account == null ? "" : account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd == null ? "" : pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public boolean isRememberMe() {
		return isRememberMe;
	}

	public void setRememberMe(boolean isRememberMe) {
		this.isRememberMe = isRememberMe;
	}

	public String getPhone() {
		return phone == null ? "" : phone;
	}

	/**
	 * Unlike setQQ and the other plain setters, null is stored as an empty string.
	 */
	public void setPhone(String phone) {
		if (phone == null)
			this.phone = "";
		else
			this.phone = phone;
	}

	/**
	 * Lists id, name, portrait, jointime, gender, account, pwd and the remember flag; car fields,
	 * contact fields and error fields are left out.
	 */
	@Override
	public String toString() {
		return "User [uid=" + id + ", name=" + name + ", portrait="
				+ portraitURL + ", jointime=" + jointime + ", gender=" + gender
				+ ", account=" + account + ", pwd=" + pwd + ", isRememberMe="
				+ isRememberMe + "]";
	}

	public static final int RELATION_TYPE_BOTH = 1;// 相互关注
	public static final int RELATION_TYPE_FANS_HIM = 2;// 我关注他
	public static final int RELATION_TYPE_FANS_ME = 4;// 我的粉丝
	public static final int RELATION_TYPE_NULL = 3;// 无任何关系

	public static final int RELATION_ACTION_DELETE = 0;// 取消关注
	public static final int RELATION_ACTION_ADD = 1;// 关注
}
