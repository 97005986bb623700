/*
 * Command-line tool that reads all its settings from system properties, optionally runs an XSLT
 * transform, optionally validates XML against a schema, and exits with 0 on success or -1 on
 * failure. main sets the locale and localizer, then calls initLogging, parseArguments and runTool
 * in that order: initLogging needs the localizer for the default log file name, and the later
 * steps log through the logger it creates. All state sits in static fields that parseArguments
 * fills and runTool reads. When both steps run, the transform's target file becomes the
 * validator's input.
 */
package com.pelsavia.xslt;

import com.pelsavia.common.i18n.StringLocalizer;
import com.pelsavia.common.i18n.StringLocalizerFactory;
import com.pelsavia.xslt.common.ProgressWatch;
import com.pelsavia.xslt.common.XsltStringLocalizer;
import com.pelsavia.xslt.common.LogUtil;
import com.pelsavia.xslt.common.ProgressWindow;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

public class XsltMain
{
	static {
		// Runs once when the class loads, so the implementation is registered before main asks the
		// factory for a localizer.
		StringLocalizerFactory.setStringLocalizerImpl(XsltStringLocalizer.class);
	}
	
	private static String transformProperty = "primavera.xslt.transform";
	private static String validateProperty = "primavera.xslt.validate";
	private static String modeProperty = "primavera.xslt.mode";
	private static String sourceXmlProperty = "primavera.xslt.sourcexml";
	private static String sourceXslProperty = "primavera.xslt.sourcexsl";
	private static String sourceXsdProperty = "primavera.xslt.sourcexsd";
	private static String targetXmlProperty = "primavera.xslt.targetxml";
	private static String logFileProperty = "primavera.xslt.logfile";
	private static String paramsFileProperty = "primavera.xslt.paramsfile";
	private static String displayProperty = "primavera.xslt.display";
	private static String viewLogProperty = "primavera.xslt.viewlog";
	/**
	 * Only logSystemProperties reads this list, to echo whichever of these properties were set; a
	 * new property must be added here to appear in the log.
	 */
	private static String []propertyKeys = {
		transformProperty,
		validateProperty,
		modeProperty,
		sourceXmlProperty,
		sourceXslProperty,
		sourceXsdProperty,
		targetXmlProperty,
		logFileProperty,
		paramsFileProperty,
		displayProperty,
		viewLogProperty,
	};

	/**
	 * Filled by parseArguments; runTool replaces it with the target file after a successful
	 * transform.
	 */
	private static File sourceXmlFile = null;
	private static File sourceXslFile = null;
	private static File sourceXsdFile = null;
	private static File targetXmlFile = null;
	private static File paramsFile = null;
	private static File logFile = null;
	
	private static Logger logger = null;
	private static ProgressWatch progressWatch = null;
	private static ProgressWindow progressDialog = null;
	
	private static boolean transformEnabled = false;
	private static boolean validateEnabled = false;
	private static Handler logHandler = null;
	private static boolean displayProgress = false;
	private static boolean viewLog = false;
	/**
	 * Stays DEFAULT unless the mode property is present and names a constant.
	 */
	private static XsltModes mode = XsltModes.DEFAULT;

	private static StringLocalizer localizer = null;
	private static Locale locale = null;
	
	/**
	 * main method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		
		// The country comes from the user.region property, and falls back to US when that property
		// is absent.
		String language = System.getProperty("user.language", "en");
		String country = System.getProperty("user.region", "US");
		locale = new Locale(language, country);
		localizer = StringLocalizerFactory.getStringLocalizer(locale);
		
		initLogging();
		
		// Bad arguments print the usage text and exit with -1 before any work; otherwise the exit
		// status is runTool's return value.
		if (!parseArguments()) {
			printUsage();
			System.exit(-1);
		}
		
		System.exit(runTool());
	}
	
	/**
	 * performs main work of the tool
	 * @return
	 */
	private static int runTool() {
		try {
			
			LogUtil.logSystemInfo(logger, locale);
			logSystemProperties();
			
			// Created even without a window, because the converter and validator are always given
			// a watch.
			progressWatch = new ProgressWatch();
			
			if (displayProgress) {
				// invokeAndWait builds the window on the event thread and blocks until
				// progressDialog is assigned, so it is non-null when it is registered as an
				// observer below.
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						progressDialog = new ProgressWindow(true, locale);
					}
				});
				
