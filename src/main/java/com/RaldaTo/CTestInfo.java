/*
 * Plain holder of a test task's descriptive fields, with text empty and location service off.
 */
package com.RaldaTo;

public class CTestInfo {

	public String ProfTaskId = "";
	public String TaskName = "";
	public String Position = "";
	public String CarType = "";
	public String CarModel = "";
	public String CarAge = "";
	public String CarDesc = "";
	public boolean EnableLBS = false;

	public CTestInfo() {

	}

}
