/*
 * Validates one XML file against a W3C XML Schema, taken from the schema file if one is set or
 * otherwise from a bundled XSD resource chosen by the mode. Callers configure it with the setters
 * and then call validate, which updates the optional ProgressWatch, logs settings and results
 * through the optional Logger, and counts problems through the inner ValidationErrorHandler. The
 * handler writes straight into errorCount and warningCount of the enclosing instance, which
 * validate resets before each run. validate returns true whenever validation ran to the end, even
 * with errors, and false if any exception escaped, such as a missing input file or schema.
 */
package com.pelsavia.xslt;

import com.pelsavia.common.i18n.StringLocalizer;
import com.pelsavia.common.i18n.StringLocalizerFactory;
import com.pelsavia.common.util.IOCloserUtils;
import com.pelsavia.xslt.common.LogUtil;
import com.pelsavia.xslt.common.ProgressWatch;
import com.pelsavia.xslt.common.XsltStringLocalizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class XmlSchemaValidator
{
   public boolean validate()
   {
      BufferedReader schemaReader = null;
      BufferedReader sourceXmlReader = null;
      try
      {
         if (progressWatch != null)
         {
            progressWatch.setIndeterminate(null, 1);

            progressWatch.setSourceXmlFile(inputFile);
            progressWatch.setTargetXmlFile(null);
            progressWatch.setDetailedLabel(null, localizer.getLocalString("txt.gui.validating"));
         }

         if (logger != null)
         {
            logger.log(Level.INFO, "");
            logger.log(Level.INFO, "");
            logger.log(Level.INFO, LogUtil.repeat(':', 20) + " " + localizer.getLocalString("txt.validation") + " " + LogUtil.repeat(':', 20));
            logger.log(Level.INFO, "");
            logger.log(Level.INFO, LogUtil.padRight(localizer.getLocalString("txt.mode") + ":", ' ', 20) + mode.toString());
         }

         SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

         String schemaSource = null;

         // DEFAULT has no bundled schema, so without a schema file the run fails here and validate
         // returns false.
         if ((schemaFile == null) && (mode == XsltModes.DEFAULT))
            throw new Exception(this.getClass().toString() + " : " + "Source XSD file must be specified when mode is set to " + mode.toString());

         if (schemaFile == null)
         {
            // Several modes share one resource here: the three MSP2PRM variants all use the same
            // XSD.
            switch (mode)
            {
               case MSP2PRM:
               case MSP2PRM_14:
               case MSP2PRM_15:
                  schemaSource = "/com/pelsavia/xslt/xsd/p6apibo.xsd";
                  break;
               case PRM2MSP:
                  schemaSource = "/com/pelsavia/xslt/xsd/mspdi.xsd";
                  break;
               case PRM2MSP_12:
                  schemaSource = "/com/pelsavia/xslt/xsd/mspdi_pj12.xsd";
                  break;
               case PRM2MSP_14:
                  schemaSource = "/com/pelsavia/xslt/xsd/mspdi_pj14.xsd";
                  break;
               case PRM2MSP_15:
                  schemaSource = "/com/pelsavia/xslt/xsd/mspdi_pj15.xsd";
                  break;
               default:
                  // NO-OP
            }

            // The leading '/' makes the name absolute on the classpath; the schema is decoded with
            // the platform default charset.
            schemaReader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(schemaSource)));
         }
         else
         {
            schemaReader = new BufferedReader(new FileReader(schemaFile));
            // Keeps the file path for the log line below.
            schemaSource = schemaFile.toString();
         }

         // Building the Schema parses the XSD, so a malformed schema throws here and the run ends
         // with false.
         Schema schema = schemaFactory.newSchema(new StreamSource(schemaReader));
         Validator validator = schema.newValidator();

         // keep the validated document from loading external DTDs and entities
         try
         {
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
         }
         catch (SAXException unsupported)
         {
            // property not supported by this validator implementation
         }

         if (logger != null)
         {
            // Integer division truncates, so 1536 bytes is logged as 1 KB.
            long fileSizeKB = inputFile.length() / 1024;

            logger.log(Level.INFO, LogUtil.padRight(localizer.getLocalString("txt.source.xml") + ":", ' ', 20) + inputFile + " (" + fileSizeKB + " KB)");
            logger.log(Level.INFO, LogUtil.padRight(localizer.getLocalString("txt.source.xsd") + ":", ' ', 20) + schemaSource);
            logger.log(Level.INFO, LogUtil.padRight(localizer.getLocalString("txt.validator") + ":", ' ', 20) + validator.getClass().toString());
            logger.log(Level.INFO, "");
         }

         long startTime = System.currentTimeMillis();

         // Passing a Reader decodes the input as UTF-8 whatever its XML declaration says, because
         // the validator receives characters instead of bytes.
         sourceXmlReader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), "UTF8"));

         ErrorHandler eh = new ValidationErrorHandler();
         // The counters are reset on each run because the handler only ever increments them.
         errorCount = 0;
         warningCount = 0;

         validator.setErrorHandler(eh);
         // Schema problems go to the handler, which logs and counts them without throwing, so
         // recoverable errors do not end the run.
         validator.validate(new StreamSource(sourceXmlReader));

         long elapsedTime = System.currentTimeMillis() - startTime;

         if (logger != null)
         {
            logger.log(Level.INFO, "");
            // The elapsed time covers only the validate call, not schema loading; 1500 ms is
            // logged as 1.5.
            logger.log(Level.INFO, localizer.getLocalString("txt.elapsed.time.in.seconds") + ": " + (elapsedTime / (float) 1000));
            logger.log(Level.INFO, "");

            if ((errorCount == 0) && (warningCount == 0))
            {
               logger.log(Level.INFO, LogUtil.repeat('>', 5) + " " + localizer.getLocalString("txt.validation.successful") + " " + LogUtil.repeat('<', 5));
            }
            else
            {
               logger.log(Level.INFO, localizer.getFormattedLocalString("txt.validation.errors", new Object[] { errorCount }));
               logger.log(Level.INFO, localizer.getFormattedLocalString("txt.validation.warnings", new Object[] { warningCount }));
            }
         }

         // True means validation completed, not that the document is valid; the counts are only
         // reported through the logger.
         return true;
      }
      catch (Exception ex)
      {
         if (logger != null)
         {
            // With no logger, the failure leaves no trace besides the false result.
            logger.log(Level.SEVERE, ex.getMessage());
         }

         return false;
      }
      finally
      {
         // Both readers are closed on every exit, whichever step failed.
         IOCloserUtils.close(schemaReader);
         IOCloserUtils.close(sourceXmlReader);
      }
   }

   public void setMode(XsltModes xsltMode)
   {
      mode = xsltMode;
   }

   public void setInputFile(File file)
   {
      inputFile = file;
   }

   public void setSchemaFile(File file)
   {
      schemaFile = file;
   }

   public void setLogger(Logger logger)
   {
      this.logger = logger;
   }

   public void setProgressWatch(ProgressWatch watch)
   {
      progressWatch = watch;
   }

   /**
    * Constructor.
    * @param locale The locale used to set the label text on the GUI.
    */
   public XmlSchemaValidator(Locale locale)
   {
      // Registers XsltStringLocalizer with the factory before asking it for a localizer for the
      // given locale.
      StringLocalizerFactory.setStringLocalizerImpl(XsltStringLocalizer.class);
      localizer = StringLocalizerFactory.getStringLocalizer(locale);
   }

   private File inputFile = null;
   private File schemaFile = null;
   private Logger logger = null;
   /**
    * Incremented by ValidationErrorHandler during validate.
    */
   private int errorCount;
   private int warningCount;
   private ProgressWatch progressWatch = null;
   private XsltModes mode = XsltModes.DEFAULT;
   /**
    * StringLocalizer specific to this class.
    */
   private StringLocalizer localizer = null;

   /**
    * Being an inner, non-static class, each handler updates the counters and uses the logger of
    * the validator that created it.
    */
   public class ValidationErrorHandler implements ErrorHandler
   {
      @Override
      public void error(SAXParseException exception) throws SAXException
      {
         errorCount++;

         if (logger != null)
            logger.log(Level.SEVERE, exception.getMessage());
      }

      @Override
      public void fatalError(SAXParseException exception) throws SAXException
      {
         // Counted as an ordinary error; no separate tally exists for fatal ones.
         errorCount++;

         if (logger != null)
            logger.log(Level.SEVERE, exception.getMessage());
      }

      @Override
      public void warning(SAXParseException exception) throws SAXException
      {
         // Warnings are tallied apart from errors and logged at WARNING level.
         warningCount++;

         if (logger != null)
            logger.log(Level.WARNING, exception.getMessage());
      }
   }
}
