/*
 * Static list of key and image pairs that callers look up by position; an index found stays valid
 * until clearImages empties the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ImageCache {
	private static Vector images;

	public static void clearImages() {
		if (images != null) {
			images.removeAllElements();
		}
	}

	public static int indexOfImage(String key) {
		ImageEntry image;

		// The list is created here on first use, so addImage relies on an earlier lookup. The scan
		// runs from the end, so with duplicate keys the newest entry wins.
		if (images == null) {
			images = new Vector();
		}
		// desc
		for (int i = images.size() - 1; i >= 0; i--) {
			image = (ImageEntry) images.elementAt(i);
			if (image.key.equals(key)) {
				return i;
			}
		}
		return -1;
	}

	public static void addImage(String key, Image img) {
		ImageEntry entry = new ImageEntry();
		entry.key = key;
		entry.image = img;
		images.addElement(entry);
	}

	public static Image getImage(int index) {
		ImageEntry entry = (ImageEntry) images.elementAt(index);
		return entry.image;
	}

}
