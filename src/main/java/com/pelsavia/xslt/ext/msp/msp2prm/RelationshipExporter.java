package com.pelsavia.xslt.ext.msp.msp2prm;

import com.pelsavia.integration.client.bo.enm.RelationshipType;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>Helper class used for exporting relationships data. The public methods take an
 * ExpressionContext so that they can be called from an XSLT transform.
 */
public class RelationshipExporter
{
  /** Standard java logger, used for logging errors */
  private Logger logger = null;
  
  /** List of PRX Relationship elements to write out */
  private final RelationshipNodeList relationships = new RelationshipNodeList();
  
  /** document used to create the PRX elements */
  private Document document = null;
  
  /** Relationship ID counter */
  private int relationshipObjectId = 1;

  /** default constructor, doesn't allow for logging */
  public RelationshipExporter()
  {
    super();
    
    initDocument();
  }
  
  /** constructor that allows logging
   * @param context the expression context that can be used in extensionfunction
   * @param logger standard java logger.
   */
  public RelationshipExporter(ExpressionContext context, Logger logger)
  {
    super();
    
    this.logger = logger;

    initDocument();
  }

  /** init of the XML document. */
  private void initDocument()
  {
    // If this fails, the error is only logged and document stays null. addRelationship then throws
    // NullPointerException.
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();
      this.document = db.newDocument();
    }
    catch (Exception e)
    {
      if ( this.logger != null )
      {
        this.logger.log(Level.SEVERE, e.getMessage());
      }
      else
      {
        e.printStackTrace();
      }
    }
  }
  
  /** lookup method for enum.
   * @param mspType the MSP type that we use to compute the relationship type
   * @return the string description for the enum; finish to start for unknown values
   */
  
  private String getRelationshipTypeDescription(int mspType)
  {
    // Only 0 to 3 have a mapping. Any other value, including a negative one, gives finish to
    // start, the same as 1.
    switch (mspType)
    {
      case 0:
        return RelationshipType.FINISH_TO_FINISH.getDescription();
      case 1:
        return RelationshipType.FINISH_TO_START.getDescription();
      case 2:
        return RelationshipType.START_TO_FINISH.getDescription();
      case 3:
        return RelationshipType.START_TO_START.getDescription();  
    }

    return RelationshipType.FINISH_TO_START.getDescription();
  }
  
  /** Adds a relationship
   * 
   * @param projectObjectId The project ID, used for predecessor and successor project.
   * @param mspPredUID the predecessor activity object id
   * @param mspSuccUID the successor activity object id
   * @param mspType the relationship type, as defined in MSP 
   * @param mspLag the relationship lag, as defined in MSP
   * 
   * <pre>
   * Relationship
   *   Lag
   *   ObjectId
   *   PredecessorActivityObjectId
   *   PredecessorProjectObjectId
   *   SuccessorActivityObjectId
   *   SuccessorProjectObjectId
   *   Type
   * </pre>
   */
  public void addRelationship(ExpressionContext context, int projectObjectId, int mspPredUID, int mspSuccUID, int mspType, int mspLag)
  {
    UnitConverter unitConverter = new UnitConverter();

    //create DOM elements
    Node relationshipNode = this.document.createElement("Relationship");

    Node o = this.document.createElement("Lag");
    o.setTextContent( Integer.toString(unitConverter.tenthMinutesToHours(null, mspLag) ) );
    relationshipNode.appendChild(o);
    // The node is listed before its remaining children are appended. Because the list holds the
    // same node, the later appends still appear in the output. A failure part-way through leaves a
    // partial Relationship in the list.
    this.relationships.add(relationshipNode);

    o = this.document.createElement("ObjectId");
    // Post-increment makes ids start at 1. They are unique only within one exporter instance.
    o.setTextContent( Integer.toString(this.relationshipObjectId++) );
    relationshipNode.appendChild(o);

    o = this.document.createElement("PredecessorActivityObjectId");
    o.setTextContent( Integer.toString(mspPredUID) );
    relationshipNode.appendChild(o);

    // The same project id is written for both predecessor and successor, so only relationships
    // within one project can be expressed.
    o = this.document.createElement("PredecessorProjectObjectId");
    o.setTextContent(Integer.toString( projectObjectId ));
    relationshipNode.appendChild(o);

    o = this.document.createElement("SuccessorActivityObjectId");
    o.setTextContent( Integer.toString(mspSuccUID) );
    relationshipNode.appendChild(o);

    o = this.document.createElement("SuccessorProjectObjectId");
    o.setTextContent( Integer.toString( projectObjectId) );
    relationshipNode.appendChild(o);

    o = this.document.createElement("Type");
    o.setTextContent(getRelationshipTypeDescription( mspType ));
    relationshipNode.appendChild(o);
  }
    
  /** 
   * Gets all relationship elements added through
   * {@link #addRelationship(ExpressionContext, int, int, int, int, int)}.
   * @return a NodeList containing all the new relationships
   */
  public NodeList getRelationships(ExpressionContext context)
  {
    // The live list is returned, so relationships added later are visible through a result
    // obtained earlier.
    return this.relationships;
  }
    
  /**
   * NodeList implementation to represent NodeList for handling the relationships
   */
  public static class RelationshipNodeList implements NodeList
  {
    private final List< Node > nodes = new ArrayList< Node >();
    
    /**
     * @param n the node to be added to the NodeList
     */
    public void add(Node n) 
    {
      this.nodes.add(n);
    }

    @Override
    public int getLength() 
    {
      return this.nodes.size();
    }

    @Override
    public Node item(int index) 
    {
      // An index outside 0 to getLength()-1 throws IndexOutOfBoundsException.
      return this.nodes.get(index);
    }
  }
}
