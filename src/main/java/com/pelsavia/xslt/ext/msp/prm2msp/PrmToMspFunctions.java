package com.pelsavia.xslt.ext.msp.prm2msp;

import com.pelsavia.integration.client.bo.enm.AccrualType;
import com.pelsavia.integration.client.bo.enm.ActivityType;
import com.pelsavia.integration.client.bo.enm.ConstraintType;
import com.pelsavia.integration.client.bo.enm.DurationType;
import com.pelsavia.integration.client.bo.enm.LevelingPriority;
import com.pelsavia.integration.client.bo.enm.RelationshipType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Functions for mapping Primavera P6 XML data to Microsoft Project XML.
 */
public class PrmToMspFunctions
{
  private final OrderedWbsList orderedWbsList = new OrderedWbsList();
  private Document document = null;
  private final List<WbsNode> wbsNodes = new ArrayList<WbsNode>();
  private int maxUid;
  private int sequence = 0;
  private Logger logger = null;

  public PrmToMspFunctions()
  {
    initDocument();
  }

  public PrmToMspFunctions(ExpressionContext exprContext, Logger logger)
  {
    // The logger is assigned before initDocument so that a failure there gets logged.
    this.logger = logger;

    initDocument();
  }

  /**
   * If creation fails, document stays null and the error goes to the logger if one was given,
   * otherwise to a stack trace.
   */
  private void initDocument()
  {
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();
      document = db.newDocument();
    }
    catch (Exception e)
    {
      // Logger is optional; we use one if was passed in at construction.
  
      if (logger != null)
      {
        logger.log(Level.SEVERE, e.getMessage());
      }
      else
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Gives 1 for start of activity and 2 for end of activity. A null or empty list, mixed values or
   * any other type give 3.
   */
  public int mapAccrualType(ExpressionContext exprContext, NodeList prmAccrualTypes)
  {
    if (prmAccrualTypes != null && prmAccrualTypes.getLength() != 0)
    {
      Set<String> accrualTypes = new HashSet<String>();
      String accrualType = null;

      for (int i = 0; i < prmAccrualTypes.getLength(); i++)
      {
        Node accrualTypeNode = prmAccrualTypes.item(i);

        // The text of each node is taken as its accrual type; an empty node gives "".
        accrualType = accrualTypeNode.getTextContent();

        // The first value seeds the set, and any later value that differs ends the scan with 3.
        // Example: start, start gives 1; start, end gives 3.
        if (accrualTypes.isEmpty())
        {
          accrualTypes.add(accrualType);
        }
        else if (!accrualTypes.contains(accrualType))
        {
          // Not all resources share the same accrual type; return 3.
          return 3;
        }

      }

      // accrualType holds the last value read, which at this point equals the one shared value.
      AccrualType accrualTypeEnum = AccrualType.getAccrualType(accrualType);

      // All resources seem to have the same accrual type.  Return based on it.
      if (accrualTypeEnum == AccrualType.START_OF_ACTIVITY)
      {
        return 1;
      }
      else if (accrualTypeEnum == AccrualType.END_OF_ACTIVITY)
      {
        return 2;
      }
      else
      {
        return 3;
      }
    }
    else
    {
      return 3;
    }
    
  }
  
  public int mapRelationshipType(ExpressionContext exprContext, String prmType)
  {
    // A blank or unrecognised type gives 1, the same as FINISH_TO_START.
    if (prmType == null || prmType.trim().length() == 0)
    {
      return 1;
    }
    
    RelationshipType relationshipType = RelationshipType.getRelationshipType(prmType);

    if (relationshipType == RelationshipType.FINISH_TO_START)
    {
      return 1;
    }
    else if (relationshipType == RelationshipType.FINISH_TO_FINISH)
    {
      return 0;
    }
    else if (relationshipType == RelationshipType.START_TO_START)
    {
      return 3;
    }
    else if (relationshipType == RelationshipType.START_TO_FINISH)
    {
      return 2;
    }
    else
    {
      return 1; // FS is the default
    }
  }

  public int isTaskDependentType(ExpressionContext exprContext, String prmType)
  {
    if (prmType == null || prmType.trim().length() == 0)
    {
      return 0;
    }
        
    ActivityType activityType = ActivityType.getActivityType(prmType);

    // WBS summary and level-of-effort activities count as task dependent as well.
    if (activityType == ActivityType.TASK_DEPENDENT 
        || activityType == ActivityType.WBS_SUMMARY
        || activityType == ActivityType.LEVEL_OF_EFFORT )
    {
      return 1;
    }
    else
    {
      return 0;
    }
  }

  public int isMilestoneType(ExpressionContext exprContext, String prmType)
  {
    if (prmType == null || prmType.trim().length() == 0)
    {
      return 0;
    }

    ActivityType activityType = ActivityType.getActivityType(prmType);
    
    if (activityType == ActivityType.MILESTONE
      || activityType == ActivityType.FINISH_MILESTONE)
    {
      return 1;
    }
    else
    {
      return 0;
    }
  }
  
  
  public int mapConstraintType(ExpressionContext exprContext, String prmConstraintType)
  {
    if (prmConstraintType == null || prmConstraintType.trim().length() == 0)
    {
      return 0;
    }

    ConstraintType constraintType = ConstraintType.getConstraintType(prmConstraintType);
    
    // The mandatory constraints share codes with FINISH_ON (3) and START_ON (2). Blank or
    // unrecognised types give 0.
    if (constraintType == ConstraintType.FINISH_ON)
    {
      return 3;
    }
    else if (constraintType == ConstraintType.FINISH_ON_OR_AFTER)
    {
      return 6;
    }
    else if (constraintType == ConstraintType.FINISH_ON_OR_BEFORE)
    {
      return 7;
    }
    else if (constraintType == ConstraintType.START_ON)
    {
      return 2;
    }
    else if (constraintType == ConstraintType.START_ON_OR_BEFORE)
    {
      return 5;
    }
    else if (constraintType == ConstraintType.START_ON_OR_AFTER)
    {
      return 4;
    }
    else if (constraintType == ConstraintType.MANDATORY_START)
    {
      return 2;
    }
    else if (constraintType == ConstraintType.MANDATORY_FINISH)
    {
      return 3;
    }
    else if (constraintType == ConstraintType.AS_LATE_AS_POSSIBLE)
    {
      return 1;
    }
    else
    {
      return 0;
    }
  }

  public int mapDurationType(ExpressionContext exprContext, String prmDurationType)
  {
    if (prmDurationType == null || prmDurationType.trim().length() == 0)
    {
      return 0;
    }
    
    DurationType durationType = DurationType.getDurationType(prmDurationType);

    // Both fixed-duration types map to 1. Blank or unrecognised types give 0, the same as
    // FIXED_UNITS_PER_TIME.
    if (durationType == DurationType.FIXED_UNITS_PER_TIME)
    {
      return 0;
    }
    else if (durationType == DurationType.FIXED_DURATION_AND_UNITS)
    {
      return 1;
    }
    else if (durationType == DurationType.FIXED_UNITS)
    {
      return 2;
    }
    else if (durationType == DurationType.FIXED_DURATION_AND_UNITS_PER_TIME)
    {
      return 1; // map to fixed duration and units
    }
    else 
    {
      return 0; // default is fixed units/time
    }
    
  }

  
  /**
   * Levels are spaced 200 apart, from 100 to 900. Blank or unknown values give 500, the same as
   * NORMAL.
   */
  public int mapLevelingPriority(ExpressionContext exprContext, String prmLevelingPriority)
  {
    if (prmLevelingPriority == null || prmLevelingPriority.trim().length() == 0)
    {
      return 500;
    }
  
    LevelingPriority levelingPriority = LevelingPriority.getLevelingPriority(prmLevelingPriority);
    
    if (levelingPriority == LevelingPriority.TOP)
    {
      return 900;
    }
    else if (levelingPriority == LevelingPriority.HIGH)
    {
      return 700;
    }
    else if (levelingPriority == LevelingPriority.NORMAL)
    {
      return 500;
    }
    else if (levelingPriority == LevelingPriority.LOW)
    {
      return 300;
    }
    else if (levelingPriority == LevelingPriority.LOWEST)
    {
      return 100;
    }
    else
    {
      return 500; // Default
    }
  }

  /**
   * Utility function to maintain a sequence. This can be used to add unique IDs to nodes in an XPATH expression.
   * @param exprContext
   * @return The next sequential number starting at 1.
   */
  public int nextSequence(ExpressionContext exprContext)
  {
    // The counter is per instance and never reset, so numbers stay unique only within one
    // instance.
    return ++sequence; // Start with 1
  }
  
  /**
   * Sets the base for the UIDs that getOrderedWbs hands out. It has to be called before
   * getOrderedWbs, or the UIDs start at 1.
   */
  public void setMaxUid(ExpressionContext exprContext, int max)
  {
    maxUid = max;
  }

  /**
   * Returns a hierarchical WBS code for the specified P6 WBS 'objectId' based on the codes of its parents.
   * Uses previously configured WBS nodes.
   * @param exprContext
   * @param wbsObjectId
   * @return The full WBS code with an embedded periods, or null if the objectId is unknown.
   */
  public String getWbsCode(ExpressionContext exprContext, int wbsObjectId)
  {
    // Walks up the parent links, putting each ancestor's code in front of the result. Example: 30
    // "C" with parent 20 "B", 20 with parent 10 "A", 10 with parent -1 gives "A.B.C". The walk
    // stops at -1 or at the first ID not stored, so a missing ancestor leaves a partial code.
    // Parent links must not loop, or the walk never ends.
    String wbs = null;
    int currentObjectId = wbsObjectId;
    boolean found = false;

    while (currentObjectId != -1)
    {
      found = false;
      
      // If an object ID was added twice, the first stored node is the one used.
      for (WbsNode wbsNode : wbsNodes)
      {
        if (wbsNode.objectId != currentObjectId)
        {
          continue;
        }
        
        if (wbs == null)
        {
          wbs = wbsNode.code;
        }
        else
        {
          wbs = wbsNode.code + '.' + wbs;
        }
           
        currentObjectId = wbsNode.parentObjectId;
        found = true;
        
        break;
      }
      
      if (!found)
      {
        currentObjectId = -1; // We're done; only add the resolved codes
      }
    }
    
    return wbs;
  }
  
  /**
   * Store configured WBS nodes.
   */
  public void addWbsNode(ExpressionContext exprContext, int prmObjectId, int prmParentObjectId, int prmSequenceNumber, String code, String name)
  {
    // Nodes are kept in call order, and that order fixes the order of siblings in getOrderedWbs.
    wbsNodes.add(new WbsNode(prmObjectId, prmParentObjectId, code, name));
  }
  
  private void buildOrderedWbs()
  {
    List<WbsNode> rootNodes = new ArrayList<WbsNode>();
    Set<Integer> objectIdSet = new HashSet<Integer>();
    
    // First, get all the objectIds of the input nodes
    
    for(WbsNode wbsNode : wbsNodes)
    {
      objectIdSet.add(wbsNode.objectId);
    }
    
    // Next, find the root nodes, defined as those with parent objectIds that don't exist in our input nodes
    
    for(WbsNode wbsNode : wbsNodes)
    {
      // A root is any node whose parent ID is not among the stored nodes, whether -1 or a parent
      // that was never added. Each root starts at level 1.
      if (!objectIdSet.contains(wbsNode.parentObjectId))
      {
        rootNodes.add(wbsNode);
      } 
    }
    
    // Now, recursively rationalize the root nodes and all their descendants
    
    for(WbsNode rootNode : rootNodes)
    {
      appendOrderedWbs(rootNode, 1);
    }
  }
  
  private void appendOrderedWbs(WbsNode wbsNode, int level)
  {
    // Elements are created by this document but never attached to it. They can be reached only
    // through orderedWbsList.
    Node orderedWbsNode = document.createElement("OrderedWbs");

    Node objectIdNode = document.createElement("ObjectId");
    objectIdNode.setTextContent(Integer.toString(wbsNode.objectId));
    orderedWbsNode.appendChild(objectIdNode);

    Node parentObjectIdNode = document.createElement("ParentObjectId");
    parentObjectIdNode.setTextContent(Integer.toString(wbsNode.parentObjectId));
    orderedWbsNode.appendChild(parentObjectIdNode);

    Node uidNode = document.createElement("UID");
    // Pre-increment, so the first UID is maxUid + 1. Example: maxUid 100 and three nodes give 101,
    // 102 and 103 in depth-first pre-order.
    uidNode.setTextContent(Integer.toString(++maxUid));
    orderedWbsNode.appendChild(uidNode);

    Node codeNode = document.createElement("Code");
    codeNode.setTextContent(wbsNode.code);
    orderedWbsNode.appendChild(codeNode);

    Node nameNode = document.createElement("Name");
    nameNode.setTextContent(wbsNode.name);
    orderedWbsNode.appendChild(nameNode);

    Node levelNode = document.createElement("Level");
    levelNode.setTextContent(Integer.toString(level));
    orderedWbsNode.appendChild(levelNode);
    
    // The parent is added before its children are visited, so every node comes before all its
    // descendants.
    orderedWbsList.addNode(orderedWbsNode);
    
    // Now iterate through all its descendants
    
    int parentObjectId = wbsNode.objectId;
    
    // Children are visited in the order addWbsNode was called. Nodes whose ancestry loops without
    // reaching a root are never emitted.
    for (WbsNode wbsChildNode : wbsNodes)
    {
      if (wbsChildNode.parentObjectId == parentObjectId)
      {
        appendOrderedWbs(wbsChildNode, level + 1);
      }
    }
  }


  /**
   * Return a WBS structure built from the added WBS nodes.
   * The UID values of the generated XML are sequential, continuing after the configured maximum UID.
   * @param exprContext
   * @return A list of uid nodes in the following format:  " <OrderedWbs><ObjectId /><ParentObjectId /><UID /><Code /><Name /><Level /></OrderedWbs> "
   */
  public NodeList getOrderedWbs(ExpressionContext exprContext)
  {
    // Each call appends to the same shared list and keeps advancing maxUid, so a second call adds
    // another copy of every node with higher UIDs.
    buildOrderedWbs();
    
    return orderedWbsList;
  }
  
  
  // NodeList backed by a plain list of nodes.
  private static class OrderedWbsList implements NodeList
  {
    private final List<Node> nodes = new ArrayList<Node>();

    public void addNode(Node n)
    {
      nodes.add(n);
    }

    @Override
    public int getLength()
    {
      return nodes.size();
    }

    @Override
    public Node item(int index)
    {
      return nodes.get(index);
    }
  }

  // Internal class to access WBS nodes
  private static class WbsNode
  {
    int objectId = -1;
    /**
     * -1 marks no parent, and getWbsCode stops on it.
     */
    int parentObjectId = -1;
    String code = "";
    String name = "";

    WbsNode(int objectId, int parentObjectId, String code, String name)
    {
      this.objectId = objectId;
      this.parentObjectId = parentObjectId;
      this.code = code;
      this.name = name;
    }
  }
}
