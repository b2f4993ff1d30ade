package com.zalsarel.android.mo.repository.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.zalsarel.android.mo.util.BitmapUtil;
import com.zalsarel.android.mo.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Utility classes that provide I/O helpers.
 * 
 */
public final class IOUtilities {
    /**
     * 4 KiB (4096 bytes) per read in copy().
     */
    public static final int IO_BUFFER_SIZE = 1024 * 4;
    /**
     * 2 MiB (2,097,152 bytes), the size cap passed to compressBitmap for attachment images.
     */
    private static final long ATTACHMENT_MAX_SIZE = 1024 * 1024 * 2;

    /***
     * Copies all of the bytes from one stream to another. Both streams are
     * closed afterwards.
     * 
     * @param in
     * @param out
     * @throws IOException
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[IO_BUFFER_SIZE];
            while (true) {
                // read returns -1 only at end of stream, so each pass writes exactly the bytes it
                // received.
                int read = in.read(buf);
                if (read == -1)
                    break;
                out.write(buf, 0, read);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Performs a straight file to file clone.
     * 
     * @param from
     * @param dest
     * @throws IOException
     */
    public static void copyFile(String from, String dest) throws IOException {
        FileInputStream fis = new FileInputStream(new File(from));
        // The destination is created or truncated. copy() closes both streams.
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(new File(dest));
        } catch (IOException e) {
            fis.close();
            throw e;
        }
        copy(fis, fos);
    }

    /***
     * Reads a stream to memory.
     * 
     * @param in
     * @return the InputStream converted to a string.
     * @throws IOException
     */
    public static String readStreamToMemory(InputStream in) throws IOException {
        if (in == null)
            return null;
        // Read the entire stream into memory as a string.
        ByteArrayOutputStream out = null;
        try {
            byte[] buffer = new byte[1024];
            out = new ByteArrayOutputStream();
            int len = 0;
            while (true) {
                len = in.read(buffer);
                if (len == -1)
                    break;
                out.write(buffer, 0, len);
            }
            out.flush();

            // The bytes are decoded with the platform default charset.
            return new String(out.toByteArray());
        } catch (IOException e) {
            // The cause and its message are dropped, so callers only see the generic text
            // "IOException".
            throw new IOException("IOException");
        } finally {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * Reads content from the specified file and saved into string object.
     * 
     * @param path
     * @return
     * @throws IOException
     */
    public static String readFromFile(String path) throws IOException {
        // A null or invalid path raises the same "FileNotFoundException" message as a missing
        // file.
        if (!TextUtil.isValidate(path)) {
            throw new IOException("FileNotFoundException");
        }

        File f = null;
        FileInputStream fileIn = null;
        ByteArrayOutputStream out = null;

        try {
            f = new File(path);
            fileIn = new FileInputStream(f);

            byte[] buffer = new byte[1000];
            out = new ByteArrayOutputStream(1024);
            while (true) {
                int read = fileIn.read(buffer);
                if (read == -1)
                    break;
                out.write(buffer, 0, read);

            }
            out.flush();
            return new String(out.toByteArray());
        } catch (FileNotFoundException fe) {
            // A missing file is reported as IOException with the message "FileNotFoundException",
            // not as the original type.
            throw new IOException("FileNotFoundException");
        } catch (IOException e) {
            throw new IOException("IOException");
        } finally {
            try {
                if (null != fileIn) {
                    fileIn.close();
                }
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes the bytes of the string to the given path. Failures are silently
     * ignored.
     * 
     * @param data
     * @param path
     */
    public static void writeToDisk(String data, String path) {
        try {
            // The string is encoded with the platform default charset. A null string throws inside
            // the try block and is ignored.
            writeToDisk(data.getBytes(), path);
        } catch (Exception e) {
        }
    }

    /***
     * Writes object into disc storage.
     * 
     * @param data
     * @param path
     */
    public static void writeToDisk(byte[] data, String path) {
        try {
            // Create the file if it does not exist yet
            File file = new File(path);
            if (!file.exists()) {
                // createNewFile does not create parent folders, so the directory must already
                // exist.
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Write serializable object into a disk file, overwriting any existing
     * content.
     * 
     * @param object
     * @param filePath
     */
    public static void writeSeriableIntoFile(Serializable object, String filePath) {
        ObjectOutputStream oos = null;
        try {
            // false means truncate: any earlier object in the file is replaced, not appended to.
            FileOutputStream fos = new FileOutputStream(filePath, false);
            try {
                oos = new ObjectOutputStream(fos);
            } catch (IOException e) {
                fos.close();
                throw e;
            }
            oos.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /***
     * Reads a Serializable object from the given file.
     * 
     * @param filePath
     * @return if the path is invalid or an exception is raised, return null;
     *         if read success, return the Serializable object.
     */
    public static Serializable readSerializableFromFile(final String filePath) {
        // An empty or invalid path yields null
        if (!TextUtil.isValidate(filePath)) {
            return null;
        } else {
            ObjectInputStream dis = null;
            try {
                FileInputStream fis = new FileInputStream(filePath);
                try {
                    dis = new ObjectInputStream(fis);
                } catch (IOException e) {
                    fis.close();
                    throw e;
                }
                // Any failure returns null, including a missing file, a corrupt stream or an
                // unknown class, so callers cannot tell these apart.
                return (Serializable) dis.readObject();
            } catch (Exception e) {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                return null;
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /***
     * Decode and returns bitmap object from base64 string data.
     * 
     * @param data
     * @return
     */
    public static Bitmap decodeBitmapFromBase64(String data) {
        // Base64.DEFAULT accepts line breaks in the input. Malformed base64 throws
        // IllegalArgumentException, which is not caught here. decodeStream returns null if the
        // bytes are not an image.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        InputStream inputStream = new ByteArrayInputStream(bytes);
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * Copies the image into the compressed image cache folder, resized and
     * compressed. Returns the original path if this fails.
     * 
     * @param orignPath
     * @return
     */
    public static String copyImageToMiyaCompressedPackage(String orignPath) {
        try {
            // 1. Load original bitmap by path.
            String moPackagePath = FileUtil.getCompressedImageCacheFolder();
            // The original file name is kept, so two sources with the same name overwrite each
            // other in the cache folder.
            String fileName = new File(orignPath).getName();
            // Create the absolute path for saving image
            moPackagePath = new File(moPackagePath, fileName).getAbsolutePath();

            // 2. Resize bitmap
            Bitmap bitmap = BitmapUtil.loadBitmap(orignPath, 1280, 720,
                    true);

            // 3. Compress bitmap
            BitmapUtil.compressBitmap(moPackagePath, bitmap, 100,
                    ATTACHMENT_MAX_SIZE);

            return moPackagePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure the caller gets the untouched original path, so the result is always
        // usable as an image path.
        return orignPath;
    }

}
