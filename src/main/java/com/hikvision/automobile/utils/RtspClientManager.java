/*
 * Keeps one TCP session to the camera through a SocketClient, sends JSON commands over it and
 * passes each reply to the listeners registered for its msg_id. Connecting runs on an InitThread
 * that polls the socket once a second, switches local port and restarts through a CloseThread when
 * the socket doesn't connect, and finally sends the opening command. CloseThread sends the
 * disconnect message, drops the socket and may reconnect or wipe the singleton. Every reply or
 * local failure enters resultListener, which splits glued JSON objects and calls dispatchResult,
 * which runs the listeners on a pool thread. HeartbeatThread sends periodic date_time requests and
 * forces a reconnect if clearBeatTime is not called in time.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.haizhen.customone.R;
import com.hikvision.automobile.callback.DataListener;
import com.hikvision.automobile.callback.ResponseListener;
import com.hikvision.automobile.config.LogTags;
import com.hikvision.automobile.model.ChangeWIFIJson;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.model.SendParamsJson;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * a class to send commands to rtsp server
 */
public class RtspClientManager {

    private final static String TAG = RtspClientManager.class.getSimpleName();

    /**
     * Session token stamped into sendParams, the SD and wifi commands and the disconnect message;
     * it is set from outside through setToken.
     */
    private int token;

    private SocketClient rtspClient;
    private Context context;
    private InitThread initThread;
    private HeartbeatThread heartbeatThread;
    /**
     * Cleared by endClient and destroyClient to end an InitThread's polling loop; initClient and
     * restartClient set it again.
     */
    private boolean running = true;
    /**
     * Connect attempts counted by InitThread across restarts; only a successful connect,
     * initClient, restartClient or reset sets it back to 0.
     */
    public int initCount = 0;
    /**
     * Seconds counted by HeartbeatThread since the last clearBeatTime; starting a new heartbeat
     * does not reset it.
     */
    private int beatCount;

    // device file directories
    private String loopDir;
    /**
     * Device directory prefixes set from outside; the static file checks, resolvePath and
     * parseFileList compare against them, so they must be set before those run.
     */
    private String normalDir;
    private String eventDir;
    private String parkingDir;
    private String manualDir;
    private String photoDir;

    /**
     * Default device address; getDeviceIp lets the device.ip system property override it.
     */
    private String deviceIp = "192.168.42.1";

    /**
     * Selects which of the two local ports InitThread binds to; it is flipped on retries and by
     * restartClient.
     */
    public boolean useAltPort = false;


    private static RtspClientManager instance;

    private RtspClientManager() {

    }

    /**
     * Lazily creates the singleton; after a CloseThread with clearAll runs, instance is null
     * again, so the next call builds a new manager with no listeners, token or directories.
     */
    public static RtspClientManager getInstance() {
        if (instance == null) {
            instance = new RtspClientManager();
        }
        return instance;
    }

    /**
     * get error description by rval code
     */
    public static String getErrorMessage(Resources res, int code) {
        // Maps an rval from a device reply to a localized message; any code not listed, including
        // 0, falls through to the check_connect text.
        switch (code) {
            case -4:
                return res.getString(R.string.invalid_token);
            case -22:
                return res.getString(R.string.app_not_ready);
            case -21:
                return res.getString(R.string.system_busy);
            case -24:
                return res.getString(R.string.invalid_type);
            case -7:
                return res.getString(R.string.json_package_error);
            case -8:
                return res.getString(R.string.json_package_timeout);
            case -23:
                return res.getString(R.string.operation_unsupported);
            case -13:
                return res.getString(R.string.invalid_option_value);
            case -14:
                return res.getString(R.string.invalid_operation);
            case -17:
                return res.getString(R.string.no_more_space);
            case -19:
                return res.getString(R.string.no_more_memory);
            case -5:
                return res.getString(R.string.reach_max_clnt);
            case -20:
                return res.getString(R.string.piv_not_allowed);
            case -26:
                return res.getString(R.string.invalid_path);
            case -3:
                return res.getString(R.string.session_start_fail);
            case -18:
                return res.getString(R.string.card_protected);
            case -1:
                return res.getString(R.string.unknown_error);
            case -16:
                return res.getString(R.string.hdmi_inserted);
            case -9:
                return res.getString(R.string.json_syntax_error);
            case -25:
                return res.getString(R.string.invalid_param);
            default:
                return res.getString(R.string.check_connect);
        }
    }

