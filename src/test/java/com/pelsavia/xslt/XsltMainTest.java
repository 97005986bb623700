/*
 * Runs XsltMain end to end in a child JVM, configured by primavera.xslt system properties. Each
 * run is checked by its exit code, its captured standard output and error, the xslt.log left in
 * its working directory, and any target file. The static members SAMPLES, Run, xsltMain and read
 * are shared with BundledModesTest. The child-JVM cases cover a user stylesheet with a parameters
 * file, output to standard output, schema validation that passes and fails, validation of a
 * transformed target, argument errors that exit with 255, and the desktop warning. One case
 * instead drives XsltConverter in this JVM, reporting to a ProgressWindow through a ProgressWatch,
 * and inspects the window's Swing components.
 */
package com.pelsavia.xslt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavia.xslt.common.ProgressWatch;
import com.pelsavia.xslt.common.ProgressWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the tool as a user does: XsltMain in its own JVM, configured by system properties, on the
 * samples shipped in samples/.
 */
public class XsltMainTest
{
    /**
     * A fresh folder per test is both the child's working directory and the home of its output
     * files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Absolute, so the child JVM finds the samples even though it runs in another directory; the
     * trailing separator lets a file name be appended directly, as in SAMPLES + "books.xml".
     */
    static final String SAMPLES = new File("samples").getAbsolutePath() + File.separator;

    /** What one run left: its exit code, standard output and error, and the log file. */
    static class Run
    {
        /**
         * The child's exit status as returned by waitFor; argument errors show up here as 255.
         */
        int exitCode;
        String out;
        String err;
        /**
         * Empty when the child wrote no xslt.log, so contains checks then fail instead of
         * throwing.
         */
        String log;
    }

