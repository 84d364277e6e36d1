/*
 * Small static helpers: a connectivity check, and a team id kept in a hidden file on shared
 * external storage. saveTeamIDtoExFile and getTeamIDFromExFile work on the same TEAM_ID_FILE. Both
 * log I/O failures instead of throwing, and reading gives "" when the file cannot be read.
 */
package com.privera.android.horque;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
    /**
     * On shared external storage, not in the app's own directories, so that the team id
     * outlives a reinstall.
     */
    private static final String TEAM_ID_FILE = ".horque_teamid";

    public static boolean IsNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void saveTeamIDtoExFile(String teamId) {
        try {
            // Each save overwrites the whole file with the id's UTF-8 bytes.
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), TEAM_ID_FILE));
            out.write(teamId.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            HorqueLog.e("saveTeamIDtoExFile: " + e);
        }
    }

    /**
     * The saved team id, or "" when none was saved.
     */
    public static String getTeamIDFromExFile() {
        File file = new File(Environment.getExternalStorageDirectory(), TEAM_ID_FILE);
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            // The array is sized from the file length, so readFully reads the whole file as it was
            // when measured.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            in.close();
            return new String(data, "UTF-8");
        } catch (IOException e) {
            HorqueLog.e("getTeamIDFromExFile: " + e);
            return "";
        }
    }
}
