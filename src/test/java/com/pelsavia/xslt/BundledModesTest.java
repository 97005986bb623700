/*
 * Runs XsltMain in a separate JVM for each bundled mode named here, with transformation and
 * validation both on and the samples as input. Each run's exit code, log and target text are
 * checked. The convert helper wraps one run: it returns the target's text and leaves the Run in a
 * one-element array, so callers can check both. Targets are compared with the whitespace between
 * tags removed, so the expected fragments are written without indentation. The round-trip test
 * feeds the MSP2PRM.xml written by a first run into PRM2MSP, so the two runs must happen in that
 * order.
 */
package com.pelsavia.xslt;

import static com.pelsavia.xslt.XsltMainTest.SAMPLES;
import static com.pelsavia.xslt.XsltMainTest.read;
import static com.pelsavia.xslt.XsltMainTest.xsltMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsavia.xslt.XsltMainTest.Run;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the modes with bundled stylesheets and schemas from the start command, on the samples.
 */
public class BundledModesTest
{
    /**
     * Each test gets a fresh folder that serves as the child JVM's working directory, so xslt.log,
     * stdout.txt and stderr.txt never carry over from another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Checks each fragment by plain substring search, in any order; the failure message names the
     * first fragment that is missing, because assertTrue stops the loop there.
     */
    static void assertHas(String text, String... expected)
    {
        for (String part : expected)
        {
            assertTrue("missing " + part, text.contains(part));
        }
    }

    /** Runs one bundled mode with transform and validate on a sample; returns the target's text. */
    String convert(String mode, String sample, Run[] runs) throws Exception
    {
        // The target is named after the mode, so its output can be found later by mode name;
        // keepsTheMspProjectThroughP6AndBack reads MSP2PRM.xml this way.
        File target = new File(folder.getRoot(), mode + ".xml");
        // The Run goes into runs[0] because the method already returns the target text; callers
        // read runs[0].log right after the call.
        runs[0] = xsltMain(folder.getRoot(), true, "transform=1", "validate=1", "mode=" + mode,
                "sourcexml=" + SAMPLES + sample, "targetxml=" + target);
        // A failed run stops here, before its target is read. Validation errors alone still exit
        // with 0 (see validatesAgainstTheUsersSchema), which is why callers also look for the
        // success line in the log.
        assertEquals(0, runs[0].exitCode);
        // Removes whitespace between adjacent tags so fragments match whatever indentation the
        // output has, e.g. "<a>\n  <b>" becomes "<a><b>"; whitespace inside text content is kept.
        return read(target).replaceAll(">\\s+<", "><");
    }