				progressWatch.addObserver(progressDialog);
			}
			
			if (transformEnabled) {
				
				XsltConverter xsltTransformer = new XsltConverter(locale);
				
				xsltTransformer.setMode(mode);
				xsltTransformer.setSourceXmlFile(sourceXmlFile);
				xsltTransformer.setSourceXslFile(sourceXslFile);
				xsltTransformer.setTargetXmlFile(targetXmlFile);
				xsltTransformer.setPropertiesFile(paramsFile);
				xsltTransformer.setLogger(logger);
				xsltTransformer.setProgressWatch(progressWatch);
				
				// A failed transform returns -1 at once, so validation, log closing and log
				// viewing are skipped.
				if (!xsltTransformer.execute()) {
					sourceXmlFile = null;
					return -1;
				}
				
				//if we have both transform and validate then validation will use target xml file as input
				sourceXmlFile = targetXmlFile;
			}

			// After a transform, this input is the target file. If no target property was given,
			// targetXmlFile is null, so validation is skipped even when it was requested.
			if (validateEnabled && (sourceXmlFile != null)) {
				
				XmlSchemaValidator xmlValidator = new XmlSchemaValidator(locale);
				
				xmlValidator.setMode(mode);
				xmlValidator.setInputFile(sourceXmlFile);
				xmlValidator.setSchemaFile(sourceXsdFile);
				xmlValidator.setLogger(logger);
				xmlValidator.setProgressWatch(progressWatch);
				
				if (!xmlValidator.validate()) {
					return -1;
				}
			}
			
			if (displayProgress) {
				// invokeLater queues the close without waiting for it; the null check covers a
				// window that was never created.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						if (progressDialog != null) {
							progressDialog.markFinished();
							progressDialog.dispose();
						}
					}
				});
			}
			
			// StreamHandler.close flushes the buffered stream, so the file opened below holds the
			// full log.
			closeLogHandler();
			
			if (viewLog) {
				
				// Opens the log with the desktop's default application. When Desktop is supported
				// but the OPEN action is not, nothing is opened and nothing is logged.
				if (Desktop.isDesktopSupported()) {
					
					Desktop dt = Desktop.getDesktop();
					if (dt.isSupported(Desktop.Action.OPEN)) {
						
						dt.open(logFile);
					}
					
			    } else if (logger != null) {
			    	logger.log(Level.WARNING, "Desktop not supported on: " + System.getProperty("os.name"));
			    }
			} 
			
			return 0;
			
		} catch (Exception e) {
			
			// Only the exception message is logged, without a stack trace; the stack trace goes to
			// stderr only when logging could not be set up.
			if (logger != null) {
				
				logger.log(Level.SEVERE,  e.getMessage());
			} else {
				
				e.printStackTrace();
			}
			
			return -1;
		}
	}
	
	/**
	 * log environment details
	 */
	private static void logSystemProperties() {
		
		if (logger != null) {
			logger.log(Level.INFO, "");
			// Header line with 20 colons on each side of the localized title; only properties that
			// were actually set are listed below it.
			logger.log(Level.INFO, LogUtil.repeat(':', 20) + " " +  localizer.getLocalString("txt.system.properties") + " " +  LogUtil.repeat(':', 20));
			logger.log(Level.INFO, "");
			
			for (String property : propertyKeys) {
				if (System.getProperties().containsKey(property)) {
					logger.log(Level.INFO, property + "=" + System.getProperty(property));
				}
			}
		}
	}

	/**
	 * init logging stuff
	 */
	private static void initLogging() {
		try {
			
			// Uses the log file property when set, otherwise the localized default name. Any old
			// file is deleted so each run starts a fresh log, and a failed delete is only reported
			// on stdout.
			logFile = new File(System.getProperty(logFileProperty,  localizer.getLocalString("txt.default.log.file.name")));
	    	if (logFile.exists()) {
		    	if(!logFile.delete()) {
		    		System.out.println("SEVERE: Cannot delete file: " + logFile.getAbsolutePath());
		    	}
	    	}
			
	    	// Output is buffered, so records reach the file only on flush or close.
	    	logHandler = new StreamHandler(
	    			new BufferedOutputStream(new FileOutputStream(logFile)), 
	                 new SimpleFormatter()
	    	{
	    		@Override
	    		public synchronized String format(LogRecord record) {
	    			
					StringBuilder sb = new StringBuilder();
					
		    		String message = formatMessage(record);
		    		
		    		// Only WARNING and higher get a level prefix, as in "SEVERE: Invalid mode: X";
		    		// INFO lines hold only the message.
		    		if (record.getLevel().intValue() >= Level.WARNING.intValue()) {
		    			sb.append(record.getLevel().getLocalizedName());
		    			sb.append(": ");
		    		}
		    		
		    		sb.append(message);
		    		
		    		// The stack trace of an attached exception is appended after the message text.
		    		if (record.getThrown() != null) {
		    			try {
		    				StringWriter sw = new StringWriter();
		    				PrintWriter pw = new PrintWriter(sw);
		    				record.getThrown().printStackTrace(pw);
		    				pw.close();
		    				sb.append(sw.toString());
		    			} catch (Exception ex) {
		    				ex.printStackTrace();
		    			}
		    		}
		    		
		    		return sb.toString();
	    		}

	    		@Override
	    		public synchronized String formatMessage(LogRecord record) {

	    			// Returns the raw message plus the platform line separator, so record
	    			// parameters are not substituted and no date or source header is written.
	    			return String.format("%s%n", record.getMessage());
	            }
	    	});
	    	// Set to ALL on both handler and logger so INFO records reach the file.
	    	logHandler.setLevel(Level.ALL);

	    	// The name is the Class toString form, "class com.pelsavia.xslt.XsltMain".
	    	logger = Logger.getLogger(XsltMain.class.toString());
	    	logger.addHandler(logHandler);
	    	logger.setLevel(Level.ALL);
	    	
		} catch (Exception e) {
			
			// If setup fails, logger stays null, and every later logging site falls back to
			// stdout.
			e.printStackTrace();
		}
	}

	/**
	 * close open log handlers
	 */
	private static void closeLogHandler() {
		
		try { 
			
			if (logHandler != null) {
				
				logHandler.close();
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * check that a given file exists
	 * 
	 * @param file
	 * @return
	 */
	private static boolean checkFileExists(File file) {
		
		// Reports the missing file by its absolute path, then returns false so the caller rejects
		// the arguments.
		if (!file.exists()) {
			
			if (logger != null) {
				logger.log(Level.SEVERE, localizer.getFormattedLocalString("txt.file.not.found", new Object[] { file.getAbsolutePath() }));
			} else {
				System.out.println(localizer.getFormattedLocalString("txt.file.not.found", new Object[] { file.getAbsolutePath() }));
			}
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * write usage text
	 */
	private static void printUsage() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append( localizer.getLocalString("txt.syntax.incorrect"));
		sb.append(LogUtil.lineSeparator);
		sb.append(LogUtil.lineSeparator);
		// Each row shows "-D" plus the property name, padded to 35 characters, followed by its
		// localized description.
		sb.append(LogUtil.padRight("-D" + transformProperty, ' ', 35)); sb.append( localizer.getLocalString("txt.apply.transformation")); sb.append(LogUtil.lineSeparator);
		sb.append(LogUtil.padRight("-D" + validateProperty, ' ', 35)); sb.append( localizer.getLocalString("txt.perform.validation")); sb.append(LogUtil.lineSeparator);
		sb.append(LogUtil.padRight("-D" + modeProperty, ' ', 35)); sb.append( localizer.getLocalString("txt.operation.mode")); sb.append(LogUtil.lineSeparator);
		sb.append(LogUtil.padRight("-D" + sourceXmlProperty, ' ', 35)); sb.append( localizer.getLocalString("txt.source.xml.file")); sb.append(LogUtil.lineSeparator);
		sb.append(LogUtil.padRight("-D" + sourceXslProperty, ' ', 35)); sb.append( localizer.getLocalString("txt.source.xsl.file")); sb.append(LogUtil.lineSeparator);
		sb.append(LogUtil.padRight("-D" + sourceXsdProperty, ' ', 35)); sb.append( localizer.getLocalString("txt.source.xsd.file")); sb.append(LogUtil.lineSeparator);
		sb.append(LogUtil.padRight("-D" + targetXmlProperty, ' ', 35)); sb.append( localizer.getLocalString("txt.target.xml.file")); sb.append(LogUtil.lineSeparator);
		sb.append(LogUtil.padRight("-D" + paramsFileProperty, ' ', 35)); sb.append( localizer.getLocalString("txt.parameters.file")); sb.append(LogUtil.lineSeparator);
		sb.append(LogUtil.padRight("-D" + logFileProperty, ' ', 35)); sb.append( localizer.getLocalString("txt.log.file")); sb.append(LogUtil.lineSeparator);
		sb.append(LogUtil.padRight("-D" + displayProperty, ' ', 35)); sb.append( localizer.getLocalString("txt.progress.display")); sb.append(LogUtil.lineSeparator);
		sb.append(LogUtil.padRight("-D" + viewLogProperty, ' ', 35)); sb.append( localizer.getLocalString("txt.view.log.file")); sb.append(LogUtil.lineSeparator);
		
		// initLogging runs before this, so the usage text usually goes to the log file rather than
		// the console.
		if (logger != null) {
			logger.log(Level.SEVERE, sb.toString());
		} else {
			System.out.println(sb.toString());
		}
	}
	
	/**
	 * extract details for transformation from environment
	 * 
	 * @return
	 */
	private static boolean parseArguments() {
		
		// A flag is on only when its value is exactly "1"; "true" or "yes" leave it off.
		transformEnabled = System.getProperty(transformProperty, "0").equals("1");
		validateEnabled = System.getProperty(validateProperty, "0").equals("1");
		
		if (!transformEnabled && !validateEnabled) {
			
			if (logger != null) {
				logger.log(Level.SEVERE, localizer.getLocalString("txt.transform.validate.not.specified"));
			} else {
				System.out.println( localizer.getLocalString("txt.transform.validate.not.specified"));
			}
			
			return false;
		}
		
		if (System.getProperties().containsKey(modeProperty)) {
			
			try {
				
				// The name is upper-cased before lookup, so "prm2msp_14" selects PRM2MSP_14. An
				// unknown name makes the enum's built-in valueOf throw, which is reported as an
				// invalid mode.
				mode = XsltModes.valueOf(System.getProperty(modeProperty, "DEFAULT").toUpperCase());
				
			} catch (Exception e) {

				if (logger != null) {
					logger.log(Level.SEVERE, "Invalid mode: " + System.getProperty(modeProperty));
				} else {
					System.out.println("SEVERE: Invalid mode: " + System.getProperty(modeProperty));
				}

				return false;
			}
		}
		
		// This comes after the check above, so a run that asked only for validation in this mode
		// passes that check yet does no transform and no validation.
		if (mode == XsltModes.PRM2UNCEFACT) {
			validateEnabled = false; //no validation for UN/CEFACT output
		}
		
		displayProgress = System.getProperty(displayProperty, "0").equals("1");
		viewLog = System.getProperty(viewLogProperty, "0").equals("1");

		// The source XML is required for either step and must already exist.
		if (!System.getProperties().containsKey(sourceXmlProperty)) {
			
			if (logger != null) {
				logger.log(Level.SEVERE, "sourcexml not specified.");
			} else {
				System.out.println("SEVERE: sourcexml not specified.");
			}
			
			return false;
		} else {
			
			sourceXmlFile = new File(System.getProperty(sourceXmlProperty));
	    	if (!checkFileExists(sourceXmlFile)) {
	    		
	    		return false;
	    	}
		}
		
		// The stylesheet and schema are optional here and are checked only when given; otherwise
		// null is passed on.
		if (System.getProperties().containsKey(sourceXslProperty)) {
			
			sourceXslFile = new File(System.getProperty(sourceXslProperty));
	    	if (!checkFileExists(sourceXslFile)) {
	    		
	    		return false;
	    	}
		}

		if (System.getProperties().containsKey(sourceXsdProperty)) {
			
			sourceXsdFile = new File(System.getProperty(sourceXsdProperty));
	    	if (!checkFileExists(sourceXsdFile)) {
	    		
	    		return false;
	    	}
		}

		if (System.getProperties().containsKey(targetXmlProperty)) {
			
			targetXmlFile = new File(System.getProperty(targetXmlProperty));
	    	// An existing target is deleted before any work starts; if it cannot be deleted,
	    	// argument parsing fails.
	    	if (targetXmlFile.exists()) {
		    	if(!targetXmlFile.delete()) {
		    		
		    		if (logger != null) {
		    			logger.log(Level.SEVERE, localizer.getFormattedLocalString("txt.cannot.delete.file", new Object[] { targetXmlFile.getAbsolutePath() }));
		    		} else {
		    			System.out.println(localizer.getFormattedLocalString("txt.cannot.delete.file", new Object[] { targetXmlFile.getAbsolutePath() }));
		    		}
		    		
		    		return false;
		    	}
	    	}
		}
		
		if (System.getProperties().containsKey(paramsFileProperty)) {
			
			paramsFile = new File(System.getProperty(paramsFileProperty));
	    	if (!checkFileExists(paramsFile)) {
	    		
	    		return false;
	    	}
		}

		return true;
	}
}
