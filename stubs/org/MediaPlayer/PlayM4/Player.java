// Stand-in for the PlayM4 player SDK (org.MediaPlayer.PlayM4.Player, a native renderer that no
// registry serves). It loads no native library and draws nothing: it hands out ports 0..15,
// answers success to every call its callers check, and remembers what it is given. lastPlayedPort
// shows tests that play was reached.
package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

import java.io.File;

public class Player {

    public static class SESSION_INFO {
        public int nInfoLen;
        public int nInfoType;
    }

    private static final Player instance = new Player();

    /** Port of the last successful play call, -1 before any. */
    public static volatile int lastPlayedPort = -1;

    private final boolean[] used = new boolean[16];
    private final String[] files = new String[16];
    private final int[] playedMs = new int[16];
    private final SurfaceHolder[] holders = new SurfaceHolder[16];
    private final PlayerCallBack.PlayerDisplayCB[] displayCBs = new PlayerCallBack.PlayerDisplayCB[16];
    private final PlayerCallBack.PlayerPlayEndCB[] fileEndCBs = new PlayerCallBack.PlayerPlayEndCB[16];
    private final PlayerCallBack.PlayerFileRefCB[] fileRefCBs = new PlayerCallBack.PlayerFileRefCB[16];

    public static Player getInstance() {
        return instance;
    }

    /** A free port 0..15, or -1 when all are taken. */
    public synchronized int getPort() {
        for (int i = 0; i < used.length; i++) {
            if (!used[i]) {
                used[i] = true;
                playedMs[i] = 0;
                return i;
            }
        }
        return -1;
    }

    public synchronized boolean freePort(int port) {
        if (!valid(port)) {
            return false;
        }
        used[port] = false;
        files[port] = null;
        holders[port] = null;
        displayCBs[port] = null;
        fileEndCBs[port] = null;
        fileRefCBs[port] = null;
        return true;
    }

    public int getLastError(int port) {
        // Always 0 here, though the real player reports the port's last error code.
        return 0;
    }

    public boolean setStreamOpenMode(int port, int mode) {
        return valid(port);
    }

    public boolean openStream(int port, byte[] header, int headerSize, int bufferSize) {
        return valid(port);
    }

    public boolean openStreamAdvanced(int port, int protocol, SESSION_INFO info, byte[] header, int bufferSize) {
        return valid(port);
    }

    public boolean closeStream(int port) {
        return valid(port);
    }

    /** Succeeds only for a file that exists. */
    public boolean openFile(int port, String path) {
        if (!valid(port) || path == null || !new File(path).isFile()) {
            return false;
        }
        files[port] = path;
        return true;
    }

    public boolean closeFile(int port) {
        if (!valid(port)) {
            return false;
        }
        files[port] = null;
        return true;
    }

    public boolean inputData(int port, byte[] data, int len) {
        return valid(port);
    }

    public int getSourceBufferRemain(int port) {
        return 0;
    }

    public boolean resetBuffer(int port, int type) {
        return valid(port);
    }

    public boolean setHardDecode(int port, int hardDecode) {
        return valid(port);
    }

    public boolean play(int port, SurfaceHolder holder) {
        if (!valid(port)) {
            return false;
        }
        holders[port] = holder;
        lastPlayedPort = port;
        return true;
    }

    public boolean setVideoWindow(int port, int regionNum, SurfaceHolder holder) {
        if (!valid(port)) {
            return false;
        }
        holders[port] = holder;
        return true;
    }

    public boolean pause(int port, int pause) {
        return valid(port);
    }

    public boolean stop(int port) {
        return valid(port);
    }

    public boolean playSound(int port) {
        return valid(port);
    }

    /** Length in seconds; this stand-in decodes nothing, so it is 0. */
    public long getFileTime(int port) {
        return 0;
    }

    /** Played time in seconds, as last set by setPlayedTimeEx. */
    public int getPlayedTime(int port) {
        return valid(port) ? playedMs[port] / 1000 : 0;
    }

    public boolean setPlayedTimeEx(int port, int timeMs) {
        if (!valid(port)) {
            return false;
        }
        playedMs[port] = timeMs;
        return true;
    }

    public int getPlayTimeOffset(int port, int timeMs) {
        return timeMs;
    }

    public boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB callBack) {
        if (!valid(port)) {
            return false;
        }
        // Stored but never called, since no frames are decoded, unlike the real player.
        displayCBs[port] = callBack;
        return true;
    }

    public boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB callBack) {
        if (!valid(port)) {
            return false;
        }
        // Never called here, unlike the real player at the end of a file.
        fileEndCBs[port] = callBack;
        return true;
    }

    public boolean setFileRefCB(int port, PlayerCallBack.PlayerFileRefCB callBack) {
        if (!valid(port)) {
            return false;
        }
        fileRefCBs[port] = callBack;
        return true;
    }

    private boolean valid(int port) {
        return port >= 0 && port < used.length && used[port];
    }
}
