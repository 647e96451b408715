// Stand-in for the NP stream client SDK (org.hik.np.NPClient, a native RTSP/HTTP stream client that
// no registry serves). It loads no native library and opens no connection: it hands out client
// ids, remembers the url and callbacks it is given, and on npcOpen delivers the stream header
// (data type 0) once on a worker thread, so the callers go on to open and play the stream.
package org.hik.np;

import java.util.HashMap;
import java.util.Map;

public class NPClient {

    public static class NPCSignalProtocol {
        public static final int NPC_PRO_AUTO = 0;
    }

    /** Bytes of the header handed to the data callback. */
    public static final int HEADER_LEN = 40;

    private static final NPClient instance = new NPClient();

    private final Map<Integer, String> urls = new HashMap<Integer, String>();
    private final Map<Integer, NPClientCB.NPCMsgCB> msgCallBacks = new HashMap<Integer, NPClientCB.NPCMsgCB>();
    private int nextId = 0;

    public static NPClient getInstance() {
        return instance;
    }

    public synchronized int npcCreate(String url, int protocol) {
        int id = nextId++;
        urls.put(id, url);
        return id;
    }

    public synchronized int npcSetMsgCallBack(int id, NPClientCB.NPCMsgCB callBack, byte[] userData) {
        if (!urls.containsKey(id)) {
            return -1;
        }
        // Kept but never called, so no stream messages reach the caller, unlike the real client.
        msgCallBacks.put(id, callBack);
        return 0;
    }

    public int npcOpen(int id, NPClientCB.NPCDataCB callBack, byte[] userData) {
        return npcOpenEx(id, callBack, userData, 0);
    }

    public int npcOpenEx(final int id, final NPClientCB.NPCDataCB callBack, final byte[] userData, int offsetMs) {
        synchronized (this) {
            if (!urls.containsKey(id)) {
                return -1;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callBack.onNPCData(id, 0, new byte[HEADER_LEN], HEADER_LEN, userData);
            }
        }, "NPClient-" + id).start();
        return 0;
    }

    public synchronized int npcClose(int id) {
        return urls.containsKey(id) ? 0 : -1;
    }

    public synchronized int npcDestroy(int id) {
        msgCallBacks.remove(id);
        return urls.remove(id) != null ? 0 : -1;
    }
}
