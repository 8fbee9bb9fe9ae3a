/*
 * Holds application-wide static state: an editor text size, an unsaved-changes flag, and a lookup
 * of the project version. The flag is set by registerChange, read by wasChangeSinceLastSave and
 * cleared by resetLastChangeSetting, which the main controller calls after setup, import and
 * export.
 */
package garranor.gui.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import garranor.gui.Garranor;

public class GlobalSettings {

	public static int editorTextSize = 15;
	/**
	 * Starts true, so changes are reported until the first reset.
	 */
	private static boolean changedSinceLastSaved = true;

	public static void registerChange() {
		changedSinceLastSaved = true;
	}

	public static void resetLastChangeSetting() {
		changedSinceLastSaved = false;
	}

	public static boolean wasChangeSinceLastSave() {
		return changedSinceLastSaved;
	}

	public static String getProjectVersion() {
		String result = "";
		InputStream inputStream = null;
		try {
			Properties prop = new Properties();
			String propFileName = "version.properties";

			// Loads version.properties from the classpath through the application's class loader.
			inputStream = Garranor.class.getClassLoader().getResourceAsStream(propFileName);

			if (inputStream != null) {
				prop.load(inputStream);
			} else {
				Logger.getLogger().garranorLog("property file '" + propFileName + "' not found in the classpath");
			}
			// If the file or key is missing, getProperty gives null and that is what is returned;
			// the initial value survives only when an exception is thrown before this line.
			result = prop.getProperty("version");

		} catch (Exception e) {
			Logger.getLogger().garranorLog(e.getMessage());
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				Logger.getLogger().garranorLog(e.getMessage());
			}
		}
		return result;
	}
}
