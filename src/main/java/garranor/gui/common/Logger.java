/*
 * Routes log lines through one static instance that setInstance replaces. Callers should fetch it
 * with getLogger at each use, since a kept reference to the first instance keeps writing to
 * System.out.
 */
package garranor.gui.common;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

/**
 * Writes lines to the Garranor, Parser and Eval logs once setInstance has named their text areas,
 * and to System.out before.
 */
public class Logger {

  /**
   * With no text areas, every line goes to System.out until setInstance is called.
   */
  private static Logger logger = new Logger(null, null, null);

  private final TextArea garranorLog;
  private final TextArea parserLog;
  private final TextArea evalLog;

  private Logger(TextArea garranorLog, TextArea parserLog, TextArea evalLog) {
    this.garranorLog = garranorLog;
    this.parserLog = parserLog;
    this.evalLog = evalLog;
  }

  public static Logger getLogger() {
    return logger;
  }

  public static void setInstance(TextArea garranorLog, TextArea parserLog, TextArea evalLog) {
    logger = new Logger(garranorLog, parserLog, evalLog);
  }

  public void garranorLog(String line) {
    log(garranorLog, line);
  }

  public void parserLog(String line) {
    log(parserLog, line);
  }

  public void evalLog(String line) {
    log(evalLog, line);
  }

  private void log(TextArea log, String line) {
    // Each log is checked on its own, so a null area sends only that log's lines to System.out.
    if (log == null) {
      System.out.println(line);
    } else {
      // runLater appends on the JavaFX thread whichever thread logs, and queued lines keep their
      // order.
      Platform.runLater(() -> log.appendText(line + "\n"));
    }
  }
}
