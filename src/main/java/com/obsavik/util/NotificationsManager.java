/*
 * Schedules local notifications through AlarmManager and shows them when the alarm broadcast comes
 * back to this receiver. TriggerNotification packs title, message, sound flag and an id into an
 * Intent aimed at this class, and onReceive reads those extras to build and post the notification.
 * The static m_nRunningID cycles through ten request codes shared by scheduling and
 * ClearAllNotification, so at most ten alarms can be pending at once.
 */
package com.obsavik.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.obsavik.food.MainActivity;
import com.obsavik.food.R;

public class NotificationsManager extends BroadcastReceiver
{
    /**
     * IDs run from START_ID up to but not including END_ID, the ten values 80000 to 80009, and
     * each serves both as the PendingIntent request code and as the notification id.
     */
    private static final int START_ID   = 80000;
    private static final int END_ID     = 80010;
    private static int       m_nRunningID = START_ID;

    public void onReceive(Context context, Intent intent)
    {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Expects the extras put in by TriggerNotification; an intent without extras makes
        // getExtras() return null and this line throws.
        String  szTitle = intent.getExtras().getString("title");
        String  szMsg   = intent.getExtras().getString("msg");
        boolean bSound  = intent.getExtras().getBoolean("se");
        int     nID     = intent.getExtras().getInt("nID");

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        builder.setContentIntent(contentIntent)
               .setSmallIcon(R.mipmap.ic_notification)
               .setContentTitle(szTitle)
               .setContentText(szMsg);

        if (bSound)
            builder.setSound(notificationSound);

        Notification n = builder.build();

        // Posting with an nID already in use replaces that notification, so a slot reused after
        // wrap-around overwrites the older one if it is still shown.
        nm.notify(nID, n);
    }

    public static void TriggerNotification(String szMsg, String szTitle, int nSecDelay, boolean bSound)
    {
        MainActivity cMaster = MainActivity.GetActivity();

        if (cMaster != null)
        {
            Intent intent = new Intent( cMaster, NotificationsManager.class );
            intent.putExtra("title", szTitle );
            intent.putExtra("msg",   szMsg );
            intent.putExtra("se",    bSound );
            intent.putExtra("nID",   m_nRunningID);

            // Intent matching ignores extras, so a reused request code yields the same
            // PendingIntent with its extras replaced, and am.set then replaces any alarm already
            // pending for it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(cMaster, m_nRunningID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            m_nRunningID ++;

            // Example: after 80009 is used the counter becomes 80010, which equals END_ID, so it
            // resets to 80000 and the eleventh call replaces the first alarm if it is still
            // pending.
            if ( END_ID <= m_nRunningID )
                m_nRunningID = START_ID;

            AlarmManager am = (AlarmManager)cMaster.getSystemService(Context.ALARM_SERVICE);
            // nSecDelay*1000 is computed in int, so the delay stays correct only up to 2147483
            // seconds; RTC_WAKEUP uses wall-clock time and wakes the device.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (nSecDelay*1000), pendingIntent);
        }
    }

    public static void ClearAllNotification()
    {
        MainActivity cMaster = MainActivity.GetActivity();

        if (cMaster != null)
        {
            // An intent without extras still matches the scheduled ones, since matching ignores
            // extras, so cancel finds each pending alarm in the range; notifications already shown
            // are not removed.
            Intent intent = new Intent( cMaster, NotificationsManager.class );

            AlarmManager am = (AlarmManager)cMaster.getSystemService(Context.ALARM_SERVICE);

            for ( int nIndex=START_ID; END_ID>nIndex; nIndex++ )
            {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(cMaster, nIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am.cancel(pendingIntent);
            }

            m_nRunningID = START_ID;
        }
    }

    public static boolean IsNotificationEnabled()
    {
        MainActivity cMain = MainActivity.GetActivity();
        NotificationManagerCompat notMan = cMain == null ? null : NotificationManagerCompat.from(cMain);

        // With no activity available this returns false without consulting the system setting.
        if (notMan == null)
            return false;

        return notMan.areNotificationsEnabled();
    }
}
