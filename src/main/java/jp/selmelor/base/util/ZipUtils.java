/*
 * Handles zip archives with three independent helpers. One reads the archive comment from the
 * file's tail, one copies chosen entries out to given paths, and one writes a flat archive from a
 * file list with a comment. Each helper catches its own exceptions, so callers see only the
 * returned value.
 */
package jp.selmelor.base.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    public static String readZipComment(File zip) {
        String comment = null;
        try {
            // Only the last 8192 bytes, or the whole file if smaller, are read. A 50000-byte file
            // skips 41808 bytes. A comment longer than 8170 bytes puts the end record outside this
            // window, so null comes back.
            int size = (int) zip.length();
            final FileInputStream stream = new FileInputStream(zip);
            byte[] buffer = new byte[Math.min(size, 8192)];
            stream.skip(size - buffer.length);
            int len = stream.read(buffer);
            // read may return fewer bytes than the buffer holds, so the real count is passed on.
            // An empty file reads 0 bytes and leaves comment null.
            if (len > 0) {
                comment = findZipComment(buffer, len);
            }
            stream.close();
        } catch (Exception e) {
            e.toString();
        }
        return comment;
    }

    // Scans backwards for the end-of-central-directory record and reads the comment that follows it.
    private static String findZipComment(byte[] buffer, int len) {
        byte[] magic = { 'P', 'K', 5, 6 };
        int buffLen = Math.min(buffer.length, len);
        // The 22-byte record starts with the magic, so an empty comment puts it 22 bytes from the end.
        int buffPos = buffLen - 22;
        // The scan runs backwards, so the record closest to the end is found first. A buffer
        // shorter than 22 bytes starts below 0 and returns null at once.
        while (buffPos >= 0) {
            boolean found = true;
            for (int i = 0; i < magic.length; i++) {
                if (buffer[buffPos + i] != magic[i]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                buffPos += 22;
                // The comment length is stored in the record's last two bytes, little-endian: 0x10
                // 0x01 gives 16 + 1*256 = 272. realLen caps the read at the bytes actually
                // present.
                int commentLen = ((buffer[buffPos - 2] & 0xFF) + ((buffer[buffPos - 1] & 0xFF) * 256));
                int realLen = buffLen - buffPos;
                String comment = new String(buffer, buffPos, Math.min(commentLen, realLen));
                return comment;
            } else {
                buffPos--;
            }
        }
        return null;
    }

    /**
     * The map goes from a bare entry file name to the destination path. Directories inside the
     * archive are ignored when matching. Returns true if at least one entry was written and no
     * read or write failed.
     */
    public static boolean extractEntries(File src, Map<String, String> list) {
        boolean result = false;
        try (final ZipInputStream zipIn = new ZipInputStream(new FileInputStream(src))) {
            ZipEntry zipEntry;
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                // Matching uses only the last path part, so an entry dir/a.db matches the key
                // a.db. A later entry with the same bare name overwrites the same destination.
                final File zipFile = new File(zipEntry.getName());
                if (list.containsKey(zipFile.getName())) {
                    try (final BufferedOutputStream unZipOut = new BufferedOutputStream(
                            new FileOutputStream(list.get(zipFile.getName())))) {
                        final byte[] readBuffer = new byte[1024];
                        int read;
                        while ((read = zipIn.read(readBuffer)) != -1) {
                            unZipOut.write(readBuffer, 0, read);
                        }
                    }
                    zipIn.closeEntry();
                    // result turns true at the first written entry, but any later exception sets
                    // it back to false. An archive with no matching entry also returns false.
                    result = true;
                }
            }
        } catch (FileNotFoundException e) {
            e.toString();
            result = false;
        } catch (IOException e) {
            e.toString();
            result = false;
        }
        return result;
    }

    public static boolean createZip(List<File> src, File dst, String comment) {
        final byte[] buffer = new byte[1024];
        try (final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dst))) {
            out.setComment(comment);
            for (File input : src) {
                // Missing inputs are skipped. Entries are named by bare file name, so an input
                // repeating a name already added makes putNextEntry throw, which ends the loop.
                if (input.exists()) {
                    try (final InputStream inputStream = new FileInputStream(input)) {
                        out.putNextEntry(new ZipEntry(input.getName()));
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    out.closeEntry();
                }
            }
        } catch (FileNotFoundException e) {
            e.toString();
        } catch (IOException e) {
            e.toString();
        }
        // Reports only whether dst exists afterwards, not whether every entry was written.
        return dst.exists();
    }
}
