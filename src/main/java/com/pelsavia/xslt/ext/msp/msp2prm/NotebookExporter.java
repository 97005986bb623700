package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>Helper class used for exporting Notebook topic and notes data. The public methods
 * take an ExpressionContext so that they can be called from an XSLT transform.
 */
public class NotebookExporter
{
  /**
   * These keys are the subjectArea values that setNotebookTopicName accepts. A topic is flagged
   * for a subject area only when the name stored under that key matches it.
   */
  private final static Integer PROJECT_NOTEBOOK_KEY = 1;
  private final static Integer WBS_NOTEBOOK_KEY = 2;
  private final static Integer ACTIVITY_NOTEBOOK_KEY = 3;

  /** Standard java logger, used for logging errors */
  private Logger logger = null;
  
  /** document used to create the PRX elements */
  private Document document = null;
  
  /** 
   * A map from subject area (project, WBS, activity) to the notebook topic name. Later copied to
   * the "topicNames" member for XML generation, discarding duplicate values.
   */
  private final Map< Integer, String > notebookTopicNames = new HashMap< Integer,String >();
  
  /** Contains the unique topic names */
  private final Set< String > topicNames = new HashSet< String >();
  
  /** 
   * Set while iterating over the notebook topic names in {@link #getNotebookTopics(ExpressionContext)},
   * used by {@link #addProjectNote(ExpressionContext, int, String)}. 
   */
  int projectTopicObjectId = 0;
  
  /** 
   * See description for {@link #projectTopicObjectId} 
   */
  int wbsTopicObjectId = 0;
  
  /** 
   * See description for {@link #projectTopicObjectId} 
   */
  int activityTopicObjectId = 0;
  
  /** storage of the PRX notes (and other attributes) elements */
  private final NoteNodeList projectNotes = new NoteNodeList();

  /** storage of the PRX notes (and other attributes) elements */
  private final NoteNodeList wbsNotes = new NoteNodeList();

  /** storage of the PRX notes (and other attributes) elements */
  private final NoteNodeList activityNotes = new NoteNodeList();
  
  /** note ID counter */
  private int projectNoteObjectId = 1;
  
  /** note ID counter */
  private int wbsNoteObjectId = 1;
  
  /** note ID counter */
  private int activityNoteObjectId = 1;

  /** default constructor, doesn't allow for logging */
  public NotebookExporter()
  {
    super();
    
    initDocument();
  }
  
  /** constructor that allows logging
   * @param context the expression context that can be used in extensionfunction
   * @param logger standard java logger.
   */
  public NotebookExporter(ExpressionContext context, Logger logger)
  {
    super();
    
    this.logger = logger;

    initDocument();
  }

