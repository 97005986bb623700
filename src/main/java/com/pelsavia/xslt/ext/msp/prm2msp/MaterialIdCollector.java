/*
 * Records the object ids of resources whose type string resolves to the material type, then
 * answers whether an id was recorded, using one set kept per instance. An id must be registered
 * before isMaterial can report it.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import com.pelsavia.integration.client.bo.enm.ResourceType;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

/**
 * Functions for mapping Primavera P6 XML data to Microsoft Project XML.
 */
public class MaterialIdCollector
{
  private final Set<Integer> materialObjectIds = new HashSet<Integer>();


  public MaterialIdCollector()
  {
  }

  public MaterialIdCollector(ExpressionContext exprContext, Logger logger)
  {
  }

  /**
   * Returns 0 when the type is material and the id was stored, and 1 otherwise, which is the
   * reverse of the 1/0 convention used by isMaterial.
   */
  public int registerMaterial(ExpressionContext exprContext, int prmObjectId, String prmResourceType)
  {
    ResourceType resourceType = ResourceType.getResourceType(prmResourceType);

    if (resourceType == ResourceType.MATERIAL)
    {
      materialObjectIds.add(prmObjectId);

      return 0;
    }
    else
    {
      return 1;
    }
  }

  public int isMaterial(ExpressionContext exprContext, int prmResourceObjectId)
  {
    if (materialObjectIds.contains(prmResourceObjectId))
    {
      return 1;
    }
    else
    {
      return 0;
    }
  }
}
