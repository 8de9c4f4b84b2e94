// Stand-in for support-v4's FileProvider (missing from support-v4 r7): serves the app's own files as
// content:// Uris to other packages. The roots are the <files-path name=".." path=".."/> entries of the
// provider's android.support.FILE_PROVIDER_PATHS meta-data xml; a Uri is content://authority/name/relative-path.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileProvider extends ContentProvider {

	private static final String PATHS_META_DATA = "android.support.FILE_PROVIDER_PATHS";
	private static final String FILES_PATH_TAG = "files-path";

	/** The Uri under which this provider serves file; the file must lie under one of its roots. */
	public static Uri getUriForFile(Context context, String authority, File file) {
		final String path = canonicalPath(file);
		// Roots are tried in map order and the first that holds the file wins, unlike the support
		// library, which picks the most specific root.
		for (Map.Entry<String, File> root : readRoots(context, authority).entrySet()) {
			final String rootPath = canonicalPath(root.getValue());
			if (path.startsWith(rootPath + File.separator)) {
				return new Uri.Builder().scheme("content").authority(authority).appendPath(root.getKey())
						.appendEncodedPath(Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
			}
		}
		throw new IllegalArgumentException("No files-path root holds " + path);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		final String name = fileForUri(uri).getName();
		final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
		return type != null ? type : "application/octet-stream";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final File file = fileForUri(uri);
		final String[] columns = projection != null ? projection : new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
		final MatrixCursor cursor = new MatrixCursor(columns, 1);
		final Object[] row = new Object[columns.length];
		// A requested column other than the display name or size stays in this stub's cursor with
		// a null value, while the library leaves such columns out.
		for (int i = 0; i < columns.length; i++) {
			if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
				row[i] = file.getName();
			} else if (OpenableColumns.SIZE.equals(columns[i])) {
				row[i] = file.length();
			}
		}
		cursor.addRow(row);
		return cursor;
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
		throw new UnsupportedOperationException("No external deletes");
	}

	/** The file that uri names: its first segment picks the root, the rest is the path below it. */
	private File fileForUri(Uri uri) {
		final List<String> segments = uri.getPathSegments();
		final File root = readRoots(getContext(), uri.getAuthority()).get(segments.get(0));
		if (root == null) {
			throw new IllegalArgumentException("No files-path root named in " + uri);
		}
		final File file = new File(root, uri.getPath().substring(segments.get(0).length() + 2));
		if (!canonicalPath(file).startsWith(canonicalPath(root) + File.separator)) {
			throw new SecurityException("Outside its root: " + uri);
		}
		return file;
	}

	/** Root name to directory, from the files-path entries of the provider's paths xml. */
	private static Map<String, File> readRoots(Context context, String authority) {
		final PackageManager pm = context.getPackageManager();
		final ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
		if (info == null) {
			throw new IllegalArgumentException("No provider for authority " + authority);
		}
		final Map<String, File> roots = new HashMap<String, File>();
		final XmlResourceParser parser = info.loadXmlMetaData(pm, PATHS_META_DATA);
		if (parser == null) {
			throw new IllegalArgumentException("No " + PATHS_META_DATA + " meta-data for " + authority);
		}
		try {
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				// Only files-path entries become roots in this stub; the library also reads
				// cache-path, external-path and its other root tags.
				if (event == XmlPullParser.START_TAG && FILES_PATH_TAG.equals(parser.getName())) {
					roots.put(parser.getAttributeValue(null, "name"), new File(context.getFilesDir(), parser.getAttributeValue(null, "path")));
				}
			}
		} catch (XmlPullParserException | IOException e) {
			throw new IllegalArgumentException("Unreadable " + PATHS_META_DATA + " meta-data for " + authority, e);
		} finally {
			parser.close();
		}
		return roots;
	}

	private static String canonicalPath(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalArgumentException("No canonical path for " + file, e);
		}
	}
}
