/*
 * Lists the keys of the project's two maps under "Formulas" and "Test worlds" branches below a
 * hidden root. Selecting a leaf puts a TextArea holding its text in the editor pane, and every
 * edit is written back into the same map and marked as an unsaved change. The tree shows the keys
 * that were present when it was built.
 */
package garranor.gui.treeview;

import com.jfoenix.controls.JFXTreeView;

import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;

import garranor.core.controller.DataController;
import garranor.gui.common.GlobalSettings;

/**
 * Shows the project's formulas and test worlds as a tree. A chosen leaf opens in an editor that
 * writes each change back into the project.
 */
public class FormulaTreeManager {

  private final DataController dataController;
  private final AnchorPane editorPane;
  private final JFXTreeView<String> treeView = new JFXTreeView<>(new TreeItem<>());
  private final Pane treeViewPane = new StackPane(treeView);
  /**
   * Kept in a field so clearRessources can remove this same listener object.
   */
  private final ChangeListener<TreeItem<String>> selectionListener = (observable, old, item) -> showEditor(item);

  public FormulaTreeManager(DataController dataController, AnchorPane editorPane) {
    this.dataController = dataController;
    this.editorPane = editorPane;
    treeView.setShowRoot(false);
    addBranch("Formulas", dataController.getFormulas());
    addBranch("Test worlds", dataController.getTestWorlds());
    treeView.getSelectionModel().selectedItemProperty().addListener(selectionListener);
  }

  private void addBranch(String name, Map<String, String> items) {
    TreeItem<String> branch = new TreeItem<>(name);
    branch.setExpanded(true);
    items.keySet().forEach(key -> branch.getChildren().add(new TreeItem<>(key)));
    treeView.getRoot().getChildren().add(branch);
  }

  private void showEditor(TreeItem<String> item) {
    TreeItem<String> branch = item == null ? null : item.getParent();
    // A null item (selection cleared) or a branch, whose parent is the root, opens no editor.
    if (branch == null || branch == treeView.getRoot()) {
      return;
    }
    // The branch name chooses the map; any branch other than "Formulas" means the test worlds.
    Map<String, String> items = branch.getValue().equals("Formulas") ? dataController.getFormulas() : dataController.getTestWorlds();
    TextArea editor = new TextArea(items.get(item.getValue()));
    editor.setFont(Font.font(GlobalSettings.editorTextSize));
    editor.textProperty().addListener((observable, old, text) -> {
      // Each keystroke stores the whole text under the leaf's name and registers a change.
      items.put(item.getValue(), text);
      GlobalSettings.registerChange();
    });
    AnchorPane.setTopAnchor(editor, 0.0);
    AnchorPane.setBottomAnchor(editor, 0.0);
    AnchorPane.setLeftAnchor(editor, 0.0);
    AnchorPane.setRightAnchor(editor, 0.0);
    // setAll replaces the previous editor, so only one is ever shown.
    editorPane.getChildren().setAll(editor);
  }

  public Pane getTreeViewPane() {
    return treeViewPane;
  }

  public void clearRessources() {
    // After this, selecting items opens no editor.
    treeView.getSelectionModel().selectedItemProperty().removeListener(selectionListener);
  }
}
