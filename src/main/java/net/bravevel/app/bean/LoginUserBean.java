/*
 * Root of a uqchegroup response that carries only the login result, with a getter and no setter.
 */
package net.bravevel.app.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("uqchegroup")
public class LoginUserBean extends Entity{
	
	@XStreamAlias("result")
	private UserResult result;

	public UserResult getResult() {
		return result;
	}

}
