/*
 * Task kind codes returned by getActivityType, and toString returns the code, which equals the
 * constant name.
 */
package com.pelsavia.xslt.ext.uncefact.prm2uncefact;

public enum ProjectScheduleTaskType
{
	AC ("AC"),
	MS ("MS"),
	HAM ("HAM");

	private String code;

	ProjectScheduleTaskType (String t)
	{
		this.code = t;
	}
	
	@Override
	public String toString ()
	{
		return code;
	}
}
