/*
 * Runs queued download and upload tasks through the FileTasksManager singleton against a PcServer
 * on loopback, with the PC's file root in a temporary folder and the phone's files under
 * PCController in external storage. Each test queues tasks through the DAOs, starts the manager's
 * timers and waits on task status, then checks the bytes on the other side. Other tests cover the
 * limit on running downloads, tasks of a PC not yet seen, resuming from offsets, refusals from the
 * PC and a refused batch insert. tearDown stops all tasks so that the singleton carries nothing
 * into the next test.
 */
package com.pw.pccontrol.activity.task;

import com.welsabex.support.DownloadTask;
import com.welsabex.support.DownloadTaskDao;
import com.welsabex.support.FolderTask;
import com.welsabex.support.StorageUtils;
import com.welsabex.support.UploadTaskDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import pcserver.PcServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FileTasksManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File pcFolder;
    private File phoneDir;
    private PcServer pc;

    @Before
    public void setUp() throws Exception {
        TaskRig.reset();
        pcFolder = tmp.newFolder("pc");
        // Phone-side paths of every task are built under this folder.
        phoneDir = new File(StorageUtils.getExternalDir(), "PCController");
    }

    @After
    public void tearDown() {
        // pc stays null in tests that don't start a PcServer, so it is checked before stop.
        FileTasksManager.getInstance().stopAllTasks();
        if (pc != null) {
            pc.stop();
        }
    }

    private DownloadTask queueDownload(String remoteName, long size) {
        // The status passed in is 2, the value a task of an unseen PC keeps while waiting; the
        // remote path is "C:\" plus the name.
        DownloadTask task = new DownloadTask(2, System.currentTimeMillis(), "PC1", "127.0.0.1", size, "C:\\" + remoteName,
                new File(phoneDir, remoteName).getPath());
        DownloadTaskDao.getInstance().insert(task);
        return task;
    }

    private FolderTask queueUpload(File local, String remoteDir) {
        FolderTask task = new FolderTask(2, System.currentTimeMillis(), "PC1", "127.0.0.1", local.length(), remoteDir, local.getPath());
        UploadTaskDao.getInstance().insertTask(task);
        return task;
    }

    @Test
    public void queuedDownloadLeavesThePcFileOnThePhone() throws Exception {
        pc = TaskRig.startPc(pcFolder);
        byte[] data = TaskRig.randomFile(new File(pcFolder, "docs/a.bin"), 300000);
        DownloadTask task = queueDownload("a.bin", data.length);
        // The new path must be written back through update, since the manager takes queued tasks
        // from the DAO.
        task.setPcFilePath("C:\\docs\\a.bin");
        DownloadTaskDao.getInstance().update(task);

        FileTasksManager.getInstance().startTimers();
        // Status 4 is the value all successful transfers here wait for; the file must then match
        // byte for byte and be the only finished task.
        TaskRig.await(() -> task.getStatus() == 4);

        assertArrayEquals(data, Files.readAllBytes(new File(task.getLocalFilePath()).toPath()));
        assertEquals(Arrays.asList(task), DownloadTaskDao.getInstance().getFinishedTasks());
    }

    @Test
    public void queuedUploadLeavesThePhoneFileOnThePc() throws Exception {
        pc = TaskRig.startPc(pcFolder);
        new File(pcFolder, "in").mkdir();
        byte[] data = TaskRig.randomFile(new File(phoneDir, "b.bin"), 200000);
        FolderTask task = queueUpload(new File(phoneDir, "b.bin"), "C:\\in");

        FileTasksManager.getInstance().startTimers();
        TaskRig.await(() -> task.getStatus() == 4);

        // The app ends an upload by closing the connection; the PC may still be writing.
        TaskRig.await(() -> new File(pcFolder, "in/b.bin").length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(new File(pcFolder, "in/b.bin").toPath()));
        assertEquals(Arrays.asList(task), UploadTaskDao.getInstance().getFinishedTasks());
    }

    /** At most download_num transfers run: a PC that never answers holds each connection open. */
    @Test
    public void runningDownloadsStayWithinTheLimit() throws Exception {
        // The server accepts connections and never answers; the accept loop ends when the
        // ServerSocket closes at the end of the try block.
        List<Socket> accepted = new ArrayList<>();
        try (ServerSocket stalledPc = new ServerSocket(0)) {
            TaskRig.online("PC1", "pw", stalledPc.getLocalPort());
            new Thread(() -> {
                try {
                    while (true) {
                        Socket s = stalledPc.accept();
                        synchronized (accepted) {
                            accepted.add(s);
                        }
                    }
                } catch (Exception closed) {
                }
            }).start();
            for (String name : new String[]{"1.bin", "2.bin", "3.bin"}) {
                queueDownload(name, 1000);
            }
            // Three downloads are queued under a limit of 2, so exactly two connections arrive and
            // no third one arrives after another 1.5 s.
            FileTasksManager.getInstance().setMaxDownloadTasks(2);
            FileTasksManager.getInstance().startTimers();
            TaskRig.await(() -> accepted.size() == 2);
            Thread.sleep(1500);
            assertEquals(2, accepted.size());
            // Tasks are stopped before their sockets close, so that no freed slot starts the third
            // download.
            FileTasksManager.getInstance().stopAllTasks();
            for (Socket s : accepted) {
                s.close();
            }
        }
    }

    /** Tasks of a PC that has not answered discovery wait, and run once it is seen. */
    @Test
    public void tasksOfAnOfflinePcWait() throws Exception {
        // The server runs but is not marked online, so for 1.5 s the task keeps status 2 and no
        // local file is created.
        pc = new PcServer("PC1", "pw", pcFolder, 0, "127.0.0.1");
        byte[] data = TaskRig.randomFile(new File(pcFolder, "c.bin"), 5000);
        DownloadTask task = queueDownload("c.bin", data.length);
        FileTasksManager.getInstance().startTimers();
        Thread.sleep(1500);
        assertEquals(2, (int) task.getStatus());
        assertFalse(new File(task.getLocalFilePath()).exists());

        TaskRig.online("PC1", "pw", pc.getPort());
        TaskRig.await(() -> task.getStatus() == 4);
        assertArrayEquals(data, Files.readAllBytes(new File(task.getLocalFilePath()).toPath()));
    }

    /**
     * A download goes on from 1 KiB before the end of what the phone holds; an upload from the
     * offset the PC reports. Zeros stand for the earlier part, so the result shows which bytes
     * were sent again.
     */
    @Test
    public void transfersResumeFromTheirOffsets() throws Exception {
        pc = TaskRig.startPc(pcFolder);
        byte[] data = TaskRig.randomFile(new File(pcFolder, "d.bin"), 100000);
        DownloadTask download = queueDownload("d.bin", data.length);
        // The phone already holds 40000 bytes, overwritten with zeros; the download goes on from
        // 40000 − 1024 = 38976.
        TaskRig.randomFile(new File(download.getLocalFilePath()), 40000);
        Files.write(new File(download.getLocalFilePath()).toPath(), new byte[40000]);
        byte[] sent = TaskRig.randomFile(new File(phoneDir, "u.bin"), 100000);
        // The PC already holds 30000 zero bytes of u.bin, and the upload goes on from there.
        Files.write(new File(pcFolder, "u.bin").toPath(), new byte[30000]);
        FolderTask upload = queueUpload(new File(phoneDir, "u.bin"), "C:");

        FileTasksManager.getInstance().startTimers();
        TaskRig.await(() -> download.getStatus() == 4 && upload.getStatus() == 4);
        TaskRig.await(() -> new File(pcFolder, "u.bin").length() == sent.length);

        byte[] expected = data.clone();
        // Bytes from 38976 on were sent again and match the PC file; earlier bytes stay zero.
        Arrays.fill(expected, 0, 40000 - 1024, (byte) 0);
        assertArrayEquals(expected, Files.readAllBytes(new File(download.getLocalFilePath()).toPath()));
        expected = sent.clone();
        Arrays.fill(expected, 0, 30000, (byte) 0);
        assertArrayEquals(expected, Files.readAllBytes(new File(pcFolder, "u.bin").toPath()));
    }

    /** The PC refuses a file it does not have and a folder it does not have. */
    @Test
    public void refusedTransfersStop() throws Exception {
        pc = TaskRig.startPc(pcFolder);
        DownloadTask download = queueDownload("missing.bin", 10);
        TaskRig.randomFile(new File(phoneDir, "e.bin"), 10);
        FolderTask upload = queueUpload(new File(phoneDir, "e.bin"), "C:\\missing");

        FileTasksManager.getInstance().startTimers();
        // The wait ends once neither task has status 1 or 2 left.
        TaskRig.await(() -> download.getStatus() != 2 && download.getStatus() != 1 && upload.getStatus() != 2 && upload.getStatus() != 1);

        // The refused download has status 6 and a message; the upload is judged by both its status
        // (3) and its state (6).
        assertEquals(6, (int) download.getStatus());
        assertEquals("The PC refused the file", download.getStatusMessage());
        assertEquals(3, upload.getStatus());
        assertEquals(6, upload.getState());
    }

    /** An upload batch that the table refuses is undone, and other threads can still write. */
    @Test
    public void refusedUploadBatchLeavesTheTableWritable() throws Exception {
        FolderTask task = new FolderTask(2, System.currentTimeMillis(), "PC1", "127.0.0.1", 10, "C:\\in", new File(phoneDir, "f.bin").getPath());
        // The second task has no remote folder, so the table refuses the batch and insertTasks
        // throws.
        FolderTask noFolder = new FolderTask(2, System.currentTimeMillis(), "PC1", "127.0.0.1", 10, null, new File(phoneDir, "g.bin").getPath());
        try {
            UploadTaskDao.getInstance().insertTasks(Arrays.asList(task, noFolder));
            fail();
        } catch (RuntimeException refused) {
        }
        // The insert runs on another thread with a 5 s limit, so a table still locked by the
        // failed batch would show up as a timeout.
        FutureTask<Boolean> later = new FutureTask<>(() -> UploadTaskDao.getInstance().insertTask(task));
        new Thread(later).start();
        assertTrue(later.get(5, TimeUnit.SECONDS));
    }
}
