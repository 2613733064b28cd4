package app.shared.core.util

object NotificationConstants {
    private const val FOREGROUND_NOTIFICATION_ID = 101

    /** The id of the foreground service's notification. */
    fun foregroundNotification() = FOREGROUND_NOTIFICATION_ID
}
