/*
 * Checks AppUtils against Robolectric's shadows: a saved file handed to the media scanner, folders
 * made and deleted under the app's external folder, and the packet-loss notification. Before each
 * test the storage path and FileProvider's cached roots are reset, so that files land in the
 * storage of the running test.
 */
package com.bribevel.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /**
     * AppUtils takes the storage path when it is loaded, and FileProvider keeps the roots it reads
     * first, both maybe in an earlier test: both take this test's storage.
     */
    public static void useThisTestsStorage() throws Exception {
        AppUtils.SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        // sCache is a private static map in FileProvider, so it is reached by reflection with
        // setAccessible; clearing it makes the provider read its roots again.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void storageOfThisTest() throws Exception {
        useThisTestsStorage();
    }

    @Test
    public void mediaScanHandsTheFileAndItsTypeToTheScanner() throws Exception {
        // The test expects mediaScan to turn the .mp4 extension into the video/mp4 type it hands
        // to the scanner.
        File clip = new File(AppUtils.getExternalFileDir(RuntimeEnvironment.getApplication(), "video"), "clip.mp4");
        new FileOutputStream(clip).close();
        AppUtils.mediaScan(clip);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(clip.toString()));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("video/mp4"));
    }

    @Test
    public void foldersAreMadeUnderTheAppFolderAndDeletedWithTheirFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = AppUtils.getExternalFileDir(context);
        // Each further name is one more folder level, so photos and then 2024 yield
        // root/photos/2024, made on the way.
        File nested = AppUtils.getExternalFileDir(context, "photos", "2024");
        assertEquals(new File(new File(root, "photos"), "2024"), nested);
        assertTrue(nested.isDirectory());
        new FileOutputStream(new File(nested, "a.jpg")).close();
        // The cache folder sits inside the app's external folder, named cache.
        assertEquals(new File(root, "cache"), AppUtils.getExternalCacheDir(context));
        assertTrue(new File(root, "cache").isDirectory());

        // The folder still holds a.jpg, so true shows that its files go with it; a second call on
        // the deleted folder returns false.
        assertTrue(AppUtils.deletExternalFileDir(context, "photos"));
        assertFalse(new File(root, "photos").exists());
        assertFalse(AppUtils.deletExternalFileDir(context, "photos"));
    }

    @Test
    public void packetLossPostsANotificationWithTheLine() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A line given as text instead of an int posts no notification at all.
        AppUtils.reportError(context, AppUtils.ERR_C2C_PACKET_LOSS, "not a line");
        assertEquals(0, shadowOf(manager).size());

        AppUtils.reportError(context, AppUtils.ERR_C2C_PACKET_LOSS, 7);
        Notification posted = shadowOf(manager).getNotification(555042613);
        assertEquals("C2C PACKET LOSS", shadowOf(posted).getContentTitle());
        assertEquals("Line ID: 7", shadowOf(posted).getContentText());
        // A notification needs a channel id to be shown on Android 8 and later.
        assertTrue(posted.getChannelId() != null);
    }
}
