/*
 * Lazily created process-wide singleton; init must run before getNotifier returns non-null, and
 * before any notification can reach appContext. Each onNewMesg call posts a notification under one
 * fixed id, whose tap opens ChatActivity for the first message's sender.
 */
package com.dratator.dratator.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.dratator.dratator.R;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;

import java.util.List;

/**
 * IM helper: keeps the app context and the notifier for new messages.
 */
public class DemoHelper {
    private static DemoHelper instance;
    private Context appContext;
    private Notifier notifier;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the singleton holds no activity.
        appContext = context.getApplicationContext();
        notifier = new Notifier();
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /** Posts one notification for newly arrived messages; tapping it opens the sender's chat. */
    public class Notifier {
        private static final String CHANNEL = "im_message";

        public void onNewMesg(List<Message> messages) {
            // A null or empty batch posts nothing.
            if (messages == null || messages.isEmpty()) return;
            NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                // Required from API 26; creating a channel again with the same id does not add
                // another channel.
                nm.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(appContext, CHANNEL);
            } else {
                builder = new Notification.Builder(appContext);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT updates the one pending intent's extras, so
            // a tap opens the sender of the latest batch.
            PendingIntent open = PendingIntent.getActivity(appContext, 0,
                    new IntentBuilder(appContext).setServiceIMNumber(messages.get(0).from())
                            .setTargetClass(ChatActivity.class).build(),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(appContext.getString(R.string.app_name))
                    .setContentText("收到" + messages.size() + "条新消息")
                    .setContentIntent(open)
                    .setAutoCancel(true);
            // A fixed id means each new batch replaces the previous notification instead of
            // stacking.
            nm.notify(CHANNEL.hashCode(), builder.build());
        }
    }
}
