/*
 * Starts the JavaFX application: it loads the main view from FXML, gives it an undecorated stage
 * and an empty project, then shows the stage. The scene is kept statically for getScene.
 * closeProgram ends the process at once unless there are changes since the last save, in which
 * case it asks in a dialog.
 */
package garranor.gui;

import com.fasterxml.jackson.databind.node.MissingNode;
import com.jfoenix.controls.JFXButton;

import java.io.IOException;
import java.util.Arrays;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import garranor.core.controller.DataController;
import garranor.gui.common.AlertMaker;
import garranor.gui.common.GlobalSettings;
import garranor.gui.controller.GarranorMainController;

public class Garranor extends Application {

  /**
   * Set once in start and returned by getScene.
   */
  private static Scene scene;

  public static void main(String[] args) {
    launch(args);
  }

  @Override
  public void start(Stage stage) throws IOException {
    FXMLLoader loader = new FXMLLoader(Garranor.class.getResource("view/GarranorMain.fxml"));
    scene = new Scene(loader.load());
    GarranorMainController controller = loader.getController();
    stage.initStyle(StageStyle.UNDECORATED);
    stage.setTitle("Garranor");
    stage.setScene(scene);
    // MissingNode gives no formulas and no test worlds, and the project has no parent controller.
    controller.setup(stage, new DataController(MissingNode.getInstance(), null));
    stage.show();
    // Runs after show rather than before it.
    controller.setSplitPaneDividerRatios();
  }

  public static Scene getScene() {
    return scene;
  }

  // Asks first when the project has changed since it was last imported or exported
  public static void closeProgram() {
    if (!GlobalSettings.wasChangeSinceLastSave()) {
      System.exit(0);
    } else {
      // Only Exit carries its own action; AlertMaker makes both buttons close the dialog, so
      // Cancel just closes it.
      JFXButton exit = new JFXButton("Exit");
      exit.setOnAction(event -> System.exit(0));
      AlertMaker.showMaterialDialog(Arrays.asList(exit, new JFXButton("Cancel")), "Unsaved changes",
          "The project has changed since it was last saved. Exit anyway?");
    }
  }
}
