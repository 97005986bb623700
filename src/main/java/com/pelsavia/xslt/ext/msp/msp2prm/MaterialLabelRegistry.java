package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class can be called as an extension function from an XSLT stylesheet.
 * It provides a framework to convert MS Project material labels into Primavera
 * XML units of measure objects.
 */
public class MaterialLabelRegistry
{
    /**
     * Logger supplied by the caller, may be null
     */
    private Logger logger = null;

    /**
     * Associate a material matching string with the corresponding internal object ID
     */
    private final Map<String, Integer> materialIdsByLabel = new HashMap<>();

    /**
     * Collection of unit of measure nodes assembled for later retrieval
     */
    private final NodeCollection unitNodes = new NodeCollection();

    /**
     * Document for this class that is the only instance created here
     */
    private Document document = null;
    
    /**
     * Next internal object ID to assign to a MS Project Material Label
     */
    private int nextObjectId = 1;

    /**
     * Constructor.
     */
    public MaterialLabelRegistry()
    {
        createDocument();
    }

    /**
     * The context is not used or kept; the logger is stored before createDocument so a failure
     * there is reported through it.
     */
    public MaterialLabelRegistry(ExpressionContext context, Logger logger)
    {
        this.logger = logger;

        createDocument();
    }

    /**
     * Create a document to manipulate nodes for building a portion of the
     * XML Document derived from an MSP file for units of measure.
     */
    private void createDocument()
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            document = db.newDocument();
        }
        catch (Exception ex)
        {
            if (logger != null)
                logger.log(Level.SEVERE, ex.getMessage());
            else
                ex.printStackTrace();
        }
    }

    /**
     * Add a unit of measure to the registry if it does not already exist.
     * The abbreviation and name will be set to the same value.
     *
     * @param materialLabel the literal material label value as observed in
     *                      the MS Project XML resource node
     */
    private void addUnitOfMeasure(String materialLabel)
    {
        // Labels match exactly, case included; a repeated label is ignored and keeps its first ID.
        // Abbreviation and Name both take the label text.
        if (!materialIdsByLabel.containsKey(materialLabel))
        {
            Node uomNode = document.createElement("UnitOfMeasure");

            Node abbrevNode = document.createElement("Abbreviation");
            abbrevNode.setTextContent(materialLabel);
            uomNode.appendChild(abbrevNode);

            Node nameNode = document.createElement("Name");
            nameNode.setTextContent(materialLabel);
            uomNode.appendChild(nameNode);

            Node objectIdNode = document.createElement("ObjectId");
            objectIdNode.setTextContent(Integer.toString(nextObjectId));
            uomNode.appendChild(objectIdNode);

            // Nodes are kept in registration order, which is the order getUnitNodes returns.
            unitNodes.addNode(uomNode);
            // The ID was written to the node before this increment, so node and map share it; the
            // first label gets 1.
            materialIdsByLabel.put(materialLabel, nextObjectId++);
       }
    }

    /**
     * Retrieves the internal object ID associate with a material label.
     * This can be called as an extension function from an XSLT stylesheet.
     *
     * @param context the Xalan expression context - can be null
     * @param materialLabel the literal material label value as observed in
     *                      the MS Project XML resource node
     * @return the object ID that matches the material label string,
     *         or -1 if that lookup is not found or the parameter is null
     */
    public int getObjectId(ExpressionContext context, String materialLabel)
    {
        try
        {
            // Null or empty labels are logged and yield -1.
            if ((materialLabel == null) || (materialLabel.length() == 0))
                throw new Exception(this.getClass().toString() + " : MaterialLabel must contain a value.");

            // An unregistered label gives null here, and unboxing it throws NullPointerException,
            // which the catch turns into -1.
            return materialIdsByLabel.get(materialLabel);
        }
        catch (Exception ex)
        {
            if (logger != null)
                logger.log(Level.SEVERE, ex.getMessage());
            else
                ex.printStackTrace();

            return -1;
        }
    }

    /**
     * Returns the entire UnitOfMeasure nodes from whatever was registered.
     * This can be called as an extension function from an XSLT stylesheet
     * so that the XML output for the material labels can be fully populated.
     *
     * @param context the Xalan expression context - can be null
     *
     * @return the complete set of unit of measure nodes that were derived from the
     *         MS Project XML resource nodes processed so far
     */
    public NodeList getUnitNodes(ExpressionContext context)
    {
        // The live collection is returned, not a copy, so labels registered later also appear in
        // it.
        return unitNodes;
    }

    /**
     * Returns the number of unit of measure nodes currently stored.
     * This can be called as an extension function from an XSLT stylesheet
     * so that the XML output for the material labels can be fully populated.
     *
     * @param context the Xalan expression context - can be null
     *
     * @return the number of unit of measure objects that were derived from the
     *         MS Project XML resource nodes processed so far
     */
    public int getUnitCount(ExpressionContext context)
    {
        return unitNodes.getLength();
    }

    /**
     * Registers a unit of measure for each MaterialLabel node
     * related to resources derived from an MS Project file.
     * This can be called as an extension function from an XSLT stylesheet.
     * The resulting UnitOfMeasure nodes can be obtained with getUnitNodes(.)
     * after this function returns.
     *
     * @param context the Xalan expression context - can be null
     * @param mspMaterialLabelNodeList a set of MaterialLabel nodes from an
     *                                 MS Project resource node
     */
    public void parseMaterialLabels(ExpressionContext context, NodeList mspMaterialLabelNodeList)
    {
        Node mspMaterialLabelNode = null;
        Node materialLabelNode = null;

        for (int i = 0; i < mspMaterialLabelNodeList.getLength(); i++)
        {
            mspMaterialLabelNode = mspMaterialLabelNodeList.item(i);
            // Non-element children such as whitespace text are skipped; the element name is
            // matched ignoring case.
            if  ((mspMaterialLabelNode.getNodeType() == Node.ELEMENT_NODE) &&
                 (mspMaterialLabelNode.getNodeName().equalsIgnoreCase("MaterialLabel")))
            {
                // The label text is the element's first child
                materialLabelNode = mspMaterialLabelNode.getFirstChild();
                // An empty MaterialLabel element has no child and registers nothing.
                if (materialLabelNode != null)
                    addUnitOfMeasure(materialLabelNode.getNodeValue());
            }
        }
    }

    /**
     * Simple list of nodes exposed through the NodeList interface.
     */
    public static class NodeCollection implements NodeList
    {
        private final List<Node> nodes = new ArrayList<>();

        /**
         * Add a node to the collection.
         */
        public void addNode(Node node)
        {
            nodes.add(node);
        }

        @Override
        public int getLength()
        {
            return nodes.size();
        }

        @Override
        public Node item(int index)
        {
            // An out-of-range index throws IndexOutOfBoundsException from the list.
            return nodes.get(index);
        }
    } // NodeCollection
}