    /**
     * parse device file time
     *
     * @param filename the device file name
     * @return the time of device file
     */
    public static long parseFileTime(String filename) {
        Calendar startCal = Calendar.getInstance();
        // Expects at least four underscore-separated parts, the second holding yyyyMMdd and the
        // third starting with HHmm, as in A_yyyyMMdd_HHmm_N.ext; a name that is too short returns
        // 0.
        String[] datas = filename.split("_");
        if (datas.length < 4) {
            Log.e(TAG, "get device file time error:" + filename);
            return 0;
        }
        if (datas[1].length() < 8 || datas[2].length() < 4) {
            Logger.error(TAG, "time format is error");
            return 0;
        }
        // Calendar months are zero based, hence the -1 on the month; seconds are set to 0 and the
        // time is taken in the default zone of Calendar.getInstance.
        startCal.set(CommonUtils.parseIntOrZero(datas[1].substring(0, 4)),
                CommonUtils.parseIntOrZero(datas[1].substring(4, 6)) - 1,
                CommonUtils.parseIntOrZero(datas[1].substring(6, 8)),
                CommonUtils.parseIntOrZero(datas[2].substring(0, 2)),
                CommonUtils.parseIntOrZero(datas[2].substring(2, 4)),
                0);
        startCal.set(Calendar.MILLISECOND, 0);
        return startCal.getTimeInMillis();
    }

    /**
     * get thumbnail path from video file
     *
     * @param path
     * @return
     */
    public static String getThumbnailPath(String path) {
        // Swaps whatever follows the last dot for .thm, so a/b.mp4 becomes a/b.thm; with no dot at
        // all the result is null.
        int dot = path.lastIndexOf(".");
        String thmPath = null;
        if (dot == -1) {
            Log.i(TAG, "get Thumbnail error with path " + path);
        } else {
            thmPath = path.substring(0, dot) + ".thm";
        }
        return thmPath;
    }

    public static NotificationJson parseNotification(String jsonString) {
        // Plain fastjson mapping; unlike ResponseParser nothing is caught here, so malformed input
        // throws to the caller.
        return JSON.parseObject(jsonString, NotificationJson.class);
    }

    public static String buildDownloadUrl(String path) {
        // Prefixes the device path with http, the current device address and /SMCAR/DOWNLOAD, so
        // the path should begin with a slash; a null path gives null.
        return path != null ? ("http://" + getInstance().getDeviceIp()
                + "/SMCAR/DOWNLOAD" + path) : null;
    }

    /**
     * if the file is a normal video file
     *
     * @param path file path
     * @return return true if it is a video file
     */
    public static boolean isNormalFile(String path) {
        // Reads the static instance field directly, so getInstance must already have run and the
        // directory must be set.
        return !CommonUtils.isEmpty(path) && path.contains(instance.getNormalDir());
    }

