/*
 * Shows modal material dialogs on a shared root StackPane. setupAlertMaker must run before any
 * dialog is shown, since both static fields start unset.
 */
package garranor.gui.common;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.effect.BoxBlur;
import javafx.scene.layout.StackPane;

/**
 * Shows material dialogs on the root StackPane and blurs the node under them while they show.
 */
public class AlertMaker {

  /**
   * Pane the dialog is placed on, set by setupAlertMaker.
   */
  private static StackPane root;
  /**
   * Node that is blurred while a dialog shows, set by setupAlertMaker.
   */
  private static Node toBlur;

  public static void setupAlertMaker(StackPane root, Node toBlur) {
    AlertMaker.root = root;
    AlertMaker.toBlur = toBlur;
  }

  // Every button also closes the dialog; its own action stays
  public static void showMaterialDialog(List<JFXButton> buttons, String heading, String body) {
    JFXDialogLayout layout = new JFXDialogLayout();
    Label bodyLabel = new Label(body);
    bodyLabel.setWrapText(true);
    layout.setHeading(new Label(heading));
    layout.setBody(bodyLabel);
    layout.setActions(buttons);
    JFXDialog dialog = new JFXDialog(root, layout, JFXDialog.DialogTransition.TOP);
    // addEventHandler adds to a button's handlers instead of replacing its setOnAction handler, so
    // the Exit action still runs.
    buttons.forEach(button -> button.addEventHandler(ActionEvent.ACTION, event -> dialog.close()));
    // The blur is added just before showing and removed only on close, however the dialog is
    // closed.
    dialog.setOnDialogClosed(event -> toBlur.setEffect(null));
    toBlur.setEffect(new BoxBlur(3, 3, 3));
    dialog.show();
  }
}
