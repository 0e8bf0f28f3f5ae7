/*
 * Turns the service into a foreground service with an ongoing, low-importance notification. The
 * notification's text is the "walkingName" extra of the start intent. Each start command creates
 * the channel where the API level needs it, then builds and posts the notification under the same
 * ID. Binding is not offered.
 */
package walking.workout.weightloss;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import yoga.workout.weightloss.R;

/**
 * Keeps a running workout in the foreground, with a notification naming the current exercise
 * (extra "walkingName"). ExerciseMain stops it with stopService.
 */
public class ForegroundService extends Service {

    public static final String CHANNEL_ID = "workout";
    public static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from API 26. Creating a channel with an existing ID
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.workout_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_arrow)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(intent.getStringExtra("walkingName"))
                .setOngoing(true)
                .build();
        // Reusing NOTIFICATION_ID makes a later start replace the current notification's text
        // rather than add a new notification.
        startForeground(NOTIFICATION_ID, notification);
        // START_NOT_STICKY: if the process is killed, the service is not recreated, so
        // onStartCommand never receives a null intent from a restart.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
