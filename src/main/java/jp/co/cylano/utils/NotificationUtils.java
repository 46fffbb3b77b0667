/*
 * Builds the app's silent notification channel and the ongoing notification shown for its service.
 * createChannelId registers the channel with no sound, lights or vibration; both builders name
 * that channel, so it should be created first. getNotification returns a notification for the
 * caller to post and adds a tap action only when the app has a current activity. pushNotification
 * posts the same kind of notification under NOTIFICATION_ID, and does nothing at all when there is
 * no such activity.
 */
package jp.co.cylano.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.selnenix.sdk.R;

import jp.co.cylano.ht.application.GlobeApplication;

public class NotificationUtils {
    public static final String LOCATION_SERVICE_CHANNEL_ID = "location_channel";
    /**
     * A fixed id, so each pushNotification call replaces the one it posted before instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 12345678;

    public static void createChannelId(Context context){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = context.getString(R.string.app_name);
        // NotificationChannel requires Android 8.0 (API 26) or later.
        NotificationChannel channelId = new NotificationChannel(LOCATION_SERVICE_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
        channelId.setDescription("Silent Notification");
        channelId.setSound(null,null);
        channelId.enableLights(false);
        channelId.enableVibration(false);
        if(null != manager){
            // Creating a channel with an id that already exists does not add a second one.
            manager.createNotificationChannel(channelId);
        }
    }

    public static Notification getNotification(Context context){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        PendingIntent pi = null;
        // With no current activity, pi stays null and the notification has no tap action.
        if(GlobeApplication.getGlobe().activity != null){
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The component is the package name plus "." plus the activity's local class name,
            // which points at the current activity.
            ComponentName cn = new ComponentName(GlobeApplication.getGlobe().activity.getPackageName(),GlobeApplication.getGlobe().activity.getPackageName() + "." +
                    GlobeApplication.getGlobe().activity.getLocalClassName());
            intent.setComponent(cn);
            // Together these flags bring the app's existing task to the front instead of starting
            // a fresh copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // With FLAG_UPDATE_CURRENT and request code 0, a later call reuses the same
            // PendingIntent and updates its extras.
            pi = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification.Builder builder = new Notification.Builder(context,LOCATION_SERVICE_CHANNEL_ID)
                .setSmallIcon(jp.co.cylano.ht.activity.logicactivity.R.drawable.notify_hyway)
                .setContentText(context.getResources().getString(jp.co.cylano.ht.activity.logicactivity.R.string.service_notification_content))
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setChannelId(LOCATION_SERVICE_CHANNEL_ID);

        return builder.build();
    }

    public static void pushNotification(Context context){
        // Unlike getNotification, this posts nothing at all when there is no current activity.
        if(GlobeApplication.getGlobe().activity == null){
            return;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(GlobeApplication.getGlobe().activity.getPackageName(),GlobeApplication.getGlobe().activity.getPackageName() + "." +
                GlobeApplication.getGlobe().activity.getLocalClassName());
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pi = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(null != mNM){

            Notification.Builder builder = new Notification.Builder(context,LOCATION_SERVICE_CHANNEL_ID)
                    .setSmallIcon(jp.co.cylano.ht.activity.logicactivity.R.drawable.notify_hyway)
                    .setContentText(context.getResources().getString(jp.co.cylano.ht.activity.logicactivity.R.string.service_notification_content))
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis());

            // Posting under NOTIFICATION_ID replaces any notification already shown with that id.
            mNM.notify(NOTIFICATION_ID,builder.build());
        }
    }
}
