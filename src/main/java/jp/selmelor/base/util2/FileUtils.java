/*
 * Small helpers that copy a content URI or a file into a destination file and delete directory
 * trees. Failures come back as false rather than as exceptions.
 */
package jp.selmelor.base.util2;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public final class FileUtils {

    /**
     * Copies in 1024-byte chunks until read returns a negative count; the destination file is
     * created or overwritten.
     */
    private static void copyStream(InputStream is, File file) throws IOException {
        FileOutputStream fos = null;
        byte[] buffer = new byte[1024];
        try {
            fos = new FileOutputStream(file);
            while (true) {
                int length = is.read(buffer);
                if (length < 0)
                    break;
                fos.write(buffer, 0, length);
            }
            fos.close();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException ignore) {

                }

        }
    }

    public static boolean copyUriToFile(Context context, Uri uri, String dstFilePath) {
        // try-with-resources closes the input stream, and any IOException from opening or copying
        // returns false.
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            copyStream(is, new File(dstFilePath));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Works depth-first, deleting children before their directory; the first child that fails
     * stops the walk with false. A plain file is deleted directly, and a missing path returns
     * false.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; ++i) {
                if (!deleteRecursively(new File(dir, children[i])))
                    return false;
            }
        }
        return dir.delete();
    }

    public static boolean copyFile(File source, File destination) {
        FileChannel fc1 = null;
        FileChannel fc2 = null;
        try {
            fc1 = new FileInputStream(source).getChannel();
            fc2 = new FileOutputStream(destination).getChannel();

            long position = 0;
            long count = fc1.size();
            // Copies the source's size in bytes, starting at position zero, into the destination,
            // which is created or truncated.
            fc1.transferTo(position, count, fc2);

            return true;
        } catch (IOException ex) {
            ex.toString();

            return false;
        } finally {
            // Each channel is closed in its own try, so a failure closing one still lets the other
            // close.
            if (fc1 != null) {
                try {
                    fc1.close();
                } catch (IOException ex2) {
                    ex2.toString();
                }
            }

            if (fc2 != null) {
                try {
                    fc2.close();
                } catch (IOException ex2) {
                    ex2.toString();
                }
            }
        }
    }
}
