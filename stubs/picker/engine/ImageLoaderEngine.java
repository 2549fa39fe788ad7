// Stand-in for picker's thumbnail loader engine: the system picker shows its own thumbnails, so it does nothing.
package picker.engine;

public class ImageLoaderEngine {
}
