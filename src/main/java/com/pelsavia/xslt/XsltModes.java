/*
 * Lists the conversion modes, each paired with a fixed integer code from 0 to 8. valueOf(int) maps
 * a code to its constant and intValue returns it, while toString looks up the name by code.
 */
package com.pelsavia.xslt;

public enum XsltModes {

	DEFAULT(0),
	MSP2PRM(1),
	PRM2MSP(2),
	PRM2MSP_12(3),
	PRM2MSP_14(4),
	MSP2PRM_14(5),
	PRM2UNCEFACT(6),
	PRM2MSP_15(7),
	MSP2PRM_15(8);

	private int value = -1;
	/**
	 * Entries must follow the code order, because toString indexes this array by value.
	 */
	private static final String[] names = {
		"DEFAULT",
		"MSP2PRM",
		"PRM2MSP",
		"PRM2MSP_12",
		"PRM2MSP_14",
		"MSP2PRM_14",
		"PRM2UNCEFACT",
		"PRM2MSP_15",
		"MSP2PRM_15",
	};
	
    private XsltModes( int value ) {
        
        this.value = value;

    }
 
    /**
     * Codes outside 1–8, such as 9 or -1, return DEFAULT instead of throwing.
     */
    public static XsltModes valueOf( int intValue ) {
        
    	XsltModes mode = XsltModes.DEFAULT;
    	
        switch( intValue ) {
            case 1:  mode = XsltModes.MSP2PRM; break;
            case 2:  mode = XsltModes.PRM2MSP; break;
            case 3:  mode = XsltModes.PRM2MSP_12; break;
            case 4:  mode = XsltModes.PRM2MSP_14; break;
            case 5:  mode = XsltModes.MSP2PRM_14; break;
            case 6:  mode = XsltModes.PRM2UNCEFACT; break;
            case 7:  mode = XsltModes.PRM2MSP_15; break;
            case 8:  mode = XsltModes.MSP2PRM_15; break;
            case 0:
            default: break;
        }
        
        return mode;
    }

    public int intValue( ) {
        
    	return value;
    }

    @Override
    public String toString() {
        
    	return names[value];
    }
}
