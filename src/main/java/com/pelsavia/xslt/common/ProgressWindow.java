/*
 * Shows a fixed-size Swing frame with source and target file labels, an overall and a detailed
 * progress bar, and an elapsed-time line. As an Observer, each update from a ProgressWatch copies
 * its public counters on the notifying thread and posts the bar and label changes to the event
 * dispatch thread through EventQueue.invokeLater. A separate ElapsedTimer thread, started by the
 * constructor, refreshes the elapsed label once a second until markFinished sets a volatile flag.
 * The constructor builds every component, so updates must not arrive before it returns.
 */
package com.pelsavia.xslt.common;

import com.pelsavia.common.i18n.StringLocalizer;
import com.pelsavia.common.i18n.StringLocalizerFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Progress display Window class.
 *
 */
@SuppressWarnings({"serial"})
public final class ProgressWindow extends JFrame implements Observer {

  private JLabel sourceLabel;
  private JLabel sourceFileLabel;
  private JLabel targetLabel;
  private JLabel targetFileLabel;
  private JLabel detailedLabel;
  private JLabel elapsedLabel;
  private JProgressBar overallBar;
  private JProgressBar detailedBar;

  // Volatile so the timer thread sees the write from markFinished; the loop ends at its next
  // check, up to about one second later.
  private volatile boolean finished = false;

  /** Localized strings loader */
  private StringLocalizer localizer = null;


  /**
   * Creates a progress indicator window instance.
   *
   * @param showProgress True if the progress window should be displayed; false otherwise
   * @param locale {@link Locale} for display text localization.
   */
  public ProgressWindow(boolean showProgress, Locale locale) {
    // Must be set first, because the title and every label built in buildLayout read their text
    // from it.
    localizer = StringLocalizerFactory.getStringLocalizer(locale);
    this.setTitle(localizer.getLocalString("txt.gui.progress")); //$NON-NLS-1$
    this.setResizable(false);
    this.setSize(500, 275);
    this.setLocationRelativeTo(null);
    // The close button is ignored, so the user cannot dismiss the window while processing runs.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    // Must precede the timer start below, which takes elapsedLabel; started earlier it would get a
    // null label.
    this.buildLayout();
    this.setVisible(showProgress);

    // Runs even when the window is hidden, until markFinished is called.
    new ElapsedTimer(this.elapsedLabel, System.currentTimeMillis()).start();
  }

  /**
   * Marks the processing finished.
   */
  public void markFinished() {
    // Stops only the elapsed timer; the window stays as it is and updates are still applied.
    this.finished = true;
  }