    @Test
    public void convertsMspToP6() throws Exception
    {
        // One holder reused for every convert call; after the loop it holds the run that was made
        // last.
        Run[] runs = new Run[1];
        // The versioned modes are checked only for exit code, schema and successful validation;
        // the plain MSP2PRM run below gets the detailed checks.
        for (String mode : new String[] { "MSP2PRM_14", "MSP2PRM_15" })
        {
            convert(mode, "project.msp.xml", runs);
            // Both versioned modes are expected to validate against the same bundled schema,
            // p6apibo.xsd.
            assertHas(runs[0].log, "Source XSD:         /com/pelsavia/xslt/xsd/p6apibo.xsd", ">>>>> Validation successful <<<<<");
        }
        String p6 = convert("MSP2PRM", "project.msp.xml", runs);

        // The log counts elements from source to target. Four Task elements become four Activity
        // elements, and four PredecessorLink elements become four Relationship elements. One
        // TimephasedData is counted under an assignment whose WorkContour is not 8.
        assertHas(runs[0].log, ">>>>> Validation successful <<<<<",
                "Project/Assignments/Assignment[WorkContour<>8]/TimephasedData          : 1",
                "<Task>                                  -->  <Activity>                          : 4",
                "<PredecessorLink>                       -->  <Relationship>                      : 4");
        // The fragments cover calendars and holidays, units of measure, UDF types and values,
        // codes, resources and rates, WBS, activities, notes, assignments with their spread and
        // curve, and relationships with type and lag. Because whitespace between tags was removed,
        // each fragment must appear as adjacent elements; text stays escaped, as in "Dig &amp;
        // Co".
        assertHas(p6, "<HolidayOrException><Date>2026-03-06T00:00:00.000</Date><WorkTime xsi:nil=\"true\"/></HolidayOrException>",
                "<DayOfWeek>Monday</DayOfWeek><WorkTime><Start>08:00:00</Start><Finish>11:59:00</Finish></WorkTime>",
                "<UnitOfMeasure><Abbreviation>m3</Abbreviation><Name>m3</Name><ObjectId>1</ObjectId></UnitOfMeasure>",
                "<UDFType><DataType>Text</DataType><IsSecureCode>0</IsSecureCode><ObjectId>1</ObjectId><SubjectArea>Activity</SubjectArea><Title>Contractor</Title></UDFType>",
                "<ActivityCode><ObjectId>100002</ObjectId><CodeTypeObjectId>1</CodeTypeObjectId><CodeValue>S</CodeValue>",
                "<Name>Concrete</Name><ResourceType>Material</ResourceType><IsOvertimeAllowed>0</IsOvertimeAllowed><UnitOfMeasureObjectId>1</UnitOfMeasureObjectId>",
                "<MaxUnitsPerTime>2.0</MaxUnitsPerTime><ObjectId>2</ObjectId><PricePerUnit>45.0</PricePerUnit><PricePerUnit2>60.0</PricePerUnit2><ResourceObjectId>1</ResourceObjectId>",
                "<WBS><ObjectId>4</ObjectId><ParentObjectId>0</ParentObjectId><ProjectObjectId>0</ProjectObjectId><Code>2</Code><Name>Mechanical works</Name>",
                "<ObjectId>2</ObjectId><Id>2</Id><Name>Excavate</Name><ProjectObjectId>0</ProjectObjectId><WBSObjectId>1</WBSObjectId>",
                "<Status>Completed</Status>", "<PrimaryConstraintType>Start On or After</PrimaryConstraintType>",
                "<UDF><TypeObjectId>1</TypeObjectId><TextValue>Dig &amp; Co</TextValue></UDF><UDF><TypeObjectId>3</TypeObjectId><DoubleValue>4</DoubleValue></UDF>",
                "<Name>Pump house ready</Name><ProjectObjectId>0</ProjectObjectId><WBSObjectId>4</WBSObjectId><CalendarObjectId>1</CalendarObjectId><Type>Start Milestone</Type>",
                "<RateType>Price / Unit 2</RateType><Spread>", "<PlannedUnits>10.0</PlannedUnits>",
                "<ResourceCurveObjectId>11</ResourceCurveObjectId>",
                "<AccrualType>End of Activity</AccrualType><ActivityObjectId>3</ActivityObjectId><ActualCost>0.0</ActualCost>",
                "<PlannedCost>1500.0</PlannedCost>",
                "<ActivityNote><ActivityObjectId>2</ActivityObjectId><Note>Keep the spoil on site.</Note><NotebookTopicObjectId>3</NotebookTopicObjectId>",
                "<Note>Pump house for the north field.</Note><NotebookTopicObjectId>1</NotebookTopicObjectId><ObjectId>1</ObjectId>",
                "<Note>Civil works by the local contractor.</Note><NotebookTopicObjectId>2</NotebookTopicObjectId><ObjectId>2</ObjectId><ProjectObjectId>0</ProjectObjectId><WBSObjectId>1</WBSObjectId>",
                "<Lag>16</Lag><ObjectId>2</ObjectId><PredecessorActivityObjectId>3</PredecessorActivityObjectId><PredecessorProjectObjectId>0</PredecessorProjectObjectId><SuccessorActivityObjectId>5</SuccessorActivityObjectId><SuccessorProjectObjectId>0</SuccessorProjectObjectId><Type>Start to Start</Type>",
                "<PredecessorActivityObjectId>2</PredecessorActivityObjectId><PredecessorProjectObjectId>0</PredecessorProjectObjectId><SuccessorActivityObjectId>5</SuccessorActivityObjectId><SuccessorProjectObjectId>0</SuccessorProjectObjectId><Type>Finish to Finish</Type>");

        // The contoured assignment's time-phased data as actual work (type 2) alone gives no spread.
        File actual = folder.newFile("actual.msp.xml");
        // Makes a copy of the sample in which the contoured assignment's time-phased entry has
        // type 2 instead of 4. The replaced text must occur verbatim, including the "<UID>1</UID>"
        // right after the type, or the copy is written unchanged.
        Files.write(actual.toPath(), read(new File(SAMPLES + "project.msp.xml")).replace("<Type>4</Type><UID>1</UID>", "<Type>2</Type><UID>1</UID>").getBytes("UTF-8"));
        // targetxml is relative here, so it lands in the child's working directory, the temporary
        // folder, where the last check looks for it.
        Run run = xsltMain(folder.getRoot(), true, "transform=1", "validate=1", "mode=MSP2PRM", "sourcexml=" + actual, "targetxml=actual.xml");
        assertEquals(0, run.exitCode);
        // Any exception printed to standard error fails the test even when the exit code is 0; the
        // error text becomes the failure message.
        assertTrue(run.err, !run.err.contains("Exception"));
        assertHas(run.log, ">>>>> Validation successful <<<<<");
        // With the type-4 data gone, the output must have no Spread element at all.
        assertTrue(!read(new File(folder.getRoot(), "actual.xml")).contains("<Spread>"));
    }

