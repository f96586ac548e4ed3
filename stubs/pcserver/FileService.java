/*
 * Stand-in for the PC program's file transfers (command 3/2 download, 3/9 upload) on the folder
 * that PcServer serves as drive C:.
 */
package pcserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

class FileService {
    private final File folder;

    FileService(File folder) {
        this.folder = folder;
    }

    /** "C:\dir\a.txt" to the file under the folder; null for another drive or a ".." step. */
    static File resolve(File folder, String path) {
        if (path == null || !(path.equals("C:") || path.startsWith("C:\\"))) {
            return null;
        }
        File f = folder;
        for (String part : path.substring(2).split("\\\\")) {
            if (part.equals("..")) {
                return null;
            }
            if (!part.isEmpty()) {
                f = new File(f, part);
            }
        }
        return f;
    }

    void serve(int sub, DataInputStream in, DataOutputStream out) throws IOException {
        if (sub == 2) {
            File f = resolve(folder, PcServer.readString(in));
            long start = in.readLong();
            long count = in.readLong();
            if (f == null || !f.isFile()) {
                out.writeByte(2);
                return;
            }
            out.writeByte(1);
            try (RandomAccessFile file = new RandomAccessFile(f, "r")) {
                file.seek(start);
                byte[] buf = new byte[8192];
                int n;
                while (count > 0 && (n = file.read(buf, 0, (int) Math.min(buf.length, count))) > 0) {
                    out.write(buf, 0, n);
                    count -= n;
                }
            }
        } else if (sub == 9) {
            String name = PcServer.readString(in);
            File dir = resolve(folder, PcServer.readString(in));
            PcServer.readString(in);
            long total = in.readLong();
            if (dir == null || !dir.isDirectory()) {
                out.writeByte(5);
                return;
            }
            File f = new File(dir, name);
            long offset = f.length() < total ? f.length() : 0;
            out.writeByte(1);
            PcServer.writeString(out, name);
            out.writeLong(offset);
            out.flush();
            try (FileOutputStream file = new FileOutputStream(f, offset > 0)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    file.write(buf, 0, n);
                }
            }
        } else {
            System.out.println("pcserver: refused file command " + sub);
            out.writeByte(0);
        }
    }
}