  /**
   * Helper method that builds the layout of the progress window.
   */
  private void buildLayout() {
    Container mainContainer = this.getContentPane();

    mainContainer.setLayout(new BorderLayout());

    // Create fonts.
    Font plainFont = new Font("Tahoma", Font.PLAIN, 11); //$NON-NLS-1$
    Font boldFont = new Font("Tahoma", Font.BOLD, 11); //$NON-NLS-1$

    // Top section, header information
    JPanel topPanel = new JPanel();
    // Four rows: source heading, source path, target heading, target path.
    topPanel.setLayout(new GridLayout(4, 1, 0, 5));
    topPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    this.sourceLabel = new JLabel(this.localizer.getLocalString("txt.gui.source.xml.file")); //$NON-NLS-1$
    this.sourceLabel.setFont(boldFont);
    topPanel.add(this.sourceLabel);

    this.sourceFileLabel = new JLabel(""); //$NON-NLS-1$
    this.sourceFileLabel.setFont(plainFont);
    topPanel.add(this.sourceFileLabel);

    this.targetLabel = new JLabel(this.localizer.getLocalString("txt.gui.target.xml.file")); //$NON-NLS-1$
    this.targetLabel.setFont(boldFont);
    topPanel.add(this.targetLabel);

    this.targetFileLabel = new JLabel(""); //$NON-NLS-1$
    this.targetFileLabel.setFont(plainFont);
    topPanel.add(this.targetFileLabel);

    // Lower section, progress bars
    JPanel progressPanel = new JPanel();
    // Five rows, filled in the order of the add calls below: overall label, overall bar, detailed
    // label, detailed bar, elapsed time.
    progressPanel.setLayout(new GridLayout(5, 1, 0, 5));
    progressPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    JLabel overallLabel = new JLabel(this.localizer.getLocalString("txt.gui.overall.progress")); //$NON-NLS-1$
    overallLabel.setDoubleBuffered(true);
    overallLabel.setFont(plainFont);

    this.detailedLabel = new JLabel(this.localizer.getLocalString("txt.gui.detailed.progress")); //$NON-NLS-1$
    this.detailedLabel.setDoubleBuffered(true);
    this.detailedLabel.setFont(plainFont);

    // The 0..100 range is replaced on each update by the watch's overall total.
    this.overallBar = new JProgressBar(0, 100);
    this.overallBar.setDoubleBuffered(true);
    this.overallBar.setFont(plainFont);
    this.overallBar.setIndeterminate(false);
    this.overallBar.setStringPainted(true);
    overallLabel.setLabelFor(this.overallBar);

    this.detailedBar = new JProgressBar(0, 100);
    detailedBar.setDoubleBuffered(true);
    detailedBar.setFont(plainFont);
    detailedBar.setIndeterminate(false);
    // Percentage text stays off until an update reports a known detailed total.
    detailedBar.setStringPainted(false);
    detailedLabel.setLabelFor(detailedBar);

    // Shows the raw localized text until the timer's first tick replaces it with a formatted time.
    this.elapsedLabel = new JLabel(this.localizer.getLocalString("txt.gui.elapsed.time")); //$NON-NLS-1$
    this.elapsedLabel.setDoubleBuffered(true);
    this.elapsedLabel.setFont(plainFont);
    this.elapsedLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    progressPanel.add(overallLabel);
    progressPanel.add(this.overallBar);
    progressPanel.add(this.detailedLabel);
    progressPanel.add(detailedBar);
    progressPanel.add(this.elapsedLabel);

    // Add subpanels to the content pane
    mainContainer.add(topPanel, BorderLayout.NORTH);
    mainContainer.add(progressPanel, BorderLayout.SOUTH);
  }

