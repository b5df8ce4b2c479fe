package work.constraints

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.impl.constraints.NetworkState
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConstraintControllersTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Tasks given to this executor run at once, on the calling thread.
     */
    private val executor = WorkManagerTaskExecutor { it.run() }

    private fun spec(build: Constraints.Builder.() -> Unit) =
        WorkSpec("id", "Worker").apply { constraints = Constraints.Builder().apply(build).build() }

    /**
     * The second argument is the validated flag, kept equal to connected.
     */
    private fun network(connected: Boolean, metered: Boolean = false, notRoaming: Boolean = true) =
        NetworkState(connected, connected, metered, notRoaming)

    @Test
    fun eachControllerMatchesOnlySpecsThatAskForItsConstraint() {
        val batteryLow = spec { setRequiresBatteryNotLow(true) }
        val storageLow = spec { setRequiresStorageNotLow(true) }
        // NOT_REQUIRED gets a spec too; the expected lists below show that no controller takes it.
        val byNetwork = NetworkType.values().associateWith { type -> spec { setRequiredNetworkType(type) } }
        val controllers = listOf(
            BatteryNotLowController(ctx, executor), StorageNotLowController(ctx, executor),
            NetworkConnectedController(ctx, executor), NetworkMeteredController(ctx, executor),
            NetworkNotRoamingController(ctx, executor), NetworkUnmeteredController(ctx, executor))
        val matched = controllers.map { c ->
            (listOf("battery" to batteryLow, "storage" to storageLow) + byNetwork.map { it.key.name to it.value })
                .filter { c.hasConstraint(it.second) }.map { it.first }
        }
        // One list per controller, in the order above; names keep NetworkType's enum order, so
        // UNMETERED comes before TEMPORARILY_UNMETERED.
        assertEquals(listOf(listOf("battery"), listOf("storage"), listOf("CONNECTED"), listOf("METERED"),
            listOf("NOT_ROAMING"), listOf("UNMETERED", "TEMPORARILY_UNMETERED")), matched)
    }

    @Test
    fun aTrackedValueAgainstTheConstraintHoldsWorkBack() {
        val battery = BatteryNotLowController(ctx, executor)
        val storage = StorageNotLowController(ctx, executor)
        // The tracked value is whether battery or storage is not low, so false holds work back.
        assertEquals(listOf(true, false), listOf(battery.isConstrained(false), battery.isConstrained(true)))
        assertEquals(listOf(true, false), listOf(storage.isConstrained(false), storage.isConstrained(true)))

        val connected = NetworkConnectedController(ctx, executor)
        assertEquals(listOf(true, false), listOf(connected.isConstrained(network(false)), connected.isConstrained(network(true))))
        val metered = NetworkMeteredController(ctx, executor)
        assertEquals(listOf(true, false), listOf(metered.isConstrained(network(true)), metered.isConstrained(network(true, metered = true))))
        val unmetered = NetworkUnmeteredController(ctx, executor)
        assertEquals(listOf(true, false), listOf(unmetered.isConstrained(network(true, metered = true)), unmetered.isConstrained(network(true))))
        val notRoaming = NetworkNotRoamingController(ctx, executor)
        assertEquals(listOf(true, false), listOf(notRoaming.isConstrained(network(true, notRoaming = false)), notRoaming.isConstrained(network(true))))
        // A disconnected network holds work back here even though it is not roaming.
        assertEquals(true, notRoaming.isConstrained(network(false)))
    }
}
