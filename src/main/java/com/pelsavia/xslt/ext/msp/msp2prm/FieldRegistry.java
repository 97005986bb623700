package com.pelsavia.xslt.ext.msp.msp2prm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.xalan.extensions.ExpressionContext;

/**
 * Records which MSP field ids the user marked as custom, then their GUIDs and display names. Ids
 * must be added with addTaskField or addResourceField before registerField is called.
 */
public class FieldRegistry
{
    // MSP field ids of Outline Code1, for resources and for tasks
    private static int resourceOutlineCodeOffset = 205521174;
    private static long taskOutlineCodeOffset = 188744096;

    // MSP field IDs flagged by the user as custom fields
    private final Set<Integer> taskFieldIds = new HashSet<Integer>();
    private final Set<Integer> resourceFieldIds = new HashSet<Integer>();

    // Map MSP field GUID to MSP field id
    private final Map<String, Integer> taskFieldIdsByGuid = new HashMap<String, Integer>();
    private final Map<String, Integer> resourceFieldIdsByGuid = new HashMap<String, Integer>();

    // Map MSP field id to MSP field GUID
    private final Map<Integer, String> taskFieldGuids = new HashMap<Integer, String>();
    private final Map<Integer, String> resourceFieldGuids = new HashMap<Integer, String>();

    // Map MSP field id to field alias
    private final Map<Integer, String> taskFieldAliases = new HashMap<Integer, String>();
    private final Map<Integer, String> resourceFieldAliases = new HashMap<Integer, String>();

    /**
     * Default constructor
     */
    public FieldRegistry()
    {
    }

    /**
     * Constructor
     */
    public FieldRegistry(ExpressionContext context,
                         Logger logger)
    {}

    /**
     * Add the MSP field id to the task field registry
     * @param context The XSLT context
     * @param fieldId The MSP field id of the task field added by the user
     */
    public void addTaskField(ExpressionContext context,
                             int fieldId)
    {
        taskFieldIds.add(fieldId);
    }

    /**
     * Add the MSP field id to the resource field registry
     * @param context The XSLT context
     * @param fieldId The MSP field id of the resource field added by the user
     */
    public void addResourceField(ExpressionContext context,
                                 int fieldId)
    {
        resourceFieldIds.add(fieldId);
    }

    /**
     * Processes a MSP field by caching it in the appropriate MSP field registry
     * @param context The XSLT context
     * @param fieldId The MSP field the user added
     * @param fieldName Internal FieldName attribute
     * @param label The name of the field the user gives when he/she creates it
     * @param guid Internal GUID attribute
     */
    public void registerField(ExpressionContext context,
                              int fieldId,
                              String fieldName,
                              String label,
                              String guid)
    {
        // Ids not added beforehand are ignored. An id present in both sets is treated as a task
        // field only.
        if(taskFieldIds.contains(fieldId))
        {
            // If we have a GUID, record it
            if(guid != null && guid.trim().length() > 0)
            {
                taskFieldIdsByGuid.put(guid, fieldId);
                taskFieldGuids.put(fieldId, guid);
            }

            // If we have a label, record it
            if(label != null && label.trim().length() > 0)
            {
                // A non-blank label always overwrites the stored alias.
                taskFieldAliases.put(fieldId, label);
            }
            else
            {
                // If we don't have a label, use the FieldName
                String name = taskFieldAliases.get(fieldId);
                // FieldName only fills in when no alias exists yet, so a later blank label never
                // replaces an earlier one.
                if(name == null)
                {
                    taskFieldAliases.put(fieldId, fieldName);
                }
            }
        }
        else if (resourceFieldIds.contains(fieldId))
        {
            // If we have a GUID, record it
            if(guid != null && guid.trim().length() > 0)
            {
                resourceFieldIdsByGuid.put(guid, fieldId);
                resourceFieldGuids.put(fieldId, guid);
            }

            // If we have a label, record it
            if(label != null && label.trim().length() > 0)
            {
                resourceFieldAliases.put(fieldId, label);
            }
            else
            {
                // If we don't have a label, use the FieldName
                String name = resourceFieldAliases.get(fieldId);
                if(name == null)
                {
                    resourceFieldAliases.put(fieldId, fieldName);
                }
            }
        }
    }

    /**
     * Get the name of the field
     * @param context The XSLT context
     * @param fieldId The MSP field id of the field the user added
     */
    public String getFieldName(ExpressionContext context,
                               int fieldId)
    {
        // Stays empty for an id that is in neither registry.
        String result = "";

        if(taskFieldIds.contains(fieldId))
        {
            result = taskFieldAliases.get(fieldId);

            if(result == null)
            {
                // Codes are numbered two ids apart: the offset itself gives "Outline Code1" and
                // offset plus 2 gives "Outline Code2". There is no space before the number.
                result = "Outline Code" + (((fieldId - resourceOutlineCodeOffset)/2) + 1);
            }
        }
        else if(resourceFieldIds.contains(fieldId))
        {
            result = resourceFieldAliases.get(fieldId);

            if(result == null)
            {
                // Uses the long offset, so the arithmetic is done in long before concatenation.
                result = "Outline Code" + (((fieldId - taskOutlineCodeOffset)/2) + 1);
            }
        }

        return result;
    }

    /**
     * Get the GUID of the specified MSP task field
     * @param context The XSLT context
     * @param fieldId The MSP field id of the field the user added
     */
    public String getTaskFieldGuid(ExpressionContext context,
                                   int fieldId)
    {
        String result = taskFieldGuids.get(fieldId);

        if(result != null)
        {
            return result;
        }

        return "";
    }

    /**
     * Get the MSP field id of the specified MSP task field
     * @param context The XSLT context
     * @param fieldGuid The MSP GUID of the field the user added
     */
    public int getTaskFieldId(ExpressionContext context,
                              String fieldGuid)
    {
        Integer result = taskFieldIdsByGuid.get(fieldGuid);

        if(result != null)
        {
            return result;
        }

        // -1 means the GUID was never registered, and this includes a null GUID.
        return -1;
    }

    /**
     * Get the GUID of the specified MSP resource field
     * @param context The XSLT context
     * @param fieldId The MSP field id of the field the user added
     */
    public String getResourceFieldGuid(ExpressionContext context,
                                       int fieldId)
    {
        String result = resourceFieldGuids.get(fieldId);

        if(result != null)
        {
            return result;
        }

        return "";
    }

    /**
     * Get the MSP field id of the specified MSP resource field
     * @param context The XSLT context
     * @param fieldGuid The MSP GUID of the field the user added
     */
    public int getResourceFieldId(ExpressionContext context,
                                  String fieldGuid)
    {
        Integer result = resourceFieldIdsByGuid.get(fieldGuid);

        if(result != null)
        {
            return result;
        }

        return -1;
    }
}
