package com.pelsavia.xslt;

import com.pelsavia.PhoenixException;
import com.pelsavia.PrimaveraException;
import com.pelsavia.common.value.ObjectId;
import com.pelsavia.infr.admin.CfgAccessMgr;
import com.pelsavia.infr.admin.DefaultCfg;
import com.pelsavia.infr.admin.MetaCfg;
import com.pelsavia.integration.client.EnterpriseLoadManager;
import com.pelsavia.integration.client.RMIURL;
import com.pelsavia.integration.client.Session;
import com.pelsavia.integration.client.bo.BOIterator;
import com.pelsavia.integration.client.bo.enm.UDFDataType;
import com.pelsavia.integration.client.bo.enm.UDFSubjectArea;
import com.pelsavia.integration.client.bo.object.Activity;
import com.pelsavia.integration.client.bo.object.UDFType;
import com.pelsavia.integration.client.bo.object.UDFValue;
import com.pelsavia.integration.common.DatabaseInstance;
import com.pelsavia.xslt.ext.msp.prm2msp.PrmMspFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Connects to P6 and populates the UDF mapping table supplied by the user
 */
public class UpdateMSPUDFMappings
{
    private String dbName;
    private String userName;
    private String password;
    private String projectId;
    private Session session;
    
    /**
     * init
     * @throws PrimaveraException
     */
    public void init() throws PrimaveraException
    {
    	// Runs before listing database instances so a local configuration exists before login is
    	// attempted.
    	ensureConfigExists();
        DatabaseInstance dbi[] = Session.getDatabaseInstances(null);
	    // Always uses the first database instance returned and RMI URL index 0.
	    session = Session.login(RMIURL.getRmiUrl(0),dbi[0].getDatabaseId(), userName, password);
    }

    private void ensureConfigExists() throws PhoenixException {
    	try {
    		MetaCfg metaCfg = new MetaCfg();
    		CfgAccessMgr cam = new CfgAccessMgr(metaCfg);
    		
    		String localConfigName = metaCfg.getCurrentLocalCfgName();
    		
    		if ( ! cam.doesConfigExist(localConfigName)) {
    			
    			DefaultCfg dc = new DefaultCfg();
    			
    			// The no-argument instance above is kept only for its default show flags; dbName
    			// fills two constructor arguments.
    			dc = new DefaultCfg(metaCfg.getMetaJDBCURL(), 
    					metaCfg.getMetaJDBCUser(), metaCfg.getMetaJDBCPasswd(), 
    					metaCfg.getMetaJDBCGroupId(), 
    					dbName, dbName, dc.getShowFlags());
    			String strDefaultConfig = dc.toXMLString();

    			String strVersion = "17.600";
    			// The factory default and the local configuration get the same XML and the same
    			// version string.
    			cam.writeFactoryDefaultConfig(strDefaultConfig, strVersion);
    			
    			cam.writeConfig(localConfigName, strDefaultConfig, strVersion);
    		}
        } catch (Exception ex) {
	        // Any failure is rethrown with its message only; the original cause and stack trace
	        // are dropped.
	        throw new PhoenixException(ex.getMessage());
        }
    }

	/**
     * Replaces the project's "MSP Activity ID" UDF values with those from the activity UID map
     * @throws Exception
     */
    public void updateUDFMappings() throws Exception
    {
        // The session must already be set through init() or setSession(); it is used without a
        // null check.
        try {
    
	        //Load the primary P6 key of the project
	        ObjectId projID  = new ObjectId(Integer.parseInt(projectId));
	        // projectId must parse as an integer, otherwise NumberFormatException is rethrown as
	        // PhoenixException. The type id is needed first, and deletion comes before creation so
	        // the values are replaced rather than duplicated.
	        ObjectId mspUDFtypeObjId = getMSPUDFTypeObjectId(session);
	        //Delete the existing UDF Values for the project.
	        deleteUDFValues(session, projID, mspUDFtypeObjId);
	        //Create UDF values for the project
	        createUDFValues(session, projID, mspUDFtypeObjId);
        
        } catch (Exception ex) {
	        throw new PhoenixException(ex.getMessage());    	
        }
    }

