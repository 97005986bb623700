package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
 * Provides resource curves for the target database
 */
public class ResourceCurveProvider
{
    /* Logger for writing log files */
    private Logger logger = null;

    /* XML document used for building DOMs */
    private Document document = null;

    /* Collection of resource curve object definitions */
    private final CurveNodeList curveNodes = new CurveNodeList();

    /* Maps curve IDs to curve names */
    private final Map<Integer, String> curveNames = new HashMap<Integer, String>();

    /**
     * Default constructor
     */
    public ResourceCurveProvider()
    {
        createDocument();
        populateCurveNames();
        buildCurveNodes();
    }

    /**
     * Constructor
     * @param context The XSLT context
     * @param logger The owning logger
     */
    public ResourceCurveProvider(ExpressionContext context,
                                 Logger logger)
    {
        // The logger is set before createDocument so a builder failure is logged rather than
        // printed.
        this.logger = logger;

        // The document must exist and the names must be filled before buildCurveNodes runs, or no
        // curves are produced.
        createDocument();
        populateCurveNames();
        buildCurveNodes();
    }

    /**
     * Creates the document used to build the curve nodes
     */
    private void createDocument()
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            document = db.newDocument();
        }
        catch(Exception e)
        {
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
     * Populates the resource curve id and name mappings
     */
    private void populateCurveNames()
    {
        // These keys become each curve's ObjectId in the output.
        curveNames.put(10, "Back Loaded");
        curveNames.put(11, "Bell Shaped");
        curveNames.put(12, "Front Loaded");
        curveNames.put(13, "Linear");
        curveNames.put(14, "Offset Triangular");
        curveNames.put(15, "Three Step");
        curveNames.put(16, "Trapezoidal");
        curveNames.put(17, "Triangular");
        curveNames.put(18, "Triangular Decrease");
        curveNames.put(19, "Triangular Increase");
        curveNames.put(20, "Double Peak");
        curveNames.put(21, "Early Peak");
    }

    /**
     * Builds the resource curve object definitions
     */
    private void buildCurveNodes()
    {
        Map.Entry<Integer, String> entry;

        // HashMap iteration order is unspecified, so curves are not guaranteed to come out in id
        // order.
        Iterator<Map.Entry<Integer, String>> curvesIterator = curveNames.entrySet().iterator();

        while(curvesIterator.hasNext())
        {
            entry = curvesIterator.next();

            Node curveNode = document.createElement("ResourceCurve");

            Node isDefaultNode = document.createElement("IsDefault");
            // Every generated curve is flagged as a default curve.
            isDefaultNode.setTextContent("1");
            curveNode.appendChild(isDefaultNode);

            Node nameNode = document.createElement("Name");
            nameNode.setTextContent(entry.getValue());
            curveNode.appendChild(nameNode);

            Node objectIdNode = document.createElement("ObjectId");
            objectIdNode.setTextContent(entry.getKey().toString());
            curveNode.appendChild(objectIdNode);
            
            curveNodes.addNode(curveNode);
        }
    }

    /**
     * Returns the resource curve definitions
     * @param context The XSLT context
     * @return The resource curve definitions
     */
    public NodeList getCurveNodes(ExpressionContext context)
    {
        // The nodes are built once per provider, and the same list instance is returned on every
        // call.
        return curveNodes;
    }

    /**
     * A collection that implements the NodeList interface
     */
    public static class CurveNodeList implements NodeList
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
}
