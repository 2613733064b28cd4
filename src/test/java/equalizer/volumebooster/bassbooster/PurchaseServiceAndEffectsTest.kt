/*
 * Checks three areas with no flow between them: the purchase screen when no billing store answers,
 * the foreground service's start and stop commands, and the one-time creation of the cached audio
 * effects. Results are read from Robolectric shadows: toasts, the service's foreground
 * notification and stop flags, and object identity of the effects.
 */
package equalizer.volumebooster.bassbooster

import android.app.Notification
import android.content.Intent
import equalizer.volumebooster.bassbooster.service.ForegroundService
import equalizer.volumebooster.bassbooster.ui.home.HomeActivity
import equalizer.volumebooster.bassbooster.ui.purchase.PurchaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PurchaseServiceAndEffectsTest : AppTest() {

    @Test
    fun purchaseStaysUnpaidWithoutAStore() {
        val screen = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        // Idling lets the billing setup fail and show its error toast before anything is clicked.
        idle()
        val error = app.getString(R.string.billing_error)
        assertEquals(error, ShadowToast.getTextOfLatestToast())
        // Clearing the toasts shows that the buy click shows the error again by itself.
        ShadowToast.reset()
        click(screen.findViewById(R.id.btnBuy))
        assertEquals(error, ShadowToast.getTextOfLatestToast())
        click(screen.findViewById(R.id.tvRestorePurchase))
        assertEquals(app.getString(R.string.restore_purchase), ShadowToast.getTextOfLatestToast())
        // No path on this screen sets the purchase flag, so getBoolean falls back to its false
        // default.
        assertFalse(prefs.getBoolean("is_purchased", false))
        click(screen.findViewById(R.id.imgPreviousPageButton))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun serviceHoldsTheNotificationUntilStopped() {
        val start = Intent(app, ForegroundService::class.java)
            .setAction("equalizer.volumebooster.foregroundservice.action.startforeground")
        // create() then startCommand delivers the start intent with start id 1, which puts the
        // service in the foreground.
        val controller = Robolectric.buildService(ForegroundService::class.java, start).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        val notification = service.lastForegroundNotification
        // Masking with FLAG_ONGOING_EVENT checks that one bit, whatever other flags the
        // notification carries.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags and Notification.FLAG_ONGOING_EVENT)
        assertEquals(R.layout.toggle_layout, notification.contentView.layoutId)
        assertEquals(HomeActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // withIntent replaces the controller's intent with a copy of start that has the stop
        // action, delivered with start id 2.
        controller.withIntent(Intent(start).setAction("equalizer.volumebooster.foregroundservice.action.stopforeground"))
            .startCommand(0, 2)
        assertTrue(service.isForegroundStopped)
        assertTrue(service.notificationShouldRemoved)
        assertTrue(service.isStoppedBySelf)
    }

    @Test
    fun effectsAreCreatedOnceAndCached() {
        // The Application object itself is EffectInstance, and AppTest nulled its cached effect
        // fields, so the first call below creates each effect.
        assertTrue(app is EffectInstance)
        val equalizer = EffectInstance.getOrCreateEqualizer()
        assertNotNull(equalizer)
        // assertSame checks identity: a second call returns the cached object rather than a new
        // one.
        assertSame(equalizer, EffectInstance.getOrCreateEqualizer())
        assertSame(EffectInstance.getOrCreateBassBoost(), EffectInstance.getOrCreateBassBoost())
        assertSame(EffectInstance.getOrCreateVirtualizer(), EffectInstance.getOrCreateVirtualizer())
        assertSame(EffectInstance.getOrCreateLoudnessEnhancer(), EffectInstance.getOrCreateLoudnessEnhancer())
        assertSame(EffectInstance.getOrCreatePresetReverb(), EffectInstance.getOrCreatePresetReverb())
    }
}
