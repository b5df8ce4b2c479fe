/*
 * Wraps the suspending TopicsManager API behind a future-returning interface so callers that do
 * not use coroutines can request topics. create returns null when TopicsManager.obtain gives no
 * manager, so callers must check the result before use. Otherwise the private
 * ManagerTopicsProvider forwards each request to the manager.
 */
package app.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.asListenableFuture

abstract class TopicsProvider {
    abstract fun getTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>

    companion object Factory {
        @JvmStatic
        fun create(context: Context): TopicsProvider? {
            val manager = TopicsManager.obtain(context)
            return if (manager != null) ManagerTopicsProvider(manager = manager) else null
        }
    }

    /**
     * Each call creates a new scope that nothing cancels, and any failure from manager.getTopics
     * reaches the caller through the returned future.
     */
    private class ManagerTopicsProvider(private val manager: TopicsManager) : TopicsProvider() {
        // Runs the suspending call on the main dispatcher and exposes it as a future
        override fun getTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> =
            CoroutineScope(Dispatchers.Main).async { manager.getTopics(request) }.asListenableFuture()
    }
}
