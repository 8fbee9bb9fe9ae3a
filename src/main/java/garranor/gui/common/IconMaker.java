/*
 * Builds Ikonli font icons, either bare with a style class or as the graphic of a label.
 */
package garranor.gui.common;

import javafx.scene.control.Label;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

public class IconMaker {

  public static Label makeIconLabel(Ikon ikon) {
    // The label has no text; the icon is its graphic.
    return new Label(null, new FontIcon(ikon));
  }

  public static FontIcon makeIcon(Ikon ikon, String styleClass) {
    FontIcon icon = new FontIcon(ikon);
    icon.getStyleClass().add(styleClass);
    return icon;
  }
}