    /**
     * if the file is a event video file
     *
     * @param path file path
     * @return return true if it is a video file
     */
    public static boolean isEventFile(String path) {

        // Any exception during the check, for instance from an unset directory, is swallowed and
        // reported as false.
        try {
            if (!CommonUtils.isEmpty(path) && (path.contains(instance.getLoopDir()))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * if the file is a parking video file
     *
     * @param path file path
     * @return return true if it is a video file
     */
    public static boolean isParkingFile(String path) {

        return !CommonUtils.isEmpty(path) && (path.contains(instance.getParkingDir())
        );
    }

    /**
     * Runs one connect sequence: it replaces the socket, waits for it to connect, and then either
     * sends the opening command, hands over to a CloseThread or reports failure.
     */
    private class InitThread extends Thread {

        /**
         * Read by initClient and CloseThread so that no second connect starts while this one is
         * still polling.
         */
        boolean connecting = true; // 正在连接

        @Override
        public void run() {
            try {

                // Any earlier client is closed first so only one socket and its thread stay alive.
                if (rtspClient != null) {
                    Logger.debug(TAG, "close rtsp in init thread");
                    rtspClient.closeSocket();
                    rtspClient = null;
                }

                Logger.debug(TAG, "change local port " + useAltPort);

                // Remote port 7878 on the device; the local address comes from NetworkUtils and is
                // bound to 9696 or 9695 depending on useAltPort.
                rtspClient = new SocketClient(new InetSocketAddress(getDeviceIp(), 7878),
                        new InetSocketAddress(NetworkUtils.getLocalIpAddress(context), useAltPort ? 9696 : 9695));

                // Set before start so that early replies and failures already reach
                // resultListener.
                rtspClient.setResponseListener(resultListener);

                if (!rtspClient.isAlive()) {
                    rtspClient.start();
                }
                Logger.info(TAG, " --->InitThread run");
                // Polls once a second; the loop also ends when endClient or destroyClient clears
                // running, after which the opening command is still attempted.
                while (rtspClient != null && rtspClient.isConnected() == false && running) {

                    // Worked count: attempts 1 to 5 just sleep. On 6 the port flips and
                    // reconnecting is handed to a CloseThread. Because initCount is kept, each
                    // later run flips again at once on 7 to 10, until 11 reports
                    // amba_connect_failed under -9.
                    initCount++;
                    if (initCount > 10) {
                        Logger.error(TAG, "init count is max than MAX_TRY_COUNT");
                        resultListener.onResponse("amba_connect_failed", -9);
                        connecting = false;
                        return;
                    }
                    if (initCount > 5) {
                        Logger.error(TAG, "init count is max than half of MAX_TRY_COUNT");
                        useAltPort = !useAltPort;
                        new CloseThread(true, false).start();
                        connecting = false;
                        return;
                    }
                    sleep(1000);
                }

                initCount = 0;

                Logger.debug(TAG, "InitThread Connected success");

                connecting = false;

                // The opening command after a connect goes out with token 0, not the stored token.
                sendCommand(0, 257, null, null);
            } catch (InterruptedException e) {
                Logger.error(TAG, "InterruptedException ");
            }
        }
    }

    public void setToken(int token) {
        this.token = token;
    }

    /**
     * send command params
     *
     * @param token
     * @param msg_id
     * @param param
     * @param type
     */
    public void sendCommand(int token, int msg_id, String param, String type) {
        // Same message as sendParams but with the token passed in; InitThread uses this to send
        // token 0, and HeartbeatThread passes its token explicitly.
        SendParamsJson params = new SendParamsJson();
        params.setToken(token);
        params.setMsg_id(msg_id);
        params.setParam(param);
        params.setType(type);
        String json = JSON.toJSONString(params);
        Logger.info(TAG, "send json is " + json);

        // With no connected socket nothing is sent; amba_send_failed is reported for this msg_id
        // instead, so listeners waiting on that id see the failure.
        if (rtspClient != null && rtspClient.isConnected()) {
            rtspClient.sendData(json.getBytes());
        } else {
            resultListener.onResponse("amba_send_failed", msg_id);
            Logger.info(LogTags.RTSP, "---RTSP client is: " + rtspClient);
            if (rtspClient != null) {
                Logger.info(LogTags.RTSP, "---RTSP client is connected: " + rtspClient.isConnected());
            }
        }
    }

    /**
     * send the data to DataListener which registry
     *
     * @param msgCode the msg_id which dataListener regist
     * @param value   the value of the camera send
     */
    public void dispatchResult(final int msgCode, final String value) {
        // Listeners run on a ThreadManager pool thread, not the caller's; iterating the
        // ConcurrentHashMap tolerates register and unregister calls made meanwhile.
        ThreadManager.getInstance().executeFixed(new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<String, ListenerRegistration>> iterator
                        = listenerRegistrations.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, ListenerRegistration> entry
                            = iterator.next();

                    // Every registration whose list contains the code is called, so two keys
                    // listening to one id each get the reply.
                    if (entry.getValue().msgIds.contains(msgCode)) {
                        entry.getValue().listener.onData(msgCode, value);
                    }
                }

            }
        });
    }

