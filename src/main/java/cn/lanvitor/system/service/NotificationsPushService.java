/*
 * Runs a long-lived background service that fetches server notices, stores them through
 * NotificationDao, and shows each one either at once or at a time set by an AlarmManager alarm.
 * Dispatcher commands drive the fetch: handle reruns pending stored notices through
 * scheduleMessage, then requestPushList sends the request with this service as listener, and
 * onRequestFinished hands 1601 replies to NotifyListResponseTask on TaskExecutor. scheduleMessage
 * and computeDisplayTime use the validity window and the daily show window to choose between
 * showing now through scheduleDefault and showNotification, or setting an alarm. The service also
 * answers AlarmScheduler codes 1006 and 1008 and flex-parameter events, and onDestroy undoes the
 * registrations made in onCreate.
 */
package cn.lanvitor.system.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cn.lanvitor.api.bridge.handlers.RequestLauncher;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.install.GiftNotificationManager;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.biz.notify.NotificationsPushUtil;
import cn.lanvitor.biz.pullup.SocketService;
import cn.lanvitor.biz.splash.SplashManager;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.alarm.SyncAlarmHelper;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PrefJsonStore;
import cn.lanvitor.page.PrefKeys;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.NotificationDao;
import cn.lanvitor.model.pojo.AppUpdateInfo;
import cn.lanvitor.model.pojo.NotifyCommand;
import cn.lanvitor.module.alarm.AlarmCallback;
import cn.lanvitor.module.alarm.AlarmScheduler;
import cn.lanvitor.module.alarm.AlarmTimeUtil;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.flex.FlexParams;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.notify.NotifyDispatcher;
import cn.lanvitor.module.notify.NotifyHandler;
import cn.lanvitor.net.request.ApiRequests;
import cn.lanvitor.system.receiver.NotificationsReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知栏Service
 * 
 */
@SuppressLint("SimpleDateFormat")
public class NotificationsPushService extends Service implements cn.lanvitor.lib.datadroid.requestmanager.RequestListener, AlarmCallback, MessageListener,NotifyHandler {

    /**
     * Read again from pref_receive_notifications on each intent that has an action; while false,
     * showNotification returns before posting, though database writes and alarms still happen.
     */
    private boolean pushEnabled = true;
    /**
     * Two-slot pool of notification ids that showNotification hands out in turn to messages with
     * no stored id: the head is taken and moved to the tail.
     */
    private List notifyIds = new ArrayList<Integer>(Arrays.asList(1008611, 1008612));

    NineGameClientApplication application;

    NotificationDao notificationRepository;

    NetworkState networkInfo;

    private NotificationHelper notificationHelper;

    private SocketService pullUpHelper;

    private NotificationsReceiver packageReceiver;

    /**
     * Maps a message's type2, as a string key, to the notification id it was given, so a repeated
     * message reuses its id; loaded in onCreate and written back under the same PrefJsonStore key
     * in showNotification.
     */
    private JSONObject msgIdToNotifyId;

    private boolean startCommandHandled = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("Notify#NotificationsPushService onCreate");

        this.application = (NineGameClientApplication) getApplication();
        notificationHelper = new NotificationHelper(this);
        notificationHelper.start();
        
        pullUpHelper = new SocketService(this);
        pullUpHelper.startServer();

        notificationRepository = DaoFactory.getDao(NotificationDao.class);

        networkInfo = NetworkUtils.getNetworkState();

        registerListeners();
        application.getEventBus().register(EventType.FLEX_PARAM_CHANGES, this);

        msgIdToNotifyId = PrefJsonStore.getJson("notifications_msgid_mate_notifyid");

        packageReceiver = new NotificationsReceiver();
        // Package add and remove broadcasts carry a package: URI, so the filter needs the
        // "package" data scheme or it would not match them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);

        // On API 17 and lower the service goes into the foreground with an empty Notification,
        // raising its process priority; higher API levels skip this.
        if (Build.VERSION.SDK_INT <= 17) {
            startForeground(NotificationsPushService.class.hashCode(), new Notification());
        }
        
        SyncAlarmHelper.scheduleSync(this);

