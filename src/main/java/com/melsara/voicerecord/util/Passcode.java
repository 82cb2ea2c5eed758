/*
 * Stores a passcode in a file in the app's files directory and checks input against it.
 * savePasscode writes the Base64 form of the passcode bytes, and checkPasscode encodes the input
 * the same way and compares the bytes, so both must keep the same encoding flags and charset.
 * hasPasscode treats an empty file as no passcode.
 */
package com.melsara.voicerecord.util;

import android.util.Base64;

import com.melsara.voicerecord.MainApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class Passcode {
    /**
     * The file is set when the class loads, so MainApplication.appContext must already be set by
     * then.
     */
    private static File passcodeFile = new File(MainApplication.appContext.getFilesDir(), "passcode.key");

    public static boolean hasPasscode() {
        return passcodeFile != null && passcodeFile.exists() && passcodeFile.length() > 0;
    }

    public static void clearPasscode() {
        if (hasPasscode()) {
            passcodeFile.delete();
        }
    }

    // The passcode is stored Base64-encoded; null empties the file.
    public static void savePasscode(String passcode) {
        try {
            // Mode "rwd" creates the file if it is missing and writes the content synchronously to
            // storage.
            RandomAccessFile file = new RandomAccessFile(passcodeFile, "rwd");
            if (passcode == null) {
                file.setLength(0);
            } else {
                byte[] output = Base64.encode(passcode.getBytes(), Base64.DEFAULT);
                file.write(output, 0, output.length);
                // Drops what is left of a longer passcode.
                file.setLength(output.length);
            }
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // An empty or unreadable passcode file accepts any input.
    public static boolean checkPasscode(String passcode) {
        try {
            RandomAccessFile file = new RandomAccessFile(passcodeFile, "r");
            // The whole file is read at once. The stored bytes end with the line break that
            // Base64.DEFAULT adds, and the re-encoded input carries the same line break.
            byte[] input = new byte[(int) file.length()];
            int read = file.read(input, 0, input.length);
            file.close();
            return read <= 0 || Arrays.equals(input, Base64.encode(passcode.getBytes(), Base64.DEFAULT));
        } catch (IOException e) {
            return true;
        }
    }
}
