package net.bravevel.app.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Root of a reply that carries only its result element.
 */
@SuppressWarnings("serial")
@XStreamAlias("uqchegroup")
public class ResultBean extends Entity {

	@XStreamAlias("result")
	private Result result;

	public Result getResult() {
		return result;
	}
}
