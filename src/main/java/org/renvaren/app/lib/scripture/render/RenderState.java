package org.renvaren.app.lib.scripture.render;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import org.renvaren.app.lib.common.data.Config;
import org.renvaren.app.lib.scripture.contents.ContentsScreen;

/**
 * The contents of the app: the name of its contents file, the screens read from that file and
 * the features that say what a contents page shows (show-titles, show-subtitles, show-references,
 * all on unless the file turns them off).
 */
public class RenderState {
	/**
	 * The screens of the contents, found by id.
	 */
	public static class ScreenList extends ArrayList<ContentsScreen> {
		/**
		 * Returns the screen with the given id, or null.
		 */
		public ContentsScreen getScreen(String id) {
			// The first screen with an equal id wins. A null id finds nothing, because
			// equals(null) is false.
			for (ContentsScreen screen : this) {
				if (screen.getId().equals(id)) {
					return screen;
				}
			}
			return null;
		}
	}

	private String contentsFile;
	private Config features = new Config();
	private ScreenList screens = new ScreenList();
	private boolean ready;

	/**
	 * These three features are on until a contents file sets them.
	 */
	public RenderState() {
		features.setValue("show-titles", true);
		features.setValue("show-subtitles", true);
		features.setValue("show-references", true);
	}

	/**
	 * Sets the name of the contents file, from the app definition.
	 */
	public void setContents(String fileName) {
		contentsFile = fileName;
	}

	public String getContentsFile() {
		return contentsFile;
	}

	/**
	 * True once the contents file has been read.
	 */
	public boolean isReady() {
		return ready;
	}

	public Config getFeatures() {
		return features;
	}

	public ScreenList getScreens() {
		return screens;
	}

	/**
	 * Reads the text of the contents file: {@code <contents><feature name=".." value=".."/>
	 * <screen ...>...</screen></contents>}. Text that does not parse leaves no screens.
	 */
	public void loadContents(String xml) {
		// Screens are cleared first, so text that fails to parse leaves none.
		screens.clear();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			// A file's features override the defaults by name. Features it does not name keep
			// their earlier values.
			NodeList nodes = root.getElementsByTagName("feature");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element feature = (Element) nodes.item(i);
				features.setValue(feature.getAttribute("name"), feature.getAttribute("value"));
			}
			nodes = root.getElementsByTagName("screen");
			for (int i = 0; i < nodes.getLength(); i++) {
				screens.add(new ContentsScreen((Element) nodes.item(i)));
			}
			// This is set only after every feature and screen has been read.
			ready = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
