/*
 * Finds, names and moves the app's audio recordings, which are kept in the app's internal files
 * directory. listRecordings and createRecordFile both call getRecordDirectory first, so the
 * directory and its .nomedia marker exist before any listing or new file name. A new recording's
 * file name comes from the current time and from the format chosen in AppPrefs.
 */
package com.melsara.voicerecord.util;

import com.nvp.util.TimeFormat;
import com.melsara.voicerecord.MainApplication;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    // Creates the directory if needed and keeps it out of the media scanner.
    public static String getRecordDirectory() {
        String recordDirectory = MainApplication.appContext.getFilesDir().getPath();
        File directory = new File(recordDirectory);
        // createNewFile does nothing when .nomedia already exists, so repeating this on every
        // lookup is harmless. The path is returned even if mkdirs failed.
        if (directory.exists() || directory.mkdirs()) {
            try {
                new File(directory, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return recordDirectory;
    }

    public static List<File> listRecordings() {
        File[] files = new File(getRecordDirectory()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                boolean flag = false;
                if (file.isFile()) {
                    String name = file.getName().toLowerCase();
                    // Lower-casing first means "Take.WAV" is accepted as well as "take.wav".
                    // Directories and other extensions are skipped.
                    if (name.endsWith(".wav") || name.endsWith(".mp3")) {
                        flag = true;
                    }
                }
                return flag;
            }
        });
        // listFiles returns null when the directory can't be read, and that becomes an empty list.
        // The list from Arrays.asList is fixed-size, so callers can't add or remove items.
        return (files != null) ? Arrays.asList(files) : new ArrayList<File>();
    }

    public static File createRecordFile(String audioFormat) {
        // Any format other than formatWav, including null, gets ".mp3". The time pattern has
        // one-second resolution, so two calls in the same second yield the same File.
        String fileName = "audio_" + TimeFormat.formatCurrentDate("HHmmss_ddMMyy") +
                (AppPrefs.PrefValues.formatWav.equals(audioFormat) ? ".wav" : ".mp3");
        return new File(getRecordDirectory(), fileName);
    }

    // Tries a rename first and falls back to copy and delete.
    public static boolean moveFile(File source, File destination) {
        boolean flag = true;
        boolean renameSuccess = source.renameTo(destination);
        try {
            // renameTo fails, for example, when source and destination are on different file
            // systems. The copy then moves 1 KB at a time until read returns -1.
            if (!renameSuccess) {
                InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(destination);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                source.delete();
            }
        } catch (Exception e) {
            // Any failure in opening, copying or closing returns false. A successful rename or
            // copy returns true.
            flag = false;
        }
        return flag;
    }
}
