package com.pelsavia.xslt.ext.msp.prm2msp;

import com.pelsavia.common.i18n.StringLocalizer;
import com.pelsavia.common.i18n.StringLocalizerFactory;
import com.pelsavia.integration.client.bo.enm.UDFDataType;
import com.pelsavia.integration.client.bo.enm.UDFSubjectArea;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility functions for the Primavera to MSPDI SDK XSLT transformation engine.
 *
 * Used to map baselines, outline codes and user defined fields into MSPDI.
 *
 * Not thread safe.
 *
 */
public class MspXmlBuilder {
    /**
     * Holds one baseline's values; a field left null produces no child element in
     * getBaselineNodes.
     */
    private static class BaselineData {
        String start    = null;
        String finish   = null;
        String duration = null;
        String work     = null;
        String cost     = null;
    }

    /**
     * Gives the stylesheet the outline nodes in insertion order, which buildOutlineTree makes
     * parent-before-child.
     */
    private static class OrderedValueNodeList implements NodeList {
        private final List<Node> nodes = new ArrayList<>();

        public void add(Node n) {
            nodes.add(n);
        }

        /**
         * Returns the number of nodes in this list
         *
         * @return non-negative integer
         */
        @Override
        public int getLength() {
            return nodes.size();
        }

        /**
         * Get node by index.
         *
         * @param index
         * @return
         */
        @Override
        public Node item(int index) {
            return nodes.get(index);
        }
    } // OrderedValueNodeList

    /**
     * Accumulates Baseline elements until resetBaselines empties it.
     */
    public static class BaselineNodeList implements NodeList {
        private final List<Node> nodes = new ArrayList<>();

        public void add(Node n) {
            nodes.add(n);
        }

        /**
         * Returns the number of nodes in this list
         *
         * @return non-negative integer
         */
        @Override
        public int getLength() {
            return nodes.size();
        }

        /**
         * Get node by index.
         *
         * @param index
         * @return
         */
        @Override
        public Node item(int index) {
            return nodes.get(index);
        }
    } // BaselineNodeList

    /**
     * Filled only by addExtendedAttribute and never emptied, not even by reset().
     */
    public static class ExtendedAttributeNodeList implements NodeList {
        private final List<Node> nodes = new ArrayList<>();

        public void add(Node n) {
            nodes.add(n);
        }

        /**
         * Returns the number of nodes in this list
         *
         * @return non-negative integer
         */
        @Override
        public int getLength() {
            return nodes.size();
        }

        /**
         * Get node by index.
         *
         * @param index
         * @return
         */
        @Override
        public Node item(int index) {
            return nodes.get(index);
        }
    } // ExtendedAttributeNodeList

    /**
     * parentObjectId refers to another value's objectId; if no added value has that ID, this value
     * is a root.
     */
    private static class OutlineCodeValue {
        int objectId = -1;
        int parentObjectId = -1;
        String codeValue = "";
        String description = "";

        OutlineCodeValue(int objectId,
                         int parentObjectId,
                         String codeValue,
                         String description) {
            this.objectId = objectId;
            this.parentObjectId = parentObjectId;
            this.codeValue = codeValue;
            this.description = description;
        }
    }

    /**
     * title is matched exactly against the aliases registered by the create...UdfNode methods.
     */
    private static class UdfMetaData {
        int objectId             = -1;
        UDFDataType dataType     = UDFDataType.NULL;
        String title             = "";

        UdfMetaData(int objectId, String dataType, String title) {
            this.objectId = objectId;
            this.dataType = UDFDataType.getUDFDataType(dataType);
            this.title = title;
        }
    }

    /**
     * Used only for its duration and cost conversions; the no-argument constructor leaves the
     * shared activity UID map alone.
     */
    private final PrmMspFunctions      commonMappings       = new PrmMspFunctions();

    private final ExtendedAttributeNodeList extendedAttributes = new ExtendedAttributeNodeList();
    private final BaselineNodeList baselines = new BaselineNodeList();
    private final OrderedValueNodeList orderedValues = new OrderedValueNodeList();
    private final List<OutlineCodeValue> codeValues = new ArrayList<>();

    /**
     * Keyed by Primavera object ID, valued by MSP outline code.
     */
    private final Map<Integer, Integer>     resourceOutlineCodes     = new HashMap<>();
    private final Map<Integer, Integer>     taskOutlineCodes   = new HashMap<>();

