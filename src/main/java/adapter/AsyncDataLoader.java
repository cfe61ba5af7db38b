package adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.StringConvert;
import com.melvivia.printer.views.oss.app.view.LabelOperation;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Cloud templates for the list rows, by object key: from memory, then from the disk cache
 * (getCacheDir()/templates, one file per key named by its URL-encoded form), else downloaded in
 * the background. A cache file holds the object's bytes unchanged, so it reads back with
 * ReadWriteFile.readFromSDString like a local template file.
 */
public class AsyncDataLoader {
    private static final String TAG = "AsyncDataLoader";
    /** Sized by characters, about 4 MB. */
    private final LruCache<String, String> memCache = new LruCache<String, String>(2 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, String value) {
            return value.length();
        }
    };
    /** Keys being downloaded, with the views that last asked for them. */
    private final Map<String, View[]> pending = Collections.synchronizedMap(new HashMap<String, View[]>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File cacheDir;
    private final LabelOperation labelOperation;

    /**
     * labelOperation may be null (offline): then only cached templates are found.
     */
    public AsyncDataLoader(Context context, LabelOperation labelOperation) {
        this.cacheDir = new File(context.getCacheDir(), "templates");
        this.labelOperation = labelOperation;
    }

    /**
     * Returns the cached template text, or null after starting its download. When the download
     * ends, the thumbnail and name are shown in the two views on the UI thread, but only if the
     * ImageView's tag still equals key.
     */
    public String loadData(ImageView imageView, TextView textView, String key) {
        try {
            String text = getFromMemDisk(key);
            if (text != null) {
                return text;
            }
        } catch (IOException e) {
            // A damaged cache file is downloaded again.
            Log.e(TAG, "loadData: " + key, e);
        }
        if (labelOperation != null && pending.put(key, new View[]{imageView, textView}) == null) {
            new Thread(() -> download(key)).start();
        }
        return null;
    }

    /**
     * The template text from memory, then from disk, else null.
     */
    public String getFromMemDisk(String key) throws IOException {
        if (key == null) {
            return null;
        }
        String text = memCache.get(key);
        File file = cacheFile(key);
        if (text != null || !file.exists()) {
            return text;
        }
        try {
            text = ReadWriteFile.readFromSDString(file.getPath());
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        if (text != null) {
            memCache.put(key, text);
        }
        return text;
    }

    public void delFromMemDisk(String key) throws IOException {
        memCache.remove(key);
        File file = cacheFile(key);
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    /**
     * Runs on its own thread. The object goes to a temporary file first, so only a whole,
     * readable template becomes a cache file.
     */
    private void download(String key) {
        String text = null;
        File tmp = null;
        try {
            cacheDir.mkdirs();
            tmp = File.createTempFile("download", ".tmp", cacheDir);
            labelOperation.downloadObject(key, tmp);
            text = ReadWriteFile.readFromSDString(tmp.getPath());
            if (text != null) {
                memCache.put(key, text);
                if (!tmp.renameTo(cacheFile(key))) {
                    Log.e(TAG, "download: cannot cache " + key);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "download: " + key, e);
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
        }
        final String result = text;
        mainHandler.post(() -> {
            View[] views = pending.remove(key);
            if (result != null && views != null && key.equals(views[0].getTag())) {
                try {
                    show((ImageView) views[0], (TextView) views[1], result);
                } catch (Exception e) {
                    Log.e(TAG, "show: " + key, e);
                }
            }
        });
    }

    /**
     * The thumbnail and name of either template format, read as
     * MyListAdapter.ViewHolder.loadViewAsync reads them.
     */
    public static void show(ImageView imageView, TextView textView, String text) throws Exception {
        if (!text.contains("labelVersion\":\"23") && !text.contains("controllerArray")) {
            List<HashMap<String, String>> template = (List<HashMap<String, String>>) StringConvert.fromToJson(text, new TypeToken<List<HashMap<String, String>>>(){}.getType());
            if (template != null && !template.isEmpty()) {
                imageView.setImageBitmap(AdjustPicture.convertStringToIcon(template.get(0).get("Thumbnail")));
                textView.setText(template.get(0).get("LabelName"));
            }
        } else {
            JSONObject template = new JSONObject(text);
            imageView.setImageBitmap(AdjustPicture.convertStringToIcon(template.get("thumbnail").toString()));
            textView.setText(template.get("labelName").toString());
        }
    }

    /** '.' is encoded too, so no key names "." or "..". */
    private File cacheFile(String key) throws IOException {
        return new File(cacheDir, URLEncoder.encode(key, "UTF-8").replace(".", "%2E"));
    }
}