    /**
     * send cmd params
     *
     * @param msg_id the msg_id will send
     * @param param  the str param
     * @param type   the value type that will send to camera
     */
    public void sendParams(int msg_id, String param, String type) {
        SendParamsJson params = new SendParamsJson();
        // Uses the stored token, so setToken must have been called with the session token first.
        params.setToken(token);
        params.setMsg_id(msg_id);
        params.setParam(param);
        params.setType(type);
        String json = JSON.toJSONString(params);
        Logger.info(TAG, "send json is " + json);
        if (rtspClient != null && rtspClient.isConnected()) {
            rtspClient.sendData(json.getBytes());
        } else {
            resultListener.onResponse("amba_send_failed", msg_id);
            Logger.info(LogTags.RTSP, "---RTSP client is: " + rtspClient);
            if (rtspClient != null) {
                Logger.info(LogTags.RTSP, "---RTSP client is connected: " + rtspClient.isConnected());
            }
        }
    }

    /**
     * init rtsp connection
     *
     * @param context
     */
    public void initClient(Context context) {

        if (context == null || resultListener == null) {
            Logger.error(TAG, "param can not be null!");
            return;
        }
        // A call made while an InitThread is still polling is ignored rather than starting a
        // competing connect.
        if (initThread != null && initThread.connecting) {
            Logger.info(TAG, "client is connecting,please wait the connecting finish");
            return;
        }

        // Stored for InitThread, which passes it to NetworkUtils to get the local address;
        // resetting initCount gives the new attempt its full count of tries.
        this.context = context;
        initCount = 0;
        running = true;
        initThread = new InitThread();
        initThread.start();
        Logger.debug(TAG, "InitThread in initClient");
    }

    private class CloseThread extends Thread {

        /**
         * reconnect asks for a new InitThread once the socket is closed; clearAll also drops every
         * listener and the singleton.
         */
        private boolean reconnect = false;
        private boolean clearAll;

        /**
         * close rtsp client ,and empty the data
         *
         * @param reconnect if need reconnect rtsp
         * @param clearAll  clear all the listener and release rtsp client instance
         */
        public CloseThread(boolean reconnect, boolean clearAll) {
            this.reconnect = reconnect;
            this.clearAll = clearAll;
        }

        @Override
        public void run() {

            // The disconnect message carries only the stored token and msg_id 258, with no param
            // or type.
            SendParamsJson params = new SendParamsJson();
            params.setToken(token);
            params.setMsg_id(258);
            String json = JSON.toJSONString(params);

            Logger.debug(TAG, "disconnect command:" + json);

            if (rtspClient != null) {
                // Pending commands are cleared first so the disconnect message isn't stuck behind
                // them.
                rtspClient.clearSendQueue();
                rtspClient.sendData(json.getBytes());

                Logger.debug(TAG, "close rtsp in close thread");
                if (rtspClient != null) {
                    rtspClient.closeSocket();
                    rtspClient = null;
                }
            }

            if (reconnect) {

                // No new connect starts while another InitThread is still polling, and none at all
                // if no InitThread was ever created, so reconnect only applies after initClient.
                if (initThread != null && initThread.connecting) {
                    Logger.info(TAG, "client is connecting,please wait the connecting finish");
                    return;
                }
                try {
                    if (initThread != null) {
                        initThread = new InitThread();
                        initThread.start();
                    }

                } catch (IllegalThreadStateException e) {
                    // Leaving initThread null lets the next initClient start over.
                    e.printStackTrace();
                    initThread = null;
                    return;
                }
            }

            // Afterwards getInstance creates a new manager; listeners registered on the old one
            // are gone.
            if (clearAll) {
                listenerRegistrations.clear();
                RtspClientManager.instance = null;
            }
        }
    }


