/*
 * Comment entity that arrives as XML through XStream aliases and travels between Android
 * components as a Parcelable. Its Parcel constructor and writeToParcel must agree on one field
 * order, and getId reports cseq rather than the inherited id. String getters and setters turn null
 * into an empty string, so callers can read any of its text fields without a null check. The
 * nested Refer and Reply types follow the same Parcelable pattern for their own fields, each with
 * its own CREATOR.
 */
package net.bravevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * 评论实体类
 */
@SuppressWarnings("serial")
@XStreamAlias("comment")
public class Comment extends Entity implements Parcelable {
	
	public final static String BUNDLE_KEY_CATALOG = "bundle_key_catalog";
	public final static String BUNDLE_KEY_ID = "bundle_key_id";
	public final static String BUNDLE_KEY_COMMENT = "bundle_key_comment";
	public final static String BUNDLE_KEY_OPERATION = "bundle_key_operation";
	public final static String BUNDLE_KEY_BLOG = "bundle_key_blog";
	
	public final static int CLIENT_ANDROID = 3;
	public final static int CLIENT_IPHONE = 4;
	public final static int CLIENT_MOBILE = 2;
	public final static int CLIENT_WINDOWS_PHONE = 5;
	
	public static final int OPT_ADD = 1;
	public static final int OPT_REMOVE = 2;
	@XStreamAlias("portrait")
	private String portrait ="";
	@XStreamAlias("content")
	private String content ="";
	@XStreamAlias("author")
	private String author ="";
	@XStreamAlias("pubdate")
	private String pubDate ="";
	
	@XStreamAlias("cseq")
	private long cseq;
	@XStreamAlias("authorid")
	private long authorId;
	@XStreamAlias("cartype")
	private String cartype="";

	/**
	 * Reads fields in exactly the order writeToParcel writes them: cseq, portrait, author,
	 * authorId, pubDate, cartype, content. Reordering either side would shift values into the
	 * wrong fields. Copying cseq into id keeps the inherited id in step with getId.
	 */
	public Comment(Parcel source){
		cseq = source.readLong();
		id = cseq;
		portrait = source.readString();
		author = source.readString();
		authorId=source.readLong();
		pubDate = source.readString();
		cartype = source.readString();
		content = source.readString();
	}
	/**
	 * Returns cseq, not the inherited id field; the Parcel constructor sets both to the same
	 * value.
	 */
	@Override
	public long getId() {
		return cseq;
	}

	/**
	 * Returns 0 because none of the written fields are file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(cseq);
		dest.writeString(portrait);
		dest.writeString(author);
		dest.writeLong(authorId);
		dest.writeString(pubDate);
		dest.writeString(cartype);
		dest.writeString(content);
	}
	
	/**
	 * Replaces a null field with an empty string and stores it, so the field itself is non-null
	 * after the first read; the other string getters below work the same way.
	 */
	public String getPortrait() {
		if(portrait == null)
			portrait = "";
		return portrait;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait==null?"":portrait;
	}
	public String getContent() {
		if(content == null)
			content = "";
		return content;
	}
	public void setContent(String content) {
		this.content = content==null?"":content;
	}
	public String getAuthor() {
		if(author==null)
			author="";
		return author;
	}
	public void setAuthor(String author) {
		this.author = author==null?"":author;
	}
	public long getAuthorId() {
		return authorId;
	}
	public void setAuthorId(long authorId) {
		this.authorId = authorId;
	}
	public String getPubDate() {
		if(pubDate == null)
			pubDate = "";
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate==null?"":pubDate;
	}
	public String getCarType() {
		if(cartype == null)
			cartype = "";
		return cartype;
	}
	public void setCarType(String cartype) {
		this.cartype = cartype==null?"":cartype;
	}

	/**
	 * Android rebuilds a Comment from a Parcel through this creator, which delegates to the Parcel
	 * constructor.
	 */
	public static final Creator<Comment> CREATOR = new Creator<Comment>() {
		public Comment[] newArray(int size) {
			return new Comment[size];
		}

		@Override
		public Comment createFromParcel(Parcel source) {
			return new Comment(source);
		}
	};
	/**
	 * Title and body pair mapped from a refer element; unlike Comment, its getters return the
	 * fields as they are, null included.
	 */
	@XStreamAlias("refer")
	public static class Refer implements Serializable,Parcelable{
		@XStreamAlias("refertitle")
		public String	refertitle;
		@XStreamAlias("referbody")
		public String	referbody;
		
		public Refer(){
			
		}
		
		/**
		 * Reads body before title, matching writeToParcel rather than the field declaration order.
		 */
		public Refer(Parcel source){
			referbody=source.readString();
			refertitle=source.readString();
		}

		public String getRefertitle() {
			return refertitle;
		}

		public void setRefertitle(String refertitle) {
			this.refertitle = refertitle;
		}

		public String getReferbody() {
			return referbody;
		}

		public void setReferbody(String referbody) {
			this.referbody = referbody;
		}
		
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(referbody);
			dest.writeString(refertitle);
		}
		public static final Creator<Refer> CREATOR = new Creator<Refer>() {
			public Refer[] newArray(int size) {
				return new Refer[size];
			}

			@Override
			public Refer createFromParcel(Parcel source) {
				return new Refer(source);
			}
		};
	}
	/**
	 * Reply data mapped from a reply element, parcelled as author, date, then content in both
	 * directions.
	 */
	@XStreamAlias("reply")
	public static class Reply implements Serializable,Parcelable{
		@XStreamAlias("rauthor")
		public String	rauthor;
		@XStreamAlias("rpubDate")
		public String	rpubDate;
		@XStreamAlias("rcontent")
		public String	rcontent;
		
		public Reply(){
			
		}
		
		public Reply(Parcel source){
			rauthor=source.readString();
			rpubDate=source.readString();
			rcontent=source.readString();
		}
		
		public String getRauthor() {
			return rauthor;
		}
		public void setRauthor(String rauthor) {
			this.rauthor = rauthor;
		}
		public String getRpubDate() {
			return rpubDate;
		}
		public void setRpubDate(String rpubDate) {
			this.rpubDate = rpubDate;
		}
		public String getRcontent() {
			return rcontent;
		}
		public void setRcontent(String rcontent) {
			this.rcontent = rcontent;
		}
		public int describeContents() {
			return 0;
		}
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(rauthor);
			dest.writeString(rpubDate);
			dest.writeString(rcontent);
		}
		public static final Creator<Reply> CREATOR = new Creator<Reply>() {
			public Reply[] newArray(int size) {
				return new Reply[size];
			}
			public Reply createFromParcel(Parcel source) {
				return new Reply(source);
			}
		};
	}
}
