package com.hikvision.automobile.callback;

/**
 * msgId lets one listener tell apart replies to different requests.
 */
public interface ResponseListener
{
    /**
     * Receives the text read from the camera, or a failure marker such as "amba_send_failed"
     * together with the msg_id it concerns.
     */
    void onResponse(String response, int msgId);
}
