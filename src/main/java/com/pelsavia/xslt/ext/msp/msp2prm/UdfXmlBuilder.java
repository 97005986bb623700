package com.pelsavia.xslt.ext.msp.msp2prm;

import com.pelsavia.common.i18n.StringLocalizer;
import com.pelsavia.common.i18n.StringLocalizerFactory;
import com.pelsavia.integration.client.bo.enm.UDFDataType;
import com.pelsavia.integration.client.bo.enm.UDFSubjectArea;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xalan.extensions.ExpressionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class can be called as an extension function from an XSLT stylesheet.
 * It provides a framework to convert XML representing User Defined Fields (UDF)
 * in Microsoft Project to data representing these fields in Primavera's
 * services-format XML.
 * The XSLT stylesheet needs to call methods in the following sequence.
 * 1) Parse the MSP XML to determine the types of attributes used as custom fields.
 *    Call the appropriate method for each custom field encountered.
 *    For example, registerActivityTextField(.)
 * 2) Call buildUdfTypeNode(.) to pass the appropriate information to define a 
 *    UDFType XML element for the MSP attribute field.
 *    A UDFType node is returned that must be included in the services-format XML.
 * 3) Parse the MSP XML to convert the custom field into object-specific data.
 *    Call buildUdfNode(.) to pass the appropriate information to build a 
 *    UDF XML element to represent an attribute associated with that object.
 *    A UDF node is returned that must be included in the services-format XML.
 * 4) Repeat step 3) for all UDF elements.
 *    
 * Register methods provide the hints used by getSubjectArea(.) and
 * getDataType(.) to decide the subject area and data type of a field.
 */
public class UdfXmlBuilder

{
    /**
     * Logger supplied by the caller, may be null
     */
    private Logger logger = null;

    /**
     * Document for this class that is the only instance created here
     */
    private Document document = null;
    
    /**
     * Next internal object ID to assign to a UDF type
     */
    private int nextObjectId = 1;

    /**
     * Associate an internal Object ID with the corresponding MS Project field ID
     * (the field ID is negated for WBS fields)
     */
    private final Map<Integer, Integer> fieldObjectIds = new HashMap<>();

    /**
     * Collection of MS Project fields considered as resource text
     */
    private final Set<Integer> resourceTextFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as resource numbers (double float)
     */
    private final Set<Integer> resourceNumberFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as resource flags (text)
     */
    private final Set<Integer> resourceFlagFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as resource start date
     * time fields
     */
    private final Set<Integer> resourceStartFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as resource finish date
     * time fields
     */
    private final Set<Integer> resourceFinishFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as resource cost fields
     */
    private final Set<Integer> resourceCostFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as resource dates (start date time)
     */
    private final Set<Integer> resourceDateFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as resource durations (double float)
     */
    private final Set<Integer> resourceDurationFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as activity text
     */
    private final Set<Integer> activityTextFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as activity numbers (double float)
     */
    private final Set<Integer> activityNumberFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as activity flags (text)
     */
    private final Set<Integer> activityFlagFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as activity start date
     * time fields
     */
    private final Set<Integer> activityStartFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as activity finish date
     * time fields
     */
    private final Set<Integer> activityFinishFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as activity cost fields
     */
    private final Set<Integer> activityCostFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as activity dates (start date time)
     */
    private final Set<Integer> activityDateFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as activity durations (double float)
     */
    private final Set<Integer> activityDurationFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as assignment text
     */
    private final Set<Integer> assignmentTextFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as assignment numbers (double float)
     */
    private final Set<Integer> assignmentNumberFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as assignment flags (text)
     */
    private final Set<Integer> assignmentFlagFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as assignment start date
     * time fields
     */
    private final Set<Integer> assignmentStartFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as assignment finish date
     * time fields
     */
    private final Set<Integer> assignmentFinishFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as assignment cost fields
     */
    private final Set<Integer> assignmentCostFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as assignment dates (start date time)
     */
    private final Set<Integer> assignmentDateFields = new HashSet<>();

    /**
     * Collection of MS Project fields considered as assignment durations (double float)
     */
    private final Set<Integer> assignmentDurationFields = new HashSet<>();

