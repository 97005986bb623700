<?xml version="1.0" encoding="UTF-8"?>
<!--
  P6 XML (APIBusinessObjects, no namespace) to MSP XML (Project, in the MSP namespace): outline codes
  from code types, custom fields from UDF types, calendars with their week days and exceptions (and a
  calendar of its own for each resource that has one), tasks (summary tasks from the ordered WBS, each
  followed by its activities), resources and assignments. Modes PRM2MSP, PRM2MSP_12, PRM2MSP_14 and
  PRM2MSP_15; the converter sets mspSaveVersion for all but PRM2MSP.
-->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xalan="http://xml.apache.org/xalan"
    xmlns="http://schemas.microsoft.com/project"
    xmlns:pw="xalan://com.pelsavia.xslt.common.ProgressWatch"
    xmlns:as="xalan://com.pelsavia.xslt.ext.msp.prm2msp.AssignmentMappingsDelegate"
    xmlns:ca="xalan://com.pelsavia.xslt.ext.msp.prm2msp.CalendarMappingsDelegate"
    xmlns:cm="xalan://com.pelsavia.xslt.ext.msp.prm2msp.CommonMappingsDelegate"
    xmlns:cf="xalan://com.pelsavia.xslt.ext.msp.prm2msp.CustomFieldMappingsDelegate"
    xmlns:no="xalan://com.pelsavia.xslt.ext.msp.prm2msp.NoteMappingsDelegate"
    xmlns:pr="xalan://com.pelsavia.xslt.ext.msp.prm2msp.ProjectMappingsDelegate"
    xmlns:rs="xalan://com.pelsavia.xslt.ext.msp.prm2msp.ResourceMappingsDelegate"
    xmlns:tm="xalan://com.pelsavia.xslt.ext.msp.prm2msp.TaskMappingsDelegate"
    xmlns:um="xalan://com.pelsavia.xslt.ext.msp.prm2msp.UnitOfMeasureMappingsDelegate"
    exclude-result-prefixes="xalan pw as ca cm cf no pr rs tm um">

  <xsl:output method="xml" indent="yes" encoding="UTF-8" xalan:indent-amount="2"/>

  <xsl:param name="logger"/>
  <xsl:param name="progressWatch"/>
  <xsl:param name="mspSaveVersion" select="''"/>
  <!-- What P6 XML does not hold; a parameters file can set each of them. -->
  <xsl:param name="exchangeRate" select="1"/>
  <!-- Comma-separated titles of text UDFs that go to Flag fields (Yes/No values) and of number
       UDFs that go to Duration fields (hours). -->
  <xsl:param name="flagUdfTitles" select="''"/>
  <xsl:param name="durationUdfTitles" select="''"/>

  <xsl:variable name="as" select="as:new($logger)"/>
  <xsl:variable name="ca" select="ca:new($logger)"/>
  <xsl:variable name="cm" select="cm:new($logger)"/>
  <xsl:variable name="cf" select="cf:new($logger)"/>
  <xsl:variable name="no" select="no:new($logger)"/>
  <xsl:variable name="pr" select="pr:new($logger)"/>
  <xsl:variable name="rs" select="rs:new($logger)"/>
  <xsl:variable name="tm" select="tm:new($logger)"/>
  <xsl:variable name="um" select="um:new($logger)"/>

  <xsl:variable name="p" select="/APIBusinessObjects"/>
  <xsl:variable name="project" select="$p/Project[1]"/>
  <xsl:variable name="activities" select="$project/Activity"/>

  <!-- The MSP custom fields that UDF types go to, in the order they are taken: Activity and WBS UDFs
       go to task fields, Resource and Resource Assignment UDFs to resource and assignment fields. -->
  <xsl:variable name="fieldTableTree" xmlns="">
    <f g="Task" k="Text" id="188743731"/><f g="Task" k="Text" id="188743734"/><f g="Task" k="Text" id="188743737"/>
    <f g="Task" k="Text" id="188743740"/><f g="Task" k="Text" id="188743743"/>
    <f g="Task" k="Start" id="188743732"/><f g="Task" k="Start" id="188743735"/><f g="Task" k="Start" id="188743738"/>
    <f g="Task" k="Finish" id="188743733"/><f g="Task" k="Finish" id="188743736"/><f g="Task" k="Finish" id="188743739"/>
    <f g="Task" k="Flag" id="188743752"/><f g="Task" k="Flag" id="188743753"/><f g="Task" k="Flag" id="188743754"/>
    <f g="Task" k="Number" id="188743767"/><f g="Task" k="Number" id="188743768"/><f g="Task" k="Number" id="188743769"/>
    <f g="Task" k="Duration" id="188743783"/><f g="Task" k="Duration" id="188743784"/><f g="Task" k="Duration" id="188743785"/>
    <f g="Task" k="Cost" id="188743786"/><f g="Task" k="Cost" id="188743787"/><f g="Task" k="Cost" id="188743788"/>
    <f g="Resource" k="Text" id="205520904"/><f g="Resource" k="Text" id="205520905"/><f g="Resource" k="Text" id="205520926"/>
    <f g="Resource" k="Text" id="205520927"/><f g="Resource" k="Text" id="205520928"/>
    <f g="Resource" k="Start" id="205520998"/><f g="Resource" k="Start" id="205520999"/><f g="Resource" k="Start" id="205521000"/>
    <f g="Resource" k="Finish" id="205521003"/><f g="Resource" k="Finish" id="205521004"/><f g="Resource" k="Finish" id="205521005"/>
    <f g="Resource" k="Number" id="205521008"/><f g="Resource" k="Number" id="205521009"/><f g="Resource" k="Number" id="205521010"/>
    <f g="Resource" k="Duration" id="205521013"/><f g="Resource" k="Duration" id="205521014"/><f g="Resource" k="Duration" id="205521015"/>
    <f g="Resource" k="Cost" id="205521019"/><f g="Resource" k="Cost" id="205521020"/><f g="Resource" k="Cost" id="205521021"/>
    <f g="Resource" k="Flag" id="205521023"/><f g="Resource" k="Flag" id="205521024"/><f g="Resource" k="Flag" id="205521025"/>
    <f g="Assignment" k="Text" id="255852632"/><f g="Assignment" k="Text" id="255852633"/><f g="Assignment" k="Text" id="255852634"/>
    <f g="Assignment" k="Text" id="255852635"/><f g="Assignment" k="Text" id="255852636"/>
    <f g="Assignment" k="Start" id="255852642"/><f g="Assignment" k="Start" id="255852643"/><f g="Assignment" k="Start" id="255852644"/>
    <f g="Assignment" k="Finish" id="255852647"/><f g="Assignment" k="Finish" id="255852648"/><f g="Assignment" k="Finish" id="255852649"/>
    <f g="Assignment" k="Number" id="255852652"/><f g="Assignment" k="Number" id="255852653"/><f g="Assignment" k="Number" id="255852654"/>
    <f g="Assignment" k="Duration" id="255852657"/><f g="Assignment" k="Duration" id="255852658"/><f g="Assignment" k="Duration" id="255852659"/>
    <f g="Assignment" k="Cost" id="255852663"/><f g="Assignment" k="Cost" id="255852664"/><f g="Assignment" k="Cost" id="255852665"/>
    <f g="Assignment" k="Flag" id="255852667"/><f g="Assignment" k="Flag" id="255852668"/><f g="Assignment" k="Flag" id="255852669"/>
  </xsl:variable>
  <xsl:variable name="fieldTable" select="xalan:nodeset($fieldTableTree)/*"/>

  <xsl:template match="/APIBusinessObjects">
    <xsl:value-of select="pw:setOverallTotal($progressWatch, 7)"/>
    <!-- Every activity and resource gets its UID before any lookup; summary tasks follow them. -->
    <xsl:variable name="uids">
      <xsl:for-each select="$activities">
        <xsl:value-of select="cm:getNextTaskUID($cm, number(ObjectId))"/>
      </xsl:for-each>
      <xsl:for-each select="Resource">
        <xsl:value-of select="cm:getNextResourceUID($cm, number(ObjectId))"/>
      </xsl:for-each>
    </xsl:variable>
    <xsl:value-of select="tm:setMaxActivityObjectId($tm, cm:getNextUID($cm))"/>
    <xsl:for-each select="NotebookTopic">
      <xsl:value-of select="no:addNoteMapping($no, number(ObjectId), string(Name))"/>
    </xsl:for-each>
    <xsl:value-of select="um:storeUnitsOfMeasure($um, UnitOfMeasure)"/>
    <xsl:variable name="udfFields"><xsl:call-template name="udfFields"/></xsl:variable>
    <xsl:variable name="fields" select="xalan:nodeset($udfFields)/*"/>
    <xsl:apply-templates select="$fields[@field]" mode="register"/>
    <xsl:call-template name="registerBaselines">
      <xsl:with-param name="baselines" select="$fields[@kind = 'Baseline']"/>
    </xsl:call-template>

    <Project>
      <xsl:if test="string($mspSaveVersion)">
        <SaveVersion><xsl:value-of select="$mspSaveVersion"/></SaveVersion>
      </xsl:if>
      <Name><xsl:value-of select="$project/Id"/>.xml</Name>
      <Title><xsl:value-of select="$project/Name"/></Title>
      <xsl:call-template name="projectField"><xsl:with-param name="name" select="'Subject'"/></xsl:call-template>
      <xsl:call-template name="projectField"><xsl:with-param name="name" select="'Category'"/></xsl:call-template>
      <xsl:call-template name="projectField"><xsl:with-param name="name" select="'Company'"/></xsl:call-template>
      <xsl:call-template name="projectField"><xsl:with-param name="name" select="'Manager'"/></xsl:call-template>
      <xsl:call-template name="projectField"><xsl:with-param name="name" select="'Author'"/></xsl:call-template>
      <StartDate><xsl:value-of select="$project/PlannedStartDate"/></StartDate>
      <CalendarUID><xsl:value-of select="$project/ActivityDefaultCalendarObjectId"/></CalendarUID>
      <DefaultTaskType><xsl:value-of select="pr:getDefaultTaskType($pr, string($project/ActivityDefaultDurationType))"/></DefaultTaskType>

      <xsl:call-template name="progress">
        <xsl:with-param name="from" select="'CodeType'"/>
        <xsl:with-param name="to" select="'OutlineCode'"/>
        <xsl:with-param name="count" select="count(ActivityCodeType | ResourceCodeType)"/>
      </xsl:call-template>
      <OutlineCodes>
        <xsl:apply-templates select="ActivityCodeType | ResourceCodeType"/>
      </OutlineCodes>
      <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

      <xsl:call-template name="progress">
        <xsl:with-param name="from" select="'UDFType'"/>
        <xsl:with-param name="to" select="'ExtendedAttribute'"/>
        <xsl:with-param name="count" select="count($fields[@field])"/>
      </xsl:call-template>
      <ExtendedAttributes>
        <xsl:apply-templates select="cf:getExtendedAttributeNodeList($cf)" mode="msp"/>
        <xsl:apply-templates select="$fields[@field]" mode="definition"/>
      </ExtendedAttributes>
      <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

      <xsl:call-template name="progress">
        <xsl:with-param name="from" select="'Calendar'"/>
        <xsl:with-param name="count" select="count(Calendar | Resource[CalendarObjectId])"/>
      </xsl:call-template>
      <Calendars>
        <xsl:apply-templates select="Calendar"/>
        <xsl:value-of select="ca:setResourceCalendarObjectId($ca, number(Calendar/ObjectId[not(. &lt; ../../Calendar/ObjectId)]))"/>
        <xsl:for-each select="Resource[CalendarObjectId]">
          <Calendar>
            <UID><xsl:value-of select="ca:getNextResourceCalendarObjectId($ca, number(ObjectId))"/></UID>
            <Name><xsl:value-of select="cm:replaceInvalidCharacters($cm, string(Name), 0)"/></Name>
            <IsBaseCalendar>0</IsBaseCalendar>
            <BaseCalendarUID><xsl:value-of select="CalendarObjectId"/></BaseCalendarUID>
          </Calendar>
          <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
        </xsl:for-each>
      </Calendars>
      <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

      <Tasks>
        <!-- A WBS under the project is a root (-1), even where its parent's ObjectId is a WBS's too. -->
        <xsl:for-each select="$project/WBS">
          <xsl:variable name="parent">
            <xsl:choose>
              <xsl:when test="ParentObjectId != $project/ObjectId and ParentObjectId = ../WBS/ObjectId"><xsl:value-of select="ParentObjectId"/></xsl:when>
              <xsl:otherwise>-1</xsl:otherwise>
            </xsl:choose>
          </xsl:variable>
          <xsl:value-of select="tm:addWbsMetaData($tm, number(ObjectId), number($parent), number(SequenceNumber), string(Code), string(Name))"/>
        </xsl:for-each>
        <xsl:variable name="orderedWbs" select="tm:getOrderedWbsMetaDataNodeList($tm)"/>
        <xsl:call-template name="progress">
          <xsl:with-param name="from" select="'WBS'"/>
          <xsl:with-param name="to" select="'Task'"/>
          <xsl:with-param name="count" select="count($orderedWbs)"/>
        </xsl:call-template>
        <xsl:value-of select="pw:setDetailedTotal($progressWatch, 'Activity', 'Task', count($activities))"/>
        <xsl:apply-templates select="$activities[not(WBSObjectId = $project/WBS/ObjectId)]">
          <xsl:with-param name="level" select="1"/>
        </xsl:apply-templates>
        <xsl:for-each select="$orderedWbs">
          <xsl:variable name="wbs" select="$project/WBS[ObjectId = current()/ObjectId]"/>
          <Task>
            <UID><xsl:value-of select="UID"/></UID>
            <ID><xsl:value-of select="tm:getNextID($tm)"/></ID>
            <Name><xsl:value-of select="Name"/></Name>
            <WBS><xsl:value-of select="tm:getWBS($tm, number(ObjectId))"/></WBS>
            <OutlineLevel><xsl:value-of select="Level"/></OutlineLevel>
            <Summary>1</Summary>
            <xsl:apply-templates select="$wbs/UDF" mode="value">
              <xsl:with-param name="subject" select="'WBS'"/>
            </xsl:apply-templates>
          </Task>
          <xsl:apply-templates select="$activities[WBSObjectId = current()/ObjectId]">
            <xsl:with-param name="level" select="Level + 1"/>
          </xsl:apply-templates>
        </xsl:for-each>
      </Tasks>
      <xsl:value-of select="pw:incrementOverall($progressWatch)"/>
      <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

      <xsl:call-template name="progress">
        <xsl:with-param name="from" select="'Resource'"/>
        <xsl:with-param name="count" select="count(Resource)"/>
      </xsl:call-template>
      <Resources>
        <xsl:apply-templates select="Resource"/>
      </Resources>
      <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

      <xsl:call-template name="progress">
        <xsl:with-param name="from" select="'ResourceAssignment'"/>
        <xsl:with-param name="to" select="'Assignment'"/>
        <xsl:with-param name="count" select="count($project/ResourceAssignment)"/>
      </xsl:call-template>
      <Assignments>
        <xsl:apply-templates select="$project/ResourceAssignment"/>
      </Assignments>
      <xsl:value-of select="pw:incrementOverall($progressWatch)"/>
    </Project>
  </xsl:template>

  <!-- A project property of MSP XML from the project UDF of the same title, where there is one. -->
  <xsl:template name="projectField">
    <xsl:param name="name"/>
    <xsl:variable name="type" select="cf:getProjectUdfTypeObjectId($cf, string($name))"/>
    <xsl:if test="$type != -1">
      <xsl:element name="{$name}">
        <xsl:value-of select="$project/UDF[TypeObjectId = $type]/TextValue"/>
      </xsl:element>
    </xsl:if>
  </xsl:template>

  <xsl:template name="progress">
    <xsl:param name="from"/>
    <xsl:param name="to" select="$from"/>
    <xsl:param name="count"/>
    <xsl:value-of select="pw:setDetailedTotal($progressWatch, $from, $to, $count)"/>
  </xsl:template>

  <!-- Copies a node that the Java builds without a namespace into the MSP namespace. -->
  <xsl:template match="*" mode="msp">
    <xsl:element name="{local-name()}">
      <xsl:apply-templates mode="msp"/>
    </xsl:element>
  </xsl:template>

  <!-- ===================== Custom fields from UDF types ===================== -->

  <!-- One <u> per UDF type: its subject, the MSP group and kind of field it goes to, and the field.
       A WBS UDF takes the field of the activity UDF of the same title where there is one; a UDF
       titled "BaselineN Start" (Finish, Duration, Work, Cost) fills task baseline N. -->
  <xsl:template name="udfFields" xmlns="">
    <xsl:variable name="kindsTree">
      <xsl:for-each select="$p/UDFType">
        <xsl:value-of select="cf:addUdfMetaDataMapping($cf, number(ObjectId), string(SubjectArea), string(DataType), string(Title))"/>
        <xsl:variable name="id" select="number(ObjectId)"/>
        <xsl:variable name="isCost">
          <xsl:choose>
            <xsl:when test="SubjectArea = 'Activity'"><xsl:value-of select="cf:isTaskCostDataType($cf, $id)"/></xsl:when>
            <xsl:when test="SubjectArea = 'WBS'"><xsl:value-of select="cf:isWbsCostDataType($cf, $id)"/></xsl:when>
            <xsl:when test="SubjectArea = 'Resource'"><xsl:value-of select="cf:isResourceCostDataType($cf, $id)"/></xsl:when>
            <xsl:when test="SubjectArea = 'Resource Assignment'"><xsl:value-of select="cf:isAssignmentCostDataType($cf, $id)"/></xsl:when>
          </xsl:choose>
        </xsl:variable>
        <xsl:variable name="baselineKind" select="substring-after(Title, ' ')"/>
        <u type="{ObjectId}" subject="{SubjectArea}" title="{Title}">
          <xsl:attribute name="group">
            <xsl:choose>
              <xsl:when test="SubjectArea = 'Activity' or SubjectArea = 'WBS'">Task</xsl:when>
              <xsl:when test="SubjectArea = 'Resource Assignment'">Assignment</xsl:when>
              <xsl:otherwise><xsl:value-of select="SubjectArea"/></xsl:otherwise>
            </xsl:choose>
          </xsl:attribute>
          <xsl:attribute name="kind">
            <xsl:choose>
              <xsl:when test="SubjectArea = 'Activity' and starts-with(Title, 'Baseline') and contains('|Start|Finish|Duration|Work|Cost|', concat('|', $baselineKind, '|'))">Baseline</xsl:when>
              <xsl:when test="$isCost = 1">Cost</xsl:when>
              <xsl:when test="DataType = 'Text' and contains(concat(',', $flagUdfTitles, ','), concat(',', Title, ','))">Flag</xsl:when>
              <xsl:when test="DataType = 'Text'">Text</xsl:when>
              <xsl:when test="DataType = 'Start Date'">Start</xsl:when>
              <xsl:when test="DataType = 'Finish Date'">Finish</xsl:when>
              <xsl:when test="contains(concat(',', $durationUdfTitles, ','), concat(',', Title, ','))">Duration</xsl:when>
              <xsl:otherwise>Number</xsl:otherwise>
            </xsl:choose>
          </xsl:attribute>
          <xsl:if test="SubjectArea = 'WBS'">
            <xsl:attribute name="twin"><xsl:value-of select="../UDFType[SubjectArea = 'Activity' and Title = current()/Title]/ObjectId"/></xsl:attribute>
          </xsl:if>
        </u>
      </xsl:for-each>
    </xsl:variable>
    <xsl:variable name="kinds" select="xalan:nodeset($kindsTree)/*"/>
    <xsl:for-each select="$kinds">
      <xsl:variable name="owner" select="$kinds[@type = current()/@twin] | self::*[not(string(@twin))]"/>
      <xsl:variable name="n" select="count($owner/preceding-sibling::*[@group = $owner/@group and @kind = $owner/@kind and not(string(@twin))]) + 1"/>
      <u type="{@type}" subject="{@subject}" title="{@title}" kind="{$owner/@kind}" twin="{@twin}">
        <xsl:choose>
          <xsl:when test="@kind = 'Baseline'">
            <xsl:attribute name="field"><xsl:value-of select="-@type"/></xsl:attribute>
          </xsl:when>
          <xsl:when test="$fieldTable[@g = $owner/@group and @k = $owner/@kind][$n]">
            <xsl:attribute name="field"><xsl:value-of select="$fieldTable[@g = $owner/@group and @k = $owner/@kind][$n]/@id"/></xsl:attribute>
          </xsl:when>
        </xsl:choose>
      </u>
    </xsl:for-each>
  </xsl:template>

  <!-- Registers each field's kind, and the baselines kind by kind in the order of their numbers. -->
  <xsl:template match="u" mode="register">
    <xsl:choose>
      <xsl:when test="@kind = 'Cost'"><xsl:value-of select="cf:addCostFieldId($cf, number(@field))"/></xsl:when>
      <xsl:when test="@kind = 'Duration'"><xsl:value-of select="cf:addDurationFieldId($cf, number(@field))"/></xsl:when>
      <xsl:when test="@kind = 'Flag'"><xsl:value-of select="cf:addFlagFieldId($cf, number(@field))"/></xsl:when>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="registerBaselines">
    <xsl:param name="baselines"/>
    <xsl:value-of select="cf:resetBaselineN($cf)"/>
    <xsl:for-each select="$baselines[substring-after(@title, ' ') = 'Cost']">
      <xsl:sort select="substring-before(substring-after(@title, 'Baseline'), ' ')" data-type="number"/>
      <xsl:value-of select="cf:addBaselineNCostFieldId($cf, number(@field))"/>
    </xsl:for-each>
    <xsl:value-of select="cf:resetBaselineN($cf)"/>
    <xsl:for-each select="$baselines[substring-after(@title, ' ') = 'Duration']">
      <xsl:sort select="substring-before(substring-after(@title, 'Baseline'), ' ')" data-type="number"/>
      <xsl:value-of select="cf:addBaselineNDurationFieldId($cf, number(@field))"/>
    </xsl:for-each>
    <xsl:value-of select="cf:resetBaselineN($cf)"/>
    <xsl:for-each select="$baselines[substring-after(@title, ' ') = 'Work']">
      <xsl:sort select="substring-before(substring-after(@title, 'Baseline'), ' ')" data-type="number"/>
      <xsl:value-of select="cf:addBaselineNWorkFieldId($cf, number(@field))"/>
    </xsl:for-each>
    <xsl:value-of select="cf:resetBaselineN($cf)"/>
    <xsl:for-each select="$baselines[substring-after(@title, ' ') = 'Start']">
      <xsl:sort select="substring-before(substring-after(@title, 'Baseline'), ' ')" data-type="number"/>
      <xsl:value-of select="cf:addBaselineNStartFieldId($cf, number(@field))"/>
    </xsl:for-each>
    <xsl:value-of select="cf:resetBaselineN($cf)"/>
    <xsl:for-each select="$baselines[substring-after(@title, ' ') = 'Finish']">
      <xsl:sort select="substring-before(substring-after(@title, 'Baseline'), ' ')" data-type="number"/>
      <xsl:value-of select="cf:addBaselineNFinishFieldId($cf, number(@field))"/>
    </xsl:for-each>
  </xsl:template>

  <!-- The field's definition: its alias is registered for the value lookups; baseline fields and
       the twins of activity fields are not defined again. -->
  <xsl:template match="u" mode="definition">
    <xsl:variable name="field" select="number(@field)"/>
    <xsl:variable name="alias" select="cm:replaceInvalidCharacters($cm, string(@title), 0)"/>
    <xsl:variable name="definition">
      <xsl:choose>
        <xsl:when test="@subject = 'Activity'"><xsl:copy-of select="cf:getTaskExtendedAttributeNode($cf, $field, string(@title))"/></xsl:when>
        <xsl:when test="@subject = 'WBS'"><xsl:copy-of select="cf:getWbsExtendedAttributeNode($cf, $field, string(@title))"/></xsl:when>
        <xsl:when test="@subject = 'Resource'"><xsl:copy-of select="cf:getResourceExtendedAttributeNode($cf, $field, string(@title))"/></xsl:when>
        <xsl:when test="@subject = 'Resource Assignment'"><xsl:copy-of select="cf:getAssignmentExtendedAttributeNode($cf, $field, string(@title))"/></xsl:when>
      </xsl:choose>
    </xsl:variable>
    <xsl:if test="not(string(@twin)) and cf:isBaselineNFieldId($cf, $field) = 0">
      <ExtendedAttribute>
        <FieldID><xsl:value-of select="xalan:nodeset($definition)/*/FieldID"/></FieldID>
        <FieldName><xsl:value-of select="$fieldTable[@id = $field]/@k"/><xsl:value-of select="count($fieldTable[@id = $field]/preceding-sibling::*[@g = $fieldTable[@id = $field]/@g and @k = $fieldTable[@id = $field]/@k]) + 1"/></FieldName>
        <Alias><xsl:value-of select="$alias"/></Alias>
      </ExtendedAttribute>
    </xsl:if>
    <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
  </xsl:template>

  <!-- A UDF value of an activity, WBS, resource or assignment in its MSP field, converted to the
       field's kind; baseline values are left to the task's baselines. -->
  <xsl:template match="UDF" mode="value">
    <xsl:param name="subject"/>
    <xsl:variable name="type" select="number(TypeObjectId)"/>
    <xsl:variable name="field">
      <xsl:choose>
        <xsl:when test="$subject = 'Activity'"><xsl:value-of select="cf:getTaskCustomFieldId($cf, $type)"/></xsl:when>
        <xsl:when test="$subject = 'WBS'"><xsl:value-of select="cf:getWbsCustomFieldId($cf, $type)"/></xsl:when>
        <xsl:when test="$subject = 'Resource'"><xsl:value-of select="cf:getResourceCustomFieldId($cf, $type)"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="cf:getAssignmentCustomFieldId($cf, $type)"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="valueName">
      <xsl:choose>
        <xsl:when test="$subject = 'Activity'"><xsl:value-of select="cf:getTaskDataTypeNodeName($cf, $type)"/></xsl:when>
        <xsl:when test="$subject = 'WBS'"><xsl:value-of select="cf:getWbsDataTypeNodeName($cf, $type)"/></xsl:when>
        <xsl:when test="$subject = 'Resource'"><xsl:value-of select="cf:getResourceDataTypeNodeName($cf, $type)"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="cf:getAssignmentDataTypeNodeName($cf, $type)"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="value" select="string(*[local-name() = $valueName])"/>
    <xsl:if test="$field &gt; 0 and cf:isBaselineNFieldId($cf, number($field)) = 0">
      <ExtendedAttribute>
        <FieldID><xsl:value-of select="$field"/></FieldID>
        <Value>
          <xsl:choose>
            <xsl:when test="cf:isFlagFieldId($cf, number($field)) = 1"><xsl:value-of select="cf:isYes($cf, $value)"/></xsl:when>
            <xsl:when test="cf:isDurationFieldId($cf, number($field)) = 1"><xsl:value-of select="cm:getDuration($cm, number($value))"/></xsl:when>
            <xsl:when test="cf:isCostFieldId($cf, number($field)) = 1"><xsl:value-of select="cm:getCost($cm, number($value), number($exchangeRate))"/></xsl:when>
            <xsl:otherwise><xsl:value-of select="$value"/></xsl:otherwise>
          </xsl:choose>
        </Value>
      </ExtendedAttribute>
    </xsl:if>
  </xsl:template>

  <!-- ===================== Outline codes from code types ===================== -->

  <xsl:template match="ActivityCodeType | ResourceCodeType">
    <xsl:variable name="isTask" select="self::ActivityCodeType"/>
    <xsl:variable name="n" select="count(preceding-sibling::*[name() = name(current())]) + 1"/>
    <xsl:variable name="field">
      <xsl:choose>
        <xsl:when test="$isTask"><xsl:value-of select="188744096 + 2 * ($n - 1)"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="205521174 + 2 * ($n - 1)"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="guid" select="cm:generateGUID($cm)"/>
    <xsl:choose>
      <xsl:when test="$isTask"><xsl:value-of select="cf:addTaskOutlineCodeFieldIdMap($cf, number($field), number(ObjectId))"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="cf:addResourceOutlineCodeFieldIdMap($cf, number($field), number(ObjectId))"/></xsl:otherwise>
    </xsl:choose>
    <xsl:value-of select="cf:addOutlineCodeExtendedAttribute($cf, number($field), string(Name), string($guid))"/>
    <xsl:value-of select="cf:clearValueMetaDataNodeList($cf)"/>
    <xsl:for-each select="../ActivityCode[$isTask and CodeTypeObjectId = current()/ObjectId] | ../ResourceCode[not($isTask) and CodeTypeObjectId = current()/ObjectId]">
      <xsl:variable name="parent">
        <xsl:value-of select="ParentObjectId"/>
        <xsl:if test="not(string(ParentObjectId))">-1</xsl:if>
      </xsl:variable>
      <xsl:value-of select="cf:addValueMetaData($cf, number(ObjectId), number($parent), string(CodeValue), string(Description))"/>
    </xsl:for-each>
    <xsl:variable name="values" select="cf:getOrderedValueMetaDataNodeList($cf)"/>
    <OutlineCode>
      <Guid><xsl:value-of select="$guid"/></Guid>
      <FieldID><xsl:value-of select="$field"/></FieldID>
      <FieldName>Outline Code<xsl:value-of select="$n"/></FieldName>
      <Alias><xsl:value-of select="cm:replaceInvalidCharacters($cm, string(Name), 0)"/></Alias>
      <Values>
        <xsl:for-each select="$values">
          <Value>
            <ValueID><xsl:value-of select="ObjectId"/></ValueID>
            <ParentValueID>
              <xsl:value-of select="ParentObjectId[. = $values/ObjectId]"/>
              <xsl:if test="not(ParentObjectId = $values/ObjectId)">0</xsl:if>
            </ParentValueID>
            <Value><xsl:value-of select="CodeValue"/></Value>
            <Description><xsl:value-of select="Description"/></Description>
          </Value>
        </xsl:for-each>
      </Values>
      <Masks>
        <xsl:call-template name="masks">
          <xsl:with-param name="count" select="cf:getMaxValueLevel($cf)"/>
        </xsl:call-template>
      </Masks>
    </OutlineCode>
    <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
  </xsl:template>

  <xsl:template name="masks">
    <xsl:param name="count"/>
    <xsl:param name="level" select="1"/>
    <xsl:if test="$level &lt;= $count">
      <Mask>
        <Level><xsl:value-of select="$level"/></Level>
        <Type>3</Type>
        <Length>0</Length>
        <Separator>.</Separator>
      </Mask>
      <xsl:call-template name="masks">
        <xsl:with-param name="count" select="$count"/>
        <xsl:with-param name="level" select="$level + 1"/>
      </xsl:call-template>
    </xsl:if>
  </xsl:template>

  <!-- A code assignment of an activity or resource as an outline code value. -->
  <xsl:template match="Code">
    <xsl:param name="isTask"/>
    <OutlineCode>
      <FieldID>
        <xsl:choose>
          <xsl:when test="$isTask"><xsl:value-of select="cf:getTaskOutlineCodeFieldId($cf, number(TypeObjectId))"/></xsl:when>
          <xsl:otherwise><xsl:value-of select="cf:getResourceOutlineCodeFieldId($cf, number(TypeObjectId))"/></xsl:otherwise>
        </xsl:choose>
      </FieldID>
      <ValueID><xsl:value-of select="ValueObjectId"/></ValueID>
    </OutlineCode>
  </xsl:template>

  <!-- ===================== Calendars ===================== -->

  <xsl:template match="WorkTime[Start]">
    <WorkingTime>
      <FromTime><xsl:value-of select="Start"/></FromTime>
      <ToTime><xsl:value-of select="ca:getAdjustedToTime($ca, Finish)"/></ToTime>
    </WorkingTime>
  </xsl:template>

  <xsl:template match="Calendar">
    <Calendar>
      <UID><xsl:value-of select="ObjectId"/></UID>
      <Name><xsl:value-of select="cm:replaceInvalidCharacters($cm, string(Name), 0)"/></Name>
      <IsBaseCalendar>1</IsBaseCalendar>
      <BaseCalendarUID>-1</BaseCalendarUID>
      <WeekDays>
        <xsl:for-each select="StandardWorkWeek/StandardWorkHours">
          <WeekDay>
            <DayType><xsl:value-of select="ca:getDayType($ca, string(DayOfWeek))"/></DayType>
            <DayWorking><xsl:value-of select="number(boolean(WorkTime/Start))"/></DayWorking>
            <xsl:if test="WorkTime/Start">
              <WorkingTimes><xsl:apply-templates select="WorkTime[Start]"/></WorkingTimes>
            </xsl:if>
          </WeekDay>
        </xsl:for-each>
        <xsl:for-each select="HolidayExceptions/HolidayOrException">
          <WeekDay>
            <DayType>0</DayType>
            <DayWorking><xsl:value-of select="number(boolean(WorkTime/Start))"/></DayWorking>
            <TimePeriod>
              <FromDate><xsl:value-of select="substring(Date, 1, 10)"/>T00:00:00</FromDate>
              <ToDate><xsl:value-of select="substring(Date, 1, 10)"/>T23:59:00</ToDate>
            </TimePeriod>
            <xsl:if test="WorkTime/Start">
              <WorkingTimes><xsl:apply-templates select="WorkTime[Start]"/></WorkingTimes>
            </xsl:if>
          </WeekDay>
        </xsl:for-each>
      </WeekDays>
    </Calendar>
    <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
  </xsl:template>

  <!-- ===================== Tasks from activities ===================== -->

  <xsl:template match="Activity">
    <xsl:param name="level"/>
    <xsl:variable name="objectId" select="string(ObjectId)"/>
    <xsl:variable name="expenses" select="../ActivityExpense[ActivityObjectId = $objectId]"/>
    <Task>
      <UID><xsl:value-of select="cm:getTaskUID($cm, number(ObjectId))"/></UID>
      <ID><xsl:value-of select="tm:getNextID($tm)"/></ID>
      <Name><xsl:value-of select="Name"/></Name>
      <Type><xsl:value-of select="tm:getType($tm, string(DurationType))"/></Type>
      <WBS>
        <xsl:if test="string(WBSObjectId)"><xsl:value-of select="tm:getWBS($tm, number(WBSObjectId))"/>.</xsl:if>
        <xsl:value-of select="Id"/>
      </WBS>
      <OutlineLevel><xsl:value-of select="$level"/></OutlineLevel>
      <Priority><xsl:value-of select="tm:getPriority($tm, string(LevelingPriority))"/></Priority>
      <Start><xsl:value-of select="PlannedStartDate"/></Start>
      <Finish><xsl:value-of select="PlannedFinishDate"/></Finish>
      <Duration><xsl:value-of select="cm:getDuration($cm, number(PlannedDuration))"/></Duration>
      <DurationFormat>5</DurationFormat>
      <Milestone><xsl:value-of select="tm:getIsMilestone($tm, string(Type))"/></Milestone>
      <Summary>0</Summary>
      <xsl:if test="$expenses">
        <FixedCost><xsl:value-of select="cm:getCost($cm, sum($expenses/PlannedCost), number($exchangeRate))"/></FixedCost>
      </xsl:if>
      <FixedCostAccrual><xsl:value-of select="tm:getAccrual($tm, $expenses/AccrualType)"/></FixedCostAccrual>
      <xsl:if test="string(ActualStartDate)">
        <ActualStart><xsl:value-of select="ActualStartDate"/></ActualStart>
      </xsl:if>
      <xsl:if test="string(ActualFinishDate)">
        <ActualFinish><xsl:value-of select="ActualFinishDate"/></ActualFinish>
      </xsl:if>
      <ConstraintType><xsl:value-of select="tm:getConstraintType($tm, string(PrimaryConstraintType))"/></ConstraintType>
      <CalendarUID>
        <xsl:value-of select="CalendarObjectId"/>
        <xsl:if test="not(string(CalendarObjectId))">-1</xsl:if>
      </CalendarUID>
      <xsl:if test="string(PrimaryConstraintDate)">
        <ConstraintDate><xsl:value-of select="PrimaryConstraintDate"/></ConstraintDate>
      </xsl:if>
      <IgnoreResourceCalendar><xsl:value-of select="tm:getIgnoreResourceCalendar($tm, string(Type))"/></IgnoreResourceCalendar>
      <xsl:if test="../ActivityNote[ActivityObjectId = $objectId]">
        <Notes>
          <xsl:for-each select="../ActivityNote[ActivityObjectId = $objectId]">
            <xsl:if test="position() &gt; 1"><xsl:text>&#10;</xsl:text></xsl:if>
            <xsl:value-of select="no:getNameFromObjectId($no, number(NotebookTopicObjectId))"/>
            <xsl:text>: </xsl:text>
            <xsl:value-of select="cm:getRawTextFromHtmlString($cm, string(Note))"/>
          </xsl:for-each>
        </Notes>
      </xsl:if>
      <xsl:for-each select="../Relationship[SuccessorActivityObjectId = $objectId]">
        <PredecessorLink>
          <PredecessorUID><xsl:value-of select="cm:getTaskUID($cm, number(PredecessorActivityObjectId))"/></PredecessorUID>
          <Type><xsl:value-of select="tm:getLinkType($tm, string(Type))"/></Type>
          <LinkLag><xsl:value-of select="round(Lag * 600)"/></LinkLag>
          <LagFormat>5</LagFormat>
        </PredecessorLink>
      </xsl:for-each>
      <xsl:apply-templates select="UDF" mode="value">
        <xsl:with-param name="subject" select="'Activity'"/>
      </xsl:apply-templates>
      <xsl:value-of select="cf:clearBaselineData($cf)"/>
      <xsl:for-each select="UDF">
        <xsl:variable name="field" select="cf:getTaskCustomFieldId($cf, number(TypeObjectId))"/>
        <xsl:if test="cf:isBaselineNFieldId($cf, $field) = 1">
          <xsl:variable name="valueName" select="cf:getTaskDataTypeNodeName($cf, number(TypeObjectId))"/>
          <xsl:value-of select="cf:addBaselineData($cf, $field, string(*[local-name() = $valueName]), number($exchangeRate))"/>
        </xsl:if>
      </xsl:for-each>
      <xsl:apply-templates select="cf:getBaselineDataNodeList($cf)" mode="msp"/>
      <xsl:apply-templates select="Code">
        <xsl:with-param name="isTask" select="true()"/>
      </xsl:apply-templates>
    </Task>
    <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
  </xsl:template>

  <!-- ===================== Resources ===================== -->

  <xsl:template match="Resource">
    <xsl:variable name="rate" select="../ResourceRate[ResourceObjectId = current()/ObjectId][last()]"/>
    <xsl:variable name="calendar">
      <xsl:value-of select="CalendarObjectId"/>
      <xsl:if test="not(string(CalendarObjectId))">-1</xsl:if>
    </xsl:variable>
    <Resource>
      <UID><xsl:value-of select="cm:getResourceUID($cm, number(ObjectId))"/></UID>
      <ID><xsl:value-of select="position()"/></ID>
      <Name><xsl:value-of select="cm:replaceInvalidCharacters($cm, string(Name), 0)"/></Name>
      <Type><xsl:value-of select="rs:getResourceType($rs, number(ObjectId), string(ResourceType))"/></Type>
      <Initials><xsl:value-of select="Id"/></Initials>
      <xsl:if test="string(UnitOfMeasureObjectId)">
        <MaterialLabel><xsl:value-of select="um:getMaterialLabelFromUomObjectId($um, number(UnitOfMeasureObjectId))"/></MaterialLabel>
      </xsl:if>
      <xsl:if test="string($rate/MaxUnitsPerTime)">
        <MaxUnits><xsl:value-of select="$rate/MaxUnitsPerTime"/></MaxUnits>
      </xsl:if>
      <StandardRate><xsl:value-of select="cm:getRate($cm, number($rate/PricePerUnit), number($exchangeRate))"/></StandardRate>
      <CalendarUID><xsl:value-of select="ca:getResourceCalendarUID($ca, number(ObjectId), number($calendar))"/></CalendarUID>
      <xsl:apply-templates select="UDF" mode="value">
        <xsl:with-param name="subject" select="'Resource'"/>
      </xsl:apply-templates>
      <xsl:apply-templates select="Code">
        <xsl:with-param name="isTask" select="false()"/>
      </xsl:apply-templates>
    </Resource>
    <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
  </xsl:template>

  <!-- ===================== Assignments ===================== -->

  <xsl:template match="ResourceAssignment">
    <xsl:variable name="uid" select="cm:getNextUID($cm)"/>
    <Assignment>
      <UID><xsl:value-of select="$uid"/></UID>
      <TaskUID><xsl:value-of select="cm:getTaskUID($cm, number(ActivityObjectId))"/></TaskUID>
      <ResourceUID><xsl:value-of select="cm:getResourceUID($cm, number(ResourceObjectId))"/></ResourceUID>
      <CostRateTable><xsl:value-of select="as:getCostRateTable($as, string(RateType))"/></CostRateTable>
      <Finish><xsl:value-of select="PlannedFinishDate"/></Finish>
      <xsl:if test="UDF[TypeObjectId = cf:getAssignmentUdfTypeObjectId($cf, 'Notes')]">
        <Notes><xsl:value-of select="UDF[TypeObjectId = cf:getAssignmentUdfTypeObjectId($cf, 'Notes')]/TextValue"/></Notes>
      </xsl:if>
      <RemainingWork><xsl:value-of select="cm:getDuration($cm, number(RemainingUnits))"/></RemainingWork>
      <Start><xsl:value-of select="PlannedStartDate"/></Start>
      <Units>
        <xsl:choose>
          <xsl:when test="rs:isMaterial($rs, number(ResourceObjectId)) = 1"><xsl:value-of select="PlannedUnits"/></xsl:when>
          <xsl:when test="string(PlannedUnitsPerTime)"><xsl:value-of select="PlannedUnitsPerTime"/></xsl:when>
          <xsl:otherwise>1</xsl:otherwise>
        </xsl:choose>
      </Units>
      <Work><xsl:value-of select="cm:getDuration($cm, number(PlannedUnits))"/></Work>
      <WorkContour><xsl:value-of select="as:getWorkContour($as, number(ResourceCurveObjectId))"/></WorkContour>
      <xsl:apply-templates select="UDF" mode="value">
        <xsl:with-param name="subject" select="'Resource Assignment'"/>
      </xsl:apply-templates>
      <xsl:for-each select="Spread">
        <xsl:variable name="unit" select="as:getTimephaedDataUnitFromPeriodType($as, string(PeriodType))"/>
        <xsl:for-each select="Period/PlannedUnits | Period/RemainingUnits">
          <TimephasedData>
            <Type>
              <xsl:choose>
                <xsl:when test="self::PlannedUnits">4</xsl:when>
                <xsl:otherwise>1</xsl:otherwise>
              </xsl:choose>
            </Type>
            <UID><xsl:value-of select="$uid"/></UID>
            <Start><xsl:value-of select="../StartDate"/></Start>
            <Finish><xsl:value-of select="../EndDate"/></Finish>
            <Unit><xsl:value-of select="$unit"/></Unit>
            <Value><xsl:value-of select="cm:getDuration($cm, number(.))"/></Value>
          </TimephasedData>
        </xsl:for-each>
      </xsl:for-each>
    </Assignment>
    <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
  </xsl:template>
</xsl:stylesheet>
