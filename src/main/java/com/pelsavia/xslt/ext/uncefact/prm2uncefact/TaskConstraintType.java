/*
 * Constraint codes returned by getConstraintType through toString, and each code equals its
 * constant's name.
 */
package com.pelsavia.xslt.ext.uncefact.prm2uncefact;

//SNLT,SNET,FNLT,FNET,MSON,MFON
public enum TaskConstraintType
{
	SNLT ("SNLT"),
	SNET ("SNET"),
	FNLT ("FNLT"),
	FNET ("FNET"),
	MSON ("MSON"),
	MFON ("MFON");

	private String code;

	TaskConstraintType (String t)
	{
		this.code = t;
	}

	@Override
	public String toString ()
	{
		return code;
	}
}