    @Test
    public void convertsP6ToMsp() throws Exception
    {
        Run[] runs = new Run[1];
        // Each row gives the mode, the schema it must validate against, and the SaveVersion it
        // must write. PRM2MSP_15 validates against mspdi_pj15 but is expected to write SaveVersion
        // 14.
        String[][] modes = { { "PRM2MSP_12", "mspdi_pj12", "12" }, { "PRM2MSP_14", "mspdi_pj14", "14" }, { "PRM2MSP_15", "mspdi_pj15", "14" } };
        for (String[] mode : modes)
        {
            // SaveVersion is expected right before the project Name, with no whitespace between
            // the two.
            assertHas(convert(mode[0], "project.p6.xml", runs), "<SaveVersion>" + mode[2] + "</SaveVersion><Name>PLANT.xml</Name>");
            assertHas(runs[0].log, "Source XSD:         /com/pelsavia/xslt/xsd/" + mode[1] + ".xsd", ">>>>> Validation successful <<<<<");
        }
        // Unlike the versioned modes, plain PRM2MSP must write no SaveVersion element, which the
        // last assertion checks over the whole target.
        String msp = convert("PRM2MSP", "project.p6.xml", runs);

        assertHas(runs[0].log, ">>>>> Validation successful <<<<<",
                "<Activity>                              -->  <Task>                              : 4");
        // Fragments cover the project header, outline codes with their values and mask, extended
        // attributes, calendars and exceptions, summary and detail tasks, constraints, baselines,
        // notes, links with negative lag, resources with rates, and assignments with contour and
        // time-phased data.
        assertHas(msp, "<Project xmlns=\"http://schemas.microsoft.com/project\"><Name>PLANT.xml</Name><Title>Pump plant</Title><Company>Pump Works Ltd</Company>",
                "<FieldID>188744096</FieldID><FieldName>Outline Code1</FieldName><Alias>Phase</Alias>",
                "<Value><ValueID>32</ValueID><ParentValueID>31</ParentValueID><Value>CIV</Value><Description>Civil</Description></Value>",
                "<Mask><Level>2</Level>",
                "<ExtendedAttribute><FieldID>188743786</FieldID><FieldName>Cost1</FieldName><Alias>Budget</Alias></ExtendedAttribute>",
                "<ExtendedAttribute><FieldID>205521019</FieldID><FieldName>Cost1</FieldName><Alias>Overtime rate</Alias></ExtendedAttribute>",
                "<ExtendedAttribute><FieldID>255852632</FieldID><FieldName>Text1</FieldName><Alias>Shift</Alias></ExtendedAttribute>",
                "<WorkingTime><FromTime>08:00:00</FromTime><ToTime>12:00:00</ToTime></WorkingTime>",
                "<DayType>0</DayType><DayWorking>0</DayWorking><TimePeriod><FromDate>2026-03-06T00:00:00</FromDate>",
                "<UID>2</UID><Name>Operator (day shift)</Name><IsBaseCalendar>0</IsBaseCalendar><BaseCalendarUID>1</BaseCalendarUID>",
                "<Task><UID>8</UID><ID>1</ID><Name>Civil works</Name><WBS>CIV</WBS><OutlineLevel>1</OutlineLevel><Summary>1</Summary></Task>",
                "<Name>Site supervision</Name><Type>1</Type><WBS>CIV.A1020</WBS><OutlineLevel>2</OutlineLevel><Priority>500</Priority><Start>2026-03-02T08:00:00</Start><Finish>2026-03-10T17:00:00</Finish><Duration>PT56H0M0S</Duration>",
                "<UID>1</UID><ID>4</ID><Name>Excavate</Name><Type>1</Type><WBS>CIV.FND.A1000</WBS><OutlineLevel>3</OutlineLevel><Priority>700</Priority>",
                "<ConstraintType>4</ConstraintType><CalendarUID>1</CalendarUID><ConstraintDate>2026-03-02T08:00:00</ConstraintDate><IgnoreResourceCalendar>1</IgnoreResourceCalendar>",
                "<ExtendedAttribute><FieldID>188743786</FieldID><Value>115</Value></ExtendedAttribute>",
                "<Baseline><Number>1</Number><Start>2026-03-02T08:00:00</Start></Baseline><OutlineCode><FieldID>188744096</FieldID><ValueID>32</ValueID></OutlineCode>",
                "<FixedCost>80000</FixedCost><FixedCostAccrual>1</FixedCostAccrual>", "<Notes>Site: Pour in one go.</Notes>",
                "<Milestone>1</Milestone>", "<PredecessorUID>3</PredecessorUID><Type>2</Type><LinkLag>-2400</LinkLag>",
                "<Name>Cement</Name><Type>0</Type><Initials>CEM</Initials><MaterialLabel>Tons</MaterialLabel><StandardRate>1.15</StandardRate>",
                "<ExtendedAttribute><FieldID>205521019</FieldID><Value>8225</Value></ExtendedAttribute></Resource>",
                "<WorkContour>6</WorkContour><ExtendedAttribute><FieldID>255852632</FieldID><Value>Early</Value></ExtendedAttribute><TimephasedData><Type>4</Type><UID>8</UID><Start>2026-03-02T00:00:00</Start><Finish>2026-03-03T00:00:00</Finish><Unit>2</Unit><Value>PT10H0M0S</Value>",
                "<CostRateTable>1</CostRateTable>", "<Units>12</Units><Work>PT12H0M0S</Work><WorkContour>0</WorkContour>");
        assertTrue(!msp.contains("SaveVersion"));
    }

