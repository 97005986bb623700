<?xml version="1.0" encoding="UTF-8"?>
<!--
  MSP XML (Project, in the MSP namespace) to P6 XML (APIBusinessObjects, no namespace): calendars,
  units of measure, resource curves, notebook topics, UDF types, outline codes as code types,
  resources and their rates, and the project with its WBS (summary tasks), activities, assignments,
  expenses (fixed costs), notes and relationships. Modes MSP2PRM, MSP2PRM_14 and MSP2PRM_15.
  ObjectIds follow the MSP UIDs where the Java builds them so (activity = task UID, WBS = summary
  task UID, resource = resource UID, calendar = calendar UID).
-->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xalan="http://xml.apache.org/xalan"
    xmlns:msp="http://schemas.microsoft.com/project"
    xmlns:pw="xalan://com.pelsavia.xslt.common.ProgressWatch"
    xmlns:ae="xalan://com.pelsavia.xslt.ext.msp.msp2prm.ActivityExpenseMappingsDelegate"
    xmlns:am="xalan://com.pelsavia.xslt.ext.msp.msp2prm.ActivityMappingsDelegate"
    xmlns:ca="xalan://com.pelsavia.xslt.ext.msp.msp2prm.CalendarMappingsDelegate"
    xmlns:co="xalan://com.pelsavia.xslt.ext.msp.msp2prm.CodeMappingsDelegate"
    xmlns:cm="xalan://com.pelsavia.xslt.ext.msp.msp2prm.CommonMappingsDelegate"
    xmlns:cu="xalan://com.pelsavia.xslt.ext.msp.msp2prm.CurveMappingsDelegate"
    xmlns:no="xalan://com.pelsavia.xslt.ext.msp.msp2prm.NoteMappingsDelegate"
    xmlns:pr="xalan://com.pelsavia.xslt.ext.msp.msp2prm.ProjectMappingsDelegate"
    xmlns:re="xalan://com.pelsavia.xslt.ext.msp.msp2prm.RelationshipMappingsDelegate"
    xmlns:ra="xalan://com.pelsavia.xslt.ext.msp.msp2prm.ResourceAssignmentMappingsDelegate"
    xmlns:rs="xalan://com.pelsavia.xslt.ext.msp.msp2prm.ResourceMappingsDelegate"
    xmlns:rr="xalan://com.pelsavia.xslt.ext.msp.msp2prm.ResourceRatesMappingsDelegate"
    xmlns:ud="xalan://com.pelsavia.xslt.ext.msp.msp2prm.UDFMappingsDelegate"
    xmlns:um="xalan://com.pelsavia.xslt.ext.msp.msp2prm.UnitOfMeasureMappingsDelegate"
    exclude-result-prefixes="xalan msp pw ae am ca co cm cu no pr re ra rs rr ud um">

  <xsl:output method="xml" indent="yes" encoding="UTF-8" xalan:indent-amount="2"/>

  <xsl:param name="logger"/>
  <xsl:param name="progressWatch"/>
  <!-- What MSP XML does not hold; a parameters file can set each of them. -->
  <!-- 0 by default: the UID of MSP's project summary task, which no WBS element takes. -->
  <xsl:param name="projectObjectId" select="0"/>
  <xsl:param name="exchangeRate" select="1"/>
  <xsl:param name="importMilestoneAssignmentsAsExpenses" select="0"/>
  <xsl:param name="projectNotebookTopic" select="'Project Notes'"/>
  <xsl:param name="wbsNotebookTopic" select="'WBS Notes'"/>
  <xsl:param name="activityNotebookTopic" select="'Activity Notes'"/>

  <xsl:variable name="ae" select="ae:new($logger)"/>
  <xsl:variable name="am" select="am:new($logger)"/>
  <xsl:variable name="ca" select="ca:new($logger)"/>
  <xsl:variable name="co" select="co:new($logger)"/>
  <xsl:variable name="cm" select="cm:new($logger)"/>
  <xsl:variable name="cu" select="cu:new($logger)"/>
  <xsl:variable name="no" select="no:new($logger)"/>
  <xsl:variable name="pr" select="pr:new($logger)"/>
  <xsl:variable name="re" select="re:new($logger)"/>
  <xsl:variable name="ra" select="ra:new($logger)"/>
  <xsl:variable name="rs" select="rs:new($logger)"/>
  <xsl:variable name="rr" select="rr:new($logger)"/>
  <xsl:variable name="ud" select="ud:new($logger)"/>
  <xsl:variable name="um" select="um:new($logger)"/>

  <!-- MSP field ids start at these values for resource and assignment fields; task fields lie below. -->
  <xsl:variable name="resourceFieldBase" select="205520896"/>
  <xsl:variable name="assignmentFieldBase" select="255852544"/>

  <xsl:key name="task" match="msp:Task" use="msp:UID"/>
  <xsl:key name="outlineCode" match="msp:OutlineCode[msp:Values]" use="msp:FieldID"/>
  <xsl:key name="assignmentsOfTask" match="msp:Assignment[msp:ResourceUID != -65535]" use="msp:TaskUID"/>

  <xsl:template match="/msp:Project">
    <xsl:variable name="summaries" select="msp:Tasks/msp:Task[msp:Summary = 1 and msp:OutlineLevel &gt; 0]"/>
    <xsl:variable name="activities" select="msp:Tasks/msp:Task[msp:Summary = 0 and msp:OutlineLevel &gt; 0]"/>
    <xsl:variable name="resources" select="msp:Resources/msp:Resource[msp:Name]"/>
    <xsl:variable name="assignments" select="msp:Assignments/msp:Assignment[msp:ResourceUID != -65535]"/>
    <xsl:value-of select="pw:setOverallTotal($progressWatch, 10)"/>

    <APIBusinessObjects xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
      <xsl:call-template name="progress">
        <xsl:with-param name="from" select="'Calendar'"/>
        <xsl:with-param name="count" select="count(msp:Calendars/msp:Calendar)"/>
      </xsl:call-template>
      <xsl:apply-templates select="msp:Calendars/msp:Calendar"/>
      <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

      <xsl:value-of select="um:buildUnitOfMeasureNodeList($um, $resources/msp:MaterialLabel)"/>
      <xsl:value-of select="pw:setDetailedTotal($progressWatch, 'MaterialLabel', 'UnitOfMeasure', um:getUnitOfMeasureNodeListLength($um))"/>
      <xsl:copy-of select="um:getUnitOfMeasureNodeList($um)"/>
      <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

      <xsl:variable name="curves" select="cu:getCurveNodeList($cu)"/>
      <xsl:value-of select="pw:setDetailedTotal($progressWatch, 'WorkContour', 'ResourceCurve', count($curves))"/>
      <xsl:copy-of select="$curves"/>

      <xsl:value-of select="no:addNotebookTopic($no, 1, string($projectNotebookTopic))"/>
      <xsl:value-of select="no:addNotebookTopic($no, 2, string($wbsNotebookTopic))"/>
      <xsl:value-of select="no:addNotebookTopic($no, 3, string($activityNotebookTopic))"/>
      <xsl:variable name="topics" select="no:getNotebookTopicNodeList($no)"/>
      <xsl:value-of select="pw:setDetailedTotal($progressWatch, 'Notes', 'NotebookTopic', count($topics))"/>
      <xsl:copy-of select="$topics"/>
      <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

      <xsl:call-template name="progress">
        <xsl:with-param name="from" select="'ExtendedAttribute'"/>
        <xsl:with-param name="to" select="'UDFType'"/>
        <xsl:with-param name="count" select="count(msp:ExtendedAttributes/msp:ExtendedAttribute)"/>
      </xsl:call-template>
      <xsl:apply-templates select="msp:ExtendedAttributes/msp:ExtendedAttribute" mode="register"/>
      <xsl:apply-templates select="msp:ExtendedAttributes/msp:ExtendedAttribute" mode="type"/>
      <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

      <xsl:call-template name="progress">
        <xsl:with-param name="from" select="'OutlineCode'"/>
        <xsl:with-param name="to" select="'CodeType'"/>
        <xsl:with-param name="count" select="count(msp:OutlineCodes/msp:OutlineCode)"/>
      </xsl:call-template>
      <xsl:apply-templates select="msp:OutlineCodes/msp:OutlineCode" mode="register"/>
      <xsl:apply-templates select="msp:OutlineCodes/msp:OutlineCode[msp:Values]"/>
      <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

      <xsl:call-template name="progress">
        <xsl:with-param name="from" select="'Resource'"/>
        <xsl:with-param name="count" select="count($resources)"/>
      </xsl:call-template>
      <xsl:apply-templates select="$resources"/>
      <xsl:variable name="rates" select="rr:getResourceRatesNodeList($rr)"/>
      <xsl:value-of select="pw:setDetailedTotal($progressWatch, 'Rate', 'ResourceRate', count($rates))"/>
      <xsl:copy-of select="$rates"/>
      <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

      <Project>
        <ObjectId><xsl:value-of select="$projectObjectId"/></ObjectId>
        <Id><xsl:value-of select="substring(msp:Title, 1, 20)"/></Id>
        <Name><xsl:value-of select="msp:Title"/></Name>
        <ActivityDefaultActivityType><xsl:value-of select="pr:getActivityDefaultActivityType($pr)"/></ActivityDefaultActivityType>
        <ActivityDefaultCalendarObjectId><xsl:value-of select="msp:CalendarUID"/></ActivityDefaultCalendarObjectId>
        <ActivityDefaultDurationType><xsl:value-of select="pr:getActivityDefaultDurationType($pr, number(msp:DefaultTaskType))"/></ActivityDefaultDurationType>
        <ActivityDefaultPercentCompleteType><xsl:value-of select="pr:getActivityDefaultPercentCompleteType($pr)"/></ActivityDefaultPercentCompleteType>
        <AssignmentDefaultRateType><xsl:value-of select="pr:getAssignmentDefaultRateType($pr)"/></AssignmentDefaultRateType>
        <CriticalActivityFloatLimit><xsl:value-of select="pr:getCriticalActivityFloatLimit($pr, number(msp:CriticalSlackLimit), number(msp:MinutesPerDay))"/></CriticalActivityFloatLimit>
        <CriticalActivityPathType><xsl:value-of select="pr:getCriticalActivityPathType($pr)"/></CriticalActivityPathType>
        <DataDate><xsl:value-of select="pr:getDataDate($pr, string(msp:StatusDate), string(msp:StartDate))"/></DataDate>
        <DefaultPriceTimeUnits><xsl:value-of select="pr:getDefaultPriceTimeUnits($pr, number(msp:WorkFormat))"/></DefaultPriceTimeUnits>
        <EarnedValueComputeType><xsl:value-of select="pr:getEarnedValueComputeType($pr)"/></EarnedValueComputeType>
        <EarnedValueETCComputeType><xsl:value-of select="pr:getEarnedValueETCComputeType($pr)"/></EarnedValueETCComputeType>
        <PlannedStartDate><xsl:value-of select="msp:StartDate"/></PlannedStartDate>
        <Status><xsl:value-of select="pr:getStatus($pr)"/></Status>
        <xsl:if test="string(msp:Tasks/msp:Task[msp:OutlineLevel = 0]/msp:Notes)">
          <xsl:value-of select="no:addProjectNoteNode($no, $projectObjectId, string(msp:Tasks/msp:Task[msp:OutlineLevel = 0]/msp:Notes))"/>
        </xsl:if>

        <xsl:call-template name="progress">
          <xsl:with-param name="from" select="'Task'"/>
          <xsl:with-param name="to" select="'WBS'"/>
          <xsl:with-param name="count" select="count($summaries)"/>
        </xsl:call-template>
        <xsl:apply-templates select="$summaries" mode="wbs"/>
        <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

        <xsl:call-template name="progress">
          <xsl:with-param name="from" select="'Task'"/>
          <xsl:with-param name="to" select="'Activity'"/>
          <xsl:with-param name="count" select="count($activities)"/>
        </xsl:call-template>
        <xsl:apply-templates select="$activities"/>
        <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

        <xsl:call-template name="progress">
          <xsl:with-param name="from" select="'Assignment'"/>
          <xsl:with-param name="to" select="'ResourceAssignment'"/>
          <xsl:with-param name="count" select="count($assignments)"/>
        </xsl:call-template>
        <xsl:apply-templates select="$assignments"/>
        <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

        <xsl:value-of select="pw:setDetailedTotal($progressWatch, 'FixedCost', 'ActivityExpense', ae:getActivityExpenseNodeListLength($ae))"/>
        <xsl:copy-of select="ae:getActivityExpenseNodeList($ae)"/>
        <xsl:value-of select="pw:setDetailedTotal($progressWatch, 'Notes', 'ActivityNote', no:getActivityNoteNodeListLength($no))"/>
        <xsl:copy-of select="no:getActivityNoteNodeList($no)"/>
        <xsl:value-of select="pw:setDetailedTotal($progressWatch, 'Notes', 'ProjectNote', no:getProjectNoteNodeListLength($no) + no:getWbsNoteNodeListLength($no))"/>
        <xsl:copy-of select="no:getProjectNoteNodeList($no)"/>
        <xsl:copy-of select="no:getWbsNoteNodeList($no)"/>
        <xsl:variable name="relationships" select="re:getRelationshipNodeList($re)"/>
        <xsl:value-of select="pw:setDetailedTotal($progressWatch, 'PredecessorLink', 'Relationship', count($relationships))"/>
        <xsl:copy-of select="$relationships"/>
        <xsl:value-of select="pw:incrementOverall($progressWatch)"/>
      </Project>
    </APIBusinessObjects>
  </xsl:template>

  <!-- Sets the detailed total of one kind of element; the target name defaults to the source's. -->
  <xsl:template name="progress">
    <xsl:param name="from"/>
    <xsl:param name="to" select="$from"/>
    <xsl:param name="count"/>
    <xsl:value-of select="pw:setDetailedTotal($progressWatch, $from, $to, $count)"/>
  </xsl:template>

  <!-- ===================== Calendars ===================== -->

  <xsl:template match="msp:Calendar">
    <xsl:variable name="uid" select="number(msp:UID)"/>
    <xsl:value-of select="ca:addMspCalendarToMap($ca, $uid)"/>
    <Calendar>
      <ObjectId><xsl:value-of select="msp:UID"/></ObjectId>
      <Name><xsl:value-of select="msp:Name"/></Name>
      <Type><xsl:value-of select="ca:getCalendarType($ca, number(msp:IsBaseCalendar))"/></Type>
      <IsDefault><xsl:value-of select="number(msp:UID = /msp:Project/msp:CalendarUID)"/></IsDefault>
      <HoursPerDay><xsl:value-of select="/msp:Project/msp:MinutesPerDay div 60"/></HoursPerDay>
      <HolidayExceptions>
        <xsl:copy-of select="ca:getHolidayOrExeptionNodeList($ca, $uid, msp:WeekDays/msp:WeekDay[msp:DayType = 0])"/>
      </HolidayExceptions>
      <StandardWorkWeek>
        <xsl:for-each select="msp:WeekDays/msp:WeekDay[msp:DayType &gt; 0]">
          <xsl:sort select="msp:DayType" data-type="number"/>
          <xsl:variable name="dayType" select="number(msp:DayType)"/>
          <xsl:variable name="working" select="number(msp:DayWorking)"/>
          <StandardWorkHours>
            <DayOfWeek><xsl:value-of select="ca:getDayOfWeek($ca, $dayType)"/></DayOfWeek>
            <xsl:for-each select="msp:WorkingTimes/msp:WorkingTime[$working = 1]">
              <xsl:value-of select="ca:addWeekDayToMspCalendarMap($ca, $uid, $dayType, $working, string(msp:FromTime), string(msp:ToTime))"/>
              <WorkTime>
                <Start><xsl:value-of select="ca:getAdjustedStartTime($ca, msp:FromTime)"/></Start>
                <Finish><xsl:value-of select="ca:getAdjustedFinishTime($ca, msp:ToTime)"/></Finish>
              </WorkTime>
            </xsl:for-each>
            <xsl:if test="$working != 1 or not(msp:WorkingTimes/msp:WorkingTime)">
              <xsl:value-of select="ca:addWeekDayToMspCalendarMap($ca, $uid, $dayType, $working, '', '')"/>
              <WorkTime xsi:nil="true" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"/>
            </xsl:if>
          </StandardWorkHours>
        </xsl:for-each>
      </StandardWorkWeek>
    </Calendar>
    <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
  </xsl:template>

  <!-- ===================== UDF types from extended attributes ===================== -->

  <!-- Task, resource or assignment, then the kind of field (Text, Number, Flag, ...). -->
  <xsl:template match="msp:ExtendedAttribute" mode="kind">
    <xsl:variable name="id" select="number(msp:FieldID)"/>
    <xsl:choose>
      <xsl:when test="$id &lt; $resourceFieldBase">Task</xsl:when>
      <xsl:when test="$id &lt; $assignmentFieldBase">Resource</xsl:when>
      <xsl:otherwise>Assignment</xsl:otherwise>
    </xsl:choose>
    <xsl:value-of select="translate(msp:FieldName, '0123456789', '')"/>
  </xsl:template>

  <xsl:template match="msp:ExtendedAttribute" mode="register">
    <xsl:variable name="kind"><xsl:apply-templates select="." mode="kind"/></xsl:variable>
    <xsl:variable name="id" select="number(msp:FieldID)"/>
    <xsl:choose>
      <xsl:when test="$kind = 'TaskText'"><xsl:value-of select="ud:addTaskTextFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'TaskNumber'"><xsl:value-of select="ud:addTaskNumberFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'TaskFlag'"><xsl:value-of select="ud:addTaskFlagFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'TaskStart'"><xsl:value-of select="ud:addTaskStartFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'TaskFinish'"><xsl:value-of select="ud:addTaskFinishFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'TaskCost'"><xsl:value-of select="ud:addTaskCostFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'TaskDate'"><xsl:value-of select="ud:addTaskDateFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'TaskDuration'"><xsl:value-of select="ud:addTaskDurationFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'ResourceText'"><xsl:value-of select="ud:addResourceTextFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'ResourceNumber'"><xsl:value-of select="ud:addResourceNumberFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'ResourceFlag'"><xsl:value-of select="ud:addResourceFlagFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'ResourceStart'"><xsl:value-of select="ud:addResourceStartFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'ResourceFinish'"><xsl:value-of select="ud:addResourceFinishFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'ResourceCost'"><xsl:value-of select="ud:addResourceCostFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'ResourceDate'"><xsl:value-of select="ud:addResourceDateFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'ResourceDuration'"><xsl:value-of select="ud:addResourceDurationFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'AssignmentText'"><xsl:value-of select="ud:addAssignmentTextFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'AssignmentNumber'"><xsl:value-of select="ud:addAssignmentNumberFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'AssignmentFlag'"><xsl:value-of select="ud:addAssignmentFlagFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'AssignmentStart'"><xsl:value-of select="ud:addAssignmentStartFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'AssignmentFinish'"><xsl:value-of select="ud:addAssignmentFinishFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'AssignmentCost'"><xsl:value-of select="ud:addAssignmentCostFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'AssignmentDate'"><xsl:value-of select="ud:addAssignmentDateFieldId($ud, $id)"/></xsl:when>
      <xsl:when test="$kind = 'AssignmentDuration'"><xsl:value-of select="ud:addAssignmentDurationFieldId($ud, $id)"/></xsl:when>
    </xsl:choose>
  </xsl:template>

  <!-- One UDF type per field, and for task fields a second one for the WBS. -->
  <xsl:template match="msp:ExtendedAttribute" mode="type">
    <xsl:variable name="title">
      <xsl:value-of select="msp:Alias"/>
      <xsl:if test="not(string(msp:Alias))"><xsl:value-of select="msp:FieldName"/></xsl:if>
    </xsl:variable>
    <xsl:copy-of select="ud:getUDFTypeNode($ud, number(msp:FieldID), string($title), 0)"/>
    <xsl:if test="msp:FieldID &lt; $resourceFieldBase">
      <xsl:copy-of select="ud:getUDFTypeNode($ud, number(msp:FieldID), string($title), 1)"/>
    </xsl:if>
    <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
  </xsl:template>

  <!-- A UDF value of a task (wbsFlag 1 for summary tasks), resource or assignment. -->
  <xsl:template match="msp:ExtendedAttribute" mode="value">
    <xsl:param name="wbsFlag" select="0"/>
    <xsl:copy-of select="ud:getUDFNode($ud, number(msp:FieldID), string(msp:Value), $wbsFlag, number($exchangeRate))"/>
  </xsl:template>

  <!-- ===================== Outline codes as code types ===================== -->

  <xsl:template match="msp:OutlineCode" mode="register">
    <xsl:choose>
      <xsl:when test="msp:FieldID &lt; $resourceFieldBase">
        <xsl:value-of select="co:addTaskOutlineCodeFieldId($co, number(msp:FieldID))"/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="co:addResourceOutlineCodeFieldId($co, number(msp:FieldID))"/>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:value-of select="co:addOutlineCodeLookUp($co, number(msp:FieldID), string(msp:FieldName), string(msp:Alias), string(msp:Guid))"/>
  </xsl:template>

  <!-- The code type takes the outline code's place in the file as its ObjectId; each value the
       type's ObjectId times 100000 plus its ValueID. A value names its field by GUID where it has one. -->
  <xsl:template match="msp:OutlineCode">
    <xsl:variable name="isTask" select="msp:FieldID &lt; $resourceFieldBase"/>
    <xsl:variable name="prefix">
      <xsl:choose>
        <xsl:when test="$isTask">Activity</xsl:when>
        <xsl:otherwise>Resource</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="typeId" select="count(preceding-sibling::msp:OutlineCode) + 1"/>
    <xsl:element name="{$prefix}CodeType">
      <ObjectId><xsl:value-of select="$typeId"/></ObjectId>
      <Name><xsl:value-of select="co:getOutlineCodeFieldName($co, number(msp:FieldID))"/></Name>
    </xsl:element>
    <xsl:for-each select="msp:Values/msp:Value">
      <xsl:variable name="guid">
        <xsl:choose>
          <xsl:when test="string(msp:FieldGUID)"><xsl:value-of select="msp:FieldGUID"/></xsl:when>
          <xsl:when test="$isTask"><xsl:value-of select="co:getTaskOutlineCodeGuidFromFieldId($co, number(../../msp:FieldID))"/></xsl:when>
          <xsl:otherwise><xsl:value-of select="co:getResourceOutlineCodeGuidFromFieldId($co, number(../../msp:FieldID))"/></xsl:otherwise>
        </xsl:choose>
      </xsl:variable>
      <xsl:variable name="fieldId">
        <xsl:choose>
          <xsl:when test="not(string($guid))"><xsl:value-of select="../../msp:FieldID"/></xsl:when>
          <xsl:when test="$isTask"><xsl:value-of select="co:getTaskOutlineCodeFieldIdFromGuid($co, string($guid))"/></xsl:when>
          <xsl:otherwise><xsl:value-of select="co:getResourceOutlineCodeFieldIdFromGuid($co, string($guid))"/></xsl:otherwise>
        </xsl:choose>
      </xsl:variable>
      <xsl:variable name="valueTypeId" select="count(key('outlineCode', $fieldId)/preceding-sibling::msp:OutlineCode) + 1"/>
      <xsl:element name="{$prefix}Code">
        <ObjectId><xsl:value-of select="$valueTypeId * 100000 + msp:ValueID"/></ObjectId>
        <CodeTypeObjectId><xsl:value-of select="$valueTypeId"/></CodeTypeObjectId>
        <CodeValue><xsl:value-of select="msp:Value"/></CodeValue>
        <Description><xsl:value-of select="msp:Description"/></Description>
        <xsl:if test="msp:ParentValueID &gt; 0">
          <ParentObjectId><xsl:value-of select="$valueTypeId * 100000 + msp:ParentValueID"/></ParentObjectId>
        </xsl:if>
      </xsl:element>
    </xsl:for-each>
    <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
  </xsl:template>

  <!-- A task's or resource's outline code value as a code assignment. -->
  <xsl:template match="msp:OutlineCode" mode="assignment">
    <xsl:variable name="typeId" select="count(key('outlineCode', msp:FieldID)/preceding-sibling::msp:OutlineCode) + 1"/>
    <Code>
      <TypeObjectId><xsl:value-of select="$typeId"/></TypeObjectId>
      <ValueObjectId><xsl:value-of select="$typeId * 100000 + msp:ValueID"/></ValueObjectId>
    </Code>
  </xsl:template>

  <!-- ===================== Resources ===================== -->

  <xsl:template match="msp:Resource">
    <xsl:variable name="uid" select="number(msp:UID)"/>
    <xsl:value-of select="rr:addResourceMaxUnits($rr, $uid, number(msp:MaxUnits))"/>
    <xsl:choose>
      <xsl:when test="msp:Rates/msp:Rate">
        <xsl:for-each select="msp:Rates/msp:Rate">
          <xsl:value-of select="rr:addResourceRate($rr, $uid, string(msp:RatesFrom), .)"/>
        </xsl:for-each>
      </xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="rr:addDefaultResourceRate($rr, $uid, number(msp:StandardRate))"/>
      </xsl:otherwise>
    </xsl:choose>
    <Resource>
      <ObjectId><xsl:value-of select="msp:UID"/></ObjectId>
      <Id>
        <xsl:value-of select="msp:Initials"/>
        <xsl:if test="not(string(msp:Initials))"><xsl:value-of select="msp:UID"/></xsl:if>
      </Id>
      <Name><xsl:value-of select="msp:Name"/></Name>
      <ResourceType><xsl:value-of select="rs:getResourceType($rs, $uid, number(msp:Type))"/></ResourceType>
      <IsOvertimeAllowed><xsl:value-of select="number(rs:getIsOvertimeAllowed($rs, number(msp:Type)))"/></IsOvertimeAllowed>
      <xsl:if test="string(msp:MaterialLabel)">
        <UnitOfMeasureObjectId><xsl:value-of select="um:getUnitOfMeasureObjectIdForMaterialLabel($um, string(msp:MaterialLabel))"/></UnitOfMeasureObjectId>
      </xsl:if>
      <xsl:if test="msp:CalendarUID &gt; 0">
        <CalendarObjectId><xsl:value-of select="msp:CalendarUID"/></CalendarObjectId>
      </xsl:if>
      <xsl:apply-templates select="msp:ExtendedAttribute" mode="value"/>
      <xsl:apply-templates select="msp:OutlineCode" mode="assignment"/>
    </Resource>
    <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
  </xsl:template>

  <!-- ===================== WBS from summary tasks ===================== -->

  <!-- The UID of a task's summary task; empty at the top, under the project. -->
  <xsl:template match="msp:Task" mode="parent">
    <xsl:variable name="parent" select="preceding-sibling::msp:Task[msp:OutlineLevel &lt; current()/msp:OutlineLevel][1]"/>
    <xsl:if test="$parent/msp:OutlineLevel &gt; 0"><xsl:value-of select="$parent/msp:UID"/></xsl:if>
  </xsl:template>

  <xsl:template match="msp:Task" mode="wbs">
    <WBS>
      <ObjectId><xsl:value-of select="msp:UID"/></ObjectId>
      <xsl:variable name="parent"><xsl:apply-templates select="." mode="parent"/></xsl:variable>
      <ParentObjectId>
        <xsl:value-of select="$parent"/>
        <xsl:if test="not(string($parent))"><xsl:value-of select="$projectObjectId"/></xsl:if>
      </ParentObjectId>
      <ProjectObjectId><xsl:value-of select="$projectObjectId"/></ProjectObjectId>
      <Code><xsl:value-of select="msp:WBS"/></Code>
      <Name><xsl:value-of select="msp:Name"/></Name>
      <SequenceNumber><xsl:value-of select="msp:ID"/></SequenceNumber>
      <xsl:apply-templates select="msp:ExtendedAttribute" mode="value">
        <xsl:with-param name="wbsFlag" select="1"/>
      </xsl:apply-templates>
    </WBS>
    <xsl:if test="string(msp:Notes)">
      <xsl:value-of select="no:addWbsNoteNode($no, $projectObjectId, number(msp:UID), string(msp:Notes))"/>
    </xsl:if>
    <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
  </xsl:template>

  <!-- ===================== Activities ===================== -->

  <xsl:template match="msp:Task">
    <xsl:variable name="uid" select="number(msp:UID)"/>
    <xsl:variable name="parent"><xsl:apply-templates select="." mode="parent"/></xsl:variable>
    <xsl:variable name="calendar">
      <xsl:choose>
        <xsl:when test="msp:CalendarUID &gt; 0"><xsl:value-of select="msp:CalendarUID"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="/msp:Project/msp:CalendarUID"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:value-of select="ca:addTaskCalendarMapping($ca, $uid, number($calendar))"/>
    <xsl:value-of select="am:storeResume($am, $uid, string(msp:Resume), string(msp:Start))"/>
    <xsl:variable name="type" select="am:getActivityType($am, $uid, number(msp:Milestone), number(msp:Summary), number(msp:IgnoreResourceCalendar), number($importMilestoneAssignmentsAsExpenses), count(key('assignmentsOfTask', msp:UID)))"/>
    <xsl:variable name="durationType" select="am:getActivityDurationType($am, $uid, number(msp:Type), number(msp:EffortDriven))"/>
    <xsl:variable name="status" select="am:getStatus($am, $uid, string(msp:ActualStart), string(msp:ActualFinish))"/>
    <Activity>
      <ObjectId><xsl:value-of select="msp:UID"/></ObjectId>
      <Id><xsl:value-of select="msp:ID"/></Id>
      <Name><xsl:value-of select="msp:Name"/></Name>
      <ProjectObjectId><xsl:value-of select="$projectObjectId"/></ProjectObjectId>
      <xsl:if test="string($parent)">
        <WBSObjectId><xsl:value-of select="$parent"/></WBSObjectId>
      </xsl:if>
      <CalendarObjectId><xsl:value-of select="ca:getMspTaskCalendarUID($ca, $uid)"/></CalendarObjectId>
      <Type><xsl:value-of select="$type"/></Type>
      <DurationType><xsl:value-of select="$durationType"/></DurationType>
      <PercentCompleteType><xsl:value-of select="am:getPercentCompleteType($am)"/></PercentCompleteType>
      <Status><xsl:value-of select="$status"/></Status>
      <ReviewStatus><xsl:value-of select="am:getReviewStatus($am)"/></ReviewStatus>
      <LevelingPriority><xsl:value-of select="am:getLevelingPriority($am, number(msp:Priority))"/></LevelingPriority>
      <PrimaryConstraintType><xsl:value-of select="am:getConstraintType($am, number(msp:ConstraintType))"/></PrimaryConstraintType>
      <xsl:if test="msp:ConstraintType &gt; 1 and string(msp:ConstraintDate)">
        <PrimaryConstraintDate><xsl:value-of select="msp:ConstraintDate"/></PrimaryConstraintDate>
      </xsl:if>
      <PlannedStartDate><xsl:value-of select="msp:Start"/></PlannedStartDate>
      <PlannedFinishDate><xsl:value-of select="msp:Finish"/></PlannedFinishDate>
      <xsl:choose>
        <xsl:when test="am:isMilestone($am, $uid) = 1">
          <PlannedDuration>0</PlannedDuration>
          <RemainingDuration>0</RemainingDuration>
        </xsl:when>
        <xsl:otherwise>
          <PlannedDuration><xsl:value-of select="cm:getDurationHours($cm, string(msp:Duration))"/></PlannedDuration>
          <RemainingDuration><xsl:value-of select="cm:getDurationHours($cm, string(msp:RemainingDuration))"/></RemainingDuration>
        </xsl:otherwise>
      </xsl:choose>
      <xsl:if test="am:isCompleted($am, $uid) = 0">
        <RemainingEarlyStartDate><xsl:value-of select="am:getResumeDate($am, $uid)"/></RemainingEarlyStartDate>
      </xsl:if>
      <xsl:if test="string(msp:ActualStart)">
        <ActualStartDate><xsl:value-of select="msp:ActualStart"/></ActualStartDate>
      </xsl:if>
      <xsl:if test="am:isCompleted($am, $uid) = 1">
        <ActualFinishDate><xsl:value-of select="msp:ActualFinish"/></ActualFinishDate>
      </xsl:if>
      <PercentComplete><xsl:value-of select="number(msp:PercentComplete) div 100"/></PercentComplete>
      <xsl:if test="msp:TotalSlack">
        <TotalFloat><xsl:value-of select="cm:getHoursFromMinutes($cm, number(msp:TotalSlack))"/></TotalFloat>
      </xsl:if>
      <xsl:apply-templates select="msp:ExtendedAttribute" mode="value"/>
      <xsl:apply-templates select="msp:OutlineCode" mode="assignment"/>
    </Activity>
    <xsl:for-each select="msp:PredecessorLink[key('task', msp:PredecessorUID)/msp:Summary = 0]">
      <xsl:value-of select="re:addRelationship($re, $projectObjectId, number(msp:PredecessorUID), $uid, number(msp:Type), number(msp:LinkLag))"/>
    </xsl:for-each>
    <xsl:if test="msp:FixedCost &gt; 0">
      <xsl:value-of select="ae:addActivityExpense($ae, $projectObjectId, $uid, string(msp:Name), string(msp:ActualStart), number(msp:PercentComplete), cm:getCost($cm, number(msp:FixedCost), number($exchangeRate)), number(msp:FixedCostAccrual))"/>
    </xsl:if>
    <xsl:if test="string(msp:Notes)">
      <xsl:value-of select="no:addActivityNoteNode($no, $uid, string(msp:Notes))"/>
    </xsl:if>
    <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
  </xsl:template>

  <!-- ===================== Resource assignments ===================== -->

  <!-- MSP work contours that have a P6 curve of the same shape (ResourceCurveProvider's ids). -->
  <xsl:template name="curve">
    <xsl:param name="contour"/>
    <xsl:choose>
      <xsl:when test="$contour = 1">10</xsl:when>
      <xsl:when test="$contour = 2">12</xsl:when>
      <xsl:when test="$contour = 3">20</xsl:when>
      <xsl:when test="$contour = 4">21</xsl:when>
      <xsl:when test="$contour = 6">11</xsl:when>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="msp:Assignment">
    <xsl:variable name="taskUid" select="number(msp:TaskUID)"/>
    <xsl:variable name="task" select="key('task', msp:TaskUID)"/>
    <xsl:choose>
      <xsl:when test="$importMilestoneAssignmentsAsExpenses = 1 and am:isMilestone($am, $taskUid) = 1">
        <xsl:value-of select="ae:addActivityExpense($ae, $projectObjectId, $taskUid, string($task/msp:Name), string($task/msp:ActualStart), number($task/msp:PercentComplete), cm:getCost($cm, number(msp:Cost), number($exchangeRate)), 3)"/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:variable name="curve">
          <xsl:call-template name="curve">
            <xsl:with-param name="contour" select="msp:WorkContour"/>
          </xsl:call-template>
        </xsl:variable>
        <ResourceAssignment>
          <ObjectId><xsl:value-of select="msp:UID"/></ObjectId>
          <ActivityObjectId><xsl:value-of select="msp:TaskUID"/></ActivityObjectId>
          <ResourceObjectId><xsl:value-of select="msp:ResourceUID"/></ResourceObjectId>
          <ProjectObjectId><xsl:value-of select="$projectObjectId"/></ProjectObjectId>
          <PlannedStartDate><xsl:value-of select="msp:Start"/></PlannedStartDate>
          <PlannedFinishDate><xsl:value-of select="msp:Finish"/></PlannedFinishDate>
          <PlannedUnits><xsl:value-of select="cm:getDurationHours($cm, string(msp:Work))"/></PlannedUnits>
          <RemainingUnits><xsl:value-of select="cm:getDurationHours($cm, string(msp:RemainingWork))"/></RemainingUnits>
          <xsl:if test="am:isFixedDuration($am, $taskUid) = 1 and rs:isMaterialResource($rs, number(msp:ResourceUID)) = 0">
            <PlannedUnitsPerTime><xsl:value-of select="msp:Units"/></PlannedUnitsPerTime>
          </xsl:if>
          <RateSource><xsl:value-of select="ra:getRateSource($ra)"/></RateSource>
          <RateType><xsl:value-of select="ra:getRateType($ra, number(msp:CostRateTable))"/></RateType>
          <xsl:if test="string($curve)">
            <ResourceCurveObjectId><xsl:value-of select="$curve"/></ResourceCurveObjectId>
          </xsl:if>
          <xsl:copy-of select="ra:getSpreadDataFromTimephasedData($ra, msp:TimephasedData, $ca, $taskUid, string(msp:Start), string(msp:Finish))"/>
          <xsl:apply-templates select="msp:ExtendedAttribute" mode="value"/>
        </ResourceAssignment>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
  </xsl:template>
</xsl:stylesheet>