    /**
     * Starts XsltMain with the given "name=value" pairs as -Dprimavera.xslt.name=value, in dir.
     */
    static Run xsltMain(File dir, boolean headless, String... properties) throws Exception
    {
        List<String> command = new ArrayList<String>();
        // Uses the same Java runtime and class path as the test JVM, so the child loads the
        // classes under test.
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        for (String property : properties)
        {
            // For example, "transform=1" becomes -Dprimavera.xslt.transform=1.
            command.add("-Dprimavera.xslt." + property);
        }
        command.add(XsltMain.class.getName());
        // The child runs in dir, so the relative paths it is given and the xslt.log it writes are
        // both resolved there.
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir);
        if (headless)
        {
            // Without DISPLAY the child has no X display to use;
            // warnsWhereTheDesktopCannotOpenTheLog expects the desktop to be unavailable.
            builder.environment().remove("DISPLAY");
        }
        File out = new File(dir, "stdout.txt");
        File err = new File(dir, "stderr.txt");
        // Output and error go to files rather than pipes, so the child cannot block on a full pipe
        // while this thread waits in waitFor.
        Process process = builder.redirectOutput(out).redirectError(err).start();
        Run run = new Run();
        run.exitCode = process.waitFor();
        // The files are read only after the child has exited, so they hold all of its output.
        run.out = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        run.err = new String(Files.readAllBytes(err.toPath()), "UTF-8");
        File log = new File(dir, "xslt.log");
        run.log = log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
        return run;
    }

    /**
     * Reads the whole file as UTF-8; used for targets here and in BundledModesTest.
     */
    static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void transformsWithTheUsersStylesheetAndParameters() throws Exception
    {
        File target = new File(folder.getRoot(), "list.xml");
        // The parameters file sets the currency; the expected USD differs from the EUR seen in the
        // next test, which passes no parameters file.
        Run run = xsltMain(folder.getRoot(), true, "transform=1", "sourcexml=" + SAMPLES + "books.xml",
                "sourcexsl=" + SAMPLES + "books.xsl", "paramsfile=" + SAMPLES + "books.properties",
                "targetxml=" + target);

        assertEquals(0, run.exitCode);
        String list = read(target);
        assertTrue(list, list.contains("<list currency=\"USD\"><item id=\"1\">Alpha</item><item id=\"2\">Beta</item></list>"));
        assertTrue(run.log.contains("Java version:"));
        // The log records each primavera.xslt setting it was given and the parameter values it
        // loaded.
        assertTrue(run.log.contains("primavera.xslt.paramsfile=" + SAMPLES + "books.properties"));
        assertTrue(run.log.contains("currency=USD"));
        assertTrue(run.log.contains("Filtered data elements:"));
        assertTrue(run.log.contains("<book>                                  -->  <item>                              : 2"));
        assertTrue(run.log.contains(">>>>> Transformation successful <<<<<"));
    }

    @Test
    public void writesToStandardOutputWithoutTarget() throws Exception
    {
        // With no targetxml, the result is expected on standard output.
        Run run = xsltMain(folder.getRoot(), true, "transform=1", "sourcexml=" + SAMPLES + "books.xml",
                "sourcexsl=" + SAMPLES + "books.xsl");

        assertEquals(0, run.exitCode);
        assertTrue(run.out, run.out.contains("<list currency=\"EUR\"><item id=\"1\">Alpha</item>"));
    }

    @Test
    public void validatesAgainstTheUsersSchema() throws Exception
    {
        File list = folder.newFile("list.xml");
        // A document that is valid against list.xsd, written into the temporary folder.
        Files.write(list.toPath(), "<list><item id=\"1\">Alpha</item></list>".getBytes("UTF-8"));
        Run valid = xsltMain(folder.getRoot(), true, "validate=1", "sourcexml=" + list, "sourcexsd=" + SAMPLES + "list.xsd");
        assertEquals(0, valid.exitCode);
        assertTrue(valid.log.contains(">>>>> Validation successful <<<<<"));

        // The same file rewritten with a non-integer id and an unexpected price element.
        Files.write(list.toPath(), "<list><item id=\"x\">Alpha</item><price/></list>".getBytes("UTF-8"));
        Run invalid = xsltMain(folder.getRoot(), true, "validate=1", "sourcexml=" + list, "sourcexsd=" + SAMPLES + "list.xsd");
        // Invalid content still exits with 0. The failure shows only in the log: the SEVERE lines,
        // the error count, and the missing success line.
        assertEquals(0, invalid.exitCode);
        assertTrue(invalid.log.contains("SEVERE: cvc-datatype-valid.1.2.1: 'x' is not a valid value for 'integer'."));
        assertTrue(invalid.log.contains("SEVERE: cvc-complex-type.2.4.a: Invalid content was found starting with element 'price'."));
        // Three errors are counted, while only two messages are matched by text above.
        assertTrue(invalid.log.contains("Errors: 3"));
        assertTrue(invalid.log.contains("Warnings: 0"));
        assertFalse(invalid.log.contains("Validation successful"));
    }

    @Test
    public void validatesTheTransformedTarget() throws Exception
    {
        File target = new File(folder.getRoot(), "list.xml");
        Run run = xsltMain(folder.getRoot(), true, "transform=1", "validate=1", "sourcexml=" + SAMPLES + "books.xml",
                "sourcexsl=" + SAMPLES + "books.xsl", "sourcexsd=" + SAMPLES + "list.xsd", "targetxml=" + target);

        assertEquals(0, run.exitCode);
        // The log names the target as the validation's Source XML, so validation ran on the
        // transformed output rather than on books.xml.
        assertTrue(run.log.contains("Source XML:         " + target));
        assertTrue(run.log.contains(">>>>> Validation successful <<<<<"));
    }

    @Test
    public void rejectsWrongArgumentsWithTheUsage() throws Exception
    {
        String books = "sourcexml=" + SAMPLES + "books.xml";
        Run noFlag = xsltMain(folder.getRoot(), true, books);
        // An argument error ends with 255 and the usage text, which mentions the viewlog property.
        assertEquals(255, noFlag.exitCode);
        assertTrue(noFlag.log.contains("SEVERE: Neither transformation nor validation is specified."));
        assertTrue(noFlag.log.contains("-Dprimavera.xslt.viewlog"));

        Run noSource = xsltMain(folder.getRoot(), true, "transform=1");
        assertEquals(255, noSource.exitCode);
        assertTrue(noSource.log.contains("SEVERE: sourcexml not specified."));

        Run missingSource = xsltMain(folder.getRoot(), true, "transform=1", "sourcexml=missing.xml");
        assertEquals(255, missingSource.exitCode);
        // The relative sourcexml is reported as resolved against the child's working directory.
        assertTrue(missingSource.log.contains("SEVERE: File not found: " + new File(folder.getRoot(), "missing.xml")));

        Run badMode = xsltMain(folder.getRoot(), true, "transform=1", "mode=MSP2XYZ", books);
        assertEquals(255, badMode.exitCode);
        assertTrue(badMode.log.contains("SEVERE: Invalid mode: MSP2XYZ"));
        // Besides the SEVERE line, an invalid mode also prints the general syntax message.
        assertTrue(badMode.log.contains("The syntax of the command is incorrect."));
    }

    @Test
    public void warnsWhereTheDesktopCannotOpenTheLog() throws Exception
    {
        // viewlog=1 asks for the log to be opened on the desktop. In the child started without
        // DISPLAY this only prints a warning on standard error, and the run still exits with 0.
        Run run = xsltMain(folder.getRoot(), true, "transform=1", "viewlog=1", "sourcexml=" + SAMPLES + "books.xml",
                "sourcexsl=" + SAMPLES + "books.xsl", "targetxml=list.xml");

        assertEquals(0, run.exitCode);
        assertTrue(run.err, run.err.contains("WARNING: Desktop not supported on: " + System.getProperty("os.name")));
        assertTrue(run.log.contains(">>>>> Transformation successful <<<<<"));
    }

    /**
     * Collects every component of the given type in the container's tree into found and returns
     * it. A parent is added before its children are searched, so the list follows the layout tree
     * in order; the checks below rely on this for bars.get(0) and bars.get(1).
     */
    static <T extends Component> List<T> find(Container container, Class<T> type, List<T> found)
    {
        for (Component component : container.getComponents())
        {
            if (type.isInstance(component))
            {
                found.add(type.cast(component));
            }
            if (component instanceof Container)
            {
                find((Container) component, type, found);
            }
        }
        return found;
    }

    /** The window as XsltMain joins it to the run; needs a display (Xvfb in CI). */
    @Test
    public void progressWindowFollowsTheRun() throws Exception
    {
        // A one-element array lets the lambda pass the window back, since the lambda can capture
        // only effectively final variables.
        final ProgressWindow[] window = new ProgressWindow[1];
        // Creates the window on the event dispatch thread, as Swing requires; invokeAndWait
        // returns only once the window exists.
        EventQueue.invokeAndWait(() -> window[0] = new ProgressWindow(true, Locale.US));
        ProgressWatch watch = new ProgressWatch();
        watch.addObserver(window[0]);

        // The converter runs on the test thread and reports its progress through the watch to the
        // window.
        XsltConverter converter = new XsltConverter(Locale.US);
        converter.setSourceXmlFile(new File(SAMPLES + "books.xml"));
        converter.setSourceXslFile(new File(SAMPLES + "books.xsl"));
        converter.setTargetXmlFile(folder.newFile("list.xml"));
        converter.setProgressWatch(watch);
        assertTrue(converter.execute());
        // This empty task returns only after the events queued before it have run, so window
        // updates posted to the event queue during the run are applied before the checks.
        EventQueue.invokeAndWait(() -> { });

        assertEquals("Progress", window[0].getTitle());
        List<String> labels = new ArrayList<String>();
        for (JLabel label : find(window[0].getContentPane(), JLabel.class, new ArrayList<JLabel>()))
        {
            labels.add(label.getText());
        }
        assertTrue(labels.toString(), labels.contains("Source XML file:"));
        assertTrue(labels.toString(), labels.contains("book (2 of 2)"));
        List<JProgressBar> bars = find(window[0].getContentPane(), JProgressBar.class, new ArrayList<JProgressBar>());
        // In tree order, the first bar must end full at 1 of 1 and the second must stand at 2,
        // matching the label "book (2 of 2)".
        assertEquals(1, bars.get(0).getValue());
        assertEquals(1, bars.get(0).getMaximum());
        assertEquals(2, bars.get(1).getValue());

        // Finishing and disposing also happen on the event thread; after dispose, the window is no
        // longer displayable.
        EventQueue.invokeAndWait(() -> {
            window[0].markFinished();
            window[0].dispose();
        });
        assertFalse(window[0].isDisplayable());
    }
}
