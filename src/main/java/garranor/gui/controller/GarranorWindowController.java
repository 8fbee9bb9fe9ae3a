/*
 * Base for undecorated windows: setup stores the stage, then lets the subclass build its UI and
 * footer. The title bar's actions act on that stage. Maximizing is left to the subclass, while
 * restoring reads back the size and position the subclass saved through setOldWindowDimension and
 * setOldWindowPosition.
 */
package garranor.gui.controller;

import com.jfoenix.controls.JFXButton;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.kordamp.ikonli.materialdesign.MaterialDesign;

import garranor.core.controller.Controller;
import garranor.gui.Garranor;
import garranor.gui.common.IconMaker;

/**
 * Base of the undecorated windows: the title bar's buttons, dragging by the title bar, the footer.
 */
public abstract class GarranorWindowController {

  protected Stage stage;
  /**
   * Decides whether closing ends the program or closes only this stage; it is false unless a
   * subclass sets it.
   */
  protected boolean isPrimaryStage;
  private double oldWidth;
  private double oldHeight;
  private double oldX;
  private double oldY;
  private double dragX;
  private double dragY;

  @FXML
  protected JFXButton maximizeButton;

  @FXML
  protected Label footer;

  public void setup(Stage stage, Controller<?> controller) {
    // The stage must be set before the subclass hooks run, since they may use it.
    this.stage = stage;
    setupCodeDrivenUi(controller);
    setupFooter(footer);
  }

  public abstract void setupCodeDrivenUi(Controller<?> controller);

  public abstract void maximizeWindow();

  public abstract void setupFooter(Label footerLabel);

  protected void setOldWindowDimension() {
    oldWidth = stage.getWidth();
    oldHeight = stage.getHeight();
  }

  protected void setOldWindowPosition() {
    oldX = stage.getX();
    oldY = stage.getY();
  }

  @FXML
  protected void minimizeAction() {
    stage.setIconified(true);
  }

  /**
   * Restoring uses the saved size and position, which stay 0 unless a subclass saved them before
   * maximizing.
   */
  @FXML
  protected void maximizeAction() {
    if (!stage.isMaximized()) {
      maximizeWindow();
      return;
    }
    // Puts the maximize icon back while the window returns to its saved geometry.
    maximizeButton.setGraphic(IconMaker.makeIcon(MaterialDesign.MDI_WINDOW_MAXIMIZE, "title_bar_button"));
    stage.setMaximized(false);
    stage.setWidth(oldWidth);
    stage.setHeight(oldHeight);
    stage.setX(oldX);
    stage.setY(oldY);
  }

  @FXML
  protected void closeAction() {
    if (isPrimaryStage) {
      Garranor.closeProgram();
    } else {
      stage.close();
    }
  }

  @FXML
  protected void windowBarPressed(MouseEvent event) {
    // Keeps the pointer's offset from the window corner: with the window at x=100 and a press at
    // screen x=150, dragX is -50.
    dragX = stage.getX() - event.getScreenX();
    dragY = stage.getY() - event.getScreenY();
  }

  @FXML
  protected void windowBarDragged(MouseEvent event) {
    // Adds the press offset back, so a drag to screen x=300 puts the window at x=250 and the
    // window stays under the pointer where it was grabbed.
    stage.setX(event.getScreenX() + dragX);
    stage.setY(event.getScreenY() + dragY);
  }
}
