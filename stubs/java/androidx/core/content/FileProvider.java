// Stand-in for AndroidX core's androidx.core.content.FileProvider (not the real library). Instead of
// the real one's XML path list it uses fixed roots: "files" (getFilesDir), "cache" (getCacheDir),
// "external_files" (getExternalFilesDir(null)) and "root" (/). getUriForFile gives
// content://<authority>/<root name>/<path under that root>, taking the deepest root that holds the
// file; the provider (named in the manifest under that authority) maps such a Uri back to the file
// for openFile, query (display name and size) and getType.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file);
        String bestName = null;
        String bestRoot = null;
        for (Map.Entry<String, File> root : roots(context).entrySet()) {
            String rootPath = canonical(root.getValue());
            boolean holds = rootPath.equals("/") || path.startsWith(rootPath + "/");
            if (holds && (bestRoot == null || rootPath.length() > bestRoot.length())) {
                bestName = root.getKey();
                bestRoot = rootPath;
            }
        }
        String relative = bestRoot.equals("/") ? path.substring(1) : path.substring(bestRoot.length() + 1);
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(bestName) + '/' + Uri.encode(relative, "/")).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, 1);
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        // A name without a dot is looked up whole here, whereas AndroidX answers
        // application/octet-stream.
        String extension = name.substring(name.lastIndexOf('.') + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws here, whereas AndroidX's FileProvider deletes the file and returns 1, or 0 when
        // it cannot.
        throw new UnsupportedOperationException("No external deletes");
    }

    private File fileFor(Uri uri) {
        List<String> segments = uri.getPathSegments();
        File root = segments.isEmpty() ? null : roots(getContext()).get(segments.get(0));
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file = new File(root, uri.getPath().substring(segments.get(0).length() + 2));
        String rootPath = canonical(root);
        String path = canonical(file);
        if (!rootPath.equals("/") && !path.startsWith(rootPath + "/")) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    private static Map<String, File> roots(Context context) {
        Map<String, File> roots = new LinkedHashMap<>();
        roots.put("files", context.getFilesDir());
        roots.put("cache", context.getCacheDir());
        File external = context.getExternalFilesDir(null);
        if (external != null) {
            roots.put("external_files", external);
        }
        roots.put("root", new File("/"));
        return roots;
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
    }
}