    /**
     * Simple Exception class to notify users of issues related to UDF processing.
     */
    public static class UdfException extends Exception
    {
        /**
         * Constructor with a custom error message.
         *
         * @param message the message associated with the exception
         */
        public UdfException(String message)
        {
            super(message);
        }
    }

    /**
     * Constructor.
     */
    public UdfXmlBuilder()
    {
        // If the document cannot be created it stays null, and the build methods will then throw
        // when they create elements, so every later call relies on this succeeding.
        createDocument();
    }

    /**
     * The context is not used or kept; only the logger is stored.
     */
    public UdfXmlBuilder(ExpressionContext context, Logger logger)
    {
        // Set before createDocument so that a failure there is reported through this logger
        // instead of standard error.
        this.logger = logger;

        createDocument();
    }

    /**
     * Create a 'document' to manipulate nodes for building a portion of the
     * XML Document derived from an MSP file.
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
            // Without a logger, errors go to standard error as a stack trace; the same fallback is
            // used throughout this class.
            if (logger != null)
                logger.log(Level.SEVERE, ex.getMessage());
            else
                ex.printStackTrace();
        }
    }

    /**
     * The last object ID assigned to the last
     * UDF representation that was created.
     *
     * @return the unique ID value that was assigned to a UDF representation
     *         just processed
     */
    public int getLastObjectId()
    {
        // nextObjectId always holds the next free ID, so subtracting one gives the last ID handed
        // out. After two UDF types are built it is 3 and this returns 2; before any are built it
        // returns 0.
        return (nextObjectId-1);
    }

    /**
     * Call this method from an XSLT stylesheet to register a resource field that
     * contains a text string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerResourceTextField(ExpressionContext context, Integer mspFieldId)
    {
        // Sets ignore duplicate registrations. One field ID may sit in several sets;
        // getSubjectArea and getDataType then use whichever set their checks reach first.
        resourceTextFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register a resource field that
     * contains a number string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerResourceNumberField(ExpressionContext context, Integer mspFieldId)
    {
        resourceNumberFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register a resource field that
     * contains a flag, kept as text.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerResourceFlagField(ExpressionContext context, Integer mspFieldId)
    {
        resourceFlagFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register a resource field that
     * contains a start date time string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerResourceStartField(ExpressionContext context, Integer mspFieldId)
    {
        resourceStartFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register a resource field that
     * contains a finish date time string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerResourceFinishField(ExpressionContext context, Integer mspFieldId)
    {
        resourceFinishFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register a resource field that
     * contains a cost field string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerResourceCostField(ExpressionContext context, Integer mspFieldId)
    {
        resourceCostFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register a resource field that
     * contains a start date time string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerResourceDateField(ExpressionContext context, Integer mspFieldId)
    {
        resourceDateFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register a resource field that
     * contains a duration string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerResourceDurationField(ExpressionContext context, Integer mspFieldId)
    {
        resourceDurationFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an activity field that
     * contains a text string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerActivityTextField(ExpressionContext context, Integer mspFieldId)
    {
        activityTextFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an activity field that
     * contains a number string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerActivityNumberField(ExpressionContext context, Integer mspFieldId)
    {
        activityNumberFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an activity field that
     * contains a flag, kept as text.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerActivityFlagField(ExpressionContext context, Integer mspFieldId)
    {
        activityFlagFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an activity field that
     * contains a start date time string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerActivityStartField(ExpressionContext context, Integer mspFieldId)
    {
        activityStartFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an activity field that
     * contains a finish date time string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerActivityFinishField(ExpressionContext context, Integer mspFieldId)
    {
        activityFinishFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an activity field that
     * contains a cost field string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerActivityCostField(ExpressionContext context, Integer mspFieldId)
    {
        activityCostFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an activity field that
     * contains a start date time string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerActivityDateField(ExpressionContext context, Integer mspFieldId)
    {
        activityDateFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an activity field that
     * contains a duration string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerActivityDurationField(ExpressionContext context, Integer mspFieldId)
    {
        activityDurationFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an assignment field that
     * contains a text string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerAssignmentTextField(ExpressionContext context, Integer mspFieldId)
    {
        assignmentTextFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an assignment field that
     * contains a number string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerAssignmentNumberField(ExpressionContext context, Integer mspFieldId)
    {
        assignmentNumberFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an assignment field that
     * contains a flag, kept as text.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerAssignmentFlagField(ExpressionContext context, Integer mspFieldId)
    {
        assignmentFlagFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an assignment field that
     * contains a start date time string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerAssignmentStartField(ExpressionContext context, Integer mspFieldId)
    {
        assignmentStartFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an assignment field that
     * contains a finish date time string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerAssignmentFinishField(ExpressionContext context, Integer mspFieldId)
    {
        assignmentFinishFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an assignment field that
     * contains a cost field string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerAssignmentCostField(ExpressionContext context, Integer mspFieldId)
    {
        assignmentCostFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an assignment field that
     * contains a start date time string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerAssignmentDateField(ExpressionContext context, Integer mspFieldId)
    {
        assignmentDateFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet to register an assignment field that
     * contains a duration string.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the MS Project field ID
     */
    public void registerAssignmentDurationField(ExpressionContext context, Integer mspFieldId)
    {
        assignmentDurationFields.add(mspFieldId);
    }

