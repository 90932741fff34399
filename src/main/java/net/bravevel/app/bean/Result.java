package net.bravevel.app.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * The result element of the server's XML replies; errorCode 0 is success, as for UserResult.
 */
@SuppressWarnings("serial")
@XStreamAlias("result")
public class Result implements Serializable {

	/**
	 * Starts at -1 so an absent code differs from zero.
	 */
	@XStreamAlias("errorCode")
	private int errorCode = -1;

	@XStreamAlias("errorMessage")
	private String errorMessage = "";

	public boolean OK() {
		return errorCode == 0;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage == null ? "" : errorMessage;
	}
}
