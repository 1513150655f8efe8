/*
 * Binds to the push service, registers itself as its callback, sets the server address and starts
 * communication. Each message that arrives through toView plays a sound, is saved to the local
 * database with a type taken from its prefix, and is shown as a system notification that opens
 * NotificationActivity. The lock stops two toView calls from running at once. The sequence counter
 * gives each notification its own id and PendingIntent request code. It also sends read receipts
 * and the client registration message, both carrying the checker id from GlobalApplication, which
 * needs the context to be an Activity.
 */
package com.android.kakasure.seller.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.kakasure.bean.PushMessageEntity;
import com.android.kakasure.db.PushMessageDao;
import com.android.kakasure.seller.GlobalApplication;
import com.android.kakasure.seller.NotificationActivity;
import com.android.kakasure.seller.R;
import com.android.kakasure.seller.enums.Enums;
import com.quavinor.push.callback.PushCallback;
import com.quavinor.push.client.PushProtocol.BaseMsg;
import com.quavinor.push.client.PushProtocol.MCode;
import com.quavinor.push.manager.ServerManager;
import com.quavinor.push.service.PushService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class MyServiceConnection implements ServiceConnection, PushCallback {
    private Context context;
    private static final String TAG = MyServiceConnection.class.getSimpleName();
    private SoundPool soundPool;
    /**
     * Maps a local key to a SoundPool sample id; init fills only key 1.
     */
    private HashMap<Integer, Integer> hashMap;
    private ReentrantLock reentrantLock;
    /**
     * Created lazily on the first notification; its values become notification ids and request
     * codes.
     */
    private AtomicLong lastDialogSeqNo;

    public MyServiceConnection(Context context) {
        super();
        this.context = context;
        reentrantLock = new ReentrantLock();
        // At most one stream plays at a time, so a new ring can cut off one still sounding.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        hashMap = new HashMap<>();
        init();
    }

    private void init() {
        // Loading is asynchronous, so a message that arrives before the sample has loaded may ring
        // silently.
        hashMap.put(1, soundPool.load(context, R.raw.sound1, 1));
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

            }
        });
    }


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        PushService pushService = ((PushService.MyBinder) iBinder).getService();
        pushService.getmServerManager().registerCallback(this);
        // Address and port come from the push.ip and push.port system properties, with built-in
        // defaults when they are unset, and are set before initCommunication is called.
        pushService.getmServerManager().setIp(System.getProperty("push.ip", "203.0.113.10"));
        pushService.getmServerManager().setPort(Integer.getInteger("push.port", 8463));
        pushService.getmServerManager().initCommunication();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.i(TAG, "pushService bind is fail! please reConnect!");
    }


    @Override
    public void toView(Object o) {

        try {
            // Serializes messages so that ringing, storing and notifying for one message finish
            // before the next one starts.
            reentrantLock.lock();
            // An argument that is not a BaseMsg throws ClassCastException, which the catch below
            // prints.
            BaseMsg baseMsg = (BaseMsg) o;
            if (baseMsg != null) {
                //声音响起
                customerRing();

                String message = baseMsg.getMsg();
                //持久存入相关
                combinePushData(baseMsg);
                //显示信息
                Log.i(TAG, message);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int icon = R.drawable.kks_img_message;
                long when = System.currentTimeMillis();
                CharSequence contentTitle = context.getResources().getString(R.string.app_name);
                CharSequence contentText = message;
                // Removes the 000: or 001: type prefix from the displayed text only, while the
                // stored message keeps it; "000:Hello" is shown as "Hello".
                if (contentText.toString().startsWith("000:")) {
                    contentText = contentText.toString().substring("000:".length());
                } else if (contentText.toString().startsWith("001:")) {
                    contentText = contentText.toString().substring("001:".length());
                }
                Notification notification = new Notification(icon, contentText, when);
                notification.defaults |= Notification.DEFAULT_LIGHTS; // 呼吸灯
                notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动清除
                notification.defaults |= Notification.DEFAULT_VIBRATE; // 振动


                Intent notificationIntent = new Intent(context, NotificationActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A fresh code for each message gives every PendingIntent a distinct request code,
                // so FLAG_UPDATE_CURRENT does not reuse an earlier one. Using the same number as
                // the notify id keeps each notification instead of replacing the last.
                int requestCode = nextDialogSeqNo();
                PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
                mNotificationManager.notify(requestCode, notification);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Unlocks even when handling throws, so one bad message does not block later ones.
            reentrantLock.unlock();
        }
    }

    /**
     * 消息到来的声音响起
     */
    public void customerRing() {
        // Plays sample key 1 at full left and right volume, with priority 0, no loop and normal
        // rate.
        soundPool.play(hashMap.get(1), 1, 1, 0, 0, 1);
    }

    /**
     * 消息持久化到数据库
     */
    public void combinePushData(BaseMsg baseMsg) {
        if (baseMsg != null) {
            PushMessageEntity pushMessageEntity = new PushMessageEntity();
            pushMessageEntity.setBaseMsg(baseMsg);
            // Records the local receive time as text, with colons between year, month and day as
            // well as in the time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            pushMessageEntity.setTime(sdf.format(new Date()));
            //class type
            if (baseMsg.getMsg().startsWith("000:")) {
                pushMessageEntity.setPushMsgType(Enums.PushMsgType.MSG);
            } else if (baseMsg.getMsg().startsWith("001:")) {
                pushMessageEntity.setPushMsgType(Enums.PushMsgType.URL);
            } else {
                pushMessageEntity.setPushMsgType(Enums.PushMsgType.OTHER);
            }
            // A new DAO is made for every stored message.
            PushMessageDao pushMessageDao = new PushMessageDao(context);
            pushMessageDao.insertData(pushMessageEntity);
        }
    }

    @Override
    public void noticeHadRead(Object o) {
        BaseMsg baseMessage = (BaseMsg) o;
        // The cast needs the context to be an Activity; a Service or application context throws
        // ClassCastException here.
        GlobalApplication g = (GlobalApplication) ((Activity) context).getApplication();
        // A read receipt goes out only when a checker id is known.
        if (!TextUtils.isEmpty(g.getCheckerId())) {
            BaseMsg.Builder baseMsgBuilder = BaseMsg.newBuilder();
            // The built message is not kept; the builder itself is what writeAndFlush receives.
            baseMsgBuilder.setCode(MCode.READ).setMid(baseMessage.getMid()).setFrom(g.getCheckerId()).build();
            ServerManager.getInstance().writeAndFlush(baseMsgBuilder);
        }
    }

    /**
     * 获取requestCode
     */
    private int nextDialogSeqNo() {
        if (lastDialogSeqNo == null) {
            lastDialogSeqNo = new AtomicLong(0);
        }
        // Yields 1, 2, 3 and so on from the first call, with the long counter narrowed to int.
        return (int) (lastDialogSeqNo.incrementAndGet() & 0xffffffff);
    }

    @Override
    public void registerClientID() {
        // Unlike noticeHadRead, registration is sent even when the checker id is empty.
        if (context != null) {
            GlobalApplication g = (GlobalApplication) ((Activity) context).getApplication();
            BaseMsg.Builder baseMsgBuilder = BaseMsg.newBuilder();
            baseMsgBuilder.setCode(MCode.REGISTE).setFrom(g.getCheckerId()).build();
            ServerManager.getInstance().writeAndFlush(baseMsgBuilder);
        }

    }
}
