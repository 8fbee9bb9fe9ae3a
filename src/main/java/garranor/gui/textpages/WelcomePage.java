/*
 * Welcome page: a column of text lines that explains how to import, edit and evaluate.
 */
package garranor.gui.textpages;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class WelcomePage extends VBox {

  public WelcomePage() {
    // The first argument is the spacing of 10 pixels between lines.
    super(10, new Label("Welcome to Garranor"),
        new Label("Open a project with File > Import project, e.g. examples/project.json."),
        new Label("Choose a formula or a test world in the tree to edit it."),
        new Label("Ctrl+R evaluates every formula in every test world; see the Parser and Eval logs."));
    // Child 0 is the title line, shown larger.
    getChildren().get(0).setStyle("-fx-font-size: 20px;");
  }
}