    /**
     * Single entry point for everything read by SocketClient and for the local failure reports
     * from sendCommand, sendParams, InitThread and HeartbeatThread.
     */
    private ResponseListener resultListener = new ResponseListener() {

        @Override
        public void onResponse(String data, int msgId) {
            Logger.info(TAG, "get result is " + data);
            // One read can hold several JSON objects back to back. Splitting on }{ strips those
            // braces, so the first piece gets } back, the last gets { and middle pieces get both.
            // For {"msg_id":1}{"msg_id":2} the pieces {"msg_id":1 and "msg_id":2} are restored to
            // two objects, each dispatched by its own msg_id.
            if (data.contains("}{")) {
                String[] array = data.split("\\}\\{");

                Logger.debug(TAG, "split " + array.length);
                for (int i = 0; i < array.length; i++) {
                    Logger.debug(TAG, "split " + i + array[i]);
                    if (i == 0) {
                        String value = array[i] + "}";
                        Logger.debug(TAG, "split " + i + value);
                        int msg_id = ResponseParser.parseMsgId(value);
                        dispatchResult(msg_id, value);
                    } else if (i == array.length - 1) {
                        String value = "{" + array[i];
                        Logger.debug(TAG, "split " + i + value);
                        int msg_id = ResponseParser.parseMsgId(value);
                        dispatchResult(msg_id, value);
                    } else {
                        String value = "{" + array[i] + "}";
                        Logger.debug(TAG, "split " + i + value);
                        int msg_id = ResponseParser.parseMsgId(value);
                        dispatchResult(msg_id, value);
                    }
                }
            } else if ("amba_connect_failed".equals(data)) {
                // 连接失败
                dispatchResult(-9, "amba_connect_failed");
            } else if ("amba_send_failed".equalsIgnoreCase(data)) {
                // Send failures are routed under the msg_id of the command that could not be sent,
                // while amba_connect_failed above goes to listeners for -9.
                dispatchResult(msgId, "amba_send_failed");
            } else {
                int msg_id = ResponseParser.parseMsgId(data);
                dispatchResult(msg_id, data);
            }
        }
    };

    class HeartbeatThread extends Thread {

        /**
         * Own running flag, separate from the manager's, so stopping the heartbeat leaves
         * connection state alone.
         */
        private boolean running = true;
        private int tickCount = 0;

        /**
         * Clears the flag before interrupting so that, once the sleep is interrupted, the loop
         * returns instead of going round again.
         */
        @Override
        public void interrupt() {
            running = false;
            super.interrupt();
        }

        @Override
        public void run() {
            while (running) {

                try {
                    // Trace: tickCount goes 1, 2, 3, 4 over the first four sleeps, so the first
                    // date_time request goes out about four seconds in and then every four seconds
                    // after that.
                    if (tickCount == 4) {
                        sendCommand(RtspClientManager.getInstance().getToken(), 1, null, "date_time");
                        tickCount = 0;
                    }
                    tickCount++;
                    // beatCount rises once a second and only clearBeatTime lowers it, so more than
                    // ten seconds without that call ends the session.
                    beatCount++;
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!running) {
                    return;
                }

                // After reporting amba_connect_failed under -9, the heartbeat hands a reconnect to
                // a CloseThread and stops itself.
                if (beatCount > 10) {
                    resultListener.onResponse("amba_connect_failed", -9);
                    Logger.debug(TAG, "heartbeatthread close thread");
                    new CloseThread(true, false).start();
                    running = false;
                }
            }
        }
    }

    public void startHeartbeat() {
        // Stops any running heartbeat first so only one thread counts beats.
        if (heartbeatThread != null)
            heartbeatThread.interrupt();
        heartbeatThread = new HeartbeatThread();
        heartbeatThread.start();
    }

    public void clearBeatTime() {
        Logger.info(TAG, "clear beat time");
        beatCount = 0;
    }

