<?xml version="1.0" encoding="UTF-8"?>
<!--
  P6 XML (APIBusinessObjects) to a UN/CEFACT project schedule: the document header, the project with
  its calendars' work days, and one task per activity with its sequence id, WBS path, type, dates,
  constraint, relationships and rounded amounts. Mode PRM2UNCEFACT.
-->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xalan="http://xml.apache.org/xalan"
    xmlns:rsm="urn:un:unece:uncefact:data:standard:ProjectSchedule:1"
    xmlns:ram="urn:un:unece:uncefact:data:standard:ReusableAggregateBusinessInformationEntity:1"
    xmlns:cm="xalan://com.pelsavia.xslt.ext.uncefact.prm2uncefact.CommonMappingsDelegate"
    xmlns:am="xalan://com.pelsavia.xslt.ext.uncefact.prm2uncefact.ActivityMappingsDelegate"
    xmlns:pw="xalan://com.pelsavia.xslt.common.ProgressWatch"
    exclude-result-prefixes="xalan cm am pw">

  <xsl:output method="xml" indent="yes" encoding="UTF-8" xalan:indent-amount="2"/>

  <xsl:param name="logger"/>
  <xsl:param name="progressWatch"/>

  <xsl:variable name="cm" select="cm:new($logger)"/>
  <xsl:variable name="am" select="am:new($logger)"/>

  <xsl:template match="/APIBusinessObjects">
    <xsl:variable name="project" select="Project[1]"/>
    <xsl:variable name="activities" select="$project/Activity"/>
    <xsl:value-of select="pw:setOverallTotal($progressWatch, 3)"/>

    <!-- Sequence ids, one per activity in document order, so relationships can name them too. -->
    <xsl:value-of select="am:initPrefix($am, count($activities))"/>
    <xsl:variable name="sequenceTree">
      <xsl:for-each select="$activities">
        <seq id="{ObjectId}"><xsl:value-of select="am:getSequence($am)"/></seq>
      </xsl:for-each>
    </xsl:variable>
    <xsl:variable name="sequences" select="xalan:nodeset($sequenceTree)/seq"/>
    <!-- A WBS under the project is a root (-1), even where its parent's ObjectId is a WBS's too. -->
    <xsl:for-each select="$project/WBS">
      <xsl:variable name="parent">
        <xsl:choose>
          <xsl:when test="ParentObjectId != $project/ObjectId and ParentObjectId = ../WBS/ObjectId"><xsl:value-of select="ParentObjectId"/></xsl:when>
          <xsl:otherwise>-1</xsl:otherwise>
        </xsl:choose>
      </xsl:variable>
      <xsl:value-of select="am:addWbsMetaData($am, number(ObjectId), number($parent), number(SequenceNumber), string(Code), string(Name))"/>
    </xsl:for-each>

    <rsm:ProjectSchedule>
      <rsm:ExchangedDocument>
        <ram:ID><xsl:value-of select="$project/Id"/></ram:ID>
        <ram:IssueDateTime><xsl:value-of select="cm:getCurrentDate($cm)"/></ram:IssueDateTime>
      </rsm:ExchangedDocument>
      <rsm:SpecifiedProject>
        <ram:ID><xsl:value-of select="$project/Id"/></ram:ID>
        <ram:Name><xsl:value-of select="$project/Name"/></ram:Name>
        <xsl:if test="string($project/PlannedStartDate)">
          <ram:PlannedStartDateTime><xsl:value-of select="cm:truncateTime($cm, string($project/PlannedStartDate))"/></ram:PlannedStartDateTime>
        </xsl:if>
        <xsl:if test="string($project/ScheduledFinishDate)">
          <ram:PlannedEndDateTime><xsl:value-of select="cm:truncateTime($cm, string($project/ScheduledFinishDate))"/></ram:PlannedEndDateTime>
        </xsl:if>

        <xsl:value-of select="pw:setDetailedTotal($progressWatch, 'Calendar', 'SpecifiedProjectCalendar', count(Calendar))"/>
        <xsl:for-each select="Calendar">
          <ram:SpecifiedProjectCalendar>
            <ram:ID><xsl:value-of select="ObjectId"/></ram:ID>
            <ram:Name><xsl:value-of select="Name"/></ram:Name>
            <xsl:for-each select="StandardWorkWeek/StandardWorkHours[WorkTime/Start]">
              <ram:WorkDayCode><xsl:value-of select="cm:getWorkDayCode($cm, string(DayOfWeek))"/></ram:WorkDayCode>
            </xsl:for-each>
          </ram:SpecifiedProjectCalendar>
          <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
        </xsl:for-each>
        <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

        <xsl:value-of select="pw:setDetailedTotal($progressWatch, 'Activity', 'ScheduledProjectScheduleTask', count($activities))"/>
        <xsl:for-each select="$activities">
          <xsl:variable name="objectId" select="string(ObjectId)"/>
          <ram:ScheduledProjectScheduleTask>
            <ram:ID><xsl:value-of select="$sequences[@id = $objectId]"/></ram:ID>
            <ram:ActivityID><xsl:value-of select="Id"/></ram:ActivityID>
            <ram:Name><xsl:value-of select="Name"/></ram:Name>
            <ram:WBSID><xsl:value-of select="am:getWBS($am, number(WBSObjectId))"/></ram:WBSID>
            <ram:TypeCode><xsl:value-of select="am:getActivityType($am, string(Type))"/></ram:TypeCode>
            <ram:CalendarID><xsl:value-of select="CalendarObjectId"/></ram:CalendarID>
            <ram:PlannedStartDateTime><xsl:value-of select="cm:truncateTime($cm, string(PlannedStartDate))"/></ram:PlannedStartDateTime>
            <ram:PlannedEndDateTime><xsl:value-of select="cm:truncateTime($cm, string(PlannedFinishDate))"/></ram:PlannedEndDateTime>
            <xsl:if test="string(PrimaryConstraintType) and string(PrimaryConstraintDate)">
              <ram:ConstraintTypeCode><xsl:value-of select="am:getConstraintType($am, string(PrimaryConstraintType))"/></ram:ConstraintTypeCode>
              <ram:ConstraintDateTime><xsl:value-of select="cm:truncateTime($cm, string(PrimaryConstraintDate))"/></ram:ConstraintDateTime>
            </xsl:if>
            <ram:PlannedDurationMeasure unitCode="HUR"><xsl:value-of select="am:roundOff($am, number(PlannedDuration))"/></ram:PlannedDurationMeasure>
            <ram:PlannedCostAmount><xsl:value-of select="am:roundOff($am, number(PlannedTotalCost))"/></ram:PlannedCostAmount>
            <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
            <xsl:for-each select="../Relationship[SuccessorActivityObjectId = $objectId]">
              <xsl:variable name="predecessorId" select="string(PredecessorActivityObjectId)"/>
              <ram:PrecedingProjectScheduleTaskRelationship>
                <ram:PrecedingTaskID><xsl:value-of select="$sequences[@id = $predecessorId]"/></ram:PrecedingTaskID>
                <ram:TypeCode><xsl:value-of select="am:getRelationshipType($am, string(Type))"/></ram:TypeCode>
                <ram:LagDurationMeasure unitCode="HUR"><xsl:value-of select="am:roundOff($am, number(Lag))"/></ram:LagDurationMeasure>
              </ram:PrecedingProjectScheduleTaskRelationship>
            </xsl:for-each>
          </ram:ScheduledProjectScheduleTask>
        </xsl:for-each>
        <xsl:value-of select="pw:incrementOverall($progressWatch)"/>

        <xsl:value-of select="pw:setDetailedTotal($progressWatch, 'Relationship', 'PrecedingProjectScheduleTaskRelationship', count($project/Relationship))"/>
        <xsl:value-of select="pw:incrementOverall($progressWatch)"/>
      </rsm:SpecifiedProject>
    </rsm:ProjectSchedule>
  </xsl:template>
</xsl:stylesheet>
