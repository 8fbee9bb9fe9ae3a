/*
 * Drives the main window. setupCodeDrivenUi must run first: it stores the DataController, builds
 * the formula tree on the editor pane, routes the three log text areas into Logger, and builds the
 * File, Help and View menus. Import and export go through Jackson and a file chooser, and each
 * success clears the GlobalSettings change flag. Replacing the model always goes
 * setDataController, then clearRessources, then a new FormulaTreeManager, then resetView.
 * resetView shows the welcome page and the tree and reinstalls the Ctrl+R filter that calls
 * evalAll on the current model.
 */
package garranor.gui.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTreeView;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Paths;
import java.util.Arrays;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Screen;

import org.kordamp.ikonli.materialdesign.MaterialDesign;

import garranor.core.controller.Controller;
import garranor.core.controller.DataController;
import garranor.gui.Garranor;
import garranor.gui.common.AlertMaker;
import garranor.gui.common.GlobalSettings;
import garranor.gui.common.IconMaker;
import garranor.gui.common.Logger;
import garranor.gui.textpages.WelcomePage;
import garranor.gui.treeview.FormulaTreeManager;

public class GarranorMainController extends GarranorWindowController {

  /**
   * Replaced as a whole on project import; test-world import changes it in place.
   */
  private DataController dataController;
  private FormulaTreeManager formulaTreeManager;
  /**
   * Kept so clearRessources can remove exactly the filter instance that was added to the scene.
   */
  private EventHandler<KeyEvent> keyboardShortCuthandler;

  @FXML
  private StackPane rootStackPane;

  @FXML
  private BorderPane windowBar;

  @FXML
  private JFXButton addTabButton;

  @FXML
  private HBox formulaHbox;

  @FXML
  private JFXTreeView<String> formulaTreeView;

  @FXML
  private AnchorPane windowToolBar;

  @FXML
  private TextArea garranorLog;

  @FXML
  private TextArea parserLog;

  @FXML
  private TextArea evalLog;

  @FXML
  private AnchorPane logTabAnchorPane;

  @FXML
  private TabPane logTabPane;

  @FXML
  private Menu borderMenuItemView;

  @FXML
  private Menu fileMenu;

  @FXML
  private Menu helpMenu;

  @FXML
  private VBox topVbox;

  @FXML
  private SplitPane mainHSplitPane;

  @FXML
  private SplitPane mainVSplitPane;

  @FXML
  private AnchorPane editorPane;

  @FXML
  private AnchorPane treeViewAnchorPane;

  @FXML
  private BorderPane mainBorderPane;

  public void menuCloseAction(ActionEvent event) {
    Garranor.closeProgram();
  }

  /**
   * Asks for a save target, forces a .json name, then writes the whole model from
   * dataController.toJson with indented output. Cancelling logs an error and writes nothing. Any
   * exception is logged, not thrown.
   */
  public void exportProjectAction(ActionEvent event) {
    String fileName = "default.json";
    ObjectMapper om = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    try {
      FileChooser fileChooser = new FileChooser();
      // Paths.get(".") resolves to the process working directory, so the dialog opens there.
      fileChooser.setInitialDirectory(new File(Paths.get(".").toAbsolutePath().normalize().toString()));
      FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("JSON files (*.json)", "*.json");
      fileChooser.getExtensionFilters().add(extFilter);
      File selectedFile = fileChooser.showSaveDialog(stage);
      if (selectedFile == null) {
        Logger.getLogger().garranorLog("Error no file was specified.");
        return;
      }
      // For example, a choice of "project" becomes "project.json" in the same folder, while
      // "data.json" is kept as is.
      File validatedFile = validateJsonFileName(selectedFile);
      ObjectNode root = dataController.toJson(om, null);
      om.writeValue(validatedFile, root);
      fileName = validatedFile.toString();
      GlobalSettings.resetLastChangeSetting();
      Logger.getLogger().garranorLog("Data exported to " + fileName);
    } catch (Exception e) {
      Logger.getLogger().garranorLog("Error while writing to " + fileName + "\n" + e.toString());
    }
  }

  // Makes sure the chosen file ends in ".json", keeping it in the chosen directory
  private File validateJsonFileName(File file) {
    String fileName = file.getName();
    if (!fileName.endsWith(".json")) {
      File newFile = new File(file.getParentFile(), fileName + ".json");
      // The new File is returned whatever renameTo reports. writeValue then writes to that path,
      // which also covers a target that does not exist yet.
      file.renameTo(newFile);
      return newFile;
    }
    return file;
  }