    public void stopHeartbeat() {
        if (heartbeatThread != null) {
            heartbeatThread.interrupt();
            heartbeatThread = null;
        }
    }

    class ListenerRegistration {
        /**
         * Copies ids so later changes to the caller's list don't alter which messages reach this
         * listener.
         */
        public ListenerRegistration(DataListener listener, List<Integer> ids) {
            this.listener = listener;
            this.msgIds = new ArrayList<>(ids);
        }

        public DataListener listener;

        public List<Integer> msgIds;
    }

    private Map<String, ListenerRegistration> listenerRegistrations = new ConcurrentHashMap<>();

    /**
     * register a listener to be called when data received from device socket connection.
     *
     * @param key      listener's key, whose can be used to unregister.  each callback shouldn't
     *                 use same key.
     * @param ids      message's msg_id which will be called
     * @param listener DataListener
     */
    public void register(String key, List<Integer> ids, DataListener listener) {
        // A null or empty id list and a null listener are rejected; a null key would make
        // ConcurrentHashMap throw.
        if (ids == null || listener == null || ids.size() == 0) {
            Log.e(TAG, "register param should not be null and list should contain values");
            return;
        }

        if (listenerRegistrations.containsKey(key)) {
            listenerRegistrations.get(key).listener = listener;
            listenerRegistrations.get(key).msgIds.clear();
            listenerRegistrations.get(key).msgIds.addAll(ids);
        }
        // A repeated key ends up replaced by a new registration holding the new listener and ids.
        listenerRegistrations.put(key, new ListenerRegistration(listener, ids));
    }

    public void unregister(String key) {
        if (listenerRegistrations.containsKey(key)) {
            listenerRegistrations.remove(key);
        }
    }

    public void sendSdStatus(String status, String format) {
        JSONObject json = new JSONObject();
        json.put("token", token);
        json.put("msg_id", 102);
        json.put("sd_status", status);
        json.put("format", format);

        String cmd = JSON.toJSONString(json);
        Logger.info(TAG, "send json is " + cmd);
        // Unlike sendParams, this, the SD password command and the wifi command drop the message
        // silently when not connected, with no amba_send_failed report.
        if (rtspClient != null && rtspClient.isConnected()) {
            rtspClient.sendData(cmd.getBytes());
        }
    }