    /**
     * Call this method from an XSLT stylesheet after determining that
     * a MS Project custom field should be converted to a service-format
     * XML UDF element.
     * Builds a UDF element that contains information for a resource, activity, or assignment
     * as an <UDF> element in the service-format XML.
     * Null is returned if no UDF type was built for the field.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the internal object ID of the MS Project ID field that
     *                   contains UDF-specific data for the activity
     * @param mspValue the value associated with the MS Project field
     * @param wbsFlag 1 if the custom field relates to a WBS element
     * @param exchangeRate the exchange rate associated with a project from MSP
     * @return a new UDF node value, or null if no UDF type was built for
     *         the field provided
     */
    public Node buildUdfNode(ExpressionContext context, Integer mspFieldId, String mspValue, int wbsFlag, double exchangeRate)
    {
        // buildUdfTypeNode must have been called first for the same field and WBS flag; otherwise
        // no type ID is mapped and null is returned. mspValue must not be null for flag
        // fields, since it is compared directly.
        Node udfNode = null;
        // Only exactly 1 marks WBS; 0, 2 or any other value is treated as a non-WBS field.
        boolean isWbs = (wbsFlag == 1);
        Integer typeObjectId = null;
        // WBS types are keyed by the negated field ID, so one MSP field can have separate activity
        // and WBS types. For field 12 the activity type is stored under 12 and the WBS type under
        // -12.
        if (isWbs)
            typeObjectId = fieldObjectIds.get(-(mspFieldId.intValue()));
        else
            typeObjectId = fieldObjectIds.get(mspFieldId);
        
        if (typeObjectId != null)
        {
            udfNode = document.createElement("UDF");
            
            Node typeObjectIdNode = document.createElement("TypeObjectId");
            // Both branches write the type ID found above.
            if (isWbs)
                typeObjectIdNode.setTextContent(typeObjectId.toString());
            else
                typeObjectIdNode.setTextContent(fieldObjectIds.get(mspFieldId).toString());
            udfNode.appendChild(typeObjectIdNode);
            
            Node valueNode = null;
            // The data type is looked up with the unnegated ID, so the WBS and activity types of
            // one field pick the same value element.
            UDFDataType udfDataType = getDataType(mspFieldId);

            // Pick the value element that matches the data type
            if (udfDataType == UDFDataType.COST)
                valueNode = document.createElement("CostValue");
            else if (udfDataType == UDFDataType.DOUBLE)
                valueNode = document.createElement("DoubleValue");
            else if (udfDataType == UDFDataType.FINISH_DATE)
                valueNode = document.createElement("FinishDateValue");
            else if (udfDataType == UDFDataType.START_DATE)
                valueNode = document.createElement("StartDateValue");
            else
                valueNode = document.createElement("TextValue");
            
            // The conversion below is chosen by set membership, separately from the element name
            // chosen above. Duration fields are written as hours.
            if (isDurationField(mspFieldId))
            {
                UnitConverter unitConverter = new UnitConverter();
                valueNode.setTextContent(Double.toString(unitConverter.parseDurationHours(null, mspValue)));
            }
            else if (isFlagField(mspFieldId))
            {
                // The locale comes from JVM system properties, defaulting to en and US when they
                // are not set.
                String language = System.getProperty("user.language", "en");
                String country = System.getProperty("user.region", "US");

                Locale locale = new Locale(language, country);

                StringLocalizer stringLocalizer = StringLocalizerFactory.getStringLocalizer(locale);

                // Only "1" yields the localized yes; any other value, including "0" or "true",
                // yields no.
                if (mspValue.equalsIgnoreCase("1"))
                    valueNode.setTextContent(stringLocalizer.getLocalString("txt.yes"));
                else
                    valueNode.setTextContent(stringLocalizer.getLocalString("txt.no"));
            }
            else if (isCostField(mspFieldId))
            {
                // Cost values are parsed as doubles and converted with the project's exchange
                // rate. A value that does not parse, or is null, is logged as a warning and kept
                // as the raw string.
                UnitConverter unitConverter = new UnitConverter();
                try
                {
                    valueNode.setTextContent(Double.toString(unitConverter.convertCost(null, Double.parseDouble(mspValue), exchangeRate)));
                } catch(Exception parseException)
                {
                    if (logger != null)
                    {
                        logger.log(Level.WARNING, parseException.getMessage());
                    }
                    else
                    {
                        parseException.printStackTrace();
                    }
                    // fall back to the raw string value
                    valueNode.setTextContent(mspValue);
                }
            }
            else
                valueNode.setTextContent(mspValue);
            // The value element always follows TypeObjectId inside UDF.
            udfNode.appendChild(valueNode);
        }

        return udfNode;
    }

