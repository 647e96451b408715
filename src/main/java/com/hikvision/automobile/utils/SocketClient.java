/*
 * Keeps one non-blocking TCP channel, bound to a local address, open to a remote device and
 * exchanges byte messages over it. The constructor opens the selector, begins the connect and
 * starts an inner sender thread. The caller still has to start this thread, whose run loop selects
 * events and routes them to onConnectable and onReadable. Outgoing bytes go from sendData into a
 * queue that the sender drains one message at a time through a shared write buffer. Incoming bytes
 * are read in full and handed as a string to responseListener, and closeSocket stops both threads
 * and closes the channel and selector.
 */
package com.hikvision.automobile.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.callback.ResponseListener;
import com.hikvision.automobile.callback.SelectionCallback;
import com.hikvision.automobile.config.LogTags;
import com.hikvision.automobile.model.SendDataModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class SocketClient extends Thread implements SelectionCallback {

    private final InetSocketAddress remoteAddress;
    private final InetSocketAddress localAddress;
    private SocketChannel socketChannel;

    private SendThread sendThread;

    /**
     * Used only by the sender thread. Each message must fit in its 8192 bytes, because put throws
     * BufferOverflowException for larger payloads.
     */
    private final ByteBuffer writeBuffer;
    /**
     * Filled by readData under its own lock. If more than 8192 bytes are waiting, the rest stays
     * in the channel for the next readable event.
     */
    private final ByteBuffer readBuffer;

    private Selector selector;
    private AtomicBoolean stopped;    // rtsp 线程停止标志

    /**
     * Counts connectable events seen while already connected; see onConnectable.
     */
    int retryCount = 0; // 尝试重新连接相机数
    /**
     * Must be set before any response arrives or any send fails, because both paths call it
     * without a null check.
     */
    public ResponseListener responseListener = null;

    public void clearSendQueue() {
        sendThread.clearQueue();
    }

    public void setResponseListener(ResponseListener listener) {
        responseListener = listener;
    }

    /**
     * Waits on lock while the queue is empty and wakes when enqueue adds a message. interrupt
     * clears running and breaks either the wait or the pause after a write.
     */
    private class SendThread extends Thread {
        private final Object lock = new Object();
        private SendDataStack messageQueue;
        private boolean running;
        private int lastMsgId = -1;
        private long lastSendTime = 0;

        public SendThread() {
            messageQueue = new SendDataStack();
            running = true;
        }

        public void clearQueue() {
            messageQueue.clear();
        }

        /**
         * The push comes before the notify, so the woken sender sees the new message. The notify
         * sits inside synchronized because wait and notify require the monitor.
         */
        public void enqueue(SendDataModel data) {
            messageQueue.push(data);
            synchronized (lock) {
                lock.notify();
            }
        }

        @Override
        public void interrupt() {
            running = false;
            super.interrupt();
        }

        public void run() {
            while (running) {
                    try {
                        synchronized (lock) {
                            if (messageQueue.size() == 0) {
                                lock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    if (messageQueue.isNotEmpty()) {
                        SendDataModel data = messageQueue.pop();
                        if (data != null) {
                            Logger.d("lenovo", "send msg id is " + data.getMsgId() );
                            // A message with the same id as the last one written less than 500 ms
                            // ago is dropped. For example, id 7 is written, then id 7 again 300 ms
                            // later is skipped, while 600 ms later it is written.
                            if (lastMsgId == data.getMsgId()
                                    && (System.currentTimeMillis() - lastSendTime) < 500)
                                continue;

                            byte[] send = data.getData();
                            writeBuffer.clear();
                            writeBuffer.put(send);
                            writeBuffer.flip();
                            try {
                                writeBuffer();
                                lastMsgId = data.getMsgId();
                                lastSendTime = System.currentTimeMillis();
                                sleep(100);
                            } catch (IOException e) {
                                Logger.e("lenovo", "write data failed");
                                e.printStackTrace();
                                // A failed write, including one refused because the device is not
                                // connected, is reported to the listener with the message id. The
                                // loop then moves on to the next message.
                                responseListener.onResponse("amba_send_failed", data.getMsgId());
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                responseListener.onResponse("amba_send_failed", lastMsgId);
                                break;
                            }
                        }
                    }
            }
        }
    }

    /**
     * The selector must exist before connect runs, because connect registers the channel with it.
     * stopped is only created at the end, so start() on this thread must follow construction.
     */
    public SocketClient(InetSocketAddress remoteAddress, InetSocketAddress localAddress) {
        this.remoteAddress = remoteAddress;
        this.localAddress = localAddress;
        sendThread = new SendThread();
        writeBuffer = ByteBuffer.allocateDirect(8192);
        readBuffer = ByteBuffer.allocateDirect(8192);

        if(selector == null){
            try {
                selector = Selector.open();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        connect();
        sendThread.start();
        stopped = new AtomicBoolean(false);
    }

    private void connect() {
        Log.d("lenovo", "startup");
        try {
            socketChannel = SocketChannel.open();
            socketChannel.socket().setSoTimeout(9000);
            socketChannel.configureBlocking(false);
            // Address reuse is set before bind because the option has to be in place when binding.
            socketChannel.socket().setReuseAddress(true);
            socketChannel.socket().bind(localAddress);
            // In non-blocking mode, connect returns true only when the link comes up at once.
            // Otherwise it completes later through the connect event and finishConnect.
            if(socketChannel.connect(remoteAddress)){
                Log.d("lenovo", "success connect to :" + remoteAddress);
            }else {
                Log.d("lenovo", "try to connect:" );
            }
            // The client itself is the attachment, so selectOnce routes events back to
            // onConnectable/onReadable of this instance.
            socketChannel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_WRITE | SelectionKey.OP_READ, this);

            Log.d("lenovo", "socket open success");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("lenovo", "IOException:  " + e.toString());
        }
    }

    private void selectOnce(){
        int keysSelected = 0;

        try {
            if(selector == null){
                return;
            }
            // The one-second timeout lets run recheck the stop flag even when no events arrive.
            keysSelected = selector.select(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (keysSelected > 0) {
            Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
            while (selectedKeys.hasNext()) {
                SelectionKey key = selectedKeys.next();
                selectedKeys.remove();
                if (key.isValid()) {
                    SelectionCallback selectionCallback = (SelectionCallback) key.attachment();
                    try {
                        // A connectable key finishes the connect and a readable key reads the
                        // response.
                        if (key.isConnectable()) {
                            selectionCallback.onConnectable(key);
                        } else if (key.isReadable()) {
                            selectionCallback.onReadable(key);
                        }
                    } catch (Exception e) {
                        // An exception from a callback goes to onError and the key is cancelled,
                        // which ends event delivery for that channel on this selector.
                        selectionCallback.onError(e);
                        key.cancel();
                    }
                }
            }
        }
    }

    private void closeSelector() {
        if (selector == null)
            return;
        try {
            selector.close();
        } catch (IOException e) {
            Log.e("lenovo", "selector close failed:" + e.getMessage() );
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            selector = null;
        }
    }

    @Override
    public void onError(Exception e) {
            e.printStackTrace();
    }

    @Override
    public void onConnectable(SelectionKey key) throws IOException {
        Log.v("lenovo", " --->connect");
        // Short-circuit matters here. When not connected, finishConnect is retried every 300 ms
        // until the link is up, which blocks the select loop meanwhile. When already connected,
        // each event increments retryCount; the event that arrives with the count at 10 resets it
        // and calls finishConnect, which returns at once for a connected channel.
        if (!isConnected() || retryCount++ >= 10) {
            retryCount = 0;
            socketChannel.finishConnect();
            while (!socketChannel.isConnected()) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                socketChannel.finishConnect();
            }
        }
    }

    public void sendData(byte[] send) {
        if (send == null || send.length < 1)
            return;
        SendDataModel data = new SendDataModel();
        data.setData(send);
        try {
            // The bytes are decoded with the platform default charset and parsed as JSON only to
            // pick up msg_id. Text that is not JSON is still queued, just without an id set.
            JSONObject jobj = JSON.parseObject(new String(send));
            if (jobj != null && jobj.containsKey("msg_id")) {
                data.setMsgId(jobj.getIntValue("msg_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendThread.enqueue(data);
    }

    public void writeBuffer() throws IOException {
        Log.v("lenovo", " --->write");
        // A non-blocking write may take fewer bytes than remain in the buffer; the count is only
        // logged.
        if (isConnected()) {
            Log.d("lenovo", "WRITE RET:" + socketChannel.write(writeBuffer));
        } else {
            Log.d("lenovo", "socket is null or device not connected");
            throw new IOException("device not connected");
        }
    }

    @Override
    public void onReadable(SelectionKey key) {
        byte[] response = readData();
        if (response != null) {
            String res = new String(response);
            // Every response is reported with id 0; the reply is not matched to a sent message
            // here.
            responseListener.onResponse(res, 0);
        } else {
            // A null read cancels the key so this channel stops producing read events. Null means
            // nothing was read, the stream ended, an error occurred or there is no connection.
            key.cancel();
        }
    }

    public byte[] readData() {
        Log.v("lenovo", " --->recieve");
        if (isConnected()) {
            int read_size = 0;
            try {
                synchronized (readBuffer) {
                    int readBytes;
                    readBuffer.clear();
                    try {
                        // Reads until the channel returns 0, meaning nothing more is available or
                        // the buffer is full, or -1 at end of stream.
                        while ((readBytes = socketChannel.read(readBuffer)) > 0) {
                            read_size += readBytes;
                        }

                        Logger.d("lenovo", "read size is " + read_size);
                    } finally {
                        readBuffer.flip();
                    }
                    if (read_size > 0) {
                        byte[] rsByte = new byte[read_size];
                        readBuffer.get(rsByte);
                        return rsByte;
                    } else {
                        Log.d("lenovo", "receiver buffer is empty");
                    }
                }
            } catch (IOException e) {
                Log.d("lenovo", "receiver msg error:");
                e.printStackTrace();
            }
        } else {
            Log.d("lenovo", "socket is not connect");
        }
        return null;
    }

    public boolean isConnected() {
        boolean ret = false;
        try {

            if(socketChannel == null){
                Log.d("lenovo", "socket channel is null");
                Log.d(LogTags.CONNECTION, "socket channel is null");
            }

            if(socketChannel != null && !socketChannel.isConnected()){
                Log.d("lenovo", "socket is not connected!");
                Log.d(LogTags.CONNECTION, "socket is not connected!");
            }

            ret = (socketChannel != null) && socketChannel.isConnected();
            Log.d("lenovo", "isConnected return" + ((socketChannel != null) && socketChannel.isConnected()));
        } catch (NullPointerException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }


    /**
     * The order is: stop the sender, raise the stop flag so run leaves its loop, close and drop
     * the channel, then close the selector. run calls this again on exit, and that second call
     * returns at the null check.
     */
    public void closeSocket() {
        Log.d("lenovo", "closeRtsp");
        sendThread.interrupt();
        stopped.set(true);
        if (socketChannel == null) {
            Log.d("lenovo", "socketChannel is null");
            return;
        }
        try {
            socketChannel.close();
            Log.d("lenovo", "socket close success");
        } catch (IOException e) {
            Log.d("lenovo", "socket close failed");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            socketChannel = null;
            Log.d("lenovo", "finish close socket");
        }
        closeSelector();
    }


    @Override
    public void run() {
        while (!stopped.get()) {
            try {
                selectOnce();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.i("lenovo", "close rtsp in rtsp client thread");
        closeSocket();
    }
}
