/*
 * Foreground service driven by two action strings. The start action posts an ongoing low-priority
 * notification with a custom layout that opens the home screen when tapped. The stop action
 * removes that notification and ends the service. The channel is created in onCreate, which runs
 * before onStartCommand, so it exists by the time the notification is built with the same channel
 * id.
 */
package equalizer.volumebooster.bassbooster.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.shared.core.util.NotificationConstants
import equalizer.volumebooster.bassbooster.R
import equalizer.volumebooster.bassbooster.ui.home.HomeActivity

class ForegroundService : Service() {
  override fun onBind(intent: Intent?): IBinder? {
    return null
  }


  /**
   * Must match the id passed to NotificationCompat.Builder, or on Android 8 and later the
   * notification has no registered channel.
   */
  private var channelId = "myChannel"

  private fun createNotificationChannel() {
    // Channels exist only from API 26, and below that NotificationCompat ignores the channel id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val name: CharSequence = getString(R.string.app_name)
      val description: String =
        getString(R.string.eq_is_enabled) //User visible description of the channel.
      val importance = NotificationManager.IMPORTANCE_LOW
      val mChannel = NotificationChannel(channelId, name, importance)
      mChannel.description = description
      val notificationManager = getSystemService(
        NotificationManager::class.java
      )
      notificationManager.createNotificationChannel(mChannel)
    }
  }

  override fun onCreate() {
    super.onCreate()
    createNotificationChannel()

  }

  override fun onDestroy() {
    super.onDestroy()

  }

  override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

    if (intent.action == "equalizer.volumebooster.foregroundservice.action.startforeground") {

      val notificationIntent = Intent(this, HomeActivity::class.java)
      notificationIntent.action = "equalizer.volumebooster.bassbooster.action.home"
      // Together these flags start the home activity in a fresh task, clearing any existing one,
      // when the notification is tapped.
      notificationIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
        or Intent.FLAG_ACTIVITY_CLEAR_TASK)
      val pendingIntent = PendingIntent.getActivity(
        this, 0,
        notificationIntent, 0
      )

      val collapsedView = RemoteViews(packageName, R.layout.toggle_layout)


      val notification: Notification = NotificationCompat.Builder(this, channelId)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setCustomContentView(collapsedView)
        .setShowWhen(false)
        .setContentIntent(pendingIntent)
        .setPriority(
          NotificationCompat.PRIORITY_LOW
        )
        .setVisibility(
          NotificationCompat.VISIBILITY_SECRET
        )
        .setOngoing(true)
        .build()


      startForeground(NotificationConstants.foregroundNotification(), notification)


    } else if (intent.action == "equalizer.volumebooster.foregroundservice.action.stopforeground") {

      // Passing true also removes the notification posted by startForeground.
      stopForeground(true)
      stopSelf()
    }
    // If the process is killed, the system restarts the service and delivers the last intent
    // again, so the last action is replayed.
    return START_REDELIVER_INTENT
  }


}