    /**
     * Internal method to determine the specific UDFSubjectArea subclass
     * based on what type of MS Project ID is encountered.
     * If no match is found, UDFSubjectArea.NULL is returned.
     *
     * @param mspFieldId the MS Project id of the field having UDF-specific data
     * @param isWbs does the custom field relate to a WBS element or not?
     * @return the appropriate UDFSubjectArea type or UDFSubjectArea.NULL
     *         if no match was made for the activity field provided
     */
    protected UDFSubjectArea getSubjectArea(Integer mspFieldId, boolean isWbs)
    {
        // Obtain the set of UDF identifiers to the subject area detected
        CustomUdfIdentifiers cud = CustomUdfIdentifiers.valueOf(mspFieldId.intValue());
        // Fixed identifiers are checked before any registered set, so registering one of them
        // cannot change its subject area. Among the sets, resource wins over activity and activity
        // over assignment. isWbs only affects fields found in the activity sets.
        if ((cud == CustomUdfIdentifiers.PROJECT_TITLE) ||
            (cud == CustomUdfIdentifiers.PROJECT_SUBJECT) ||
            (cud == CustomUdfIdentifiers.PROJECT_AUTHOR) ||
            (cud == CustomUdfIdentifiers.PROJECT_MANAGER) ||
            (cud == CustomUdfIdentifiers.PROJECT_COMPANY) ||
            (cud == CustomUdfIdentifiers.PROJECT_CATEGORY))
        {
            return UDFSubjectArea.PROJECT;
        }
        else if (cud == CustomUdfIdentifiers.TASK_ID)
        {
            return UDFSubjectArea.ACTIVITY;
        }
        else if (cud == CustomUdfIdentifiers.ASSIGNMENT_NOTES)
        {
            return UDFSubjectArea.RESOURCE_ASSIGNMENT;
        }
        else if ((resourceTextFields.contains(mspFieldId)) ||
                (resourceNumberFields.contains(mspFieldId)) ||
                (resourceFlagFields.contains(mspFieldId)) ||
                (resourceStartFields.contains(mspFieldId)) ||
                (resourceFinishFields.contains(mspFieldId)) ||
                (resourceCostFields.contains(mspFieldId)) ||
                (resourceDateFields.contains(mspFieldId)) ||
                (resourceDurationFields.contains(mspFieldId)))
        {
            return UDFSubjectArea.RESOURCE;
        }
        else if ((activityTextFields.contains(mspFieldId)) ||
                (activityNumberFields.contains(mspFieldId)) ||
                (activityFlagFields.contains(mspFieldId)) ||
                (activityStartFields.contains(mspFieldId)) ||
                (activityFinishFields.contains(mspFieldId)) ||
                (activityCostFields.contains(mspFieldId)) ||
                (activityDateFields.contains(mspFieldId)) ||
                (activityDurationFields.contains(mspFieldId)))
        {
            if (isWbs)
                return UDFSubjectArea.WBS;
            else
                return UDFSubjectArea.ACTIVITY;
        }
        else if ((assignmentTextFields.contains(mspFieldId)) ||
                (assignmentNumberFields.contains(mspFieldId)) ||
                (assignmentFlagFields.contains(mspFieldId)) ||
                (assignmentStartFields.contains(mspFieldId)) ||
                (assignmentFinishFields.contains(mspFieldId)) ||
                (assignmentCostFields.contains(mspFieldId)) ||
                (assignmentDateFields.contains(mspFieldId)) ||
                (assignmentDurationFields.contains(mspFieldId)))
        {
            return UDFSubjectArea.RESOURCE_ASSIGNMENT;
        }
        else
        {
            // A NULL result makes buildUdfTypeNode log an error and return null without using an
            // object ID.
            return UDFSubjectArea.NULL;
        }
    }