    private final Map<Integer, UdfMetaData> resourceUdfs  = new HashMap<>();
    private final Map<Integer, UdfMetaData> projectUdfs   = new HashMap<>();
    private final Map<Integer, UdfMetaData> wbsUdfs       = new HashMap<>();
    private final Map<Integer, UdfMetaData> activityUdfs  = new HashMap<>();
    private final Map<Integer, UdfMetaData> assignmentUdfs = new HashMap<>();

    /**
     * Map an alias to an MSP field ID, filled by the matching create...UdfNode method and read by
     * UDF title.
     */
    private final Map<String, Integer> resourceTitleFieldIds   = new HashMap<>();
    private final Map<String, Integer> wbsTitleFieldIds        = new HashMap<>();
    private final Map<String, Integer> activityTitleFieldIds   = new HashMap<>();
    private final Map<String, Integer> assignmentTitleFieldIds = new HashMap<>();

    /**
     * Plain membership sets; isCostField, isDurationField and isFlagField report them as 1 or 0.
     */
    private final Set<Integer> costFieldIds = new HashSet<>();
    private final Set<Integer> durationFieldIds = new HashSet<>();
    private final Set<Integer> flagFieldIds = new HashSet<>();

    /**
     * Map an MSP field ID to a baseline number; every registration of any kind takes a fresh
     * number from nextBaselineNumber.
     */
    private final Map<Integer, Integer> costBaselineFieldIds      = new HashMap<>();
    private final Map<Integer, Integer> durationBaselineFieldIds  = new HashMap<>();
    private final Map<Integer, Integer> workBaselineFieldIds      = new HashMap<>();
    private final Map<Integer, Integer> startBaselineFieldIds     = new HashMap<>();
    private final Map<Integer, Integer> finishBaselineFieldIds    = new HashMap<>();
    /**
     * The index is the baseline number minus one, so only numbers 1 to 10 fit; an eleventh
     * registration makes setBaselineValue index past the end.
     */
    private final BaselineData[]        baselineSlots             = new BaselineData[10];

    /**
     * Owner documents for the built nodes; the nodes are never attached to them and are only
     * handed to the stylesheet.
     */
    private Document                    extendedAttributeDoc      = null;
    private Document                    baselineDoc               = null;
    private Document                    outlineCodeDoc            = null;

    /**
     * Starts at 1, so empty outline data still reports one level.
     */
    private int                         maxOutlineLevel         = 1;
    /**
     * Post-incremented, so the first registration after a reset gets baseline 1.
     */
    private int                         nextBaselineNumber      = 1;
    private Logger                      logger                  = null;

    public MspXmlBuilder() {
        super();
        initDocuments();
    }

    public MspXmlBuilder(ExpressionContext context, Logger logger) {
        super();
        this.logger = logger;
        initDocuments();
    }