    /**
     * Replaces the project's "MSP Activity ID" UDF values with the task uid map contents
     * @throws Exception
     */
    public void updateUDFMappings(Map<Integer, Integer> taskUIDMap) throws Exception
    {
        try {
    
	        //Load the primary P6 key of the project
	        ObjectId projID  = new ObjectId(Integer.parseInt(projectId));
	        // Same order as the no-argument overload: find or create the type, delete, then
	        // create.
	        ObjectId mspUDFtypeObjId = getMSPUDFTypeObjectId(session);
	        //Delete the existing UDF Values for the project.
	        deleteUDFValues(session, projID, mspUDFtypeObjId);
	        //Create UDF values for the project
	        createUDFValuesForExistingActivities(session, projID, mspUDFtypeObjId, taskUIDMap);
        
        } catch (Exception ex) {
	        throw new PhoenixException(ex.getMessage());    	
        }
    }
    
    public void setDBname(String DBname)
    {
    	dbName = DBname;
    }

    public void setUserName(String userName)
    {
    	this.userName = userName;
    }

    public void setPassword(String password)
    {
    	this.password = password;
    }
    
    public void setProjectID(String projectID)
    {
    	this.projectId = projectID;
    }

    public void setSession(Session session)
    {
    	this.session = session;
    }

    /**
     * Retrieve the object id of the user defined field "MSP Activity ID" which
     * is the UDF defined by the user for the activity in MSP. 
     * @param session Primavera session
     * @return ObjectId of UDFType , "MSP Activity ID"
     */
    public ObjectId getMSPUDFTypeObjectId(Session session) throws Exception{

    	EnterpriseLoadManager enterpriseLoadManager = session.getEnterpriseLoadManager();
        // Matches on Title and SubjectArea; if several types match, only the first one returned is
        // used.
        String whereClause = "Title = 'MSP Activity ID' and SubjectArea = '" 
        					+ UDFSubjectArea.ACTIVITY.getDescription() + "'";
        String[] fields = { "Title", "SubjectArea", "ObjectId" };
    
        BOIterator<UDFType> udfTypes = enterpriseLoadManager.loadUDFTypes(fields, whereClause, null);
        
        // A null or empty result leads to creating the type, so later calls find it.
        if (udfTypes != null && udfTypes.hasNext()){
        	UDFType udfType = udfTypes.next();
            return udfType.getObjectId();
        }else{
        	// UDF Type does not exist. Create the UDF Type for "MSP Activity ID".
        	UDFType newUdfType = new UDFType(session);
        	newUdfType.setTitle("MSP Activity ID");
        	newUdfType.setSubjectArea(UDFSubjectArea.ACTIVITY);
        	newUdfType.setDataType(UDFDataType.TEXT);
        	// create() returns the new ObjectId, which callers then use as the UDF type.
        	return newUdfType.create();
        }
    }

    /**
     * Deletes existing UDF Values for the project
     * @param session Primavera session
     * @param projectObjectId primary key of the project
     * @param udfTypeObjectId object id of the "MSP Activity ID" UDF type
     */
    private void deleteUDFValues(Session session, ObjectId projectObjectId, ObjectId udfTypeObjectId) throws Exception{
    	
    	EnterpriseLoadManager enterpriseLoadManager = session.getEnterpriseLoadManager();
        // Only values of this UDF type within this project are removed.
        String whereClause = "ProjectObjectId = " + projectObjectId.toString() + " and " 
							+ "UDFTypeObjectId = " + udfTypeObjectId.toString();
    	
        BOIterator<UDFValue> udfValueIterator = enterpriseLoadManager.loadUDFValues(null, whereClause, null);
        // The batch size only sets the initial capacity; flushing happens at 1000 entries.
        List<UDFValue> udfValueList = new ArrayList<UDFValue>(session.getBusinessObjectBatchSize());
        while (udfValueIterator.hasNext()) {
            UDFValue udfValue = udfValueIterator.next();
            udfValueList.add(udfValue);
            // Deletes in chunks of 1000; whatever remains after the loop is deleted below.
            if (udfValueList.size() >= 1000) {
            	UDFValue.delete(session, udfValueList.toArray( new UDFValue[udfValueList.size()]));
            	udfValueList.clear();
            }            
        }
        if (udfValueList.size() > 0) {
        	UDFValue.delete(session, udfValueList.toArray( new UDFValue[udfValueList.size()]));
        }
    }
    
