/*
 * Shows bundled asset images as square thumbnails and lets the user open one, set it as wallpaper
 * or share it. onCreate sizes the thumbnails from the display and sets up a PhotoAdapter. Its view
 * holders report taps back through onPhotoClick. They also build a context menu whose item id is
 * the adapter position and whose group id picks the action. onContextItemSelected sends wallpaper
 * requests through a storage-permission check, and pendingPosition holds the chosen photo until
 * onRequestPermissionsResult can act on it. The wallpaper is set either by streaming the asset to
 * WallpaperManager or by copying it into public Pictures storage and offering an ATTACH_DATA
 * chooser; wallpaperPending makes WallpaperReceiver show a message only for changes started here.
 */
package com.evretec.breakup;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery91239 extends AndromoActivity implements PhotoClickListener {
    /**
     * Stays -1 until onCreate resolves it once through ToolbarResolver.
     */
    int toolbarId = -1;

    /**
     * Binds one thumbnail per entry of the index file array, so every position is an index into
     * fileNames, and getItemCount and onBindViewHolder must read the same array.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageCache imageCache = null;

        private final LayoutInflater inflater;

        String[] fileNames;
        Resources resources;
        private int thumbnailSize;

        /**
         * Thumbnail file names, kept apart from the full-size photo array that getPhotoPath reads;
         * both are joined to ASSETS_IMAGE_PATH.
         */
        int fileArrayId = R.array.Gallery91239_photo_index_files;

        public PhotoAdapter(Context context, int tsize, PhotoClickListener listener) {
            super();
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.get(context);
            resources = context.getResources();
            // Read once at construction; every position handed to the holders indexes this array.
            fileNames = resources.getStringArray(fileArrayId);
            // Square edge in pixels computed in onCreate; every holder gets the same value.
            thumbnailSize = tsize;

            clickListener = listener;
        }

        @Override
        public final PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the size and listener so it can fix its own layout and report taps
            // without a reference back to the adapter.
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder itemHolder = (PhotoViewHolder)holder;
            if(itemHolder != null && itemHolder.thumbnail != null) {
                // Example: an entry "a.jpg" gives "Gallery91239/gallery_0/a.jpg", which is used as
                // the cache key, the loader's asset and the view tag.
                String assetFileName = ASSETS_IMAGE_PATH + fileNames[position];
                ThumbnailLoader loader = new ThumbnailLoader(itemHolder.thumbnail, assetFileName);
                // The tag marks the view as waiting for this asset until a drawable is in place.
                itemHolder.thumbnail.setTag(assetFileName);
                // A non-null result is shown at once; on null the view keeps its current image and
                // the tag set above.
                BitmapDrawable d = imageCache.load(assetFileName, loader);
                if(d != null) {
                    itemHolder.thumbnail.setImageDrawable(d);
                    // Clearing the tag marks the view as filled, so only views still waiting keep
                    // an asset name as their tag.
                    itemHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        private PhotoClickListener clickListener;

        /**
         * Holds one thumbnail view and forwards taps and long-press menus using the holder's
         * current adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View view, int size, PhotoClickListener listener) {
                super(view);
                clickListener = listener;

                view.setOnClickListener(this);
                // Both flags are static fields of the activity, which lets this static nested
                // class read them; the context menu is registered only if at least one action is
                // enabled.
                if(wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if(thumbnail != null) {
                    // Makes each thumbnail a square whose edge is the size computed in onCreate.
                    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(imageLayoutParams);
                }
            }

            @Override
            public final void onClick(View v) {
                if(clickListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is
                    // unbound; the listener receives that value unchanged.
                    final int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id and the group id selects the action (1 for
                // wallpaper, 3 for share); onContextItemSelected reads both back.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if(wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if(shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    private int lastSelected = -1;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or when the
     * change broadcast arrives, so wallpaper changes made elsewhere do not show the success
     * message.
     */
    private boolean wallpaperPending = false;

    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Checking the flag limits the message to changes started here, and clearing it makes
            // the message show once per change.
            if(wallpaperPending) {
                Toast.makeText(context, com.evretec.breakup.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for system wallpaper changes for the whole life of the activity, so a change
        // made by setStream is seen even after the call returns.
        registerReceiver(wallpaperReceiver, filter);

        // Toolbar initialization

        if(toolbarId == -1) {
            toolbarId = ToolbarResolver.resolveId(this);
        }

        setToolbarTitle(com.evretec.breakup.R.string.Gallery91239_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if(recyclerView != null) {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Example: on a 1080x1920 portrait display min(360, 640) gives 360, so there are 3
            // columns; on 1920x1080 landscape it gives 360 and 1920/360 = 5.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width is not an exact multiple; in the landscape
            // example 5 < 5.33, so there are 6 columns.
            if(columnCount < (double)display.getWidth() / thumbnailSize)
                ++columnCount;
            // Recomputes the edge so the columns span the width: 1920/6 = 320 in landscape, 1080/3
            // = 360 in portrait, with integer division dropping any remainder.
            thumbnailSize = display.getWidth() / columnCount;

            // Adapter changes never resize the RecyclerView itself, so it can skip requesting a
            // new layout for them.
            recyclerView.setHasFixedSize(true);

            // layoutType starts as GRID in its field initializer; any unknown value falls back to
            // a linear list.
            switch(layoutType) {
                case layout.LINEAR:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case layout.GRID:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if(layoutType == layout.GRID) {
                // The spacing decoration is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout ll = findViewById(R.id.contentAdLayout);
        // Loads an ad into the content ad container; onDelayedAdLoad repeats the same call later.
        AdHelper.loadAd(this, ll);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Maps a position to the asset path of the full-size photo, or to an empty string when that
     * entry is blank; the position must be within the array's bounds.
     */
    private String getPhotoPath(int position) {
        String path = ASSETS_IMAGE_PATH;
        // Reads the full photo array, not the index array the adapter shows, so a tapped position
        // only maps to the same picture if both arrays have the same order and length.
        String[] fileNames = getResources().getStringArray(R.array.Gallery91239_photo_files);
        // A blank entry gives an empty path, which callers treat as nothing to share or set.
        if(!"".equals(fileNames[position])) {
            path += fileNames[position];
        }
        else {
            path = "";
        }

        return path;
    }

    /**
     * Returns a chooser for sending the photo as image/jpeg, or null when sharing is disabled or
     * the path is empty.
     */
    private Intent getSharePhotoIntent(int position) {
        Intent shareIntent = null;
        if(shareEnabled) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            String photoPath = getPhotoPath(position);
            if(photoPath != "") {
                // The stream URI is this app's asset provider authority followed by the asset
                // path, e.g. ".../FileAssetProvider/Gallery91239/gallery_0/a.jpg".
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.evretec.breakup.provider.FileAssetProvider/" + photoPath));
                shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position set in onCreateContextMenu; -1 means the holder
        // had no position, and the event goes to the superclass.
        int position = item.getItemId();
        Intent shareIntent = null;

        if(position != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if(wallpaperEnabled) {
                        // Both values are set before any permission request, because the dialog
                        // listener and onRequestPermissionsResult read them later.
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        // With the permission already granted, the wallpaper is set at once;
                        // otherwise it waits for onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            setWallpaper(pendingPosition);
                        }
                        else {
                            // When the system advises a rationale, the request is made only after
                            // the user presses OK; Cancel does nothing.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String rationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery91239.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // Requests directly with the same code 2 that
                                // onRequestPermissionsResult handles.
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        }
                    }
                    // Returns true even when wallpaper is disabled, which consumes the event.
                    return true;
                // Group 2 is consumed with no action.
                case 2:
                    return true;
                case 3:
                    if(shareEnabled) {
                        shareIntent = getSharePhotoIntent(position);
                        if(shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    private Uri copyWallpaperToGallery(int position, boolean setWallpaper) {
        String photoPath = getPhotoPath(position);
        if(photoPath != "") {
            Uri imagePath = Uri.parse(photoPath);
            if(imagePath != null) {
                String lastSegment = imagePath.getLastPathSegment();
                // Example: "Gallery91239/gallery_0/pic.png" has the last segment "pic.png" and the
                // suffix ".png".
                String imageSuffix = lastSegment.substring(lastSegment.lastIndexOf("."));
                String imageBaseName = lastSegment;
                if (setWallpaper) {
                    if (lastSegment != null && !"".equals(lastSegment)) {
                        imageSuffix = lastSegment.substring(lastSegment.lastIndexOf("."));
                        // For wallpaper the copy is named "wallpaper" plus the asset's extension,
                        // e.g. wallpaper.png, or wallpaper1.png if that name is taken.
                        imageBaseName = "wallpaper";
                    } else {
                        imageBaseName = "wallpaper";
                        imageSuffix = ".jpg";
                    }
                } else if (lastSegment == null || "".equals(lastSegment)) {
                    imageBaseName = "image";
                    imageSuffix = ".jpg";
                }
                File imageDirectory = null;
                // FROYO and later use the platform's public Pictures directory; older versions
                // build the same location from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Breakup Wallpaper");
                } else {
                    imageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Breakup Wallpaper");
                }
                if (!imageDirectory.exists()) {
                    // Creates any missing parent folders as well.
                    imageDirectory.mkdirs();
                }
                String path = imageDirectory.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileName(path, imageBaseName, imageSuffix);
                }
                File file = null;
                Uri uri = null;
                if (path != null) {
                    uri = Uri.parse(path);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                }
                if (file != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package. Otherwise it throws: the exception is logged and null is returned.
                        copyAsset(getResources().getAssets().openFd(photoPath), file);
                        // Asks the media scanner to index the new copy.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                // On a copy failure the catch above has already returned null.
                return uri;
            }
        }

        return null;
    }

    /**
     * Sets the wallpaper for a position, choosing between the chooser route and a direct stream to
     * WallpaperManager.
     */
    private void setWallpaper(int position) {
        if(wallpaperEnabled) {
            // GINGERBREAD and later, or any device where WallpaperHelper reports streaming as
            // blocked, use the chooser; only older devices stream directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isStreamBlocked()) {
                setWallpaperViaChooser(position);
            } else {
                String photoPath = getPhotoPath(position);
                if(photoPath != "") {
                    try {
                        // Set before the call so the ACTION_WALLPAPER_CHANGED broadcast that
                        // setStream causes finds it true.
                        wallpaperPending = true;
                        InputStream userStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(userStream);
                        }
                        finally {
                            // Closes the asset stream whether or not setStream succeeds.
                            userStream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch(IOException e) {
                        // Reset so a later, unrelated wallpaper change does not show the success
                        // message.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo into public storage, finds its MediaStore URI and offers a "set as"
     * chooser, falling back when no activity can handle it.
     */
    private void setWallpaperViaChooser(int position) {
        if(wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if(photoPath != "") {
                // The chooser target gets a MediaStore content URI, so the asset must first exist
                // as a real file.
                Uri uri = copyWallpaperToGallery(position, true);
                if(uri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File file = new File(uri.getPath());
                // Returns null if the file is neither in MediaStore nor on disk, and then nothing
                // is launched.
                Uri mediaUri = getMediaUri(this, file);
                if(mediaUri != null) {
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                    wallpaperIntent.setDataAndType(mediaUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    // Lets the chosen app read and write the image through the content URI.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent intent = Intent.createChooser(wallpaperIntent, getString(com.evretec.breakup.R.string.set_as_chooser_title));
                    // Starts the chooser in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(intent);
                    }
                    catch(ActivityNotFoundException e) {
                        // If WallpaperHelper asks for a fallback, its own UI is shown; otherwise
                        // the asset is streamed to WallpaperManager as in setWallpaper.
                        if(WallpaperHelper.needsFallback()) {
                            WallpaperHelper.showFallback(this);
                        }
                        else {
                            // No activity handles the chooser: set the wallpaper from the asset stream directly
                            try {
                                if(photoPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream userStream = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(userStream);
                                        }
                                        finally {
                                            userStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    }
                                    catch(IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch(NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path,
     * inserting a row if none exists and the file is on disk.
     */
    private static Uri getMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        String[] columns = {MediaStore.Images.ImageColumns._ID};
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, // Which columns to return
                MediaStore.Images.ImageColumns.DATA + "=? ",  // WHERE clause; which rows to return
                new String[]{ filePath},       // WHERE clause selection arguments
                null);                       // Order-by clause

        try {
            if(cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int imageId = cursor.getInt(columnIndex);
                Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return Uri.withAppendedPath(baseUri, "" +imageId );
            }
            else if(file.exists()) {
                // Registers the file by its path alone; the returned URI comes from the insert and
                // can be null.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else {
                return null;
            }
        }
        finally {
            // The cursor is closed on every path, including the early returns above.
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    private static String uniqueFileName(String path, String basename, String suffix) {
        String filePart = basename + suffix;
        File file = new File(path, filePart);
        int tagId = 0;

        // Example: if wallpaper.jpg and wallpaper1.jpg exist, tagId reaches 2 and the result ends
        // in wallpaper2.jpg.
        while(file.exists()) {
            ++tagId;
            filePart = basename + tagId +suffix;
            file = new File(path, filePart);
        }

        return "file://" + path + File.separator + filePart;
    }

    /**
     * Copies the asset's bytes into file through 8192-byte buffered reads, printing and rethrowing
     * any IOException.
     */
    private static void copyAsset(AssetFileDescriptor fd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int read = 0;
            // read returns -1 at the end of the stream; only the bytes actually read are written.
            while((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch(IOException e) {
            e.printStackTrace();
            throw(e);
        }
        finally {
            // Closes the input first and then the output, which flushes the buffered writes to the
            // file.
            try {
                if(in != null) {
                    in.close();
                }
                if(out != null) {
                    out.close();
                }
            }
            catch(IOException e) {
                e.printStackTrace();
                throw(e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the wallpaper storage request made in onContextItemSelected; other codes go to
        // the superclass.
        switch(requestCode) {
            case 2: {
                // grantResults is empty when the request is interrupted, and then nothing happens.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position saved before the request was made.
                    setWallpaper(pendingPosition);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Repeats the ad load from onCreate.
        LinearLayout ll = findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, ll);
    }

    @Override
    public final void onPhotoClick(int position) {
        try {
            // Looks up the detail activity by class name; if it is absent, the tap does nothing.
            Class c = Class.forName("com.evretec.breakup.Gallery91239_Content");
            Intent intent = new Intent(this, c);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped position as "index_position".
            intent.putExtra("index_position", position);

            Navigator.start(this, intent);
        }
        catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.evretec.breakup.R.string.Gallery91239_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // The parent is reachable only when materialChecker.check reports the "material" theme.
        return materialChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected void setContentView() {
        setContentView(com.evretec.breakup.R.layout.photo_index_main);
    }

    private int columnCount = 0;
    /**
     * Position waiting for a permission result; only meaningful after a wallpaper menu choice.
     */
    private int pendingPosition;
    int permissionRequestCode;
    /**
     * Static so the static holder class can read it; computed once when the class loads.
     */
    private static boolean wallpaperEnabled = !MarketLinkHelper.isRestricted();
    private static boolean shareEnabled = false;
    private int thumbnailSize = 0;
    /**
     * The only value assigned in this class, so onCreate always builds a grid.
     */
    private int layoutType = layout.GRID;

    /**
     * Asset folder prefix shared by thumbnails, full photos, share URIs and wallpaper copies.
     */
    static final String ASSETS_IMAGE_PATH = "Gallery91239/gallery_0/";

    /**
     * Holds the integer constants for layoutType.
     */
    private static class layout {
        private final static int LINEAR = 0;
        private final static int GRID = 1;

        layout() { }
    }

    private static AndromoActivity.ThemeChecker materialChecker = new AndromoActivity.ThemeChecker();
}