    /**
     * Internal method to determine the specific UDFDataType subclass
     * based on the registered field collections.
     * If no match is found, UDFDataType.TEXT is returned.
     *
     * @param mspFieldId the MS Project id of the field having UDF-specific data
     * @return the appropriate UDFDataType type, or UDFDataType.TEXT
     *         if no match was made for the field provided
     */
    protected UDFDataType getDataType(Integer mspFieldId)
    {
        // Obtain the set of UDF identifiers to map to the data type
        CustomUdfIdentifiers cud = CustomUdfIdentifiers.valueOf(mspFieldId.intValue());
        // Any identifier recognized by CustomUdfIdentifiers is text regardless of registration.
        // For the rest the checks run in order, so a field registered as both text and number
        // is TEXT.
        if (cud != CustomUdfIdentifiers.UNKNOWN)
        {
            return UDFDataType.TEXT;
        }
        else if ((activityTextFields.contains(mspFieldId)) ||
                (resourceTextFields.contains(mspFieldId)) ||
                (assignmentTextFields.contains(mspFieldId)))
        {
            return UDFDataType.TEXT;
        }
        else if ((activityNumberFields.contains(mspFieldId)) ||
                (resourceNumberFields.contains(mspFieldId)) ||
                (assignmentNumberFields.contains(mspFieldId)))
        {
            return UDFDataType.DOUBLE;
        }
        else if (activityFlagFields.contains(mspFieldId) ||
                resourceFlagFields.contains(mspFieldId) ||
                assignmentFlagFields.contains(mspFieldId))
        {
            return UDFDataType.TEXT;
        }
        else if (activityStartFields.contains(mspFieldId) ||
                resourceStartFields.contains(mspFieldId) ||
                assignmentStartFields.contains(mspFieldId))
        {
            return UDFDataType.START_DATE;
        }
        else if (activityFinishFields.contains(mspFieldId) ||
                resourceFinishFields.contains(mspFieldId) ||
                assignmentFinishFields.contains(mspFieldId))
        {
            return UDFDataType.FINISH_DATE;
        }
        else if (activityCostFields.contains(mspFieldId) ||
                resourceCostFields.contains(mspFieldId) ||
                assignmentCostFields.contains(mspFieldId))
        {
            return UDFDataType.COST;
        }
        else if (activityDateFields.contains(mspFieldId) ||
                resourceDateFields.contains(mspFieldId) ||
                assignmentDateFields.contains(mspFieldId))
        {
            return UDFDataType.START_DATE;
        }
        else if (activityDurationFields.contains(mspFieldId) ||
                resourceDurationFields.contains(mspFieldId) ||
                assignmentDurationFields.contains(mspFieldId))
        {
            return UDFDataType.DOUBLE;
        }
        else
        {
            // Unregistered fields fall back to TEXT rather than failing.
            return UDFDataType.TEXT;
        }
    }

