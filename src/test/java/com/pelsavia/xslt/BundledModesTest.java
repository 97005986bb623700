package com.pelsavia.xslt;

import static com.pelsavia.xslt.XsltMainTest.SAMPLES;
import static com.pelsavia.xslt.XsltMainTest.read;
import static com.pelsavia.xslt.XsltMainTest.xsltMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsavia.xslt.XsltMainTest.Run;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the modes with bundled stylesheets and schemas from the start command, on the samples.
 */
public class BundledModesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static void assertHas(String text, String... expected)
    {
        for (String part : expected)
        {
            assertTrue("missing " + part, text.contains(part));
        }
    }

    @Test
    public void convertsP6ToUncefact() throws Exception
    {
        File target = new File(folder.getRoot(), "schedule.xml");
        Run run = xsltMain(folder.getRoot(), true, "transform=1", "validate=1", "mode=PRM2UNCEFACT",
                "sourcexml=" + SAMPLES + "project.p6.xml", "targetxml=" + target);

        assertEquals(0, run.exitCode);
        String schedule = read(target).replaceAll(">\\s+<", "><");
        assertHas(schedule, "<ram:WorkDayCode>MON</ram:WorkDayCode>",
                "<ram:ID>TR1</ram:ID><ram:ActivityID>A1000</ram:ActivityID><ram:Name>Excavate</ram:Name><ram:WBSID>CIV.FND</ram:WBSID><ram:TypeCode>AC</ram:TypeCode>",
                "<ram:PlannedStartDateTime>2026-03-02</ram:PlannedStartDateTime><ram:PlannedEndDateTime>2026-03-04</ram:PlannedEndDateTime><ram:ConstraintTypeCode>SNET</ram:ConstraintTypeCode>",
                "<ram:PlannedCostAmount>1235</ram:PlannedCostAmount>",
                "<ram:ID>TR3</ram:ID><ram:ActivityID>A1020</ram:ActivityID><ram:Name>Site supervision</ram:Name><ram:WBSID>CIV</ram:WBSID><ram:TypeCode>HAM</ram:TypeCode>",
                "<ram:PrecedingTaskID>TR1</ram:PrecedingTaskID><ram:TypeCode>S2S</ram:TypeCode><ram:LagDurationMeasure unitCode=\"HUR\">8</ram:LagDurationMeasure>",
                "<ram:TypeCode>MS</ram:TypeCode>", "<ram:ConstraintTypeCode>MFON</ram:ConstraintTypeCode>",
                "<ram:PrecedingTaskID>TR3</ram:PrecedingTaskID><ram:TypeCode>S2F</ram:TypeCode>");
        assertHas(run.log, "<Activity>                              -->  <ScheduledProjectScheduleTask>      : 4",
                ">>>>> Transformation successful <<<<<");
        assertTrue(!run.log.contains(":: Validation ::"));
    }
}