    @Test
    public void keepsTheMspProjectThroughP6AndBack() throws Exception
    {
        Run[] runs = new Run[1];
        // Writes MSP2PRM.xml into the temporary folder; the PRM2MSP run below reads that file as
        // its source.
        convert("MSP2PRM", "project.msp.xml", runs);
        File target = new File(folder.getRoot(), "msp.xml");
        // Runs xsltMain directly rather than through convert, because convert always takes its
        // source from SAMPLES.
        Run run = xsltMain(folder.getRoot(), true, "transform=1", "validate=1", "mode=PRM2MSP",
                "sourcexml=" + new File(folder.getRoot(), "MSP2PRM.xml"), "targetxml=" + target);
        assertEquals(0, run.exitCode);
        // Uses the same whitespace removal as convert, so the fragments below are written without
        // indentation.
        String msp = read(target).replaceAll(">\\s+<", "><");

        assertHas(run.log, ">>>>> Validation successful <<<<<");
        // Checks that task names, outline, links with their type and lag, milestones, resource
        // types and assignments survive the conversion to MSP2PRM output and back.
        assertHas(msp, "<Name>Civil works</Name><WBS>1</WBS><OutlineLevel>1</OutlineLevel><Summary>1</Summary>",
                "<UID>2</UID><ID>3</ID><Name>Pour concrete</Name>", "<PredecessorUID>1</PredecessorUID><Type>1</Type><LinkLag>4800</LinkLag>",
                "<Name>Install pump</Name>", "<PredecessorUID>2</PredecessorUID><Type>3</Type><LinkLag>9600</LinkLag>",
                "<PredecessorUID>1</PredecessorUID><Type>0</Type><LinkLag>0</LinkLag>",
                "<Name>Pump house ready</Name>", "<Milestone>1</Milestone>",
                "<Name>Fitter</Name><Type>1</Type>", "<Name>Concrete</Name><Type>0</Type><Initials>CON</Initials><MaterialLabel>m3</MaterialLabel>",
                "<TaskUID>1</TaskUID><ResourceUID>5</ResourceUID><CostRateTable>1</CostRateTable>",
                "<TaskUID>3</TaskUID><ResourceUID>5</ResourceUID>", "<Work>PT64H0M0S</Work>");
    }

