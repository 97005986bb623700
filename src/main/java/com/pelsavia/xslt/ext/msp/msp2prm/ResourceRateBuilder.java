package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.ArrayList;
import java.util.HashMap;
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
 * Builds ResourceRate PRM objects from MSP Resource rates.
 */
public class ResourceRateBuilder 
{
    //
    // Members
    //
    private Logger logger = null;
    /**
     * Owner document of every ResourceRate element built here.
     */
    private Document document = null;
    
    //
    // Object ID counter. Contains the next available ObjectId (starts with 1).
    //
    private int objectIdCounter = 1;

    //
    // Hold MSP Rate nodes keyed by MSP resource UID and RatesFrom value.
    //
    private final HashMap<String, List<Node>> ratesByKey = new HashMap<String, List<Node>>();
    
    //
    // Hold MSP MaxUnits on a per-MSP resource UID basis.
    //
    private final HashMap<Integer, Double> maxUnitsByResource = new HashMap<Integer, Double>();
    
    //
    // Hold all of the rate nodes.
    //
    private final RateNodeList nodeList = new RateNodeList();
    
    //
    // Constructors
    //
    public ResourceRateBuilder() 
    {
        super();
        createDocument();
    }
    
    /**
     * Constructs this object.
     */
    public ResourceRateBuilder(ExpressionContext context, Logger logger) 
    {
        super();
        this.logger = logger;
        createDocument();
    }
    
