/*
 * A ContentProvider that Robolectric registers under the media store authority answers the app's
 * media lookups in tests. pick registers it and hands the screen a picker result whose address
 * ends in "7"; any query then returns one row whose DATA column is the static path. call stores
 * its argument as path and returns an item address ending in "8", so a later query of that address
 * gives back the same file. withCamera registers the provider and makes an image-capture activity
 * resolvable, while deviceFile and jpeg write the files the tests point at.
 */
package br.com.quaverex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test stand-in for the device's media store, for the screens that pick a file or take a photo:
 * every item lies at path (the DATA column the app reads), and a scanned file (the camera's output
 * file, see Intent.migrateExtraStreamToClipData) gets an item address and becomes that path.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * The only state, shared by the static helpers and every provider instance: each query returns
     * the last value set by pick or call, whatever URI is asked.
     */
    static String path;

    /** The picker's answer to pick: the address of file in that collection of the media store (null: an item with no file). */
    static void pick(Activity screen, Intent pick, File file, Uri collection) {
        path = file == null ? null : file.getAbsolutePath();
        // Registration comes before the result is delivered, so a screen that queries the address
        // while handling the result already finds the provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // query ignores the URI, so the trailing "7" only gives the address the form of an item of
        // collection; any item resolves to path.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(collection, "7")));
    }

    /** The device has a camera app, and a media store (it gives a content address for the photo file). */
    static void withCamera() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // With a ResolveInfo for ACTION_IMAGE_CAPTURE, the shadow package manager reports an
        // activity for that intent. Code that checks for a handler before launching the capture
        // intent then goes ahead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** A file of the device (in the app's cache directory). */
    static File deviceFile(String name, byte[] content) throws Exception {
        // Files.write with no options creates the file or truncates an existing one, so reusing a
        // name replaces its content.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    /**
     * A real JPEG encoding of a width by height image that is all black, since a new TYPE_INT_RGB
     * image starts zeroed. Code that decodes the bytes sees those dimensions.
     */
    static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Projection, selection, args and order are all ignored: always one DATA column and one
        // row. A null path gives a row whose DATA is null.
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
        cursor.addRow(new Object[] { path });
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // method and extras are ignored. arg becomes the path that every later query returns, and
        // the answer carries, under EXTRA_STREAM, an external-images address ending in "8".
        path = arg;
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"));
        return out;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert, delete and update change nothing and report no row; only query and call carry
        // behaviour.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