        GiftNotificationManager.getInstance().notifyAllGifts();
    }

    /**
     * Registers three dispatcher codes handled in handle() and two alarm codes handled in
     * canTrigger and trigger; unregisterListeners removes exactly these five, so any code added
     * here needs a matching removal there.
     */
    private void registerListeners() {
        NotifyDispatcher.getInstance().register(NotifyDispatcher.op01Code, this);
        NotifyDispatcher.getInstance().register(NotifyDispatcher.pd01Code, this);
        NotifyDispatcher.getInstance().register(NotifyDispatcher.pd02Code, this);
        AlarmScheduler.getInstance().registerCallback(1006, this);
        AlarmScheduler.getInstance().registerCallback(1008, this);
    }
    
    private void unregisterListeners() {
        NotifyDispatcher.getInstance().unregister(NotifyDispatcher.op01Code);
        NotifyDispatcher.getInstance().unregister(NotifyDispatcher.pd01Code);
        NotifyDispatcher.getInstance().unregister(NotifyDispatcher.pd02Code);
        AlarmScheduler.getInstance().unregisterCallback(1006);
        AlarmScheduler.getInstance().unregisterCallback(1008);
    }

    @Override
    public void onDestroy() {
        Logger.info("Notify#NotificationsPushService onDestroy");
        
        // Teardown mirrors onCreate so the NotifyDispatcher and AlarmScheduler singletons and the
        // event bus stop calling into a destroyed service.
        unregisterListeners();

        unregisterReceiver(packageReceiver);
        application.getEventBus().unregisterAll(this);
        notificationHelper.stop();
        pullUpHelper.stopServer();
        
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service after its process is killed and call
        // this again with a null intent; such calls and intents without an action only keep the
        // service running.
        if (intent == null) {
            startCommandHandled = false;
            return START_STICKY;
        }
        String action = intent.getAction();
        if (action == null) {
            startCommandHandled = false;
            return START_STICKY;
        }
        startCommandHandled = false;
        Logger.verbose("Notify#NotificationsPushService onStartCommand action: %s", action);
        Logger.debug("Notify#onStartComman Action:" + action);
        
        // 判断是否允许推送，部分功能受限
        pushEnabled = application.getPrefs().getBoolean("pref_receive_notifications", true);
        // The preference is read on this thread before the task is queued, so pushEnabled is
        // already current for whatever notifications follow this intent.
        TaskExecutor.execute(new IntentActionTask(this, intent, action));
        
        return START_STICKY;
    }

    /**
     * Returns pref_init_time only while the current time is before pref_init_time_valida; after
     * that moment, when both keys are missing (defaults 0), or on an exception it returns 0, which
     * requestPushList takes as leave inittime out.
     */
    private long getInitTime() {
        try {
            SharedPreferences prefs = application.getPrefs();
            long initTime = prefs.getLong("pref_init_time", 0);
            long validaInitTimeMillis = prefs.getLong("pref_init_time_valida", 0);
            if (System.currentTimeMillis() < validaInitTimeMillis)
                return initTime;
        } catch (Exception e) {
            Logger.error(e);
        }
        return 0L;

    }

    /**
     * Builds the request body: empty ucid, applist "[]", the last time from AppUtils, the network
     * type name and, when non-zero, inittime. A JSON error is logged and the request still goes
     * out with the fields set so far.
     */
    final void requestPushList() {
        JSONObject body = new JSONObject();
        try {
            body.put("ucid", "");
            body.put("lasttime", AppUtils.getLastTime());
            body.put("applist", "[]");
            body.put("netenv", NetworkUtils.getNetworkState().getTypeName());
            long initTime = getInitTime();
            if (initTime != 0)
                body.put("inittime", initTime);
        } catch (Exception e) {
            Logger.warn(e);
        }

        long time = NineGameClientApplication.getInstance().getPrefs()
                .getLong(PrefKeys.msgRequestStatTimeKey, 0);
        // The msg_request stat is added when the stored stamp is not today or lies in the future
        // (clock set back); a stamp from an earlier day gives true and one from earlier today
        // gives false, so on a steady clock it fires once a day.
        boolean needStat = !JsonUtils.isToday(time) || time >= System.currentTimeMillis();
        if (needStat) {
            String stat = String
                    .format("msg_request`%s`%s`%s", JsonUtils.formatDate(System.currentTimeMillis()),
                            application.getInitVersionName(), NetworkUtils.getNetworkState().getTypeName());
            StatisticsManager.getInstance().addStat(stat);
            NineGameClientApplication.getInstance().getPrefs().edit()
                    .putLong(PrefKeys.msgRequestStatTimeKey, System.currentTimeMillis()).commit();
            Logger.debug("Notify#NotificationsPushService getNotificationsPost stat : " + stat);
        }

        // The reply arrives in onRequestFinished because this service is passed as the listener.
        NineGameClientApplication.getInstance().getNetRequester()
                .execute(ApiRequests.getNoticeList(body.toString()), NotificationsPushService.this);

        // The last-push time is stamped when the request is sent, not when a reply arrives, so a
        // failed request still counts.
        application.getPrefs().edit()
                .putLong("notifications_push_last_time", System.currentTimeMillis()).commit();
    }

    /**
     * Sorts in place by ascending msgId with a quadratic swap sort: for slot i, each later entry
     * with a smaller msgId is swapped in and becomes the value to beat. Trace [3,1,2]: i=0 swaps 1
     * forward giving [1,3,2]; i=1 swaps 2 forward giving [1,2,3]. A missing or non-integer msgId
     * throws JSONException to the caller.
     */
    static void sortByMsgId(JSONArray jsonData) throws JSONException {
        for (int i = 0; i < jsonData.length(); i++) {
            int j = i + 1;
            int current = jsonData.getJSONObject(i).getInt("msgId");
            for (; j < jsonData.length(); j++) {
                if (current > jsonData.getJSONObject(j).getInt("msgId")) {
                    JSONObject temp = jsonData.getJSONObject(j);
                    jsonData.put(j, jsonData.getJSONObject(i));
                    jsonData.put(i, temp);
                    current = temp.getInt("msgId");
                }
            }
            Logger.debug("Notify#NotificationsPushService sortByMsgId jsonData : " + jsonData.toString());
        }
    }

    /**
     * Upserts each JSON notice into the database, adds a msg_receive stat and passes it to
     * scheduleMessage with one shared "now". Each type2 key is then stamped with the same time
     * string and merged into the network or normal id store, picked by the
     * notifications_push_network_state preference.
     */
    final void saveAndSchedule(JSONArray jsonArray) {
        long now = new Date().getTime();
        try {
            boolean network = application.getPrefs().getBoolean(
                    "notifications_push_network_state", false);
            Map<String, String> jsonMaps = new HashMap<String, String>();
            String now1 = String.valueOf(System.currentTimeMillis());
            for (int i = 0; i < jsonArray.length(); i++) {
                // msgId, typeId, title, summary, displayTime and targetLocation are required: a
                // missing one throws, the outer catch logs it, and the rest of the array and the
                // id-store write are skipped.
                JSONObject data = jsonArray.getJSONObject(i);
                int msgId = data.getInt("msgId");
                int typeId = data.getInt("typeId");
                String title = data.getString("title");
                String summary = data.getString("summary");
                long displayTime = data.getLong("displayTime");
                String targetLocation = data.getString("targetLocation");
                long validStartTime = 0;
                long validEndTime = 0;
                String showStartTime = "";
                String showEndTime = "";
                // The window is read only when both validity keys exist, and then showStartTime
                // and showEndTime are required too; otherwise the zeros and empty strings make
                // scheduleMessage skip the window checks.
                if (data.has("validStartTime") && data.has("validEndTime")) {
                    validStartTime = data.getLong("validStartTime");
                    validEndTime = data.getLong("validEndTime");
                    showStartTime = data.getString("showStartTime");
                    showEndTime = data.getString("showEndTime");
                }
                AppUpdateInfo appUpdateInfo = new AppUpdateInfo(msgId, typeId, title, summary,
                        displayTime, targetLocation, 0, validStartTime,
                        validEndTime, showStartTime, showEndTime);
                // Looked up by msgId so a notice sent again overwrites its stored row instead of
                // adding a second one.
                AppUpdateInfo infoInDB = notificationRepository.findByCode(msgId);
                jsonMaps.put(String.valueOf(appUpdateInfo.type2), now1);
                if (infoInDB != null)
                    notificationRepository.update(appUpdateInfo);
                else
                    notificationRepository.insertIgnore(appUpdateInfo);
                StatisticsManager.getInstance().addStat(
                        "msg_receive`" + appUpdateInfo.type2 + "`" + appUpdateInfo.id
                                + "`");
                AppUpdateInfo _appUpdateInfo = scheduleMessage(appUpdateInfo, now);
                Logger.debug("Notify#NotificationsPushService addNotificationsByJsArray msg_receive`"
                        + _appUpdateInfo.type2 + "`" + _appUpdateInfo.id + "`");

            }
            if (network)
                PrefJsonStore.putAll(jsonMaps, "notifications_push_network_ids");
            else
                PrefJsonStore.putAll(jsonMaps, "notifications_push_normal_ids");

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Chooses when a notice inside its validity window appears, given today's show window. Before
     * the start it sets an alarm a random offset past the start; within ten minutes (600000 ms)
     * after the start it draws a random point in that span, showing at once if the point is
     * already past, else setting an alarm; later but before the end it shows at once; after the
     * end it tries the next day's start, or sets state 2 when that is not before validEnd.
     */
    private void computeDisplayTime(AppUpdateInfo appUpdateInfo, Long now, long today, long displayStartTime, long displayEndTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        Integer tenMinutes = 600000;
        boolean isEqualsDisplayTime = now >= displayStartTime;
        boolean isInTenMinutes = now <= (displayStartTime + tenMinutes);
        boolean isInDisplayLast = now < displayEndTime;
        long randomMillis = tenMinutes, displayTime;
        if (!isEqualsDisplayTime) { // 当前时间 < 开始时间
            // 计算该天内的随机时间
            randomMillis = JsonUtils
                    .randomInt(Integer.valueOf((int) ((displayStartTime + randomMillis) > appUpdateInfo.validEnd ? appUpdateInfo.validEnd
                            - displayStartTime : randomMillis)));
            // randomMillis came from JsonUtils.randomInt with ten minutes as the argument, or the
            // gap to validEnd when that is shorter: for a start of 09:00:00 and validEnd at
            // 09:04:00 the argument is 240000, not 600000.
            displayTime = displayStartTime + randomMillis;
            Logger.debug("Notify#NotificationsPushService doSomeNotifyJob have not to the display time today, random sdf= %s ,code = %d", sdf.format(displayTime), appUpdateInfo.type2);
            // 执行调度
            scheduleAlarm(this, appUpdateInfo.type2, displayTime);
            // 待通知
            appUpdateInfo.state = 0x000;
        } else if (isInTenMinutes) { // 当前时间 = 开始时间(默认当天)(十分钟以内)
            randomMillis = JsonUtils.randomInt(tenMinutes);
            displayTime = displayStartTime + randomMillis;
            // Example: start 09:00:00, now 09:06:00 and a random point of 09:03:00 already past,
            // so the notice is shown at once instead of setting an alarm in the past.
            if (now > displayTime) { // 随机时间点 < 当前时间
                Logger.debug("Notify#NotificationsPushService doSomeNotifyJob greater than today's display time and in 10 minutes ago, the random time is over the current time, random sdf=%s ,code = %d", sdf.format(displayTime), appUpdateInfo.type2);
                scheduleDefault(appUpdateInfo);
                appUpdateInfo.state = 0x001;
            } else { // 随机时间点 > 当前时间
                Logger.debug("Notify#NotificationsPushService doSomeNotifyJob greater than today's display time and in 10 minutes ago, random sdf=%s ,code = %d", sdf.format(displayTime), appUpdateInfo.type2);
                scheduleAlarm(this, appUpdateInfo.type2, displayTime);
                appUpdateInfo.state = 0x000;
            }
        } else { // 当前时间 > 开始时间(超过十分钟)
            if (isInDisplayLast) {// 该天内展示时间
                Logger.debug("Notify#NotificationsPushService doSomeNotifyJob current time greater than display time after 10 minutes and less than display end time. code = %d", appUpdateInfo.type2);
                scheduleDefault(appUpdateInfo);
                appUpdateInfo.state = 0x001;
            } else {
                // Adds one day (86400000 ms) to reach tomorrow's start; the same ten-minute or
                // gap-to-validEnd argument then applies.
                displayStartTime += 24 * 60 * 60 * 1000L;
                if (displayStartTime < appUpdateInfo.validEnd) {
                    // 计算第二天的随机时间
                    randomMillis = JsonUtils
                            .randomInt(Integer.valueOf((int) ((displayStartTime + tenMinutes) > appUpdateInfo.validEnd ? appUpdateInfo.validEnd
                                    - displayStartTime : tenMinutes)));
                    displayTime = displayStartTime + randomMillis;
                    Logger.debug("Notify#NotificationsPushService doSomeNotifyJob tomorrow display time. random sdf=%s ,code = %d", sdf.format(displayTime), appUpdateInfo.type2);
                    scheduleAlarm(this, appUpdateInfo.type2, displayTime);
                    appUpdateInfo.state = 0x000;
                } else
                    appUpdateInfo.state = 0x002;
            }
        }
    }

    /**
     * Writes state 0 when an alarm is set and 2 when the notice is out of its time range;
     * immediate shows through scheduleDefault are marked 1 in computeDisplayTime and in the branch
     * with no window. With a window, now must lie strictly between validStart and validEnd. Errors
     * are logged and the object is returned as it stands.
     */
    private AppUpdateInfo scheduleMessage(AppUpdateInfo appUpdateInfo, long now) {
        try {
            // 检测通知时间
            if (appUpdateInfo.validStart != 0) {
                if (now > appUpdateInfo.validStart && now < appUpdateInfo.validEnd) {
                    // 检测是否有展示时间
                    if (!(appUpdateInfo.showStart.equals("") || appUpdateInfo.showEnd
                            .equals(""))) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat _sdf = new SimpleDateFormat(
                                "yyyyMMdd HH:mm:ss");
                        // The show window is today's yyyyMMdd string of now joined with showStart
                        // and showEnd, so those must be "HH:mm:ss"; showStart "09:00:00" gives
                        // 09:00:00 today in the default time zone. A bad string throws
                        // ParseException, caught below.
                        long today = sdf.parse(sdf.format(now)).getTime();
                        long displayStartTime = _sdf.parse(
                                sdf.format(now) + " " + appUpdateInfo.showStart)
                                .getTime();
                        long displayEndTime = _sdf.parse(
                                sdf.format(now) + " " + appUpdateInfo.showEnd)
                                .getTime();
                        computeDisplayTime(appUpdateInfo, now, today, displayStartTime, displayEndTime);
                    } else {
                        Logger.debug("Notify#NotificationsPushService showNotify if display time is null. random sdf = , code = "
                                + appUpdateInfo.type2);
                        scheduleDefault(appUpdateInfo);
                    }
                } else {
                    appUpdateInfo.state = 0x002;
                }
            } else {
                // With no validity window, a non-zero fileSize is compared with now and used
                // directly as the alarm time; once it has passed, the notice gets state 2.
                if (appUpdateInfo.fileSize != 0) {
                    if (now <= appUpdateInfo.fileSize) {
                        scheduleAlarm(getApplicationContext(), appUpdateInfo.type2, appUpdateInfo.fileSize);
                        appUpdateInfo.state = 0x000;
                    } else {
                        appUpdateInfo.state = 0x002;
                    }
                } else {
                    // 默认通知
                    scheduleDefault(appUpdateInfo);
                    appUpdateInfo.state = 0x001;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return appUpdateInfo;
    }

    /**
     * Shows the notice now, except when id is 2, the channel starts with "wm" in any case and
     * fewer than seven days (604800000 ms) have passed since pref_init_time; then nothing is shown
     * or recorded.
     */
    void scheduleDefault(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.id != 2
                || !(AppUtils.getChannel(this).toLowerCase().startsWith("wm") && application
                        .getPrefs().getLong("pref_init_time", 0) + 604800000L > System.currentTimeMillis())) {
            showNotification(appUpdateInfo, 1008611 + appUpdateInfo.type2);
        }
    }

    /**
     * Puts the notification id into count, sets type, posts through NotificationsPushUtil, marks
     * the row shown (status 1) by type2 and adds a msg_display stat. Returns with no effect when
     * push is disabled or the argument is null.
     */
    private void showNotification(AppUpdateInfo appUpdateInfo, int notifyId) {
        if (!pushEnabled)
            return;
        if (appUpdateInfo == null) {
            return;
        }
        application.getNotificationManager();
        // id 1 uses the fixed 1008613; other notices reuse the id stored for their type2, or take
        // the next one from the two-id pool.
        if (appUpdateInfo.id == 1) {
            appUpdateInfo.count = 1008613;
        } else if (msgIdToNotifyId != null && msgIdToNotifyId.length() > 0
                && msgIdToNotifyId.has("" + appUpdateInfo.type2)) {
            try {
                appUpdateInfo.count = msgIdToNotifyId.getInt(""
                        + appUpdateInfo.type2);
            } catch (JSONException e) {
                Logger.error(e);
            }

        } else {
            // Rotation: with pool [1008611, 1008612] a new message gets 1008611 and the pool
            // becomes [1008612, 1008611]; the next gets 1008612, and a third gets 1008611 again.
            // The choice goes both to prefs and to the in-memory map.
            appUpdateInfo.count = (Integer) notifyIds.get(0);
            notifyIds.remove(0);
            notifyIds.add(appUpdateInfo.count);
            Map<String, String> jsonMaps = new HashMap<String, String>();
            jsonMaps.put("" + appUpdateInfo.type2, ""
                    + appUpdateInfo.count);
            PrefJsonStore.putAll(jsonMaps, "notifications_msgid_mate_notifyid");
            try {
                // Created on first use when the store gave no map in onCreate.
                if (msgIdToNotifyId == null)
                    msgIdToNotifyId = new JSONObject();
                msgIdToNotifyId.put("" + appUpdateInfo.type2, appUpdateInfo.count);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
        // A tap is routed by type (MainActivity's cases 1 and 2, else the target): the notice's type id.
        appUpdateInfo.type = appUpdateInfo.id;
        NotificationsPushUtil.postNotification(appUpdateInfo);
        Logger.debug("Notify#NotificationsPushService notifyObject %d, %d", notifyIds.get(0), notifyIds.get(1));
        notificationRepository.updateStatusByCode(appUpdateInfo.type2, 1);
        StatisticsManager.getInstance().addStat(
                "msg_display`" + appUpdateInfo.type2 + "`" + appUpdateInfo.id
                        + "`");
        Logger.debug("Notify#NotificationsPushService notifyObject msg_display`" + appUpdateInfo.type2 + "`"
                + appUpdateInfo.state + "`");
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm, which fires at the wall-clock time triggerAtMillis and
     * wakes the device, broadcasting the showNotification action with the code in the
     * notifictionsCode extra.
     */
    private void scheduleAlarm(Context context, int notifiCode, long triggerAtMillis) {
        Intent intent = NotificationsPushUtil.createBroadcastIntent(context,
                "cn.lanvitor.notifications.showNotification",
                "NotificationsIn" + notifiCode);
        intent.putExtra("notifictionsCode", notifiCode);
        intent.putExtra("request",
                "notifictions_jump_to_page");
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(
                AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
    }

    /**
     * Reruns scheduleMessage for each stored notice with status 0 against the current time, so
     * each pending notice gets an alarm again, is shown, or is marked out of range.
     */
    final void pushDueMessages() {
        List<AppUpdateInfo> list = this.notificationRepository.queryByStatus(0, null);
        if ((list != null) && (list.size() > 0)) {
            long now = System.currentTimeMillis();
            for (final AppUpdateInfo appUpdateInfo : list) {
                scheduleMessage(appUpdateInfo, now);
            }
        }
    }

    @Override
    public void onLowMemory() {
        Logger.info("Notify#NotificationsPushService onLowMemory");
        super.onLowMemory();
    }

    /**
     * A flex update containing check_interested_game_interval runs trigger(1006) directly, without
     * the canTrigger interval check; JSON that fails to parse is printed and ignored.
     */
    @Override
    public void handleMessage(Message2 msg) {
        switch (msg.what) {
        case FLEX_PARAM_CHANGES:
            String jsonString = String.valueOf(msg.obj);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonObject != null && jsonObject.has("check_interested_game_interval")) {
                trigger(1006);
            }

            break;
        }

    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // 1601 replies are handed to a background task; 7005 replies are parsed and synced on the
        // calling thread; other types are ignored.
        switch (request.getRequestType()) {
        case 1601:
        	TaskExecutor.execute(new NotifyListResponseTask(NotificationsPushService.this, resultData));
            break;
        case 7005:
            String jsonResult = resultData.get("data").toString();
            InterestManager.getInstance().syncInterestedNotifyFromServer(JsonUtils.parseJSONObject(jsonResult));
            break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle progressData, int completed, int total) {

    }

    /**
     * 1006 may run once the interval from flex param check_interested_game_interval (default
     * 600000 ms, ten minutes) has passed since notification_to_net_game_show_last_time; 1008 may
     * run at any time; any other code gives false.
     */
    @Override
    public boolean canTrigger(int code) {
        boolean canTrigger = false;
        switch (code) {
        case 1006:
            canTrigger =
                    AlarmTimeUtil.isExpiredFromPref("notification_to_net_game_show_last_time", 0,
                            FlexParams.getLong(
                                    "check_interested_game_interval", 10 * 60 * 1000));
            Logger.debug("alarm#ALARM_TYPE_NOTIFICATION_TO_NETGAME_SHOW:" + canTrigger);
            break;
        case 1008:
            canTrigger = true;
            break;
        }
        return canTrigger;

    }

    @Override
    public void trigger(int code) {
        switch (code) {
        // The timestamp is written first so the next canTrigger(1006) measures the interval from
        // this run; the interest sync runs only for ucid 0.
        case 1006:
            application
                    .getPrefs()
                    .edit()
                    .putLong("notification_to_net_game_show_last_time", System.currentTimeMillis())
                    .commit();
            if (NineGameClientApplication.getInstance().getAccountManager().getUcid() == 0) {
                InterestManager.getInstance().syncInterestedGames(application);
            }
            break;
        // Stamps the last-check time, then downloads the stored promote-splash data when present;
        // null or empty data does nothing more.
        case 1008:
            application
                    .getPrefs()
                    .edit()
                    .putLong("prefs_key_notification_check_promote_splash_last_time",
                            System.currentTimeMillis()).commit();
            String data = application.getPrefs().getString(
                    "prefs_key_new_promote_splash_data", null);
            if (!TextUtils.isEmpty(data)) {
                SplashManager.downloadPromoteSplash(data);
            }
            break;
        }
    }

    /**
     * id is null when the pd02 command carried no typeId, and is passed on as it is.
     */
    void requestMessageDetail(Integer id) {
        NineGameClientApplication.getInstance().getNetRequester()
                .execute(ApiRequests.getFollowMsgList(id), NotificationsPushService.this);
    }

    /**
     * Runs a follow sync only for an account with a non-zero ucid.
     */
    final void refreshUserAds() {
        if (NineGameClientApplication.getInstance().getAccountManager().getUcid() != 0) {
            RequestLauncher.syncFollow(true, true, true);
        }
    }

    /**
     * Routes dispatcher commands by name: op01 reschedules stored pending notices before fetching
     * new ones, pd01 registers the gift manager's request listener, and pd02 requests detail for
     * the typeId param. Always returns false.
     */
    @Override
    public boolean handle(NotifyCommand command) {
        String code = command.getName();
        if (code.equals(NotifyDispatcher.op01Code)) {
            pushDueMessages();
            requestPushList();
        } else if (code.equals(NotifyDispatcher.pd01Code)) {
            
            GiftNotificationManager.getInstance().registerRequestListener();
        } else if (code.equals(NotifyDispatcher.pd02Code)) {
            Integer id = null;
            if (command.getParams() != null && command.getParams().containsKey("typeId"))
                id = (Integer) command.getParams().get("typeId");
            requestMessageDetail(id);
        }
        return false;
    }

}