  /**
   * (from Observer) Called when the observed progress watch changes.
   *
   * @param o the observed.
   * @param arg the argument passed. Currently unused.
   */
  @Override
  public void update(Observable o, Object arg) {
    // A window built with showProgress false never posts work to the event thread.
    if (this.isVisible() == false) {
      return;
    }

    if (o instanceof ProgressWatch) {
      final ProgressWatch transformerWatch = (ProgressWatch)o;
      
      // Copied into finals here so the Runnable uses the values of this notification; the file
      // getters, by contrast, are read later on the event thread.
      final String currentDetail = transformerWatch.currentDetail;
      final int overallTotal = transformerWatch.overallTotal;
      final int overallIndex = transformerWatch.overallIndex;
      final boolean isIndeterminate = transformerWatch.getIsIndeterminate();
      final int detailedTotal = transformerWatch.detailedTotal;
      final int detailedIndex = transformerWatch.detailedIndex;

      EventQueue.invokeLater(
        new Runnable() {
          @Override
          public void run() {
            // With a total of 20 and an index of 5, the bar shows 25%.
            ProgressWindow.this.overallBar.setMaximum(overallTotal);
            ProgressWindow.this.overallBar.setValue(overallIndex);

            if (transformerWatch.getSourceXmlFile() != null) {
              ProgressWindow.this.sourceLabel.setVisible(true);
              // Size is in whole KB by integer division: a 1536-byte file shows 1 KB and a file
              // under 1024 bytes shows 0 KB.
              ProgressWindow.this.sourceFileLabel.setText(transformerWatch.getSourceXmlFile().toString() + "  - (" + transformerWatch.getSourceXmlFile().length() / 1024 + " KB)"); //$NON-NLS-1$
            }
            else {
              ProgressWindow.this.sourceLabel.setVisible(false);
              ProgressWindow.this.sourceFileLabel.setText(""); //$NON-NLS-1$
            }

            if (transformerWatch.getTargetXmlFile() != null) {
              ProgressWindow.this.targetLabel.setVisible(true);
              ProgressWindow.this.targetFileLabel.setText(transformerWatch.getTargetXmlFile().toString() + "  - (" + transformerWatch.getTargetXmlFile().length() / 1024 + " KB)"); //$NON-NLS-1$
            }
            else {
              ProgressWindow.this.targetLabel.setVisible(false);
              ProgressWindow.this.targetFileLabel.setText(""); //$NON-NLS-1$
            }

            // In indeterminate mode the bar animates and its percentage is hidden, since there is
            // no real total; ProgressWatch sets this state for a negative detailed total.
            ProgressWindow.this.detailedBar.setIndeterminate(isIndeterminate);
            ProgressWindow.this.detailedBar.setStringPainted(isIndeterminate == false);
            ProgressWindow.this.detailedBar.setMaximum(detailedTotal);
            ProgressWindow.this.detailedBar.setValue(detailedIndex);

            // While no detail name is set, the label keeps its previous text.
            if (currentDetail != null) {
              // Show the current count only when the detailed total is known
              if (isIndeterminate == true) {
                ProgressWindow.this.detailedLabel.setText(currentDetail);
              } else {
                ProgressWindow.this.detailedLabel.setText(
                  currentDetail
                    + " (" + ProgressWindow.this.localizer.getFormattedLocalString("txt.gui.current.count", Integer.toString(detailedIndex), Integer.toString(detailedTotal)) + ")" //$NON-NLS-1$
                );
              }
            }
          }
        }
      );
    }
  }

  /**
   * Internal helper class that generates an updated elapsed time display.
   *
   */
  private class ElapsedTimer extends Thread {

    private final JLabel label;
    private final long startTime;

    ElapsedTimer(JLabel elapsedTimeLabel, long startTime) {
      this.label = elapsedTimeLabel;
      this.startTime = startTime;
    }

    /**
     * For 3725 elapsed seconds: 3725 % 60 = 5 s, (3725 % 3600) / 60 = 1 min, 3725 / 3600 = 1 h,
     * giving 01:01:05; a count of 100 hours or more prints with three digits.
     */
    private String formatElapsed(long startTime) {
      long elapsedTimeInSeconds = ((System.currentTimeMillis() - startTime) / 1000);

      long elapsedTimeSec = elapsedTimeInSeconds % 60;
      long elapsedTimeMin = (elapsedTimeInSeconds % 3600) / 60;
      long elapsedTimeHour = elapsedTimeInSeconds / 3600;

      NumberFormat formatter = new DecimalFormat("00"); //$NON-NLS-1$
      String formattedTime = formatter.format(elapsedTimeHour) + ":" + formatter.format(elapsedTimeMin) + ":" + formatter.format(elapsedTimeSec); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      // The same key shown as plain text at construction is used here as a pattern that takes the
      // time string.
      return localizer.getFormattedLocalString("txt.gui.elapsed.time", formattedTime); //$NON-NLS-1$
    }

    @Override
    public void run() {
      try {
        // Each pass only queues the label change, so the event thread does the Swing update.
        while (!ProgressWindow.this.finished) {
          EventQueue.invokeLater(
            new Runnable() {
              @Override
              public void run() {
                ElapsedTimer.this.label.setText(ElapsedTimer.this.formatElapsed(ElapsedTimer.this.startTime));
              }
            }
          );
          // An interrupt during sleep jumps to the catch below, which ends the thread without any
          // message.
          sleep(1000); // 1 second
        }
      } catch (Exception e) {
        // Trivial case.
      }
    }
  }
}