  /**
   * Reads the chosen file as a JSON tree and builds a fresh DataController from it.
   * setDataController then frees the old tree and shortcut and rebuilds the view. Cancelling does
   * nothing and logs nothing.
   */
  public void importProjectAction(ActionEvent event) {
    String fileName = "default.json";
    ObjectMapper om = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    try {
      FileChooser fileChooser = new FileChooser();
      fileChooser.setInitialDirectory(new File(Paths.get(".").toAbsolutePath().normalize().toString()));
      FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("JSON files (*.json)", "*.json");
      fileChooser.getExtensionFilters().add(extFilter);
      File selectedFile = fileChooser.showOpenDialog(stage);
      if (selectedFile != null) {
        DataController newController = new DataController(om.readTree(selectedFile), null);
        setDataController(newController);
        fileName = selectedFile.toString();
        GlobalSettings.resetLastChangeSetting();
        Logger.getLogger().garranorLog("Data imported from " + fileName);
      }
    } catch (Exception e) {
      Logger.getLogger().garranorLog("Error while reading " + fileName + "\n" + e.toString());
    }
  }

  /**
   * Unlike project import, merges the file's test worlds into the current model instead of
   * replacing it.
   */
  public void importTestWorldsAction(ActionEvent event) {
    String fileName = "default.json";
    try {
      FileChooser fileChooser = new FileChooser();
      fileChooser.setInitialDirectory(new File(Paths.get(".").toAbsolutePath().normalize().toString()));
      FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("JSON files (*.json)", "*.json");
      fileChooser.getExtensionFilters().add(extFilter);
      File selectedFile = fileChooser.showOpenDialog(stage);
      if (selectedFile != null) {
        fileName = selectedFile.toString();
        ObjectMapper om = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
        JsonNode node = om.readTree(selectedFile);
        this.dataController.importTestWorldsFromFile(node);
        // Passing the same controller still runs clearRessources and builds a new tree manager, so
        // the view is rebuilt and shows the merged worlds.
        this.setDataController(this.dataController);
        GlobalSettings.resetLastChangeSetting();
        Logger.getLogger().garranorLog("Data imported from " + fileName);
      }
    } catch (Exception e) {
      Logger.getLogger().garranorLog("Error while reading " + fileName + "\n" + e.toString());
    }
  }

  @Override
  public void setupCodeDrivenUi(Controller<?> dataController) {
    this.isPrimaryStage = true;
    this.dataController = (DataController) dataController;
    this.formulaTreeManager = new FormulaTreeManager(this.dataController, editorPane);
    // Routes log output to the three text areas; menu actions log through Logger, so this must
    // happen before the menus are wired.
    Logger.setInstance(garranorLog, parserLog, evalLog);
    // First resetView call; clearRessources is not called here, because no shortcut filter has
    // been added yet.
    resetView();
    AlertMaker.setupAlertMaker(rootStackPane, mainBorderPane);
    MenuItem importProject = new MenuItem("Import project", IconMaker.makeIconLabel(MaterialDesign.MDI_IMPORT));
    MenuItem importTestWorlds = new MenuItem("Import Test Worlds", IconMaker.makeIconLabel(MaterialDesign.MDI_TEST_TUBE));
    MenuItem exportProject = new MenuItem("Export as", IconMaker.makeIconLabel(MaterialDesign.MDI_EXPORT));
    MenuItem exit = new MenuItem("Exit", IconMaker.makeIconLabel(MaterialDesign.MDI_CLOSE));
    MenuItem manual = new MenuItem("Manual", IconMaker.makeIconLabel(MaterialDesign.MDI_BOOK_OPEN_VARIANT));
    CheckMenuItem logPanelToggle = new CheckMenuItem("Show log panel");

    importProject.setOnAction(event -> importProjectAction(event));
    importTestWorlds.setOnAction(event -> importTestWorldsAction(event));
    exportProject.setOnAction(event -> exportProjectAction(event));
    exit.setOnAction(event -> menuCloseAction(event));

    // Opens manual.html, resolved against the working directory, in the system browser. If the
    // desktop cannot browse, or an IO error occurs, the user gets a dialog instead.
    manual.setOnAction(event -> {
      try {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
          Desktop.getDesktop().browse(new File("manual.html").toURI());
        } else {
          showBrowserOpenError();
        }
      } catch (MalformedURLException e) {
        showBrowserOpenError();
      } catch (IOException e) {
        showBrowserOpenError();
      }
    });