    /**
     * Creates UDF Values from the activity UID map.
     * @param session Primavera session
     * @param projectObjectId primary key of the project
     * @param udfTypeObjectId object id of the "MSP Activity ID" UDF type
     */
    private void createUDFValues(Session session, ObjectId projectObjectId, ObjectId udfTypeObjectId) throws Exception{

        List<UDFValue> udfValueList = new ArrayList<UDFValue>(session.getBusinessObjectBatchSize());
        
        // Keys are activity ObjectIds and values are MSP UIDs stored as text. Entries are not
        // checked against the project, and projectObjectId is not used here.
        Map<Integer, Integer> m_taskUIDMap = PrmMspFunctions.getActivityUids();
        for(Map.Entry<Integer, Integer> entry : m_taskUIDMap.entrySet()) {
        	Integer activityID = entry.getKey();
        	Integer UID = entry.getValue();
        	UDFValue udfValue = new UDFValue(session);
        	udfValue.setForeignObjectId(new ObjectId(activityID));
        	udfValue.setText(UID.toString());
        	udfValue.setUDFTypeObjectId(udfTypeObjectId);
        	udfValueList.add(udfValue);
            // Creates in chunks of 1000, with the remainder created after the loop.
            if (udfValueList.size() >= 1000) {
            	UDFValue.create(session, udfValueList.toArray( new UDFValue[udfValueList.size()]));
            	udfValueList.clear();
            }	
        }
        if (udfValueList.size() > 0) {
        	UDFValue.create(session, udfValueList.toArray( new UDFValue[udfValueList.size()]));
        }
    }

    /**
     * Creates UDF Values only for map entries whose activity belongs to the project.
     */
    private void createUDFValuesForExistingActivities(Session session, 
    		ObjectId projectObjectId, ObjectId udfTypeObjectId, Map<Integer, Integer> taskUIDMap) throws Exception{
    	
      	List<Integer> idList = new ArrayList<Integer>();
    	EnterpriseLoadManager enterpriseLoadManager = session.getEnterpriseLoadManager();
        String whereClause = "ProjectObjectId = " + projectObjectId;
        /* save time by only loading those columns we need */
        String []fields = {"ObjectId"};
        BOIterator<Activity> boIt = enterpriseLoadManager.loadActivities(fields, whereClause, null);
        while (boIt.hasNext()){
        	// iterate through and build up single list of activity Ids
        	Activity bo = boIt.next();
        	// Converted to Integer so that contains() compares by equals against the map keys.
        	idList.add(bo.getObjectId().toInteger());
        }
      	List<UDFValue> udfValueList = new ArrayList<UDFValue>(session.getBusinessObjectBatchSize());
      	for(Map.Entry<Integer, Integer> entry : taskUIDMap.entrySet()) {
        	// Map entries for activities outside the project are skipped without notice.
        	if (idList.contains(entry.getKey())){
            	Integer activityID = entry.getKey();
            	Integer UID = entry.getValue();
            	UDFValue udfValue = new UDFValue(session);
            	udfValue.setForeignObjectId(new ObjectId(activityID));
            	udfValue.setText(UID.toString());
            	udfValue.setUDFTypeObjectId(udfTypeObjectId);
            	udfValueList.add(udfValue);
                if (udfValueList.size() >= 1000) {
                	UDFValue.create(session, udfValueList.toArray( new UDFValue[udfValueList.size()]));
                	udfValueList.clear();
                }	
        	}
        }
      	if (udfValueList.size() > 0) {
    	UDFValue.create(session, udfValueList.toArray( new UDFValue[udfValueList.size()]));
    	}      
    }
}
