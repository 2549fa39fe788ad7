// Stand-in for the picker image-chooser library: opens the system image picker (ACTION_GET_CONTENT) for a result.
package picker;

import android.app.Activity;
import android.content.Intent;
import picker.engine.ImageLoaderEngine;

public class Picker {
    private final Activity activity;
    private int count = 1;
    private boolean enableCamera; // kept only as a flag: no camera in the system picker
    private ImageLoaderEngine engine;

    private Picker(Activity activity) { this.activity = activity; }

    public static Picker from(Activity activity) { return new Picker(activity); }

    public Picker count(int count) { this.count = count; return this; }

    public Picker enableCamera(boolean enable) { enableCamera = enable; return this; }

    public Picker setEngine(ImageLoaderEngine engine) { this.engine = engine; return this; }

    public void forResult(int requestCode) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        // A count above one only allows multiple picks, with no upper limit, whereas the library
        // caps the selection at count.
        if (count > 1) i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(i, requestCode);
    }
}
