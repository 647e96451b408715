// Stand-in for the PlayM4 player SDK's callback interfaces (org.MediaPlayer.PlayM4.PlayerCallBack),
// with the members HikPlayActivity and ReportPreviewActivity implement.
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {

    public interface PlayerPlayEndCB {
        void onPlayEnd(int port);
    }

    public interface PlayerFileRefCB {
        void onFileRefDone(int port);
    }

    public interface PlayerDisplayCB {
        void onDisplay(int port, byte[] data, int size, int width, int height, int stamp, int type, int frame);
    }
}
