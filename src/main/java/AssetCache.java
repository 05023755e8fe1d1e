import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads and caches images, textures and 3D meshes
 */
public class AssetCache {
    /**
     * images
     */
    public static Hashtable images;
    /**
     * textures
     */
    public static Hashtable textures;
    public static Hashtable cache;
    /**
     * meshes
     */
    public static Hashtable meshes;
    public static TrackInfo[] tracks = null, trackSets = null;
    public static TrailEffect primarySkin = null;
    public static TrailEffect secondarySkin = null;

    /**
     * initializes the cache
     */
    public static void initCaches() {
        // Must run before any load method, since all of them read these tables without a null
        // check.
        images = new Hashtable();
        textures = new Hashtable();
        cache = new Hashtable();
        meshes = new Hashtable();
    }

    /**
     * Load a mesh into the cache
     *
     * @param key the path of the file to load
     * @return Figure
     */
    public static Figure loadMesh(String key) {
        // Looked up by path, so every caller asking for the same key shares one Figure.
        Figure figure = (Figure) meshes.get(key);
        if (figure == null) { /* if the resource has not been loaded then load it */
            try {
                figure = new Figure(key); /* try to load it at the key resource location */
                meshes.put(key, figure);
            } catch (Exception _e) {
                System.out.println("Error loading Mesh: " + key);
                _e.printStackTrace();
            }
        }
        return figure;
    }

    /**
     * Loads a texture to set for a mesh
     *
     * @param key the place to obtain the texture from in the file system
     * @return returns the texture that was loaded
     */
    public static Texture loadTexture(String key) {
        Texture texture = (Texture) textures.get(key);
        if (texture == null) { /* if the resource was not be found */
            try {
                texture = new Texture(key, true); /* load the texture */
                textures.put(key, texture);
            } catch (Exception _e) {
                System.out.println("Error loading Texture: " + key);
                _e.printStackTrace();
            }
        }
        return texture;
    }

    /**
     * Loads an image file : to reduce code
     *
     * @param path the path of the image
     * @return Image the 2d image
     */
    public static Image loadImage(String path) {
        // Cached by path, so later calls return the same Image instance without reading the file
        // again.
        Image img = (Image) images.get(path);
        if (img == null) {
            img = createImage(path);
            if (img != null) { /* an image that failed to load is returned as null, not cached */
                images.put(path, img);
            }
        }
        return img;
    }

    /**
     * Creates an Image using the passed in path
     *
     * @param path the path of the image
     * @return Image
     */
    public static Image createImage(String path) {
        Image temp = null;
        try {
            temp = Image.createImage(path); /* try to load the actual image */
        } catch (Exception ex) { /* on exception an error will be printed */
            System.out.println("Error creating the file: " + path);
            ex.printStackTrace();
        }
        return temp; /* return the actual loaded image */
    }
}
