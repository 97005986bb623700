package com.pelsavia.xslt;

import com.pelsavia.common.i18n.StringLocalizer;
import com.pelsavia.common.util.IOCloserUtils;
import com.pelsavia.xslt.common.Condition;
import com.pelsavia.xslt.common.ConditionOperator;
import com.pelsavia.xslt.common.ElementPath;
import com.pelsavia.xslt.common.LogUtil;
import com.pelsavia.xslt.common.PathElement;
import com.pelsavia.xslt.common.ProgressWatch;
import com.pelsavia.xslt.common.XsltStringLocalizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *
 * This class represents all the necessary methods and parameters for the
 * XSL transformation workflow. An XsltConverter instance is created and
 * the proper set* methods are used to pass parameters. The execute method
 * is then called to launch the transformation. The return value indicates
 * the success or failure of the transformation.
 *
 */
public final class XsltConverter
{

    private File                    sourceXmlFile   = null;     // Source (input) XML file
    private File                    sourceXslFile   = null;     // Source (input) XSL file
    private File                    targetXmlFile   = null;     // Target (output) XML file

    /**
     * When targetXmlFile is set, this is replaced by the file stream. It is closed and cleared at
     * the end of every execute.
     */
    private OutputStream            targetStream    = null;     // Target (output) stream
    private Logger                  logger          = null;     // The logger
    private ProgressWatch           progressWatch   = null;     // The progress watch

    private File                    propertiesFile  = null;     // The properties file
    /**
     * This is filled by configureParameters from the template map or the properties file. It keeps
     * its previous value when neither source yields anything.
     */
    private Properties              parameters      = null;     // The properties
    private XsltModes               mode            = XsltModes.DEFAULT; // Transformation mode to use

    private StringLocalizer         localizer       = null;     // The per-instance string localizer

    /**
     * This is recreated from the stylesheet on every execute.
     */
    private Transformer             transformer     = null;

    /**
     * When non-null, this replaces the properties file as the source of XSL parameters.
     */
    private Map<Object,Object>      templateParams  = null;

    /**
     * Creates a new XsltConverter. The given Locale is used to define in which
     * language status and notification messages are returned to the caller.
     *
     * @param   locale  The Locale which specifies the language to be used for
     *                  returning status and notification messages
     */
    public XsltConverter(Locale locale)
    {
        localizer = new XsltStringLocalizer(locale);
    }

    /**
     * Helper method to easily add ignored elements to the given ignored element filter.
     */
    private void addIgnoredElements(ElementPath ignoredElementPath, String[] ignoredElements)
    {
        // Each array entry becomes one path level, in order from the root down. For example, {
        // "Project", "Tasks" } matches Tasks directly under Project.
        for (String ignoredElement : ignoredElements)
        {
            ignoredElementPath.addElement(new PathElement(ignoredElement));
        }
    }

