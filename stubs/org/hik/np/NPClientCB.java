// Stand-in for the NP stream client SDK's callback interfaces (org.hik.np.NPClientCB), with the
// members CameraFragment and HikPlayActivity implement.
package org.hik.np;

public class NPClientCB {

    public interface NPCDataCB {
        void onNPCData(int handle, int dataType, byte[] data, int dataLen, byte[] userData);
    }

    public interface NPCMsgCB {
        void onNPCMsg(int handle, int msgType, byte[] data, int dataLen, byte[] userData);
    }
}