    private void initDocuments() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            this.extendedAttributeDoc = db.newDocument();
            this.baselineDoc          = db.newDocument();
            this.outlineCodeDoc       = db.newDocument();
        }
        catch (Exception e) {
            // On failure the documents stay null and the error is only logged, so later node
            // building throws NullPointerException.
            if (this.logger != null) {
                this.logger.log(Level.SEVERE, e.getMessage());
            }
            else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Return 1 if the given value equals the localized 'yes' value.
     * Returns 0 otherwise.
     *
     * @param value
     * @return
     */
    public int parseYesNo(final ExpressionContext context, String value) {
        // Null, empty and blank values give 0 without consulting the localizer.
        if (value == null ||
            value.trim().length() == 0) {
            return 0;
        }

        // The locale is read from system properties on every call, defaulting to en and US.
        final String language = System.getProperty("user.language", "en");
        final String country  = System.getProperty("user.region", "US");
        final Locale locale = new Locale(language, country);

        final StringLocalizer stringLocalizer = StringLocalizerFactory.getStringLocalizer(locale);

        // The comparison ignores case but not surrounding spaces, so a padded yes gives 0.
        if (value.equalsIgnoreCase(stringLocalizer.getLocalString("txt.yes"))) {
            return 1;
        }
        else {
            return 0;
        }
    }

    /**
     * Clear the collected baseline data.
     * Empty the baseline nodeset.
     *
     * @param context
     */
    public void resetBaselines(final ExpressionContext context) {
        // Only the collected values are cleared; field registrations and nextBaselineNumber
        // survive.
        for (int i = 0; i < this.baselineSlots.length; i++) {
            this.baselineSlots[i] = null;
        }

        this.baselines.nodes.clear();
    }

    public NodeList getBaselineNodes(final ExpressionContext context) {
        // Nodes are appended without clearing the list, so call resetBaselines between uses or the
        // nodes repeat.
        for (int i = 0; i < this.baselineSlots.length; i++) {
            if (this.baselineSlots[i] != null) {
                BaselineData baselineNodeData = this.baselineSlots[i];

                final Node baselineNode = baselineDoc.createElement("Baseline");
                final Node numberNode = baselineDoc.createElement("Number");
                // The number is the slot index plus one, matching the number given at
                // registration.
                numberNode.setTextContent(Integer.toString(i + 1));
                baselineNode.appendChild(numberNode);

                if (baselineNodeData.start != null) {
                    final Node startNode = baselineDoc.createElement("Start");
                    startNode.setTextContent(baselineNodeData.start);
                    baselineNode.appendChild(startNode);
                }

                if (baselineNodeData.finish != null) {
                    final Node finishNode = baselineDoc.createElement("Finish");
                    finishNode.setTextContent(baselineNodeData.finish);
                    baselineNode.appendChild(finishNode);
                }

                if (baselineNodeData.duration != null) {
                    final Node durationNode = baselineDoc.createElement("Duration");
                    durationNode.setTextContent(baselineNodeData.duration);
                    baselineNode.appendChild(durationNode);
                }

                if (baselineNodeData.work != null) {
                    final Node workNode = baselineDoc.createElement("Work");
                    workNode.setTextContent(baselineNodeData.work);
                    baselineNode.appendChild(workNode);
                }

                if (baselineNodeData.cost != null) {
                    final Node costNode = baselineDoc.createElement("Cost");
                    costNode.setTextContent(baselineNodeData.cost);
                    baselineNode.appendChild(costNode);
                }

                this.baselines.add(baselineNode);
            }
        }

        return this.baselines;
    }

    /**
     * The maps are tried in cost, duration, work, start, finish order; null means the field is not
     * a baseline field.
     */
    private Integer findBaselineSlot(int mspFieldId) {
        Integer number;

        number = this.costBaselineFieldIds.get(mspFieldId);

        if (number != null) {
            return number;
        }

        number = this.durationBaselineFieldIds.get(mspFieldId);

        if (number != null) {
            return number;
        }

        number = this.workBaselineFieldIds.get(mspFieldId);

        if (number != null) {
            return number;
        }

        number = this.startBaselineFieldIds.get(mspFieldId);

        if (number != null) {
            return number;
        }

        number = this.finishBaselineFieldIds.get(mspFieldId);

        if (number != null) {
            return number;
        }

        return number;
    }

    public void setBaselineValue(final ExpressionContext context, int mspFieldId, String value, double exchangeRate) {
        final Integer number = findBaselineSlot(mspFieldId);

        if (number != null) {
            // A slot is created on its first value, so unused baselines emit no element.
            if (this.baselineSlots[number - 1] == null) {
                this.baselineSlots[number - 1] = new BaselineData();
            }

            BaselineData baselineNodeData = this.baselineSlots[number - 1];

            // Every kind the field is registered under is written, not only the kind that chose
            // the slot. Start and finish are stored verbatim.
            if (this.startBaselineFieldIds.containsKey(mspFieldId)) {
                baselineNodeData.start = value;
            }

            if (this.finishBaselineFieldIds.containsKey(mspFieldId)) {
                baselineNodeData.finish = value;
            }

            if (this.durationBaselineFieldIds.containsKey(mspFieldId)) {
                // Duration and work must parse as numbers: a non-numeric string throws
                // NumberFormatException, while "NaN" gives PT0H0M0S.
                baselineNodeData.duration = commonMappings.formatDuration(context, Double.parseDouble(value));
            }

            if (this.workBaselineFieldIds.containsKey(mspFieldId)) {
                baselineNodeData.work = commonMappings.formatDuration(context, Double.parseDouble(value));
            }

            if (this.costBaselineFieldIds.containsKey(mspFieldId)) {
                // Stored as a whole-number string, e.g. "12.5" at rate 1.0 becomes "1250".
                int cost = commonMappings.convertCost(context, Double.parseDouble(value), exchangeRate);
                baselineNodeData.cost = Integer.toString(cost);
            }
        }

    }

    /**
     * Only the counter resets; earlier field registrations keep their numbers.
     */
    public void resetBaselineNumber(final ExpressionContext context) {
        this.nextBaselineNumber = 1;
    }

    /**
     * Map the given MSP field ID to the next baseline number.
     * Increment the baseline number so it can be used by a subsequent call
     *
     * @param context
     * @param mspFieldId
     */
    public void registerBaselineCost(final ExpressionContext context, int mspFieldId) {
        this.costBaselineFieldIds.put(mspFieldId, this.nextBaselineNumber++);
    }

    public void registerBaselineDuration(final ExpressionContext context, int mspFieldId) {
        this.durationBaselineFieldIds.put(mspFieldId, this.nextBaselineNumber++);
    }

    public void registerBaselineWork(final ExpressionContext context, int mspFieldId) {
        this.workBaselineFieldIds.put(mspFieldId, this.nextBaselineNumber++);
    }

    public void registerBaselineStart(final ExpressionContext context, int mspFieldId) {
        this.startBaselineFieldIds.put(mspFieldId, this.nextBaselineNumber++);
    }

    public void registerBaselineFinish(final ExpressionContext context, int mspFieldId) {
        this.finishBaselineFieldIds.put(mspFieldId, this.nextBaselineNumber++);
    }

    /**
     * Returns 1 if the given MSP field ID is registered for baseline processing,
     * 0 otherwise.
     *
     * @param mspFieldId
     * @return
     */
    public int isBaselineField(final Integer mspFieldId) {
        // A null ID gives 0, since HashMap allows null lookups.
        if (this.costBaselineFieldIds.containsKey(mspFieldId)) {
            return 1;
        }

        if (this.durationBaselineFieldIds.containsKey(mspFieldId)) {
            return 1;
        }

        if (this.workBaselineFieldIds.containsKey(mspFieldId)) {
            return 1;
        }

        if (this.startBaselineFieldIds.containsKey(mspFieldId)) {
            return 1;
        }

        if (this.finishBaselineFieldIds.containsKey(mspFieldId)) {
            return 1;
        }

        return 0;
    }

    public void registerCostField(final ExpressionContext context, int mspFieldId) {
        // Adding an ID twice has no extra effect, and registrations are never removed.
        costFieldIds.add(mspFieldId);
    }

    public void registerDurationField(final ExpressionContext context, int mspFieldId) {
        durationFieldIds.add(mspFieldId);
    }

    public void registerFlagField(final ExpressionContext context, int mspFieldId) {
        flagFieldIds.add(mspFieldId);
    }

    public int isCostField(final ExpressionContext context, int mspFieldId) {
        return (this.costFieldIds.contains(mspFieldId) ? 1 : 0);
    }

    public int isDurationField(final ExpressionContext context, int mspFieldId) {
        return (this.durationFieldIds.contains(mspFieldId) ? 1 : 0);
    }

    public int isFlagField(final ExpressionContext context, int mspFieldId) {
        return (this.flagFieldIds.contains(mspFieldId) ? 1: 0);
    }

    private int isCostUdf(UdfMetaData udfMetaData) {
        // Unknown object IDs count as non-cost.
        if (udfMetaData != null) {
            return (udfMetaData.dataType == UDFDataType.COST ? 1 : 0);
        }

        return 0;
    }

    public int isResourceUdfCost(final ExpressionContext context,
                                        int prmTypeObjectId) {
        return isCostUdf(this.resourceUdfs.get(prmTypeObjectId));
    }

    public int isWbsUdfCost(final ExpressionContext context,
                                        int prmTypeObjectId) {
        return isCostUdf(this.wbsUdfs.get(prmTypeObjectId));
    }

    public int isActivityUdfCost(final ExpressionContext context,
                                   int prmTypeObjectId) {
        return isCostUdf(this.activityUdfs.get(prmTypeObjectId));
    }

    public int isAssignmentUdfCost(final ExpressionContext context,
                               int prmTypeObjectId) {
        return isCostUdf(this.assignmentUdfs.get(prmTypeObjectId));
    }

    private String valueTypeOf(UdfMetaData udfMetaData) {

        if (udfMetaData == null) {
            return "TextValue";
        }

        // Data types without a branch below also fall back to TextValue.
        UDFDataType udfDataType = udfMetaData.dataType;

        if (udfDataType == UDFDataType.TEXT) {
            return "TextValue";
        }
        else if (udfDataType == UDFDataType.COST) {
            return "CostValue";
        }
        else if (udfDataType == UDFDataType.DOUBLE) {
            return "DoubleValue";
        }
        else if (udfDataType == UDFDataType.FINISH_DATE) {
            return "FinishDateValue";
        }
        else if (udfDataType == UDFDataType.INTEGER) {
            return "IntegerValue";
        }
        else if (udfDataType == UDFDataType.START_DATE) {
            return "StartDateValue";
        }
        else {
            return "TextValue";
        }
    }

    /**
     * Lookup the Resource User Defined Field corresponding
     * to the given Primavera Type Object ID.
     *
     * If the field is found, return a string version of the field
     * data type.
     *
     * If the field is not found, return "TextValue".
     *
     * @param context
     * @param prmTypeObjectId
     * @return
     */
    public String getResourceUdfValueType(final ExpressionContext context,
                                          int prmTypeObjectId) {
        final UdfMetaData udfMetaData = this.resourceUdfs.get(prmTypeObjectId);

        return valueTypeOf(udfMetaData);
    }

    /**
     * Lookup the WBS User Defined Field corresponding
     * to the given Primavera Type Object ID.
     *
     * If the field is found, return a string version of the field
     * data type.
     *
     * If the field is not found, return "TextValue".
     *
     * @param context
     * @param prmTypeObjectId
     * @return
     */
    public String getWbsUdfValueType(final ExpressionContext context,
                                     int prmTypeObjectId) {
        final UdfMetaData udfMetaData = this.wbsUdfs.get(prmTypeObjectId);

        return valueTypeOf(udfMetaData);
    }

    /**
     * Lookup the Activity User Defined Field corresponding
     * to the given Primavera Type Object ID.
     *
     * If the field is found, return a string version of the field
     * data type.
     *
     * If the field is not found, return "TextValue".
     *
     * @param context
     * @param prmTypeObjectId
     * @return
     */
    public String getActivityUdfValueType(final ExpressionContext context,
                                          int prmTypeObjectId) {
        final UdfMetaData udfMetaData = this.activityUdfs.get(prmTypeObjectId);

        return valueTypeOf(udfMetaData);
    }

    /**
     * Lookup the Assignment User Defined Field corresponding
     * to the given Primavera Type Object ID.
     *
     * If the field is found, return a string version of the field
     * data type.
     *
     * If the field is not found, return "TextValue".
     *
     * @param context
     * @param prmTypeObjectId
     * @return
     */
    public String getAssignmentUdfValueType(final ExpressionContext context,
                                          int prmTypeObjectId) {
        final UdfMetaData udfMetaData = this.assignmentUdfs.get(prmTypeObjectId);

        return valueTypeOf(udfMetaData);
    }

    private int findUdfFieldId(Integer prmTypeObjectId,
                               Map<Integer, UdfMetaData> udfMap,
                               Map<String, Integer> titleMap) {
        // This is a two-step lookup: object ID to UDF title, then title to field ID. The title
        // must equal the alias exactly, including case, and -1 covers a miss at either step.
        UdfMetaData udfMetaData = udfMap.get(prmTypeObjectId);

        if (udfMetaData != null) {
            String title = udfMetaData.title;
            Integer fieldId = titleMap.get(title);

            if (fieldId != null) {
                return fieldId;
            }
        }

        return -1;
    }

    public int findProjectUdfId(final ExpressionContext context, String udfTitle) {

        // Case-insensitive linear scan; with duplicate titles, HashMap iteration order decides
        // which object ID is returned. A null title gives -1.
        for (UdfMetaData udfMetaData : this.projectUdfs.values()) {
            if (udfMetaData.title.equalsIgnoreCase(udfTitle)) {
                return udfMetaData.objectId;
            }
        }

        return -1;
    }

    public int findAssignmentUdfId(final ExpressionContext context, String udfTitle) {

        // Same case-insensitive scan as findProjectUdfId, over assignment UDFs.
        for (UdfMetaData udfMetaData : this.assignmentUdfs.values()) {
            if (udfMetaData.title.equalsIgnoreCase(udfTitle)) {
                return udfMetaData.objectId;
            }
        }

        return -1;
    }

    /**
     * Lookup the MSPDI field ID for the Resource User Defined Field
     * based on the given Primavera typeObjectId.
     *
     * A call to this method should always be preceded with a call to
     * createResourceUdfNode()
     *
     * @param context
     * @param prmTypeObjectId
     * @return
     */
    public int getResourceUdfFieldId(final ExpressionContext context,
                                     Integer prmTypeObjectId) {
        return findUdfFieldId(prmTypeObjectId, this.resourceUdfs, this.resourceTitleFieldIds);
    }

    /**
     * Lookup the MSPDI field ID for the WBS User Defined Field
     * based on the given Primavera typeObjectId.
     *
     * A call to this method should always be preceded with a call to
     * createWbsUdfNode()
     *
     * @param context
     * @param prmTypeObjectId
     * @return
     */
    public int getWbsUdfFieldId(final ExpressionContext context,
                                Integer prmTypeObjectId) {
        return findUdfFieldId(prmTypeObjectId, this.wbsUdfs, this.wbsTitleFieldIds);
    }

    /**
     * Lookup the MSPDI field ID for the Activity User Defined Field
     * based on the given Primavera typeObjectId.
     *
     * A call to this method should always be preceded with a call to
     * createActivityUdfNode()
     *
     * @param context
     * @param prmTypeObjectId
     * @return
     */
    public int getActivityUdfFieldId(final ExpressionContext context,
                                     Integer prmTypeObjectId) {
        return findUdfFieldId(prmTypeObjectId, this.activityUdfs, this.activityTitleFieldIds);
    }

    /**
     * Lookup the MSPDI field ID for the Assignment User Defined Field
     * based on the given Primavera typeObjectId.
     *
     * A call to this method should always be preceded with a call to
     * createAssignmentUdfNode()
     *
     * @param context
     * @param prmTypeObjectId
     * @return
     */
    public int getAssignmentUdfFieldId(final ExpressionContext context,
                                     Integer prmTypeObjectId) {
        return findUdfFieldId(prmTypeObjectId, this.assignmentUdfs, this.assignmentTitleFieldIds);
    }

    /**
     * Register a user defined field for the subject area given.
     *
     * @param context
     * @param prmObjectId
     * @param prmSubjectArea
     * @param prmDataType
     * @param prmTitle
     */
    public void addUdf(final ExpressionContext context,
                       int prmObjectId,
                       String prmSubjectArea,
                       String prmDataType,
                       String prmTitle) {

        // Unrecognised subject areas are dropped silently, and a repeated object ID replaces the
        // earlier entry.
        final UDFSubjectArea udfSubjectArea = UDFSubjectArea.getUDFSubjectArea(prmSubjectArea);

        if (udfSubjectArea == UDFSubjectArea.RESOURCE) {
            this.resourceUdfs.put(prmObjectId, new UdfMetaData(prmObjectId, prmDataType, prmTitle));
        }
        else if (udfSubjectArea == UDFSubjectArea.PROJECT) {
            this.projectUdfs.put(prmObjectId, new UdfMetaData(prmObjectId, prmDataType, prmTitle));
        }
        else if (udfSubjectArea == UDFSubjectArea.WBS) {
            this.wbsUdfs.put(prmObjectId, new UdfMetaData(prmObjectId, prmDataType, prmTitle));
        }
        else if (udfSubjectArea == UDFSubjectArea.ACTIVITY) {
            this.activityUdfs.put(prmObjectId, new UdfMetaData(prmObjectId, prmDataType, prmTitle));
        }
        else if (udfSubjectArea == UDFSubjectArea.RESOURCE_ASSIGNMENT) {
            this.assignmentUdfs.put(prmObjectId, new UdfMetaData(prmObjectId, prmDataType, prmTitle));
        }
    }

    /**
     * Generate a Resource ExtendedAttribute node for the given parameters and
     * register the alias with the field ID.
     * Returns null if the field ID is used for baselines.
     *
     * @param context
     * @param mspFieldId
     * @param alias
     * @return
     */
    public Node createResourceUdfNode(final ExpressionContext context,
                                      Integer mspFieldId,
                                      String alias) {
        final Node extendedAttributeNode = buildExtendedAttributeNode(mspFieldId, alias);

        if (extendedAttributeNode != null) {
            // The alias is registered even for baseline fields, so getResourceUdfFieldId still
            // resolves them while no node is returned.
            this.resourceTitleFieldIds.put(alias, mspFieldId);
        }

        if (isBaselineField(mspFieldId) == 1) {
            return null;
        }

        return extendedAttributeNode;
    }

    /**
     * Generate a WBS ExtendedAttribute node for the given parameters and
     * register the alias with the field ID.
     *
     * @param context
     * @param mspFieldId
     * @param alias
     * @return
     */
    public Node createWbsUdfNode(final ExpressionContext context,
                                      Integer mspFieldId,
                                      String alias) {
        Node extendedAttributeNode = buildExtendedAttributeNode(mspFieldId, alias);

        if (extendedAttributeNode != null) {
            this.wbsTitleFieldIds.put(alias, mspFieldId);
        }

        return extendedAttributeNode;
    }

    /**
     * Generate an Activity ExtendedAttribute node for the given parameters and
     * register the alias with the field ID.
     *
     * @param context
     * @param mspFieldId
     * @param alias
     * @return
     */
    public Node createActivityUdfNode(final ExpressionContext context,
                                     Integer mspFieldId,
                                     String alias) {
        Node extendedAttributeNode = buildExtendedAttributeNode(mspFieldId, alias);

        if (extendedAttributeNode != null) {
            this.activityTitleFieldIds.put(alias, mspFieldId);
        }

        return extendedAttributeNode;
    }

    /**
     * Generate an Assignment ExtendedAttribute node for the given parameters and
     * register the alias with the field ID.
     *
     * @param context
     * @param mspFieldId
     * @param alias
     * @return
     */
    public Node createAssignmentUdfNode(final ExpressionContext context,
                                      Integer mspFieldId,
                                      String alias) {
        Node extendedAttributeNode = buildExtendedAttributeNode(mspFieldId, alias);

        if (extendedAttributeNode != null) {
            this.assignmentTitleFieldIds.put(alias, mspFieldId);
        }

        return extendedAttributeNode;
    }

    private Node buildExtendedAttributeNode(Integer mspFieldId,
                                            String alias) {
        // A blank alias yields null, so every create method skips registration; a non-blank alias
        // is used untrimmed.
        if (alias == null || alias.trim().length() == 0) {
            return null;
        }

        // The node is not added to extendedAttributes or to the document; the caller decides where
        // it goes.
        Node extendedAttributeNode = this.extendedAttributeDoc.createElement("ExtendedAttribute");

        Node fieldIdNode = this.extendedAttributeDoc.createElement("FieldID");
        fieldIdNode.setTextContent(String.valueOf(mspFieldId));
        extendedAttributeNode.appendChild(fieldIdNode);

        Node aliasNode = this.extendedAttributeDoc.createElement("Alias");
        aliasNode.setTextContent(alias);
        extendedAttributeNode.appendChild(aliasNode);

        return extendedAttributeNode;
    }

    /**
     * Returns the resource outline code ID registered for the given
     * Primavera type object ID, or -1
     *
     * @param context
     * @param prmTypeObjectId
     * @return
     */
    public int getResourceOutlineCode(final ExpressionContext context,
                                     Integer prmTypeObjectId) {
        Integer mspOutlineCode = this.resourceOutlineCodes.get(prmTypeObjectId);

        if (mspOutlineCode != null) {
            return mspOutlineCode;
        }

        return -1;
    }

    /**
     * Returns the task outline code ID registered for the given
     * Primavera type object ID, or -1
     *
     * @param context
     * @param prmTypeObjectId
     * @return
     */
    public int getTaskOutlineCode(final ExpressionContext context,
                                       Integer prmTypeObjectId) {
        Integer mspOutlineCode = this.taskOutlineCodes.get(prmTypeObjectId);

        if (mspOutlineCode != null) {
            return mspOutlineCode;
        }

        return -1;
    }

    /**
     * Arguments come code first and object ID second; the object ID is the key, so a later call
     * replaces the code.
     */
    public void setResourceOutlineCode(final ExpressionContext context,
                                      int mspOutlineCode, int prmObjectId) {
        this.resourceOutlineCodes.put(prmObjectId, mspOutlineCode);
    }

    public void setTaskOutlineCode(final ExpressionContext context,
                                        int mspOutlineCode, int prmObjectId) {
        this.taskOutlineCodes.put(prmObjectId, mspOutlineCode);
    }

    // extended attributes
    /**
     * Add a top level extended attribute node to the extended attribute list.
     *
     * @param context
     * @param fieldId
     * @param alias
     * @param ltuid
     */
    public void addExtendedAttribute(final ExpressionContext context, int fieldId, String alias, String ltuid) {
        final Node extendedAttributeNode = this.extendedAttributeDoc.createElement("ExtendedAttribute");

        final Node fieldIdNode = this.extendedAttributeDoc.createElement("FieldID");
        fieldIdNode.setTextContent(Integer.toString(fieldId));
        extendedAttributeNode.appendChild(fieldIdNode);

        final Node aliasNode = this.extendedAttributeDoc.createElement("Alias");
        aliasNode.setTextContent(alias);
        extendedAttributeNode.appendChild(aliasNode);

        // Unlike buildExtendedAttributeNode, this method does not check the alias; Ltuid is
        // emitted only when non-blank.
        if (ltuid != null && ltuid.trim().length() > 0) {
            final Node ltuidNode = this.extendedAttributeDoc.createElement("Ltuid");
            ltuidNode.setTextContent(ltuid);
            extendedAttributeNode.appendChild(ltuidNode);
        }

        this.extendedAttributes.add(extendedAttributeNode);
    }

    /**
     * Returns the live list, which keeps growing across calls because nothing clears it.
     */
    public NodeList getExtendedAttributes(final ExpressionContext context) {
        return this.extendedAttributes;
    }

    // outline codes
    /**
     * Return the deepest outline level found in the Outline Code data.
     * The level is computed by getOrderedValues(), so that must be
     * called before this.
     *
     * @param context
     * @return
     */
    public int getMaxOutlineLevel(final ExpressionContext context) {
        return this.maxOutlineLevel;
    }

    /**
     * Clears outline code state only; baselines, UDFs and extended attributes are kept. Call it
     * before reuse, or getOrderedValues repeats earlier nodes.
     */
    public void reset() {
        this.orderedValues.nodes.clear();
        this.codeValues.clear();
        this.maxOutlineLevel = 1;
    }

    /**
     * Add an Outline Code value. The nodes are built later
     * by getOrderedValues().
     *
     * @param context
     * @param prmObjectId
     * @param prmParentObjectId
     * @param codeValue
     * @param description
     */
    public void addOutlineCode(final ExpressionContext context,
                               int prmObjectId, int prmParentObjectId,
                               String codeValue, String description) {
        this.codeValues.add(new OutlineCodeValue(
                prmObjectId,
                prmParentObjectId,
                codeValue,
                description));
    }

    private void buildOutlineTree() {
        List<OutlineCodeValue> rootNodes = new ArrayList<>();
        Set<Integer> objectIdSet = new HashSet<>();

        // Object IDs are collected first so root detection is a set lookup rather than a scan.
        for (OutlineCodeValue valueNode : this.codeValues) {
            objectIdSet.add(valueNode.objectId);
        }

        // values whose parent is not among the added values are roots
        for (OutlineCodeValue valueNode : this.codeValues) {
            if (!objectIdSet.contains(valueNode.parentObjectId)) {
                rootNodes.add(valueNode);
            }
        }

        // Values in a parent cycle, and their descendants, are never roots and are left out.
        for (OutlineCodeValue rootNode : rootNodes) {
            addOutlineNode(rootNode, 1);
        }
    }

    /**
     * Depth-first pre-order: each value precedes its children, and siblings keep the order they
     * were added in. Roots are level 1.
     */
    private void addOutlineNode(OutlineCodeValue valueNode, int level) {
        if (level > this.maxOutlineLevel) {
            this.maxOutlineLevel = level;
        }

        final Node orderedValueNode = outlineCodeDoc.createElement("OrderedValue");

        final Node objectIdNode = outlineCodeDoc.createElement("ObjectId");
        objectIdNode.setTextContent(Integer.toString(valueNode.objectId));
        orderedValueNode.appendChild(objectIdNode);

        final Node parentObjectIdNode = outlineCodeDoc.createElement("ParentObjectId");
        parentObjectIdNode.setTextContent(Integer.toString(valueNode.parentObjectId));
        orderedValueNode.appendChild(parentObjectIdNode);

        final Node codeValueNode = outlineCodeDoc.createElement("CodeValue");
        codeValueNode.setTextContent(valueNode.codeValue);
        orderedValueNode.appendChild(codeValueNode);

        final Node descriptionNode = outlineCodeDoc.createElement("Description");
        descriptionNode.setTextContent(valueNode.description);
        orderedValueNode.appendChild(descriptionNode);

        this.orderedValues.add(orderedValueNode);

        int prmObjectId = valueNode.objectId;

        // Each node scans all values, so building is quadratic in their number; duplicate object
        // IDs make children appear under each duplicate.
        for (OutlineCodeValue valueChildNode : this.codeValues) {
            if (valueChildNode.parentObjectId == prmObjectId) {
                addOutlineNode(valueChildNode, level + 1);
            }
        }
    }

    /**
     * The tree is rebuilt on every call and appended without clearing, so a second call before
     * reset() emits every node twice.
     */
    public NodeList getOrderedValues(final ExpressionContext context) {
        buildOutlineTree();

        return this.orderedValues;
    }
}