    fileMenu.getItems().addAll(importProject, importTestWorlds, new SeparatorMenuItem(), exportProject, new SeparatorMenuItem(), exit);
    helpMenu.getItems().add(manual);
    // The toggle starts checked. Each toggle replaces item index 1 of the vertical split pane, so
    // that slot must always hold either the log pane or the spacer.
    logPanelToggle.setSelected(true);
    borderMenuItemView.getItems().add(logPanelToggle);
    logPanelToggle.setOnAction(event -> {
      if (logPanelToggle.isSelected()) {
        mainVSplitPane.getItems().remove(1);
        mainVSplitPane.getItems().add(1, logTabAnchorPane);
        mainVSplitPane.setDividerPositions(0.75);
      } else {
        // A fixed 5-pixel spacer is inserted instead of just removing the log pane, so the split
        // pane keeps two items and index 1 stays valid for the next toggle.
        VBox spacingVBox = new VBox();
        mainVSplitPane.getItems().remove(1);
        spacingVBox.setMinHeight(5);
        spacingVBox.setMaxHeight(5);
        mainVSplitPane.getItems().add(1, spacingVBox);
        // Uses the same 0.77 ratio as setSplitPaneDividerRatios; showing the log pane uses 0.75
        // instead.
        mainVSplitPane.setDividerPositions(0.77);
      }
    });
    // Clears the flag, which starts true, so a freshly set up window reports no unsaved changes.
    GlobalSettings.resetLastChangeSetting();
  }

  private void showBrowserOpenError() {
    JFXButton ok = new JFXButton("Ok");
    AlertMaker.showMaterialDialog(
        Arrays.asList(ok), "Unable to open browser", "The browser cannot be opened. To view the manual, open manual.html in your browser. We apologize for the inconvenience.");
  }

  private void setupKeyboardShortcuts() {
    // The handler reads dataController through the outer instance at key time, so after a model
    // swap it evaluates the new model.
    keyboardShortCuthandler = new EventHandler<KeyEvent>() {
      final KeyCombination evalKeyCombination = new KeyCodeCombination(KeyCode.R, KeyCombination.CONTROL_DOWN);

      @Override
      public void handle(KeyEvent ke) {
        if (evalKeyCombination.match(ke)) {
          GarranorMainController.this.dataController.evalAll();
        }
      }
    };
    // Added as a scene event filter, so Ctrl+R is seen during the capturing phase, before the
    // focused control handles the key.
    Garranor.getScene().addEventFilter(KeyEvent.KEY_PRESSED, keyboardShortCuthandler);
  }

  public void setSplitPaneDividerRatios() {
    mainHSplitPane.setDividerPositions(0.15);
    mainVSplitPane.setDividerPositions(0.77);
  }

  public void appendText(String text) {
    // Posted to the JavaFX application thread, so callers on other threads can log safely.
    Platform.runLater(() -> garranorLog.appendText(text));
  }

  public void setDataController(DataController dataController) {
    // Must run before the field is reassigned; otherwise the old tree manager and the shortcut
    // filter tied to the previous state would not be released.
    clearRessources();
    this.dataController = dataController;
    this.formulaTreeManager = new FormulaTreeManager(dataController, editorPane);
    resetView();
  }

  private void resetView() {
    showWelcomeView();
    showTreeView(formulaTreeManager.getTreeViewPane());
    // The only place that adds the Ctrl+R filter; clearRessources removes it before the next call.
    setupKeyboardShortcuts();
  }

  private void clearRessources() {
    // Removes the handler stored by setupKeyboardShortcuts; resetView then adds a new one, so at
    // most one Ctrl+R filter is active.
    Garranor.getScene().removeEventFilter(KeyEvent.KEY_PRESSED, keyboardShortCuthandler);
    formulaTreeManager.clearRessources();
  }

  /**
   * Replaces the tree pane's content and pins the new pane to all four edges so it fills the area;
   * the area's width is capped at 230.
   */
  public void showTreeView(Pane treeView) {
    treeViewAnchorPane.getChildren().clear();
    AnchorPane.setTopAnchor(treeView, 0.0);
    AnchorPane.setBottomAnchor(treeView, 0.0);
    AnchorPane.setLeftAnchor(treeView, 0.0);
    AnchorPane.setRightAnchor(treeView, 0.0);
    treeViewAnchorPane.getChildren().add(treeView);
    treeViewAnchorPane.setMaxWidth(230);
  }

  /**
   * Builds a new WelcomePage each time and replaces whatever the editor pane showed, leaving a
   * 5-pixel gap at the top and right.
   */
  public void showWelcomeView() {
    WelcomePage welcomePage = new WelcomePage();
    editorPane.getChildren().clear();
    AnchorPane.setTopAnchor(welcomePage, 5.0);
    AnchorPane.setBottomAnchor(welcomePage, 0.0);
    AnchorPane.setLeftAnchor(welcomePage, 0.0);
    AnchorPane.setRightAnchor(welcomePage, 5.0);
    editorPane.getChildren().add(welcomePage);
  }

  @Override
  public void maximizeWindow() {
    maximizeButton.setGraphic(IconMaker.makeIcon(MaterialDesign.MDI_WINDOW_RESTORE, "title_bar_button"));

    // Stores size and position before the stage is moved, so a later restore can return to them.
    setOldWindowDimension();
    setOldWindowPosition();
    // Visual bounds exclude areas such as taskbars, so the window fills only the usable part of
    // the primary screen.
    Screen screen = Screen.getPrimary();
    Rectangle2D bounds = screen.getVisualBounds();

    stage.setX(bounds.getMinX());
    stage.setY(bounds.getMinY());
    stage.setWidth(bounds.getWidth());
    stage.setHeight(bounds.getHeight());

    stage.setMaximized(true);
    // Resets the dividers to 0.15 and 0.77 for the new window size.
    setSplitPaneDividerRatios();
  }

  @Override
  public void setupFooter(Label footerLabel) {
    // Shows the version read from version.properties, prefixed with "v".
    footerLabel.setText("v" + GlobalSettings.getProjectVersion());
  }
}