    /**
     * Configures the input XML stream ignored elements or attributes by defining path filters.
     */
    private void configureFilter(IgnoredElementFilter ignoredElementFilter)
    {
        // Modes not named below, such as DEFAULT and PRM2UNCEFACT, add no paths, so the filter
        // passes every element through.
        ElementPath ignoredElementPath = null;

        // Mode-dependent ignored paths
        switch (mode)
        {

            case MSP2PRM:
            case MSP2PRM_14:
            case MSP2PRM_15:
                // Project
                //      Resources
                //          Resource
                //              AvailabilityPeriods
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "Project", "Resources", "Resource", "AvailabilityPeriods" });
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // Project
                //      Tasks
                //          Task
                //              TimephasedData
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "Project", "Tasks", "Task", "TimephasedData" });
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // Project
                //      Assignments
                //          Assignment - WorkContour != "8" ?
                //              TimephasedData
                ignoredElementPath = new ElementPath();
                ignoredElementPath.addElement(new PathElement("Project"));
                ignoredElementPath.addElement(new PathElement("Assignments"));
                PathElement ignoredAssignment = new PathElement("Assignment");
                // Going by the operator, only Assignment elements whose WorkContour is not "8"
                // lose their TimephasedData. Assignments with WorkContour "8" keep it.
                ignoredAssignment.setCondition(new Condition("WorkContour", "8", ConditionOperator.NOT_EQUAL_TO));
                ignoredElementPath.addElement(ignoredAssignment);
                ignoredElementPath.addElement(new PathElement("TimephasedData"));
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);
                break;

            case PRM2MSP:
            case PRM2MSP_12:
            case PRM2MSP_14:
            case PRM2MSP_15:

                // APIBusinessObjects
                //     ProjectResourceCategory
                ignoredElementPath = new ElementPath();
                // Every path starts at the root element APIBusinessObjects, so matching depends on
                // that root name.
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "ProjectResourceCategory" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      CostAccount
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "CostAccount" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      ExpenseCategory
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "ExpenseCategory" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      RiskType
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "RiskType" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      FundingSource
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "FundingSource" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      ThresholdParameter
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "ThresholdParameter" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Shift
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Shift" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      ProjectCodeType
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "ProjectCodeType" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      ProjectCode
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "ProjectCode" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Role
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Role" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      RoleRate
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "RoleRate" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      RoleLimit
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "RoleLimit" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      FinancialPeriod
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "FinancialPeriod" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      ResourceRole
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "ResourceRole" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Project
                //          ActivityStep
                ignoredElementPath = new ElementPath();
                // These paths are three levels deep and only match the element directly under
                // Project.
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Project", "ActivityStep" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      DocumentCategory
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "DocumentCategory" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Project
                //          ActivityPeriodActual
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Project", "ActivityPeriodActual" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Project
                //          ProjectBudgetChangeLog
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Project", "ProjectBudgetChangeLog" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Project
                //          ProjectFunding
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Project", "ProjectFunding" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Project
                //          ProjectIssue
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Project", "ProjectIssue" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Project
                //          ProjectRisk
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Project", "ProjectRisk" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Project
                //          ProjectSpendingPlan
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Project", "ProjectSpendingPlan" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Project
                //          ProjectThreshold
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Project", "ProjectThreshold" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Project
                //          Document
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Project", "Document" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Project
                //          ProjectDocument
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Project", "ProjectDocument" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Project
                //          ResourceAssignmentPeriodActual
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Project", "ResourceAssignmentPeriodActual" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Project
                //          ProjectResource
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Project", "ProjectResource" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);

                // APIBusinessObjects
                //      Project
                //          ProjectResourceQuantity
                ignoredElementPath = new ElementPath();
                addIgnoredElements(ignoredElementPath, new String[] { "APIBusinessObjects", "Project", "ProjectResourceQuantity" } );
                ignoredElementFilter.addIgnoredPath(ignoredElementPath);
                break;

        } // switch (mode)
    }

    /**
     * Gets the path of the default XSL file based on the current mode.
     */
    private String getDefaultXslPath() throws Exception
    {
        switch (mode) {
            case MSP2PRM:
                return "/com/pelsavia/xslt/xsl/msp2prm.xsl";
            case MSP2PRM_14:
                return "/com/pelsavia/xslt/xsl/msp2prm2010.xsl";
            case MSP2PRM_15:
                return "/com/pelsavia/xslt/xsl/msp2prm2013.xsl";
            case PRM2MSP:
                return "/com/pelsavia/xslt/xsl/prm2msp.xsl";
            case PRM2MSP_12:
                // PRM2MSP_12 reuses the PRM2MSP stylesheet. The two differ only by the
                // mspSaveVersion parameter that configureParameters sets to 12.
                return "/com/pelsavia/xslt/xsl/prm2msp.xsl";
            case PRM2MSP_14:
                return "/com/pelsavia/xslt/xsl/prm2msp2010.xsl";
            case PRM2MSP_15:
                return "/com/pelsavia/xslt/xsl/prm2msp2013.xsl";
            case PRM2UNCEFACT:
                return "/com/pelsavia/xslt/xsl/prm2uncefact.xsl";
        }
        // DEFAULT, and any mode not listed, has no bundled stylesheet. The exception is caught in
        // execute, which then returns false.
        throw new Exception(getClass().toString() +" : No default xsl for mode: "+mode.toString());
    }

    /**
     * This is the main method for the XSL transformation workflow. It should be called only when
     * instance-level variables required for this particular run have been properly set through the
     * supplied accessor methods. Upon completion, this method returns the success or failure of the
     * transformation performed.
     *
     * @return  true if the transformation was performed successfully ; false otherwise, in which
     *          case we strongly suggest that you use the supplied loggers for more information
     */
    public boolean execute()
    {
        boolean success = false;

        Reader        sourceXmlReader = null;
        Reader        sourceXslReader = null;
        String        sourceXsl       = null;
        Writer        targetWriter    = null;

        try
        {
            // ProgressWatch
            if (progressWatch != null)
            {
                // The watch gets the source file before any step that can fail.
                progressWatch.setSourceXmlFile(sourceXmlFile);
            }

            // Input XSL
            if (sourceXslFile == null && mode == XsltModes.DEFAULT)
            {
                // DEFAULT has no bundled stylesheet, so it fails here with a clearer message than
                // getDefaultXslPath would give.
                throw new Exception(getClass().toString() +" : Source XSL file must be specified when mode is set to "+mode.toString());
            }

            if (sourceXslFile == null)
            {
                sourceXsl       = getDefaultXslPath();
                // The path starts with "/", so it is looked up from the classpath root. If the
                // resource is missing, getResourceAsStream returns null and building the reader
                // fails, so execute returns false.
                sourceXslReader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(sourceXsl)));
            }
            else
            {
                sourceXslReader = new BufferedReader(new FileReader(sourceXslFile));
                sourceXsl       = sourceXslFile.toString();
            }

            // Output XML
            if (targetXmlFile != null || targetStream != null)
            {
                if (targetXmlFile != null)
                {
                    // When both a target file and a target stream are set, the file wins. The
                    // field is overwritten with the file stream, so the finally block closes this
                    // stream and not the one the caller supplied.
                    targetStream = new FileOutputStream(targetXmlFile);
                    // ProgressWatch
                    if (progressWatch != null)
                    {
                        progressWatch.setTargetXmlFile(targetXmlFile);
                    }
                }
                // Output is always encoded as UTF-8. When neither a target file nor a target
                // stream is set, targetWriter stays null and transform writes to System.out
                // instead.
                targetWriter = new BufferedWriter(new OutputStreamWriter(targetStream, "UTF-8"));
            }

            // TRANSFORMER

            // First we need to prepare the actual Transformer object which will drive the workflow
            prepareTransformer(sourceXslReader, sourceXsl);

            // XSL PARAMETERS

            // Optional XSL parameters are externalized in Java properties or passed in through BO
            if (mode != XsltModes.PRM2UNCEFACT)
            {
                // PRM2UNCEFACT skips parameter loading entirely, so neither file or template
                // parameters nor mspSaveVersion reach its stylesheet.
                configureParameters();
            }

            // INPUT XML

            sourceXmlReader = new BufferedReader(new InputStreamReader(new FileInputStream(sourceXmlFile), "UTF-8"));

            // TRANSFORM

            // Ignored paths are added to the instance of IgnoredElementFilter, which also processes
            // the input XML. Target output is written in the supplied Writer.
            transform(sourceXmlReader, targetWriter);
            // Success is set only after transform returns. Any exception before this point leaves
            // the result false.
            success = true;

        } // try
        catch (TransformerConfigurationException tce)
        {
            // Only the message is logged. Without a logger, a failure shows up only as the false
            // return value.
            if (this.logger != null)
                logger.log(Level.SEVERE, tce.getMessage());
        }
        catch (Exception exception)
        {
            // All exceptions other than TransformerConfigurationException will be handled here
            if (this.logger != null)
                logger.log(Level.SEVERE, exception.getMessage());
        }
        finally
        {
            // At the end of the workflow, no matter what happened, clean up everything
            IOCloserUtils.close(targetStream);
            targetStream = null;
            IOCloserUtils.close(sourceXslReader);
            IOCloserUtils.close(sourceXmlReader);
        } // finally

        return success;
    }

    /**
     * Transforms the filtered source XML into the target writer, or System.out when no
     * writer is given, and logs a report of the run.
     */
    private void transform(Reader sourceXmlReader, Writer targetWriter)
        throws SAXException, TransformerException
    {
        // A new filter is built on every run, so the ignored paths follow the current mode.
        IgnoredElementFilter ignoredElementFilter = new IgnoredElementFilter();
        configureFilter(ignoredElementFilter);

        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        // Do not resolve external entities of the input XML
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // The filter becomes the parser the transformer sees. Every SAX event passes through it
        // before reaching the stylesheet.
        ignoredElementFilter.setParent(xmlReader);

        // The InputSource wraps a character stream, so the UTF-8 decoding chosen by the reader
        // applies. The encoding in the XML declaration is not used to decode the input.
        Source        xmlSource      = new SAXSource(ignoredElementFilter, new InputSource(sourceXmlReader));
        Result        targetResult   = null;

        if (targetWriter == null)
            targetResult = new StreamResult(System.out);
        else
            targetResult = new StreamResult(targetWriter);

        // We track the total input + process + output time so it can be part of the detailed report
        long startTime = System.currentTimeMillis();

        // This is also the code that calls the XSLT transformer
        if (progressWatch != null)
        {
            progressWatch.setIndeterminate(null, 1);
            progressWatch.setDetailedLabel(null, localizer.getLocalString("txt.loading"));
        }
        // Parsing happens inside this call. The SAXSource makes the transformer drive the filter,
        // so the timing around it covers input, processing and output together.
        transformer.transform(xmlSource, targetResult);

        long elapsedTime = System.currentTimeMillis()-startTime;

        // Additional information after processing has completed
        if (logger != null)
        {
            String localStr = null;

            // Loading time
            logger.log(Level.INFO, localizer.getFormattedLocalString("txt.loading.time.in.seconds", new Object[] { ignoredElementFilter.getElapsedSeconds() }));
            logger.log(Level.INFO, "");

            // Source XML namespace URI
            localStr = localizer.getLocalString("txt.source.xml.namespace.uri")+":";
            logger.log(Level.INFO, localStr);
            // The underline matches the label length, for example "Mode:" gets "-----".
            logger.log(Level.INFO, LogUtil.repeat('-', localStr.length()));
            logger.log(Level.INFO, ignoredElementFilter.getNamespaces());
            logger.log(Level.INFO, "");

            // Filtered data elements
            localStr = localizer.getLocalString("txt.filtered.data.elements")+":";
            logger.log(Level.INFO, localStr);
            logger.log(Level.INFO, LogUtil.repeat('-', localStr.length()));
            logger.log(Level.INFO, ignoredElementFilter.buildReport());
            logger.log(Level.INFO, "");

            // Processed data elements
            localStr = localizer.getLocalString("txt.processed.data.elements")+":";
            logger.log(Level.INFO, localStr);
            logger.log(Level.INFO, LogUtil.repeat('-', localStr.length()));
            if (progressWatch != null)
            {
                logger.log(Level.INFO, progressWatch.getDetailedTotalsAsString());
            }

            // Elapsed time
            logger.log(Level.INFO, localizer.getLocalString("txt.elapsed.time.in.seconds")+": "+(elapsedTime/1000.0f));
            logger.log(Level.INFO, "");

            // Success
            logger.log(Level.INFO, LogUtil.repeat('>', 5)+" "+localizer.getLocalString("txt.transformation.successful")+" "+LogUtil.repeat('<', 5));
        }
    }

    /**
     * Loads the optional XSL parameters, either from the template parameters or from a
     * Properties file, and passes them to the transformer.
     */
    private void configureParameters()
        throws FileNotFoundException, IOException
    {
    	// Template parameters take precedence: when they are present, the properties file is never
    	// read, not even an explicitly set one.
    	if(templateParams != null)
    	{	
    		parameters = new Properties();
    		Iterator<Map.Entry<Object,Object>> it = templateParams.entrySet().iterator();
    		while (it.hasNext()) 
    		{
    			Map.Entry<Object,Object> pair = it.next();
    			// Null values are dropped because Properties, being a Hashtable, throws
    			// NullPointerException on a null value. Such keys reach the transformer as unset
    			// parameters.
    			if(pair.getValue() != null)
    				parameters.put(pair.getKey(), pair.getValue());
    		}
            // Logger, if supplied
            if (logger != null)
            {
                logger.log(Level.INFO, "");
                logger.log(Level.INFO, "Using Template from BO.");
                logger.log(Level.INFO, "");
            }   
    	}
    	else
    	{
    		// Logger, if supplied
    		if (logger != null)
    		{
    			logger.log(Level.INFO, "");
    			logger.log(Level.INFO, "Using Template from file.");
    			logger.log(Level.INFO, "");
    		}

    		if (propertiesFile == null)
    		{
    			// With no file given, the name is mode.toString() plus ".properties", resolved
    			// against the working directory. The derived file is stored in the field, so later
    			// runs keep using it even after the mode changes.
    			propertiesFile = new File(mode.toString()+".properties");
    		}
    		// A missing properties file is not an error. No file parameters are set, though the
    		// mspSaveVersion switch below still applies.
    		if (propertiesFile.exists())
    		{
    			FileInputStream fis = null;
    			try
    			{
    				fis = new FileInputStream(propertiesFile);
    				parameters = new Properties();
    				parameters.load(fis);
    			} finally
    			{
    				// The stream is closed even when load throws. The exception still propagates
    				// to execute.
    				IOCloserUtils.close(fis);
    			}
    		}
    	}

        if (parameters != null)
        {
            Iterator<Map.Entry<Object,Object>> paramsIterator = parameters.entrySet().iterator();
            StringBuilder logParams = new StringBuilder();

            while (paramsIterator.hasNext())
            {
                Map.Entry<Object,Object> entry = paramsIterator.next();
                // Keys and values reach the transformer as strings, whatever their original type
                // in the template map.
                transformer.setParameter(entry.getKey().toString(), entry.getValue().toString());

                // A Hashtable entry prints as "key=value", one per line in the log.
                logParams.append(entry.toString());
                logParams.append(LogUtil.lineSeparator);
            }

            // Logger, if supplied
            if (logger != null)
            {
                // Parameters
                logger.log(Level.INFO, "");
                String localStr = localizer.getLocalString("txt.transformation.parameters")+":";
                logger.log(Level.INFO, localStr);
                logger.log(Level.INFO, LogUtil.repeat('-', localStr.length()));
                logger.log(Level.INFO, logParams.toString());
            }
        }

        // Microsoft Project save version of the output
        switch(mode)
        {
            case PRM2MSP_12:
                // This is set after the user parameters, so it overrides any mspSaveVersion taken
                // from the template or the properties file. Plain PRM2MSP gets no mspSaveVersion
                // at all, and PRM2MSP_15 shares the value 14 with PRM2MSP_14.
                transformer.setParameter("mspSaveVersion", 12);
                break;
            case PRM2MSP_14:
            case PRM2MSP_15:
                transformer.setParameter("mspSaveVersion", 14);
                break;
        }
    }

    /**
     * This method creates the instance of the Transformer object from a supplied XSL StreamSource.
     */
    private void prepareTransformer(Reader sourceXslReader, String sourceXsl)
        throws TransformerFactoryConfigurationError, TransformerConfigurationException, Exception
    {
        // The Xalan factory is requested by class name through this class's loader. If it cannot
        // be loaded, a TransformerFactoryConfigurationError is thrown. That is an Error, so it
        // escapes both catch blocks in execute, while the finally block still closes the streams.
        TransformerFactory transformerFactory = TransformerFactory.newInstance("org.apache.xalan.processor.TransformerFactoryImpl", getClass().getClassLoader());
        transformer   = transformerFactory.newTransformer(new StreamSource(sourceXslReader));

        if (transformer == null)
        {
            throw new Exception(getClass().toString()+" : Transformer object is null.");
        }
        else
        {
            // ProgressWatch, if supplied
            if (progressWatch != null)
            {
                // These are passed to the stylesheet as Java objects, not converted to strings.
                transformer.setParameter("progressWatch", progressWatch);
            }
            // Logger, if supplied
            if (logger != null)
            {
                transformer.setParameter("logger", logger);

                logger.log(Level.INFO, "");
                logger.log(Level.INFO, "");
                logger.log(Level.INFO, LogUtil.repeat(':', 20)+" "+localizer.getLocalString("txt.transformation")+" "+LogUtil.repeat(':', 20));
                logger.log(Level.INFO, "");
                // Labels are padded to 20 columns so the values line up in the log.
                logger.log(Level.INFO, LogUtil.padRight(localizer.getLocalString("txt.mode")+":", ' ', 20)+mode.toString());
                // sourceXmlFile must already be set here, since it is used before the input is
                // opened. The integer division truncates, so 1536 bytes is logged as 1 KB.
                long fileSizeKB = sourceXmlFile.length()/1024;
                logger.log(Level.INFO, LogUtil.padRight(localizer.getLocalString("txt.source.xml")+":", ' ', 20)+sourceXmlFile+" ("+fileSizeKB+" KB)");
                logger.log(Level.INFO, LogUtil.padRight(localizer.getLocalString("txt.source.xsl")+":", ' ', 20)+sourceXsl);
                if (targetXmlFile != null)
                {
                    logger.log(Level.INFO, LogUtil.padRight(localizer.getLocalString("txt.target.xml")+":", ' ', 20)+targetXmlFile);
                }
                logger.log(Level.INFO, LogUtil.padRight(localizer.getLocalString("txt.transformer")+":", ' ', 20)+transformer.getClass().toString());
                logger.log(Level.INFO, "");
            }
        }
    }

    /**
     * Specifies the mode to use. This parameter cannot be null.
     */
    public void setMode(XsltModes xsltMode)
    {
        // A null mode makes the switch statements throw NullPointerException, so execute then
        // returns false.
        mode = xsltMode;
    }

    /**
     * Specifies the file to use as the input XML source. This
     * parameter cannot be null.
     */
    public void setSourceXmlFile(File file)
    {
        // This must be set before execute. Opening the input with a null file fails, and execute
        // returns false.
        sourceXmlFile = file;
    }

     /**
     * Specifies the source XSL file to use. It must be specified
     * when the mode is DEFAULT.
     */
    public void setSourceXslFile(File file)
    {
        sourceXslFile   = file;
    }

    /**
     * Specifies the file to use as the target XML source. This
     * parameter can be null, in which case the target XML will
     * be sent to System.out.
     */
    public void setTargetXmlFile(File file)
    {
        // If a target stream is also set, this file takes precedence.
        targetXmlFile = file;
    }

    /**
     * Specifies a logger to use during the workflow. This
     * parameter does not have to be specified.
     */
    public void setLogger(Logger logger)
    {
        // The logger is also handed to the stylesheet as the "logger" parameter.
        this.logger = logger;
    }

    /**
     * Specifies a progress watch to use during the workflow. This
     * parameter does not have to be specified.
     */
    public void setProgressWatch(ProgressWatch watch)
    {
        progressWatch = watch;
    }

    /**
     * Specifies a properties file to use during the workflow. This
     * parameter does not have to be specified.
     */
    public void setPropertiesFile(File file)
    {
        // This is ignored when template parameters are present. When it is left null, a file named
        // after the mode is tried.
        propertiesFile = file;
    }
}
