/*
 * Polls the server once a minute while UserDetails.nsrVo or zrrVo is set, and turns each newly
 * seen item into a status-bar notification. startService saves the caller's context in a static
 * field and starts the service. onStart schedules a single Timer whose task posts to
 * getMyNewTxfw.do, parses the JSON reply with Jackson and reads the data entries "1" and "2". An
 * entry whose txid is not yet in the static noticeIds set is recorded there and passed to
 * showNotice. stopService reuses the saved context, and onDestroy cancels the timer.
 */
package com.mitetia.mobile.gdds.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.http.util.MyHttpClient;
import com.mitetia.mobile.gdds.sheshui.QyNsrActivity;
import com.mitetia.mobile.gdds.sheshui.ZrrActivity;
import com.mitetia.mobile.gdds.vo.UserDetails;
import com.mitetia.mobile.gdds.webview.WebViewActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

@SuppressLint("NewApi")
public class NoticeService extends Service {

    public static final Logger log = Logger.getLogger(NoticeService.class);
    /**
     * Holds the txids already notified and is shared by every instance in the process. An id is
     * added before its notice is shown, and nothing here removes ids, so an item repeated in later
     * polls is notified only once.
     */
    public static Set<String> noticeIds = new HashSet<String>();

    /**
     * startService sets this and stopService reads it, so stopService must not run before the
     * first startService call.
     */
    private static Context createCtx;

    public static void startService(Context ctx) {
        createCtx = ctx;
        createCtx.startService(new Intent(createCtx, NoticeService.class));
    }

    public static void stopService() {
        if (log.isDebugEnabled()) {
            log.debug("==NoticeService stop====");
        }
        createCtx.stopService(new Intent(createCtx, NoticeService.class));
    }

    private Timer timer; // 计时器
    /**
     * Stops a repeated onStart on a running service from scheduling a second timer; onDestroy
     * clears it.
     */
    private boolean hasStarted = false;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (log.isDebugEnabled()) {
            log.debug("NoticeService onDestroy");
        }
        // The timer exists only after onStart has scheduled it, so this flag keeps a destroy that
        // comes before any start away from a null timer.
        if (hasStarted) {
            timer.cancel();
            hasStarted = false;
        }
    }

    @Override
    public void onStart(Intent intent, int startid) {
        if (log.isDebugEnabled()) {
            log.debug("NoticeService onStart");
        }
        // 通告

        if (!hasStarted) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Ticks with neither object set are skipped, but the timer keeps firing every
                    // minute.
                    if (UserDetails.nsrVo != null || UserDetails.zrrVo != null) {
                        try {
                            MyHttpClient httpClient = new MyHttpClient();

                            // 当前登录帐号请求
                            httpClient.post(getString(R.string.nf_server_addr)
                                    + "/appserver/txfw/getMyNewTxfw.do", null);
                            String responseContent = httpClient
                                    .getResponseContent();
                            ObjectMapper objectMapper = new ObjectMapper();
                            Map<String, Object> ret = objectMapper.readValue(
                                    responseContent, Map.class);
                            Map<String, Object> head = (Map<String, Object>) ret
                                    .get("head");
                            // String.valueOf turns a missing flag into "null", and Boolean.valueOf
                            // maps that to false, as it does any text other than "true" in any
                            // letter case. A missing head throws and ends up in the catch below.
                            Boolean operateFlag = Boolean.valueOf(String
                                    .valueOf(head.get("operateFlag")));
                            if (operateFlag) {
                                Map data = (Map<String, Object>) ret
                                        .get("data");
                                // Keys "1" and "2" each hold at most one item, and the key is
                                // passed on to showNotice as nsrType.
                                Map nsrNew = (Map<String, Object>) data.get("1");
                                Map zrrNew = (Map<String, Object>) data.get("2");

                                if (nsrNew != null) {
                                    String txid = (String) nsrNew.get("txid");
                                    String bt = (String) nsrNew.get("bt");
                                    String zw = (String) nsrNew.get("zw");
                                    String fssj = (String) nsrNew.get("fssj");
                                    // fssj may be null; only txid, bt and zw are required. For
                                    // example, a reply with txid "a" notifies once, and "a" a
                                    // minute later is skipped because the set already holds it.
                                    if (txid != null && bt != null && zw != null
                                            && !noticeIds.contains(txid)) {
                                        noticeIds.add(txid);
                                        showNotice(bt, zw, fssj, txid,
                                                "1");
                                    }
                                }
                                if (zrrNew != null) {
                                    String txid = (String) zrrNew.get("txid");
                                    String bt = (String) zrrNew.get("bt");
                                    String zw = (String) zrrNew.get("zw");
                                    String fssj = (String) zrrNew.get("fssj");
                                    if (txid != null && bt != null && zw != null
                                            && !noticeIds.contains(txid)) {
                                        noticeIds.add(txid);
                                        showNotice(bt, zw, fssj, txid,
                                                "2");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse, cast and network failures are only printed, and the next tick
                            // tries again.
                            e.printStackTrace();
                        }
                    }
                }
            };
            timer = new Timer();
            // Delay and period are both 60,000 ms, so the first poll runs one minute after start
            // rather than at once.
            timer.schedule(task, 1 * 60 * 1000, 1 * 60 * 1000); // 1分钟执行一次

            hasStarted = true;
        }
    }

    /**
     * Posts one notification that, when tapped, opens WebViewActivity with nsrType and txid as
     * query parameters of the page address.
     */
    public void showNotice(String title, String content, String fssj,
            String txid, String nsrType) {
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", "http://mtax.gdltax.gov.cn/appserver/assets/bsfw/bstxZw.html?nsrType="
                        + nsrType + "&txid=" + txid);
        // Type "1" carries QyNsrActivity's class name and type "2" carries ZrrActivity's; any
        // other type sets no such extra.
        if(nsrType.equals("1")){
            intent.putExtra("currentBottomActivityName", QyNsrActivity.class.getName());
        }else if(nsrType.equals("2")){
            intent.putExtra("currentBottomActivityName", ZrrActivity.class.getName());
        }
        // The request code is drawn from 0 to 999. With FLAG_UPDATE_CURRENT, a PendingIntent that
        // matches an existing one replaces that one's extras with these.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
                new Random().nextInt(1000), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification();
        notification.icon = R.drawable.application_logo;
        notification.tickerText = title;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notification.setLatestEventInfo(getApplicationContext(), title, content,
                pi);
        // The id is also random in 0 to 999, so each notice normally stays as its own entry
        // instead of replacing the previous one.
        notificationManager.notify(new Random().nextInt(1000), notification);
    }
}
