/*
 * Dependency codes. getRelationshipType uses name(), which matches toString because every code
 * equals its constant name.
 */
package com.pelsavia.xslt.ext.uncefact.prm2uncefact;

//F2S,F2F,S2F,S2S
public enum TaskRelationshipType
{
	F2F ("F2F"),
	F2S ("F2S"),
	S2F ("S2F"),
	S2S ("S2S");

	private String code;

	TaskRelationshipType (String t)
	{
		this.code = t;
	}

	@Override
	public String toString ()
	{
		return code;
	}
}
