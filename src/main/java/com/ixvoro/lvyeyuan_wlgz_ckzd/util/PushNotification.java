/*
 * Creates Android notifications for the app. initNotification posts one whose title and text are
 * both the given string and whose tap opens ZhuYeActivity. It gives each one a fresh random id, so
 * earlier notifications stay visible. getNotification only builds and returns a quiet,
 * lock-screen-secret notification with the app name and a fixed initializing message. Both
 * register the same channel ID, and Android keeps a channel's sound, vibration and importance from
 * its first creation, so whichever method runs first fixes those settings.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixvoro.lvyeyuan_wlgz_ckzd.R;
import com.ixvoro.lvyeyuan_wlgz_ckzd.ZhuYeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PushNotification {

    /**
     * Holds the ids already handed out, shared across all instances; nothing here removes them.
     */
    public static List<Integer> tsid = new ArrayList<>();
    private String ChannelID = "zzshbkj";
    private String ChannelName = "推送";
    private String ChannelDescription = "需要及时查看的信息";

    private Context context;

    public PushNotification(Context context) {
        this.context = context;
    }

    public void initNotification(String httpaddress) {
        Intent intent = new Intent(context, ZhuYeActivity.class);
        updateContent(intent, httpaddress, httpaddress);
    }

    private void updateContent(Intent intent, String Title, String Text) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            // Channels exist only from Android 8.0; on older versions the priority and defaults
            // set below decide how the notification alerts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(ChannelID, ChannelName, importance);
                mChannel.setDescription(ChannelDescription);
                notificationManager.createNotificationChannel(mChannel);
                builder.setChannelId(ChannelID);
            }
            builder.setContentTitle(Title);
            builder.setSmallIcon(R.drawable.lyy_ck_applogo);
            builder.setContentText(Text);
            builder.setTicker(Text);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_MAX);

            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // SINGLE_TOP reuses ZhuYeActivity when it is already on top instead of stacking a
                // new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent, whose intent is replaced by the latest one.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            builder.setAutoCancel(true);
            Random r = new Random();
            for (int i = 0; i < 1000; i++) {
                // Ids range from 10 to 1009; if all 1000 tries hit used ids, the method returns
                // without posting.
                int randomKey = r.nextInt(1000) + 10;
                if (!tsid.contains(randomKey)) {
                    tsid.add(randomKey);
                    notificationManager.notify(randomKey, builder.build());
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Notification getNotification() {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(
                context);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(
                        ChannelID, ChannelName, importance);
                mChannel.setDescription(ChannelDescription);
                mChannel.enableVibration(false);
                // A null sound and no vibration keep this notification silent when the channel is
                // first created here.
                mChannel.setSound(null, null);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                notificationManager.createNotificationChannel(mChannel);
                builder.setChannelId(ChannelID);
                builder.setSmallIcon(R.drawable.lyy_ck_applogo);
                builder.setContentTitle(context.getResources().getString(R.string.app_name));
                builder.setContentText("正在初始化信息");
                builder.setVisibility(Notification.VISIBILITY_SECRET);
            } else {
                builder.setSmallIcon(R.drawable.lyy_ck_applogo);
                builder.setContentTitle(context.getResources().getString(R.string.app_name));
                builder.setContentText("正在初始化信息");
                builder.setVisibility(Notification.VISIBILITY_SECRET);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions while configuring are printed, and the builder is built as far as it got.
        return builder.build();
    }

}
