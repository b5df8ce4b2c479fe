/*
 * Checks how AdvertisingIdServiceStub.asInterface chooses between handing back the object itself
 * and wrapping it in a proxy, and which transaction codes and arguments the proxy sends for each
 * call.
 */
package app.ads.identifier

import android.os.Binder
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdvertisingIdServiceTest {
    /**
     * The interface descriptor that the remote's enforceInterface checks each incoming parcel
     * against.
     */
    private val descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"

    @Test
    fun aStubInThisProcessIsHandedBackItself() {
        val stub = object : AdvertisingIdServiceStub() {
            override fun getId() = "local-id"
            override fun isLimitAdTrackingEnabled() = false
            override fun setAdTrackingOptOut(optOut: Boolean) = optOut
        }
        assertSame(stub, AdvertisingIdServiceStub.asInterface(stub))
    }

    @Test
    fun anotherBinderIsReachedThroughTheProxy() {
        val calls = mutableListOf<String>()
        // Answers as the remote service would: code 1 the id, code 6 the limit flag (set), code 2 its flag (clear).
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface(descriptor)
                val sent = if (code == 2) data.readInt() else null
                calls.add("$code:${sent ?: ""}")
                // The no-exception header goes before the result, since an AIDL proxy reads it
                // first.
                reply!!.writeNoException()
                when (code) {
                    1 -> reply.writeString("remote-id")
                    6 -> reply.writeInt(1)
                    else -> reply.writeInt(0)
                }
                return true
            }
        }
        val service = AdvertisingIdServiceStub.asInterface(remote)
        assertNotSame(remote, service)
        assertSame(remote, service.asBinder())
        assertEquals("remote-id", service.id)
        assertEquals(true, service.isLimitAdTrackingEnabled)
        // The remote answers 0 to code 2 whatever it was sent, so false here shows the result
        // comes from the reply, not from the argument.
        assertEquals(false, service.setAdTrackingOptOut(true))
        service.setAdTrackingOptOut(false)
        // The calls in order, with the boolean sent for code 2 written as 1 for true and 0 for
        // false.
        assertEquals(listOf("1:", "6:", "2:1", "2:0"), calls)
    }
}
