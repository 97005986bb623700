/*
 * Builds a map from unit-of-measure object id to a display label by walking UnitOfMeasure elements
 * from a node list, then serves labels from that map by id. Each label is the unit's Name, or its
 * Abbreviation when the name is missing or blank. That text is passed through sanitizeText and
 * gets a trailing period when it matches one of the time-unit words loaded at construction.
 * loadUnits must run before getUomLabel, since the map starts empty.
 */
package com.pelsavia.xslt.ext.msp.prm2msp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Functions for mapping Primavera P6 XML data to Microsoft Project XML.
 */
public class UomMapper
{
  /**
   * Filled only by loadUnits; a later UnitOfMeasure with the same id replaces the earlier label.
   */
  private final Map<Integer, String> uomLabels = new HashMap<Integer, String>();
  /**
   * Holds lowercase time-unit words; the sanitized label is lowercased before matching, so input
   * case does not matter.
   */
  private final Set<String> unitAbbreviations = new HashSet<String>();

  
  public UomMapper()
  {
    init();
  }

  public UomMapper(ExpressionContext exprContext, Logger logger)
  {
    init();
  }

  private void init()
  {
    loadAbbreviations();
  }
  
  private void loadAbbreviations()
  {
    // Time
    
    unitAbbreviations.add("m");      // Minute
    unitAbbreviations.add("min");    // Minute
    unitAbbreviations.add("minute"); // Minute
    unitAbbreviations.add("h");      // Hour
    unitAbbreviations.add("hr");     // Hour
    unitAbbreviations.add("hour");   // Hour
    unitAbbreviations.add("d");      // Day
    unitAbbreviations.add("dy");     // Day
    unitAbbreviations.add("day");    // Day
    unitAbbreviations.add("w");      // Week
    unitAbbreviations.add("wk");     // Week
    unitAbbreviations.add("week");   // Week
    unitAbbreviations.add("mo");     // Month
    unitAbbreviations.add("mon");    // Month
    unitAbbreviations.add("month");  // Month
    unitAbbreviations.add("y");      // Year
    unitAbbreviations.add("yr");     // Year
    unitAbbreviations.add("year");   // Year
  }
  
  /**
   * Returns null for any id that loadUnits did not store, including units with no usable id or
   * with both name and abbreviation blank.
   */
  public String getUomLabel(ExpressionContext exprContext, int uomId)
  {
    return uomLabels.get(uomId);
  }

  private String formatUnitLabel(String materialLabel)
  {
    String result = materialLabel;

    // Any exception, including a null result from sanitizeText reaching toLowerCase, falls back to
    // returning the raw, unsanitized label.
    try
    {
      PrmMspFunctions commonMappings = new PrmMspFunctions();
      result = commonMappings.sanitizeText(null, materialLabel, 0); // No ExpressionContext when used as a support method
      
      // For example, a sanitized label "wk" is in the set and comes back as "wk.", while "Ton" is
      // not and is returned unchanged.
      if (!unitAbbreviations.contains(result.toLowerCase()))
      {
        return result;
      }
      else
      {
        return result + '.';
      }
    }
    catch (Exception e)
    {
      // Silently fail and return the non-sanitized label
   
      return materialLabel;
    }
  }
  
  public void loadUnits(ExpressionContext exprContext, NodeList uomList)
  {
    String uomName = null;
    String uomAbbreviation = null;
    
    // Entries that are not UnitOfMeasure elements are skipped, and the three fields are reset for
    // each entry so no value carries over from the previous unit.
    for (int index = 0; index < uomList.getLength(); index++) 
    {
      Integer objectId = null;
      uomName = null;
      uomAbbreviation = null;
      Node uomNode = uomList.item(index);
      
      // Current node is a top-level element.  Drill down one level to cover all UnitOfMeasure values.
      
      if ((uomNode.getNodeType() == Node.ELEMENT_NODE) && (uomNode.getNodeName().equalsIgnoreCase("UnitOfMeasure")))
      {      
        NodeList uomChildNodes = uomNode.getChildNodes();
        
        // Iterate through all immediate children of the current node.
        
        for ( int j = 0; j < uomChildNodes.getLength(); j++)
        {
          Node uomChildNode = uomChildNodes.item(j);
          
          // For any child element node, see if it contains one of the requested fields.
          
          if (uomChildNode.getNodeType() == Node.ELEMENT_NODE)
          {
            if (uomChildNode.getNodeName().equalsIgnoreCase("ObjectId"))
            {
              Node objectIdNode = uomChildNode.getFirstChild();
              
              if (objectIdNode != null)
              {
                try
                {
                  // Only the first child's value is parsed, so text split across several nodes,
                  // surrounding whitespace or non-numeric text leaves the id null and the unit is
                  // dropped.
                  objectId = Integer.valueOf(objectIdNode.getNodeValue());
                }
                catch (NumberFormatException nfe)
                {
                  objectId = null;
                }
              }
                
            }
            
            if (uomChildNode.getNodeName().equalsIgnoreCase("Name"))
            {
              Node nameNode = uomChildNode.getFirstChild();
              
              if (nameNode != null)
              {
                uomName = nameNode.getNodeValue();
              }
                
            }

            if (uomChildNode.getNodeName().equalsIgnoreCase("Abbreviation"))
            {
              Node abbreviationNode = uomChildNode.getFirstChild();
              
              if (abbreviationNode != null)
              {
                uomAbbreviation = abbreviationNode.getNodeValue();
              }
                
            }
    
          }
        
        }
        
        // Name takes priority over Abbreviation, and an id with both blank stores nothing.
        if (objectId != null)
        {
          if (uomName != null && uomName.trim().length() > 0)
          {
            uomLabels.put(objectId, formatUnitLabel(uomName));
          }
          else if (uomAbbreviation != null && uomAbbreviation.trim().length() > 0)
          {
            uomLabels.put(objectId, formatUnitLabel(uomAbbreviation));
          }
        }
        
      }
    
    }
    
  }

}