  /** init of the XML document. */
  private void initDocument()
  {
    // If this fails, the error is only logged and document stays null. Every later createElement
    // call then throws NullPointerException.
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
    
  /** 
   * Stores the notebook topic name for a subject area (1 project, 2 WBS, 3 activity).
   * Null or empty names are ignored.
   * @param context the expression context that can be used in extensionfunction
   * @param subjectArea the subject area
   * @param name the topic name to set
   */
  public void setNotebookTopicName(ExpressionContext context, int subjectArea, String name)
  {
    if ( ( name != null ) && ( name.length() > 0 ) )
    {
      this.notebookTopicNames.put(subjectArea, name);
    }
  }
  
  /** Creates a single PRX NotebookTopic element node. The name is added to {@link #topicNames}
   * and the resulting number of unique names is used as the ObjectId.
   * @param name the name of the topic
   * @param availableForProject 1 if the project topic
   * @param availableForWBS 1 if the WBS topic
   * @param availableForActivity 1 if the activity topic
   * @return a new Node ready to add to a Document/NodeList
   */
  private Node createNotebookTopicNode(String name, int availableForProject, int availableForWBS, int availableForActivity)
  {
    // create the DOM elements
    Node notebookTopicNode = this.document.createElement("NotebookTopic");

    // Children are appended in alphabetical order of element name, the same order used for every
    // PRX element built in this class.
    Node o = this.document.createElement("AvailableForActivity");
    o.setTextContent( Integer.toString(availableForActivity) );
    notebookTopicNode.appendChild(o);

    // EPS is never offered as a subject area; only the three keys above can be set.
    o = this.document.createElement("AvailableForEPS");
    o.setTextContent("0");
    notebookTopicNode.appendChild(o);

    o = this.document.createElement("AvailableForProject");
    o.setTextContent(Integer.toString(availableForProject) );
    notebookTopicNode.appendChild(o);

    o = this.document.createElement("AvailableForWBS");
    o.setTextContent( Integer.toString(availableForWBS) );
    notebookTopicNode.appendChild(o);

    o = this.document.createElement("Name");
    o.setTextContent(name);
    notebookTopicNode.appendChild(o);

    // The ObjectId is the number of unique names after this one is added. Callers pass only new
    // names, so ids run 1, 2, 3 in creation order. That order follows HashMap iteration, not
    // subject area. Names are kept in lower case, as the subject area flags ignore case.
    o = this.document.createElement("ObjectId");
    this.topicNames.add(name.toLowerCase(Locale.ROOT));
    o.setTextContent( Integer.toString(this.topicNames.size()) );
    notebookTopicNode.appendChild(o);
 
    return notebookTopicNode;
  }
  
  /**
   * This method returns the PRX NodeList for the topic names. As a side effect it sets the topic
   * object ids used by the note methods. See {@link #createNotebookTopicNode(String, int, int, int)}.
   * 
   * @param context the expression context that can be used in extensionfunction
   * @return a NodeList of NotebookTopic elements
   */
  public NodeList getNotebookTopics(ExpressionContext context)
  {
    NotebookTopicNodeList notebookTopicNodeList = new NotebookTopicNodeList();
    
    for (Map.Entry<Integer, String> entry : this.notebookTopicNames.entrySet() )
    {
      String name = entry.getValue();
      // setNotebookTopicName keeps whitespace-only names, and they are skipped here. Their key
      // still passes the guard in the add methods, so the notes for that subject area get topic id
      // 0.
      if ( ( name != null ) && ( name.trim().length() > 0 ) )
      {
        // The membership check ignores case. A second call to this method finds every name
        // already present, returns an empty list and leaves the topic ids unchanged. Names that
        // differ only in case become one topic, named as the first one met.
        if ( this.topicNames.contains(name.toLowerCase(Locale.ROOT)) == false )
        {
          // The flags compare names ignoring case. One name shared by several subject areas yields
          // a single topic available to all of them. For example, project and activity both set to
          // "Notes" give one topic with AvailableForProject and AvailableForActivity both 1.
          int availableForProject = 0;
          String projectTopicName = this.notebookTopicNames.get(PROJECT_NOTEBOOK_KEY);
          if ( ( projectTopicName != null ) && ( projectTopicName.equalsIgnoreCase(name) ) )
          {
            availableForProject = 1;
          }

          int availableForWBS = 0;
          String wbsTopicName = this.notebookTopicNames.get(WBS_NOTEBOOK_KEY);
          if ( ( wbsTopicName != null ) && ( wbsTopicName.equalsIgnoreCase(name) ) )
          {
            availableForWBS = 1;
          }

          int availableForActivity = 0;
          String activityTopicName = this.notebookTopicNames.get(ACTIVITY_NOTEBOOK_KEY);
          if ( ( activityTopicName != null ) && ( activityTopicName.equalsIgnoreCase(name) ) )
          {
            availableForActivity = 1;
          }
          notebookTopicNodeList.add(createNotebookTopicNode(name, availableForProject, availableForWBS, availableForActivity));
          
          // topicNames.size() now equals the ObjectId just given to this topic, because the name
          // was absent before createNotebookTopicNode added it.
          if ( availableForProject == 1 )
          {
            this.projectTopicObjectId = this.topicNames.size();
          }
          
          if ( availableForWBS == 1 )
          {
            this.wbsTopicObjectId = this.topicNames.size();
          }
          
          if ( availableForActivity == 1 )
          {
            this.activityTopicObjectId = this.topicNames.size();
          }
        }
      }
    }
    
    return notebookTopicNodeList;
  }
  
  /** 
   * Add a project note to the PRX. Nothing is added when no project topic name was set.
   * The topic id is the one determined by {@link #getNotebookTopics(ExpressionContext)}.
   * <pre>
   * elements
   * ------------------------------------------------------------------
   * Note
   * NotebookTopicObjectId
   * ObjectId
   * ProjectObjectId
   * WBSObjectId (nil)
   * </pre>
   * @param context the expression context that can be used in extensionfunction
   * @param projectObjectId the project object id
   * @param note the MSP project note
   */
  public void addProjectNote(ExpressionContext context, int projectObjectId, String note)
  {
    // Only the key is checked here, because setNotebookTopicName never stores null or empty names.
    if ( ! this.notebookTopicNames.containsKey(PROJECT_NOTEBOOK_KEY) )
    {
      return;
    }
    
    Node projectNoteNode = this.document.createElement("ProjectNote");

    Node o = this.document.createElement("Note");
    o.setTextContent(note);
    projectNoteNode.appendChild(o);

    o = this.document.createElement("NotebookTopicObjectId");
    // This is read when the note is added, so it stays 0 unless getNotebookTopics has already run.
    o.setTextContent( Integer.toString(this.projectTopicObjectId) );
    projectNoteNode.appendChild(o);

    o = this.document.createElement("ObjectId");
    // Post-increment gives the first project note ObjectId 1. WBS notes, also ProjectNote
    // elements, share this counter; activity notes have their own.
    o.setTextContent( Integer.toString(this.projectNoteObjectId++ ));
    projectNoteNode.appendChild(o);

    o = this.document.createElement("ProjectObjectId");
    o.setTextContent( Integer.toString(projectObjectId) );
    projectNoteNode.appendChild(o);

    Element wbsObjectIdElement = this.document.createElement("WBSObjectId");
    wbsObjectIdElement.setAttribute("xsi:nil", "true" );
    projectNoteNode.appendChild(wbsObjectIdElement);

    this.projectNotes.add(projectNoteNode);
  }
  
  /** 
   * Add a WBS note to the PRX. Nothing is added when no WBS topic name was set.
   * The topic id is the one determined by {@link #getNotebookTopics(ExpressionContext)}.
   * <pre>
   * elements
   * ------------------------------------------------------------------
   * Note
   * NotebookTopicObjectId
   * ObjectId
   * ProjectObjectId
   * WBSObjectId 
   * </pre>
   * @param context the expression context that can be used in extensionfunction
   * @param projectObjectId the project object id
   * @param mspUID the MSP WBS UID
   * @param note the MSP WBS note
   */
  public void addWbsNote(ExpressionContext context, int projectObjectId, int mspUID, String note)
  {
    if ( ! this.notebookTopicNames.containsKey(WBS_NOTEBOOK_KEY) )
    {
      return;
    }
    // create the DOM nodes
    Node wbsNoteNode = this.document.createElement("ProjectNote");

    Node o = this.document.createElement("Note");
    o.setTextContent(note);
    wbsNoteNode.appendChild(o);

    o = this.document.createElement("NotebookTopicObjectId");
    o.setTextContent( Integer.toString(this.wbsTopicObjectId) );
    wbsNoteNode.appendChild(o);

    o = this.document.createElement("ObjectId");
    o.setTextContent(  Integer.toString(this.projectNoteObjectId++) );
    wbsNoteNode.appendChild(o);

    o = this.document.createElement("ProjectObjectId");
    o.setTextContent( Integer.toString(projectObjectId) );
    wbsNoteNode.appendChild(o);
    
    // The MSP UID is written as the WBSObjectId. This value is the only thing that sets a WBS note
    // apart from a project note, since both use the ProjectNote element name.
    o = this.document.createElement("WBSObjectId");
    o.setTextContent( Integer.toString(mspUID) );
    wbsNoteNode.appendChild(o);
    
    this.wbsNotes.add(wbsNoteNode);
  }
 
  /** 
   * Add an activity note to the PRX. Nothing is added when no activity topic name was set.
   * The topic id is the one determined by {@link #getNotebookTopics(ExpressionContext)}.
   * <pre>
   * elements
   * ------------------------------------------------------------------
   * ActivityObjectId
   * Note
   * NotebookTopicObjectId
   * ObjectId
   * </pre>
   * @param context the expression context that can be used in extensionfunction
   * @param mspUID the activity UID
   * @param note the activity note
   */
  public void addActivityNote(ExpressionContext context, int mspUID, String note)
  {
    if ( ! this.notebookTopicNames.containsKey(ACTIVITY_NOTEBOOK_KEY) )
    {
      return;
    }
    // create the DOM nodes
    Node activityNoteNode = this.document.createElement("ActivityNote");
  
    Node o = this.document.createElement("ActivityObjectId");
    o.setTextContent( Integer.toString(mspUID) );
    activityNoteNode.appendChild(o);

    o = this.document.createElement("Note");
    o.setTextContent(note);
    activityNoteNode.appendChild(o);

    o = this.document.createElement("NotebookTopicObjectId");
    o.setTextContent( Integer.toString(this.activityTopicObjectId) );
    activityNoteNode.appendChild(o);

    o = this.document.createElement("ObjectId");
    o.setTextContent( Integer.toString(this.activityNoteObjectId++) );
    activityNoteNode.appendChild(o);
   
    this.activityNotes.add(activityNoteNode);
  }

  /**
   * Returns the number of project notes that have been added.
   * @param context the expression context that can be used in extensionfunction
   * @return int the number of project notes added.
   */
  public int getProjectNoteCount(ExpressionContext context)
  {
    return this.projectNotes.getLength();
  }
    
  /**
   * See {@link #addProjectNote(ExpressionContext, int, String)} for more details.
   * @param context the expression context that can be used in extensionfunction
   * @return NodeList the list of project notes.
   */
  public NodeList getProjectNotes(ExpressionContext context)
  {
    // The live list is returned, so notes added later are visible through a result obtained
    // earlier.
    return this.projectNotes;
  }
  
  /**
   * Returns the number of WBS notes that have been added.
   * @param context the expression context that can be used in extensionfunction
   * @return int the number of WBS notes added.
   */
  public int getWbsNoteCount(ExpressionContext context)
  {
    return this.wbsNotes.getLength();
  }
  
  /**
   * See {@link #addWbsNote(ExpressionContext, int, int, String)} for more details.
   * @param context the expression context that can be used in extensionfunction
   * @return NodeList the list of wbs notes.
   */
  public NodeList getWbsNotes(ExpressionContext context)
  {
    return this.wbsNotes;
  }
  
  /**
   * Returns the number of activity notes that have been added.
   * @param context the expression context that can be used in extensionfunction
   * @return int the number of activity notes added.
   */
  public int getActivityNoteCount(ExpressionContext context)
  {
    return this.activityNotes.getLength();
  }
  
  /**
   * See {@link #addActivityNote(ExpressionContext, int, String)} for more details.
   * @param context the expression context that can be used in extensionfunction
   * @return NodeList the list of activity notes.
   */
  public NodeList getActivityNotes(ExpressionContext context)
  {
    return this.activityNotes;
  }
  
  /**
   * NodeList implementation to represent the NotebookTopic elements in the PRX file.
   */
  public static class NotebookTopicNodeList implements NodeList
  {
    /**
     * Nodes are kept in insertion order, and duplicates are not checked.
     */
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
  
  /**
   * NodeList implementation to represent the Note elements in the PRX file (ActivityNote and ProjectNote)
   */
  public static class NoteNodeList implements NodeList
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
      return this.nodes.get(index);
    }
  }
}
