/*
 * Stand-in for the phone's media store (the host's part, not the app's): a content provider for
 * the authority of MediaStore.Images.Media.EXTERNAL_CONTENT_URI that serves the pictures of one
 * folder. Its query answers the columns that are asked for, one row a picture in name order with
 * _ID 1, 2, ...; content://media/external/images/media/<id> opens as that picture's file, and
 * asked for a thumbnail of a size (as MediaStore.Images.Thumbnails does), as the picture cropped
 * to that size from its centre, the way the phone's store makes its thumbnails. A file that it is
 * asked to scan (MediaStore.scanFile) joins its pictures after the folder's, and the answer is its
 * content URI.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private File folder;
    private final List<File> scanned = new ArrayList<File>();

    /** Registers the media store of the running app, serving the pictures in folder. */
    public static MediaStoreProvider register(File folder) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        provider.folder = folder;
        return provider;
    }

    private List<File> pictures() {
        List<File> pictures = new ArrayList<File>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                    pictures.add(file);
                }
            }
        }
        for (File file : scanned) {
            if (!pictures.contains(file)) {
                pictures.add(file);
            }
        }
        return pictures;
    }

    private File picture(Uri uri) throws FileNotFoundException {
        List<File> pictures = pictures();
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > pictures.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return pictures.get((int) id - 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the platform media store, this stub ignores selection, selectionArgs and
        // sortOrder, so each query returns every picture in name order, then the scanned files;
        // unknown columns stay null, and a null projection, which the platform answers with all
        // columns, fails here.
        MatrixCursor cursor = new MatrixCursor(projection);
        List<File> pictures = pictures();
        for (int i = 0; i < pictures.size(); i++) {
            File file = pictures.get(i);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    // The ID is the picture's position, so adding or deleting a file shifts the
                    // IDs of later pictures, whereas the platform store keeps each row's ID fixed.
                    case ImageColumns._ID: row[c] = i + 1; break;
                    case ImageColumns.DISPLAY_NAME: row[c] = file.getName(); break;
                    // Every row, scanned files from other folders included, gets the served
                    // folder's bucket, while the platform store takes each picture's own parent
                    // folder.
                    case ImageColumns.BUCKET_ID: row[c] = folder.getAbsolutePath().hashCode(); break;
                    case ImageColumns.BUCKET_DISPLAY_NAME: row[c] = folder.getName(); break;
                    case ImageColumns.DATE_TAKEN: row[c] = file.lastModified(); break;
                    case ImageColumns.ORIENTATION: row[c] = orientation(file); break;
                    default: break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static int orientation(File file) {
        try {
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        try {
            String name = picture(uri).getName().toLowerCase();
            String extension = name.substring(name.lastIndexOf('.') + 1);
            return "image/" + (extension.startsWith("jp") ? "jpeg" : extension);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(picture(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        Point size = opts == null ? null : opts.getParcelable(ContentResolver.EXTRA_SIZE, Point.class);
        if (size == null) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        Bitmap picture = BitmapFactory.decodeFile(picture(uri).getPath());
        if (picture == null) {
            throw new FileNotFoundException("not a picture: " + uri);
        }
        try {
            File thumbnail = File.createTempFile("thumbnail", ".png", getContext().getCacheDir());
            thumbnail.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(thumbnail)) {
                ThumbnailUtils.extractThumbnail(picture, size.x, size.y).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(thumbnail, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                    AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        File file = new File(arg);
        List<File> pictures = pictures();
        if (!pictures.contains(file)) {
            scanned.add(file);
            pictures.add(file);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.indexOf(file) + 1));
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The platform media store accepts inserts that create new rows; this stub always throws.
        throw new UnsupportedOperationException("the media store stand-in takes no new rows");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return picture(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates, which the platform store applies, always throw here.
        throw new UnsupportedOperationException("the media store stand-in changes no rows");
    }
}
