/*
 * Holds one key and its image as an entry in ImageCache's list.
 */
package unnamed;

import javax.microedition.lcdui.Image;

class ImageEntry {
	String key;
	Image image;
}