    /**
     * analysis device file list
     *
     * @param jsonString the content of device file list
     * @param remoteType the type of the device's storage
     */
    public DeviceFileModel parseFileList(String jsonString, String remoteType) {
        DeviceFileModel model = new DeviceFileModel();
        List<GridItemModel> fileList = new ArrayList<GridItemModel>();
        JSONObject json = JSON.parseObject(jsonString);
        // Built from a listing reply: totalFileNum and param give the total and the current index,
        // read as 0 when absent, and each listing name becomes a GridItemModel.
        int total = json.getIntValue("totalFileNum");
        int currentIndex = json.getIntValue("param");
        model.setTotal(total);
        model.setCurrIndex(currentIndex);
        JSONArray array = json.getJSONArray("listing");
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject entity = array.getJSONObject(i);
                GridItemModel item = new GridItemModel();
                item.setRemoteType(remoteType);
                String name = entity.getString("name");
                item.setPath(resolvePath(remoteType, name));
                // remoteType must be non-null; listings of the event or photo directory are typed
                // 3 and get a .thm thumbnail path, and every other listing is typed 2.
                if (remoteType.equals(eventDir) || remoteType.equals(photoDir)) {
                    item.setFileType(3);
                    item.setThumbPath(RtspClientManager.getThumbnailPath(item.getPath()));
                } else {
                    item.setFileType(2);
                }
                // The time comes from the bare name; a name that doesn't match the expected
                // pattern yields 0.
                item.setTime(RtspClientManager.parseFileTime(name));
                fileList.add(item);
            }
        }
        model.setFileList(fileList);
        return model;
    }

    /**
     * send the new wifi ssid and password to device
     *
     * @param rval   not used
     * @param ssid   ssid
     * @param passwd passwd
     */
    public void sendWifiChange(int rval, String ssid, String passwd) {
        ChangeWIFIJson json = new ChangeWIFIJson();
        json.setToken(token);
        json.setSsid(ssid);
        json.setPasswd(passwd);
        json.setMsg_id(1554);
        String data = JSON.toJSONString(json);
        // Only the ssid is logged, not the password.
        Logger.info(TAG, "send wifi change json, ssid is " + ssid);
        if (rtspClient != null && rtspClient.isConnected()) {
            rtspClient.sendData(data.getBytes());
        }
    }

    public void restartClient(Context context) {
        // Flips the local port and resets the attempt count before CloseThread closes the socket
        // and starts a new InitThread.
        useAltPort = !useAltPort;
        initCount = 0;
        this.context = context;
        running = true;

        Logger.debug(TAG, "restartInitThread close thread");
        new CloseThread(true, false).start();
    }

    /**
     * set camera sd card password
     *
     * @param passwd sd card password
     */
    public void sendSdPassword(String passwd) {
        JSONObject json = new JSONObject();
        json.put("token", token);
        json.put("msg_id", 104);
        json.put("sd_passwd", passwd);
        String data = JSON.toJSONString(json);
        Logger.info(TAG, "send sd password json");
        if (rtspClient != null && rtspClient.isConnected()) {
            rtspClient.sendData(data.getBytes());
        }
    }

    public boolean isConnected() {
        return rtspClient != null && rtspClient.isConnected();
    }

    /**
     * resolve path dir
     *
     * @param remoteType dir type
     * @param name       file dir
     */
    public String resolvePath(String remoteType, String name) {
        // Returns null for any remoteType that matches none of the three compared directories; a
        // null remoteType throws.
        if (remoteType.equals(eventDir)) {
            return normalDir + File.separator + name;
        } else if (remoteType.equals(photoDir)) {
            return parkingDir + File.separator + name;
        } else if (remoteType.equals(manualDir)) {
            return loopDir + File.separator + name;
        } else {
            return null;
        }
    }

    public void reset() {
        // Full teardown: listeners are dropped and the heartbeat stopped, then destroyClient also
        // nulls the singleton once its CloseThread runs.
        listenerRegistrations.clear();
        initCount = 0;
        stopHeartbeat();
        destroyClient();
    }


    /**
     * close the rtsp client connection
     */
    public void endClient() {
        // Clearing running first ends a polling InitThread; listeners and the singleton stay, so
        // initClient can reconnect later.
        running = false;
        Logger.debug(TAG, "endClient close thread");
        new CloseThread(false, false).start();

    }

    public void destroyClient() {
        running = false;
        Logger.debug(TAG, "destroyClient close thread");
        new CloseThread(false, true).start();

    }

    public void setNormalDir(String normalDir) {
        this.normalDir = normalDir;
    }

    public int getToken() {
        return token;
    }

    public void setEventDir(String eventDir) {
        this.eventDir = eventDir;
    }

    public void setParkingDir(String parkingDir) {
        this.parkingDir = parkingDir;
    }

    public void setPhotoDir(String photoDir) {
        this.photoDir = photoDir;
    }

    public void resetConnection() {
        // The heartbeat is stopped first so it cannot start a reconnect after the socket is
        // closed.
        stopHeartbeat();
        endClient();
    }

    public void setLoopDir(String loopDir) {
        this.loopDir = loopDir;
    }

    public void setManualDir(String manualDir) {
        this.manualDir = manualDir;
    }

    public String getNormalDir() {
        return normalDir;
    }

    public String getEventDir() {
        return eventDir;
    }

    public String getParkingDir() {
        return parkingDir;
    }

    public String getPhotoDir() {
        return photoDir;
    }

    public String getLoopDir() {
        return loopDir;
    }

    public String getManualDir() {
        return manualDir;
    }

    public String getDeviceIp() {
        // The device.ip system property, when set, takes precedence over the default address.
        return System.getProperty("device.ip", deviceIp);
    }
}