    //
    // Methods
    //
    private void createDocument() 
    {
        try 
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            document = db.newDocument();
        }
        catch (Exception e) 
        {
            if (null != logger)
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
     * Stores the max units for the specified resource.
     * @param context The expression context.
     * @param mspResourceUID The resource's unique identifier.
     * @param mspMaxUnits The max units for the resource.
     */
    public void setMaxUnits(ExpressionContext context, int mspResourceUID, double mspMaxUnits)
    {
        //
        // As long as not NaN, store it away.
        //
        if (!Double.isNaN(mspMaxUnits))
        {
            // A later call for the same resource replaces the stored value, while NaN leaves any
            // earlier value in place. Only rates built after this call pick the value up.
            maxUnitsByResource.put(mspResourceUID, mspMaxUnits);
        }
    }

    /**
     * Registers an MSP rate node for the specified resource.
     * @param context            The expression context.
     * @param mspResourceUID     The resource's unique identifier.
     * @param mspRatesFrom       The MSP RatesFrom value of the rate.
     * @param mspRateNode        The MSP rate node to map.
     */
    public void addRateNode(ExpressionContext context, int mspResourceUID, String mspRatesFrom, Node mspRateNode)
    {
 
        //
        // Hang onto rate nodes on a per-key basis.
        //
        List<Node> ratesNodeList = null;
        
        //
        // Use both the resource UID and the RatesFrom value in the key.
        //
        String compositeKey = mspResourceUID + "|" + mspRatesFrom;

        //
        // Get the list of nodes for the key, if it exists.
        //
        ratesNodeList = ratesByKey.get(compositeKey);

        //
        // If list doesn't exist, then create an empty one.
        //
        if (null == ratesNodeList)
        {
            // Rates sharing both UID and RatesFrom gather in one list and become a single
            // ResourceRate. Example: UID 12 with RatesFrom text v gives key "12|v". A null
            // RatesFrom becomes the text "null" in the key and later in EffectiveDate.
            ratesNodeList = new ArrayList<Node>();
            ratesByKey.put(compositeKey, ratesNodeList);
        }

        //
        // Add the rate to the list.
        //
        ratesNodeList.add(mspRateNode);

    }
    
    /**
     * Adds a resource rate to the internal list of resource rate nodes. This
     * method does not use MSP rate nodes.
     * @param context            The expression context.
     * @param mspResourceUID     The resource's unique identifier.
     * @param mspStandardRate    The resource's standard rate.
     */
    public void addResourceRate(ExpressionContext context, int mspResourceUID, double mspStandardRate)
    {
        //
        // Declare an empty ResourceRate node.
        //
        Node resourceRateNode = null;
        Node pricePerUnitNode = null;
        Node maxUnitsNode = null;
        
        //
        // Create the ResourceRate node.
        //
        resourceRateNode = document.createElement("ResourceRate");
        Node effectiveDateNode = document.createElement("EffectiveDate");
        // This fixed EffectiveDate is used for every rate added through this method, whatever the
        // resource.
        effectiveDateNode.setTextContent("1984-01-01T00:00:00");
        resourceRateNode.appendChild(effectiveDateNode);
                    
        //
        // Fetch MaxUnitsPerTime for the resource.
        //
        Double maxUnits = maxUnitsByResource.get(mspResourceUID);
        
        //
        // If MaxUnitsPerTime is available, then add it to node.
        //
        if (null != maxUnits)
        {
            maxUnitsNode = document.createElement("MaxUnitsPerTime");
            maxUnitsNode.setTextContent(maxUnits.toString());
            resourceRateNode.appendChild(maxUnitsNode);
        }

        //
        // Create ResourceRate node's objectId node..
        //
        Node objectIdNode = document.createElement("ObjectId");
        // The counter is shared with buildResourceRates and never reset, so ObjectIds stay unique
        // across both paths within one builder.
        objectIdNode.setTextContent(Integer.toString(objectIdCounter++));
        resourceRateNode.appendChild(objectIdNode);
                    
        //
        // Set the price per unit from the standard rate.
        //
        pricePerUnitNode = document.createElement("PricePerUnit");
        // Unlike buildResourceRates, the rate is written as given, negative values included, and
        // always as PricePerUnit.
        pricePerUnitNode.setTextContent(Double.toString(mspStandardRate));
        resourceRateNode.appendChild(pricePerUnitNode);
        
        //
        // Set the resource rate's resource object ID.
        //
        Node resourceObjectIdNode = document.createElement("ResourceObjectId");
        // The MSP UID is written directly as the ResourceObjectId.
        resourceObjectIdNode.setTextContent(Integer.toString(mspResourceUID));
        resourceRateNode.appendChild(resourceObjectIdNode);
            
        //
        // Add the resource to the internal nodeList.
        //
        nodeList.addNode(resourceRateNode);
    }
    
    /**
     * Builds ResourceRate nodes from the registered MSP rate nodes, one
     * per resource UID and RatesFrom key.
     * @param context The expression context.
     * @return The NodeList containing the rates built thus far.
     */
    public NodeList buildResourceRates(ExpressionContext context) 
    {
        //
        // Declare an empty ResourceRate node.
        //
        Node resourceRateNode = null;

        //
        // Node and potential child to hold RateTable or StandardRate value.
        //
        Node rateNodeChildNode = null;
        
        //
        // NodeList to hold RateTable and StandardRate values.
        //
        NodeList rateNodeChildNodes = null;

        //
        // Declare a list to hold MSP rate nodes.
        //
        List<Node> ratesNodeList = null;
        
        //
        // Iterate across the registered MSP rate node lists.
        //
        if (!ratesByKey.isEmpty())
        {
            // One exception from any key, such as non-numeric RateTable or StandardRate text, ends
            // the whole loop. ResourceRates already added stay in nodeList, and the remaining keys
            // are not built.
            try 
            {
                // HashMap order is unspecified, so the order of output nodes and the ObjectIds
                // they receive do not follow registration order.
                for (String compositeKey : ratesByKey.keySet())
                {
                    //
                    // Extract the list of MSP cost rate nodes.
                    //
                    ratesNodeList = ratesByKey.get(compositeKey);

                    //
                    // If rates exist, then create resource rate node.
                    //
                    if (null != ratesNodeList && !ratesNodeList.isEmpty())
                    {
                        //
                        // Get the mspResourceUID and effectiveDate values
                        // from the composite key.
                        //
                        int pipeIndex = compositeKey.indexOf('|');
                        // The int UID holds no '|', so splitting at the first one keeps the
                        // RatesFrom text intact even if it contains '|'. Example: "12|a|b" gives
                        // UID 12 and EffectiveDate "a|b".
                        String mspResourceUID = compositeKey.substring(0, pipeIndex);
                        String effectiveDate = compositeKey.substring(pipeIndex + 1);
                    
                        resourceRateNode = document.createElement("ResourceRate");
                        Node effectiveDateNode = document.createElement("EffectiveDate");
	                    // The RatesFrom text is copied verbatim into EffectiveDate.
	                    effectiveDateNode.setTextContent(effectiveDate);
                        resourceRateNode.appendChild(effectiveDateNode);
                    
                        //
                        // Fetch MaxUnitsPerTime for the resource.
                        //
                        Double maxUnits = this.maxUnitsByResource.get(Integer.valueOf(mspResourceUID));
                    
                        //
                        // If MaxUnitsPerTime is available, then add it to node.
                        //
                        if (null != maxUnits)
                        {
                            Node maxUnitsNode = document.createElement("MaxUnitsPerTime");
                            maxUnitsNode.setTextContent(maxUnits.toString());
                            resourceRateNode.appendChild(maxUnitsNode);
                        }

                        //
                        // Create ResourceRate node's objectId node..
                        //
                        Node objectIdNode = document.createElement("ObjectId");
                        objectIdNode.setTextContent(Integer.toString(objectIdCounter++));
                        resourceRateNode.appendChild(objectIdNode);

                        //
                        // Set the rate table and standard rate to defaults.
                        //
                        int rateTable = 0;
                        // These carry across the rate nodes of one key. A node lacking RateTable
                        // or StandardRate reuses the previous node's value.
                        double standardRate = 0.0;
                        
                        //
                        // Iterate across the rate elements extracting the rate table
                        // code and standard rate and creating and setting the appropriate
                        // ResourceRate element.
                        //
                        for (Node rateNode : ratesNodeList)
                        {
                            //
                            // Fetch the rate table and standard rate values.
                            //
                            if (rateNode.hasChildNodes())
                            {
                                //
                                // Fetch node list and iterate.
                                //
                                rateNodeChildNodes = rateNode.getChildNodes();
	                            for (int i = 0; i < rateNodeChildNodes.getLength(); i++)
	                            {
	                                rateNodeChildNode = rateNodeChildNodes.item(i);
	                                
	                                //
	                                // Stuff away rate table value.
	                                //
	                                if (Node.ELEMENT_NODE == rateNodeChildNode.getNodeType()) 
	                                {
	                                    if (rateNodeChildNode.getNodeName().equalsIgnoreCase("RateTable"))
	                                    {
		                                    Node rateTableNode  = rateNodeChildNode.getFirstChild() ;
	                                        if (null != rateTableNode)
	                                        {
	                                            // A RateTable element without a text child leaves
	                                            // rateTable unchanged. Non-numeric text throws and
	                                            // is caught outside the key loop.
	                                            rateTable = Integer.parseInt(rateTableNode.getNodeValue());
	                                        }
	                                    }
	                                }
	
	                                //
	                                // Stuff away standard rate value.
	                                //
	                                if (Node.ELEMENT_NODE == rateNodeChildNode.getNodeType()) 
	                                {
	                                    if (rateNodeChildNode.getNodeName().equalsIgnoreCase("StandardRate"))
	                                    {
		                                    Node standardRateNode  = rateNodeChildNode.getFirstChild() ;
	                                        if (null != standardRateNode)
	                                        {
	                                            standardRate = Double.parseDouble(standardRateNode.getNodeValue());
	                                        }
	                                    }
	                                }
	
	                            }
	
	                            //
	                            // Build the PRM PricePerUnit node for the rate table element.
	                            //
	                            Node pricePerUnitNode = null;
	                            // Each rate node adds one price element for its table: 0 to 4 give
	                            // PricePerUnit to PricePerUnit5, and a code outside that range
	                            // adds none. Two nodes with the same table add two elements of the
	                            // same name.
	                            switch (rateTable)
	                            {
	                                case 0: pricePerUnitNode = document.createElement("PricePerUnit");
	                                        break;
	                                case 1: pricePerUnitNode = document.createElement("PricePerUnit2");
	                                        break;
	                                case 2: pricePerUnitNode = document.createElement("PricePerUnit3");
	                                        break;
	                                case 3: pricePerUnitNode = document.createElement("PricePerUnit4");
	                                        break;
	                                case 4: pricePerUnitNode = document.createElement("PricePerUnit5");
	                                        break;
	                            }
	                            
	                            //
	                            // If a PricePerUnit corresponds to the rate table
	                            // code, then set the value and add it to the ResourceRate.
	                            // Negative rates are written as zero.
	                            //
	                            if (null != pricePerUnitNode)
	                            {
	                                if (standardRate < 0)
	                                {
	                                    pricePerUnitNode.setTextContent("0");
	                                }
	                                else
	                                {
	                                    pricePerUnitNode.setTextContent(Double.toString(standardRate));
	                                }
	                                resourceRateNode.appendChild(pricePerUnitNode);
	                            }
	                        
                            }
                        }
                        
                        //
                        // Set the resource rate's resource object ID.
                        //
                        Node resourceObjectIdNode = document.createElement("ResourceObjectId");
                        // The UID text comes from the key and is used as the ResourceObjectId.
                        resourceObjectIdNode.setTextContent(mspResourceUID);
                        resourceRateNode.appendChild(resourceObjectIdNode);
                            
                        //
                        // Add the resource to the internal nodeList.
                        //
                        nodeList.addNode(resourceRateNode);
                    
                    }
                }
            }
            catch (Exception e) 
            {
                if (null != logger)
                {
                    logger.log(Level.SEVERE, e.getMessage());
                }
                else
                {
                    e.printStackTrace();
                }
            }
        }
        
        //
        // Return the node list containing the ResourceRate nodes.
        //
        return nodeList;
    }

    /**
     * Returns the number of rates in the node list.
     * @return The number of rates in the node list.
     */
    public int getRateCount()
    {
        // Counts nodes from both addResourceRate and buildResourceRates. Each buildResourceRates
        // call appends again, because neither nodeList nor ratesByKey is cleared.
        return nodeList.getLength();
    }
 
    /**
     * An implementation of the org.w3c.dom.NodeList interface for use
     * internally by ResourceRateBuilder.
     */
    public static class RateNodeList implements NodeList 
    {
        //
        // Members
        //
        private final List<Node> nodes = new ArrayList<Node>();
        
        //
        // Constructors
        //
        public RateNodeList()
        {
            super();
        }
        
        //
        // Methods
        //
        public void addNode(Node n)
        {
            // Nodes keep insertion order, and item follows that order.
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
            // An index outside 0 to getLength()-1 throws IndexOutOfBoundsException from the list.
            return nodes.get(index);
        }
        
    }
    
}