    @Test
    public void convertsP6ToUncefact() throws Exception
    {
        File target = new File(folder.getRoot(), "schedule.xml");
        // validate=1 is passed as for the other modes.
        Run run = xsltMain(folder.getRoot(), true, "transform=1", "validate=1", "mode=PRM2UNCEFACT",
                "sourcexml=" + SAMPLES + "project.p6.xml", "targetxml=" + target);

        assertEquals(0, run.exitCode);
        String schedule = read(target).replaceAll(">\\s+<", "><");
        // Expects the ram-prefixed output: activities become tasks with IDs TR1 and up, carrying
        // activity ID, WBS, type code, planned dates as dates only, cost, constraint codes and
        // preceding-task links with type and lag.
        assertHas(schedule, "<ram:WorkDayCode>MON</ram:WorkDayCode>",
                "<ram:ID>TR1</ram:ID><ram:ActivityID>A1000</ram:ActivityID><ram:Name>Excavate</ram:Name><ram:WBSID>CIV.FND</ram:WBSID><ram:TypeCode>AC</ram:TypeCode>",
                "<ram:PlannedStartDateTime>2026-03-02</ram:PlannedStartDateTime><ram:PlannedEndDateTime>2026-03-04</ram:PlannedEndDateTime><ram:ConstraintTypeCode>SNET</ram:ConstraintTypeCode>",
                "<ram:PlannedCostAmount>1235</ram:PlannedCostAmount>",
                "<ram:ID>TR3</ram:ID><ram:ActivityID>A1020</ram:ActivityID><ram:Name>Site supervision</ram:Name><ram:WBSID>CIV</ram:WBSID><ram:TypeCode>HAM</ram:TypeCode>",
                "<ram:PrecedingTaskID>TR1</ram:PrecedingTaskID><ram:TypeCode>S2S</ram:TypeCode><ram:LagDurationMeasure unitCode=\"HUR\">8</ram:LagDurationMeasure>",
                "<ram:TypeCode>MS</ram:TypeCode>", "<ram:ConstraintTypeCode>MFON</ram:ConstraintTypeCode>",
                "<ram:PrecedingTaskID>TR3</ram:PrecedingTaskID><ram:TypeCode>S2F</ram:TypeCode>");
        // Four Activity elements are counted as four ScheduledProjectScheduleTask elements.
        assertHas(run.log, "<Activity>                              -->  <ScheduledProjectScheduleTask>      : 4",
                ">>>>> Transformation successful <<<<<");
        // Even with validate=1, the log must show a successful transformation and no validation
        // section for this mode.
        assertTrue(!run.log.contains(":: Validation ::"));
    }
}
