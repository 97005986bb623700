package com.pelsavia.xslt.ext.msp.msp2prm;

import com.pelsavia.integration.client.bo.enm.ResourceType;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

/**
 * Maps MSP resource types to PRM resource types and remembers which
 * resources are material. A resource must be registered to determine
 * if it is material or not.
 */
public class ResourceTypeMapper 
{
    //
    // Members
    //
    private final Set<Integer> materialResourceUids = new HashSet<Integer>();
    
    //
    // Constructors
    //
    public ResourceTypeMapper() 
    {
        super();
    }

    /**
     * Constructs this object.
     * @param logger The logger.
     */
    public ResourceTypeMapper(ExpressionContext context, Logger logger) 
    {
        super();
    }

    //
    // Methods
    //
    /**
     * Returns a boolean value indicating whether or not the specified
     * MSP resource type code maps to a PRMs LaborFlag of true or false.
     * @param context       The expression context.
     * @param resourceType  The MSP resource type code.
     * @return              true if the LaborFlag is true; otherwise 
     *                      false if LaborFlag is false;
     */
    public boolean isLabor(ExpressionContext context, int resourceType)
    {
        //
        // In MSP...
        //
        //   Work resource (i.e. LaborFlag is true) = Resource.Type 1
        //   Material resource (i.e. LaborFlag is false) = Resource.Type 0
        //
        return (1 == resourceType);
    }
    
    /**
     * Derives the PRM resource type code value based on the MSP resource type 
     * code.
     * @param context       The expression context.
     * @param mspUID        The MSP resource unique identifier.
     * @param resourceType  The MSP resource type code for which the PRM 
     *                      resource type code value is to be derived.
     * @return              The PRM resource type code value derived from the
     *                      specified MSP resource type code.
     * @see                 com.pelsavia.integration.client.bo.enm.ResourceType
     */
    public String registerResourceType(ExpressionContext context, Integer mspUID, int resourceType)
    {
        // Only code 0 is material and recorded. Code 1 and any other code map to labor. A UID once
        // recorded stays material even if it is registered again with another code.
        switch (resourceType)
        {
            case 0: 
            {
                //
                // Record the MSP UID to signify that the corresponding
                // resource is of type material.
                //
                materialResourceUids.add(mspUID);
                
                //
                // Return mapped resource type value.
                //
                return ResourceType.MATERIAL.getDescription();
            }
            case 1: return ResourceType.LABOR.getDescription();
            default:
                return ResourceType.LABOR.getDescription();
        }
    }
    
    /**
     * Returns the material flag for the assignment's resource. 
     * @param context        The expression context.
     * @param mspResourceUID The MSP resource unique identifier.
     * @return               1 if the resource is material; otherwise 0.
     */
    public int getMaterialFlag(ExpressionContext context, Integer mspResourceUID)
    {
        //
        // A recorded MSP UID indicates a resource of type material.
        //
        if (materialResourceUids.contains(mspResourceUID))
        {
            // Resources never passed to registerResourceType, or registered with a non-zero type,
            // get 0. Registration must therefore come first.
            return 1;
        }
        else
        {
            return 0;
        }
    }
}
