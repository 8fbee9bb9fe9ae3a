/*
 * Checks the version string that GlobalSettings reports.
 */
package garranor.gui.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GlobalSettingsTest {

  @Test
  void projectVersionIsThePomsVersion() {
    assertEquals("1.0.0", GlobalSettings.getProjectVersion());
  }
}
