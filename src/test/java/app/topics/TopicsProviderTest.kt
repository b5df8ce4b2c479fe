/*
 * Checks that on a device reporting ad-services extension version 5, TopicsProvider.create yields
 * a provider whose getTopics call reaches the platform TopicsManager.
 */
package app.topics

import android.os.Looper
import android.os.ext.SdkExtensions
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.ExecutionException

@RunWith(RobolectricTestRunner::class)
class TopicsProviderTest {
    /** A device whose ad services report extension version 5, which offers Topics. */
    @Implements(SdkExtensions::class)
    object AdServicesVersion5 {
        /**
         * Answers 5 for every extension id, so any version check in the provider sees 5.
         */
        @JvmStatic @Implementation
        fun getExtensionVersion(extension: Int) = 5
    }

    @Test
    @Config(shadows = [AdServicesVersion5::class])
    fun getTopicsOnADeviceWithTopicsReachesTheManager() {
        val future = TopicsProvider.create(RuntimeEnvironment.getApplication())!!
            .getTopics(GetTopicsRequest.Builder().setAdsSdkName("sdk").build())
        // Runs the tasks queued on the main looper before the future is read.
        shadowOf(Looper.getMainLooper()).idle()
        // No ad-services process runs here, so the platform's TopicsManager reports its service unavailable.
        val failure = assertThrows(ExecutionException::class.java) { future.get() }.cause!!
        // The first frame of the cause's stack shows the failure was raised inside TopicsManager
        // itself.
        assertEquals("android.adservices.topics.TopicsManager", failure.stackTrace[0].className)
    }
}
