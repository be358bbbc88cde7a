/*
 * Reads, writes, finds and deletes app files under one named directory, on either external storage
 * or the app's private internal storage. The constructor picks external storage only when it is
 * mounted writable, and setUsingExternalStorage can override that. Each file operation checks the
 * flag at call time and hands off to an external or an internal private twin. External paths are
 * built by getExternalDirectory under the package's Android/data files folder, internal ones come
 * from Context.getDir, so the same directory name maps to different places depending on the flag.
 * Missing files give null, false or a no-op rather than errors.
 */
package com.lanleria.common.common;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class StorageEngine
{
    /**
     * Flipping this later changes where every later call looks, without moving any files already
     * written.
     */
    private boolean usingExternalStorage;

    public boolean isUsingExternalStorage()
    {
        return usingExternalStorage;
    }

    public void setUsingExternalStorage(boolean usingExternalStorage)
    {
        this.usingExternalStorage = usingExternalStorage;
    }

    public StorageEngine()
    {
        usingExternalStorage = isExternalStorageWriteable();
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount or any other state counts as not writable, so
     * the engine falls back to internal storage.
     */
    private boolean isExternalStorageWriteable()
    {
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            mExternalStorageWriteable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            // We can only read the media
            mExternalStorageWriteable = false;
        }
        else
        {
            // Any other state: we can neither read nor write
            mExternalStorageWriteable = false;
        }

        return mExternalStorageWriteable;

    }


    /**
     * Leaves an empty directory in place: the external branch deletes the whole tree and recreates
     * it, the internal branch empties the directory that getDir creates.
     */
    public void createAndCleanDirectory(Context activity, String packageName, String directory)
    {
        if(usingExternalStorage)
        {
            createAndCleanExternalDirectory(packageName, directory);
        }
        else
        {
            createAndCleanInternalDirectory(activity, packageName, directory);
        }
    }


    private void createAndCleanExternalDirectory(String packageName, String directory)
    {
        File userDir = getExternalDirectory(packageName, directory);

        try
        {
            if (userDir.exists())
            {
                // Any exception during removal is swallowed so that mkdirs below still runs.
                deleteWithContents(userDir);
            }
        }
        catch (Exception e)
        {
        }

        // mkdirs also creates missing parent folders such as Android/data; its boolean result is
        // ignored.
        userDir.mkdirs();
    }

    private File getExternalDirectory(String packageName, String directory)
    {
        File extDir = Environment.getExternalStorageDirectory();
        // Example: package game and directory saves give <external
        // root>/Android/data/game/files/saves; File normalises the extra slashes in the middle
        // part.
        File appDir = new File(extDir, "/Android/data/" + packageName + "/files/");
        return new File(appDir, directory);
    }

    private void createAndCleanInternalDirectory(Context activity, String packageName, String directory)
    {
        // getDir with MODE_PRIVATE creates the directory if it is missing.
        File dir = activity.getDir(directory, Context.MODE_PRIVATE);

        try
        {
            File[] files = dir.listFiles();
            // Only direct entries are deleted, one call each with no recursion; any exception is
            // swallowed, leaving whatever was not reached.
            for (File file : files)
            {
                file.delete();
            }
        }
        catch (Exception e)
        {
        }
    }


    /**
     * Returns the directory on either branch so callers can build file paths in it; existing
     * contents are left alone.
     */
    public File createDirectoryIfNotExist(Context activity, String packageName, String directory)
    {
        if(usingExternalStorage)
        {
            return createExternalDirectoryIfNotExist(packageName, directory);
        }
        else
        {
            return createInternalDirectoryIfNotExist(activity, packageName, directory);
        }
    }

    private File createExternalDirectoryIfNotExist(String packageName, String directory)
    {
        File userDir = getExternalDirectory(packageName, directory);

        try
        {
            // The result of mkdirs is not checked, so the caller gets the same File whether or not
            // creation worked.
            if (!userDir.exists())
            {
                userDir.mkdirs();
            }
        }
        catch (Exception e)
        {
        }

        return userDir;
    }

    private File createInternalDirectoryIfNotExist(Context activity, String packageName, String directory)
    {
        // getDir both creates and returns the private directory, so no existence check is needed
        // here.
        return activity.getDir(directory, Context.MODE_PRIVATE);
    }


    /**
     * Removes the directory and everything below it; a missing directory is a no-op, and
     * exceptions are swallowed, so callers are not told of a partial delete.
     */
    public void deleteDirectory(Context activity, String packageName, String directory)
    {
        if(usingExternalStorage)
        {
            deleteExternalDirectory(packageName, directory);
        }
        else
        {
            deleteInternalDirectory(activity, packageName, directory);
        }
    }

    private void deleteExternalDirectory(String packageName, String directory)
    {
        File userDir = getExternalDirectory(packageName, directory);

        try
        {
            if (userDir.exists())
            {
                deleteWithContents(userDir);
            }
        }
        catch (Exception e)
        {
        }
    }

    private void deleteInternalDirectory(Context activity, String packageName, String directory)
    {
        // Because getDir creates the directory when missing, the exists check normally passes and
        // a fresh empty directory can be created only to be removed.
        File userDir = activity.getDir(directory, Context.MODE_PRIVATE);

        try
        {
            if (userDir.exists())
            {
                deleteWithContents(userDir);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * File.delete fails on a directory that is not empty, so what it holds goes first.
     */
    private void deleteWithContents(File file)
    {
        // listFiles gives null for a plain file or on an I/O error, so such entries skip the loop
        // and go straight to delete; directories are emptied depth first.
        File[] files = file.listFiles();
        if (files != null)
        {
            for (File child : files)
            {
                deleteWithContents(child);
            }
        }
        // The delete result is ignored, so a child that cannot be removed also leaves its parent
        // in place.
        file.delete();
    }


    /**
     * Deletes one file only if it exists; a missing file passes silently and nothing here reports
     * a failed delete.
     */
    public void deleteFile(Context activity, String packageName, String directory, String filename) throws IOException
    {
        if(usingExternalStorage)
        {
            deleteExternalFile(packageName, directory, filename);
        }
        else
        {
            deleteInternalFile(activity, packageName, directory, filename);
        }
    }

    private void deleteExternalFile(String packageName, String directory, String filename)
            throws IOException
    {
        File extDir = getExternalDirectory(packageName, directory);
        File f = new File(extDir, filename);
        if(f.exists())
        {
            f.delete();
        }
    }

    private void deleteInternalFile(Context activity, String packageName, String directory, String filename)
            throws IOException
    {
        File dir = activity.getDir(directory, Context.MODE_PRIVATE);
        File f = new File(dir, filename);
        if(f.exists())
        {
            f.delete();
        }
    }


    /**
     * Creates or overwrites the file with the whole array. On external storage the directory must
     * already exist, since FileOutputStream makes no parent folders and throws
     * FileNotFoundException otherwise, so call createDirectoryIfNotExist or
     * createAndCleanDirectory first; internally getDir creates it.
     */
    public void writeFile(Context activity, String packageName, String directory, String filename, byte[] contents)
            throws IOException
    {
        if(usingExternalStorage)
        {
            writeExternalFile(packageName, directory, filename, contents);
        }
        else
        {
            writeInternalFile(activity, packageName, directory, filename, contents);
        }
    }

    private void writeExternalFile(String packageName, String directory, String filename, byte[] contents)
            throws IOException
    {
        File extDir = getExternalDirectory(packageName, directory);
        File f = new File(extDir, filename);
        FileOutputStream fos = new FileOutputStream(f);
        // The finally closes the stream even when write throws, and the write error still reaches
        // the caller.
        try
        {
            fos.write(contents);
        }
        finally
        {
            fos.close();
        }
    }

    private void writeInternalFile(Context activity, String packageName, String directory, String filename, byte[] contents)
            throws IOException
    {
        File dir = activity.getDir(directory, Context.MODE_PRIVATE);
        File f = new File(dir, filename);
        FileOutputStream fos = new FileOutputStream(f);
        // Same close-in-finally rule as the external branch.
        try
        {
            fos.write(contents);
        }
        finally
        {
            fos.close();
        }
    }


    /**
     * Returns the matching File without reading its contents, or null when the directory is
     * missing or no name matches.
     */
    public File findAndReadFile(Context activity, String packageName, String directory, final String searchSuffix)
            throws IOException
    {
        if(usingExternalStorage)
        {
            return findAndReadExternalFile(packageName, directory, searchSuffix);
        }
        else
        {
            return findAndReadInternalFile(activity, packageName, directory, searchSuffix);
        }
    }

    private File findAndReadExternalFile(String packageName, String directory, final String searchSuffix)
            throws IOException
    {
        File extDir = getExternalDirectory(packageName, directory);
        if(extDir.exists())
        {
            File[] files  = extDir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String filename)
                {
                    // The match is case-insensitive on the end of the name: suffix .XML matches
                    // save.xml but not save.xml.bak.
                    return filename.toLowerCase().endsWith(searchSuffix.toLowerCase());
                }
            });

            if (files != null && files.length > 0)
            {
                // With several matches, whichever listFiles yields first wins, and listFiles
                // guarantees no order.
                return files[0];
            }
        }

        return null;
    }

    private File findAndReadInternalFile(Context activity, String packageName, String directory, final String searchSuffix)
            throws IOException
    {
        File dir = activity.getDir(directory, Context.MODE_PRIVATE);
        if(dir.exists())
        {
            File[] files  = dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String filename)
                {
                    // Same case-insensitive suffix rule as the external search.
                    return filename.toLowerCase().endsWith(searchSuffix.toLowerCase());
                }
            });

            if (files != null && files.length > 0)
            {
                return files[0];
            }
        }

        return null;
    }


    /**
     * Returns the whole file as bytes, or null if it does not exist, so callers must tell null
     * apart from the empty array a zero-length file gives.
     */
    public byte[] readFile(Context activity, String packageName, String directory, String filename)
            throws IOException
    {
        if(usingExternalStorage)
        {
            return readExternalFile(packageName, directory, filename);
        }
        else
        {
            return readInternalFile(activity, packageName, directory, filename);
        }
    }

    private byte[] readExternalFile(String packageName, String directory, String filename)
            throws IOException
    {
        File extDir = getExternalDirectory(packageName, directory);
        File f = new File(extDir, filename);
        if(f.exists())
        {
            return fileToBytes(f);
        }

        return null;
    }

    private byte[] readInternalFile(Context activity, String packageName, String directory, String filename)
            throws IOException
    {
        File dir = activity.getDir(directory, Context.MODE_PRIVATE);
        File f = new File(dir, filename);
        if(f.exists())
        {
            return fileToBytes(f);
        }

        return null;
    }

    private byte[] fileToBytes(File f)
            throws IOException
    {
        // Example: a 2500-byte file is copied in reads of up to 1024 bytes, typically 1024, 1024
        // and 452, until read returns -1.
        FileInputStream fis = new FileInputStream(f);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[1024];
        try
        {
            while ((nRead = fis.read(data, 0, data.length)) != -1)
            {
                buffer.write(data, 0, nRead);
            }
        }
        finally
        {
            // Closing here runs even if a read throws, so the file handle is released before the
            // error propagates.
            fis.close();
        }

        // flush on a ByteArrayOutputStream does nothing; the array is complete once the loop ends.
        buffer.flush();
        return buffer.toByteArray();
    }


    /**
     * Checks only that the path exists, so a directory with that name also gives true.
     */
    public boolean fileExists(Context activity, String packageName, String directory, String filename)
            throws IOException
    {
        if(usingExternalStorage)
        {
            return fileExistsExternalFile(packageName, directory, filename);
        }
        else
        {
            return fileExistsInternalFile(activity, packageName, directory, filename);
        }
    }

    private boolean fileExistsExternalFile(String packageName, String directory, String filename)
            throws IOException
    {
        File extDir = getExternalDirectory(packageName, directory);
        File f = new File(extDir, filename);
        return f.exists() ? true : false;
    }

    private boolean fileExistsInternalFile(Context activity, String packageName, String directory, String filename)
            throws IOException
    {
        // getDir creates the directory if missing, so even this existence check can leave an empty
        // directory behind.
        File dir = activity.getDir(directory, Context.MODE_PRIVATE);
        File f = new File(dir, filename);
        return f.exists() ? true : false;
    }
}