    /**
     * Builds a UDFType element that contains the type definitions in the service-format XML.
     * Null is returned if the title is absent in the MS Project
     * XML area for the field.
     * If no subject area or data type matches the MS Project custom field id,
     * the error is logged and a null value will be returned.
     *
     * @param context the Xalan expression context - can be null
     * @param mspFieldId the internal MS Project id of the field whose content
     *                   contains UDF-specific data for the activity
     * @param udfTitle the human-readable title associated with the UDF
     * @param wbsFlag flag indicating whether the UDF being built is for an activity or a WBS object
     *                (1 means it is a WBS object)
     * @return a new UDF Type node value, or null if a type match could not be found in
     *         the MS Project data or if an insufficient amount of data is available
     */
    public Node buildUdfTypeNode(ExpressionContext context, Integer mspFieldId, String udfTitle, int wbsFlag)
    {
        // A null, empty or whitespace-only title returns before any lookup or ID assignment, so
        // later buildUdfNode calls for this field return null.
        if ((udfTitle == null) || (udfTitle.trim().length() == 0))
        {
            // No title, no bananas
            return null;
        }

        // Same rule as buildUdfNode: only exactly 1 marks WBS.
        boolean isWbs = (wbsFlag == 1);
        UDFSubjectArea udfSubjectArea = getSubjectArea(mspFieldId, isWbs);
        UDFDataType udfDataType = getDataType(mspFieldId);
        try
        {
            // On no match the error is logged and null returned; nextObjectId is left unchanged,
            // so assigned IDs stay contiguous.
            if ((udfSubjectArea == UDFSubjectArea.NULL) ||
                (udfDataType == UDFDataType.NULL))
            {
                throw new UdfException("No match found for MSP Field ID: " + mspFieldId);
            }
        }
        catch (Exception ex)
        {
            if (logger != null)
                logger.log(Level.SEVERE, ex.getMessage());
            else
                ex.printStackTrace();

            return null;
        }

        // Children are appended in the order DataType, IsSecureCode, ObjectId, SubjectArea, Title.
        Node udfTypeNode = document.createElement("UDFType");

        Node dataTypeNode = document.createElement("DataType");
        dataTypeNode.setTextContent(udfDataType.getDescription());
        udfTypeNode.appendChild(dataTypeNode);

        Node isSecureCodeNode = document.createElement("IsSecureCode");
        // Every type is written as not secure.
        isSecureCodeNode.setTextContent("0");
        udfTypeNode.appendChild(isSecureCodeNode);

        Node objectIdNode = document.createElement("ObjectId");
        // The current value is written here and only incremented when stored below, so the element
        // and the map hold the same ID. The first type built gets ObjectId 1 and leaves
        // nextObjectId at 2.
        objectIdNode.setTextContent(Integer.toString(nextObjectId));
        udfTypeNode.appendChild(objectIdNode);

        Node subjectAreaNode = document.createElement("SubjectArea");
        subjectAreaNode.setTextContent(udfSubjectArea.getDescription());
        udfTypeNode.appendChild(subjectAreaNode);

        Node titleNode = document.createElement("Title");
        titleNode.setTextContent(udfTitle);
        udfTypeNode.appendChild(titleNode);

        // Building the same field and flag twice assigns a new ID and replaces the mapping; UDF
        // nodes built afterwards refer to the newer type.
        if (isWbs)
            fieldObjectIds.put(-(mspFieldId.intValue()), nextObjectId++);
        else
            fieldObjectIds.put(mspFieldId, nextObjectId++);

        return udfTypeNode;
    }

    /**
     * Determines if the MS Project field ID (resource, activity, or assignment) represents a
     * duration field.
     */
    private boolean isDurationField(Integer mspFieldId)
    {
        // Only durations are converted; a number field gets a DoubleValue element holding its raw
        // text.
        return (resourceDurationFields.contains(mspFieldId)) ||
               (activityDurationFields.contains(mspFieldId)) ||
               (assignmentDurationFields.contains(mspFieldId));
    }

    /**
     * Determines if the MS Project field ID (resource, activity, or assignment) represents a
     * flag field.
     */
    private boolean isFlagField(Integer mspFieldId)
    {
        // Only flags are converted; text fields are written unchanged.
        return (resourceFlagFields.contains(mspFieldId)) ||
               (activityFlagFields.contains(mspFieldId)) ||
               (assignmentFlagFields.contains(mspFieldId));
    }

    /**
     * Determines if the MS Project field ID (resource, activity, or assignment) represents a "cost" field.
     */
    private boolean isCostField(Integer mspFieldId)
    {
        // Every registered cost field is converted.
        return (resourceCostFields.contains(mspFieldId)) ||
               (activityCostFields.contains(mspFieldId)) ||
               (assignmentCostFields.contains(mspFieldId));
    }
}
