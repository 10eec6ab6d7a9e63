/*
 * Loads configuration, raw streams, images and sprite data from the application's resources.
 * Images and sprite sheets are cached by path, so a repeated load returns the cached object.
 * clearCaches empties both caches, and the next load then reads the file again.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class Resources {

	public static PropertiesReader loadConfig(String path) {
		PropertiesReader props = new PropertiesReader();
		props.load(path);
		return props;
	}

    public static InputStream openStream(String path) {
        // Any class's getResourceAsStream works here; the empty string's class gives a static
        // method one to call.
        return ("").getClass().getResourceAsStream(path);
    }

	public static Image loadImage(String path) {
		// If creation fails, nothing is cached, and the lookup below runs with index -1.
		if (ImageCache.indexOfImage(path) == -1) {
			try {
				Image img = Image.createImage(path);
				ImageCache.addImage(path, img);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ImageCache.getImage(ImageCache.indexOfImage(path));
	}

    public static SpriteAnimator loadSprite(String dataPath, String imagePath) {
        // Data and image both come from the caches, so animators built from the same paths share
        // them while each keeps its own playback state.
        return new SpriteAnimator(Resources.loadSpriteData(dataPath), Resources.loadImage(imagePath));
    }


	public static void clearCaches() {
		ImageCache.clearImages();
		SpriteRegistry.clear();
	}


	public static SpriteSheet loadSpriteData(String path) {
		if (SpriteRegistry.indexOf(path) == -1) {
			try {
				SpriteSheet data = new SpriteSheet();
				data.load(openStream(path));
				SpriteRegistry.register(path, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return SpriteRegistry.getSprite(SpriteRegistry.indexOf(path));
	}
}
