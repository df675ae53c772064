/*
 * Drives the NFTPHandle from ARDTHandle against two temporary folders: one is set as the device
 * root through initialize, and the other is the phone folder. A listener puts each notify type
 * into a queue, or -1 when info is null, so the test thread can wait for events raised elsewhere.
 * One download succeeds. A repeat without overwrite and a missing file are both refused without
 * events. An upload with overwrite then replaces the device copy.
 */
package com.norvevia.c2c.ardt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** NFTP transfers between a phone folder and a folder standing for the device's files. */
@RunWith(RobolectricTestRunner.class)
public class NFTPHandleTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void transfersReachTheListenerAndKeepExistingFilesUnlessOverwritten() throws Exception {
        final BlockingQueue<Integer> events = new LinkedBlockingQueue<Integer>();
        NFTPHandle ft = ARDTHandle.getNFTPHandle();
        ft.addListener(new NFTPListener() {
            @Override
            protected void NFTPEvent(int notifyType, NFTPInfo info) {
                // -1 stands for a callback that had no info, so such a callback fails the later
                // equality check on 1 instead of passing.
                events.add(info != null ? notifyType : -1);
            }
        });
        File device = mTmp.newFolder("device");
        File phone = mTmp.newFolder("phone");
        new File(device, "clips").mkdir();
        Files.write(new File(device, "clips/a.txt").toPath(), "clip".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, ft.initialize(device.getPath()));
        // The later transfers name only "a.txt" and still read and write device/clips/a.txt.
        assertEquals(0, ft.getRemoteFileList(1, "clips"));

        assertEquals(0, ft.startDownloadFile(1, phone.getPath(), mTmp.getRoot().getPath(), "a.txt", false));
        // If no event arrives within 5 seconds, poll gives null and the cast to int throws, which
        // fails the test.
        assertEquals(1, (int) events.poll(5, TimeUnit.SECONDS));
        assertArrayEquals("clip".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(phone, "a.txt").toPath()));

        // a.txt now exists in the phone folder, so a download with overwrite false is refused. The
        // next call does overwrite, but it names a file the device lacks, so it is refused too.
        assertEquals(-1, ft.startDownloadFile(1, phone.getPath(), mTmp.getRoot().getPath(), "a.txt", false));
        assertEquals(-1, ft.startDownloadFile(1, phone.getPath(), mTmp.getRoot().getPath(), "none.txt", true));
        // Neither refused call may notify the listener. The 300 ms wait bounds how long the test
        // looks for a stray event.
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));

        Files.write(new File(phone, "a.txt").toPath(), "edited".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, ft.startUploadFile(1, phone.getPath(), mTmp.getRoot().getPath(), "a.txt", true));
        assertEquals(1, (int) events.poll(5, TimeUnit.SECONDS));
        assertArrayEquals("edited".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(device, "clips/a.txt").toPath()));
        ft.deInitialize();
    }
}
