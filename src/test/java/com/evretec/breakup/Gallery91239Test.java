/*
 * Robolectric tests that launch the gallery as the launcher would, through LaunchApp.launch, and
 * drive its grid. They cover thumbnail loading and caching, tapping to open a photo, the
 * long-press menu, and the set-as-wallpaper flow. That flow includes its storage-permission
 * request, rationale dialog, copy to public Pictures and direct-set fallback. Photos are told
 * apart by the colour of their centre pixel, and posted work is flushed by idling the main looper.
 */
package com.evretec.breakup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Gallery91239Test {
    /**
     * Centre colours of photo_1 to photo_3, in order, so the index equals the adapter position.
     */
    private static final int[] PHOTO_COLOURS = { 0xD32F2F, 0x388E3C, 0x1976D2 };
    /**
     * The permission the tests grant and report back in permission results.
     */
    private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private Application app;
    private Gallery91239 gallery;
    private RecyclerView grid;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The activity is resolved from the manifest, so every test fails if the launcher entry
        // stops being this gallery.
        gallery = LaunchApp.launch();
        grid = (RecyclerView)gallery.findViewById(R.id.recycler);
    }

    private ImageView thumbnail(int position) {
        return (ImageView)grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    private static void assertColour(int expected, Bitmap bitmap) {
        // Only the centre pixel is sampled, and each channel may differ by 8, leaving room for
        // JPEG compression and downsampling.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(Color.red(expected), Color.red(pixel), 8);
        assertEquals(Color.green(expected), Color.green(pixel), 8);
        assertEquals(Color.blue(expected), Color.blue(pixel), 8);
    }

    private static void assertColour(int expected, ImageView view) {
        assertColour(expected, ((BitmapDrawable)view.getDrawable()).getBitmap());
    }

    /** Long-presses the thumbnail at the position and returns the context menu it builds. */
    private ContextMenuBuilder longPress(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        // Asking the item view to build the menu runs its registered context-menu listener without
        // a touch event.
        grid.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        return menu;
    }

    private void chooseWallpaper(int position) {
        // Item ids equal positions, as longPressOffersSetAsWallpaper asserts, so
        // findItem(position) picks that photo's wallpaper entry.
        gallery.onContextItemSelected(longPress(position).findItem(position));
    }

    private static File wallpaperFile(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Breakup Wallpaper/" + name);
    }

    private byte[] photoBytes(int position) throws Exception {
        // Asset names count from 1 and positions from 0, so position 1 reads photo_2.jpg.
        InputStream in = app.getAssets().open("Gallery91239/gallery_0/photo_" + (position + 1) + ".jpg");
        try {
            return in.readAllBytes();
        }
        finally {
            in.close();
        }
    }

    private void assertChooserForWallpaper() {
        // Pops the next started activity, so two calls check two chooser intents in order.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The photo reaches the chooser as a content URI, not a file URI.
        assertEquals("content", attach.getData().getScheme());
    }

    @Test
    public void launchShowsTitledGridOfCachedThumbnails() throws Exception {
        assertEquals(app.getString(R.string.Gallery91239_activity_title), gallery.getSupportActionBar().getTitle());
        // Robolectric's display is 320x470 px: a third of 320 gives 3 columns and a remainder, so 4.
        assertEquals(4, ((GridLayoutManager)grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());

        // Loads finish on worker threads and post back to the main thread. This loop polls up to
        // 500 times at 10 ms, about 5 s, idling the main looper until all three tags are cleared.
        for(int i = 0; i < 500 && (thumbnail(0).getTag() != null || thumbnail(1).getTag() != null || thumbnail(2).getTag() != null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for(int position = 0; position < 3; position++) {
            assertNull(thumbnail(position).getTag());
            assertColour(PHOTO_COLOURS[position], thumbnail(position));
        }

        // A holder bound after the loads finish must show photo 3 with no pending tag, which is
        // the path where ImageCache already holds the drawable.
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().onBindViewHolder(holder, 2);
        ImageView cached = (ImageView)holder.itemView.findViewById(R.id.thumbnail);
        assertNull(cached.getTag());
        assertColour(PHOTO_COLOURS[2], cached);
    }

    @Test
    public void tapOpensThePhotoAtThatPosition() {
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery91239_Content.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(1, started.getIntExtra("index_position", -1));

        // The captured intent is fed to a real content activity to show that the extra picks the
        // matching photo.
        Gallery91239_Content content = Robolectric.buildActivity(Gallery91239_Content.class, started).setup().get();
        assertColour(PHOTO_COLOURS[1], (ImageView)content.findViewById(R.id.photo));
    }

    @Test
    public void longPressOffersSetAsWallpaper() {
        ContextMenuBuilder menu = longPress(2);

        assertEquals(app.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
        assertEquals(1, menu.size());
        MenuItem item = menu.getItem(0);
        assertEquals(1, item.getGroupId());
        assertEquals(2, item.getItemId());
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), item.getTitle());
    }

    @Test
    public void grantedWallpaperIsCopiedUnderUniqueNamesAndOfferedToChooser() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);

        chooseWallpaper(1);
        // Choosing the same photo twice must not overwrite the first copy: the second copy gets
        // the suffix 1.
        chooseWallpaper(1);

        assertArrayEquals(photoBytes(1), Files.readAllBytes(wallpaperFile("wallpaper.jpg").toPath()));
        assertArrayEquals(photoBytes(1), Files.readAllBytes(wallpaperFile("wallpaper1.jpg").toPath()));
        // The first broadcast asks the media scanner to index the copy.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertChooserForWallpaper();
        assertChooserForWallpaper();
    }

    @Test
    public void withoutPermissionTheRequestIsMadeAndAGrantResumes() {
        chooseWallpaper(0);
        // Without the permission, request code 2 is made and nothing is written yet.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Discards the intent that the permission request itself starts, so the check after the
        // denial begins from an empty queue.
        shadowOf(gallery).getNextStartedActivity();
        assertFalse(wallpaperFile("wallpaper.jpg").exists());

        gallery.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // The permission is granted in the app as well as in the result, so the resumed copy runs
        // with the permission held.
        shadowOf(app).grantPermissions(STORAGE);
        gallery.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(wallpaperFile("wallpaper.jpg").exists());
        assertChooserForWallpaper();
    }

    @Test
    public void rationaleDialogOkRequestsThePermission() {
        // Forces the rationale branch, where a dialog comes before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);

        chooseWallpaper(0);
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView)dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a handler message, so the looper must run
        // before the request appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoChooserThePhotoIsSetDirectlyAndTheChangeIsToasted() {
        shadowOf(app).grantPermissions(STORAGE);
        // With activity checks on, starting an intent that nothing resolves throws, so the chooser
        // fails and the direct-set path runs.
        shadowOf(app).checkActivities(true);

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A change broadcast before any set shows no toast, so the toast checked below belongs to
        // this set.
        assertEquals(0, ShadowToast.shownToastCount());

        chooseWallpaper(2);
        ShadowWallpaperManager wallpaper = shadowOf(WallpaperManager.getInstance(app));
        // The system wallpaper must now be photo 3.
        assertColour(PHOTO_COLOURS[2], wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM));

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // The success toast waits for the change broadcast, which the test sends itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
