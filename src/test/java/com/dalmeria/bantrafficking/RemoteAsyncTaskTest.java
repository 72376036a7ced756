/*
 * Runs a probe subclass of RemoteAsyncTask through each way a run can end, and checks which
 * callbacks fire, in what order and on which thread. Each callback appends its name to a
 * thread-safe list, with "off main" added when it ran off the main looper. ended() idles the main
 * looper in a loop until the expected count arrives or ten seconds pass, because the work runs on
 * another thread and results post back to the main one. setUp builds an AppHost so the app context
 * exists.
 */
package com.dalmeria.bantrafficking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalmeria.studio.Global;
import com.dalmeria.studio.RemoteAsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** How the framework's background task ends: the rules the loaders and the developer menu rest on. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAsyncTaskTest
{
	/**
	 * Never counted down, so any work that awaits it blocks; the timeout and cancel tests rely on
	 * that.
	 */
	private final CountDownLatch mNever = new CountDownLatch(1);

	/** Records which of its callbacks ran, and whether on the main thread. */
	private static class Probe extends RemoteAsyncTask<String>
	{
		final List<String> calls = new CopyOnWriteArrayList<>();
		private final Callable<String> mWork;
		private final boolean mNetwork;

		Probe(boolean network, Callable<String> work)
		{
			mNetwork = network;
			mWork = work;
		}

		private void call(String name)
		{
			// An empty suffix means the main thread, so every expected list also checks the
			// thread.
			calls.add(name + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
		}

		@Override
		protected void onPreExecute()
		{
			call("pre");
		}

		@Override
		protected String doInBackground() throws Exception
		{
			return mWork.call();
		}

		@Override
		protected void onSuccess(String result)
		{
			call("success " + result);
		}

		@Override
		protected void onCancelled()
		{
			call("cancelled");
		}

		@Override
		protected void onError_NoNetwork()
		{
			call("no network");
		}

		@Override
		protected void onError_NetworkTimeout()
		{
			call("timeout");
		}

		@Override
		protected void onError_Other(Exception e)
		{
			call("other " + e.getMessage());
		}

		@Override
		protected boolean requiresNetworkConnection()
		{
			return mNetwork;
		}
	}

	@Before
	public void setUp()
	{
		new AppHost();
	}

	private static List<String> ended(Probe probe, int calls) throws InterruptedException
	{
		// The ten-second deadline keeps a missing callback from hanging the test. The list is
		// returned as it stands, so a failed assertion shows what did arrive.
		long end = System.currentTimeMillis() + 10000;
		while (probe.calls.size() < calls && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return probe.calls;
	}

	private static List<String> run(Probe probe, int calls) throws InterruptedException
	{
		// The second argument is the timeout: the slow test passes 2 and idles the looper 3
		// seconds to go past it.
		probe.execute(AppHost.app(), 5);
		return ended(probe, calls);
	}

	@Test
	public void eachOutcomeReachesItsCallbackOnTheMainThread() throws InterruptedException
	{
		assertEquals(Arrays.asList("pre", "success done"), run(new Probe(true, () -> "done"), 2));
		assertEquals(Arrays.asList("pre", "other broken"), run(new Probe(true, () -> { throw new IOException("broken"); }), 2));
		// A SocketTimeoutException from the work is reported as a network timeout, not through
		// onError_Other.
		assertEquals(Arrays.asList("pre", "timeout"), run(new Probe(true, () -> { throw new SocketTimeoutException("slow"); }), 2));
	}

	@Test
	public void aRunPastItsTimeoutTimesOutAndACancelledOneIsCancelled() throws InterruptedException
	{
		Probe slow = new Probe(true, () -> { mNever.await(); return "late"; });
		// Idling the main looper for 3 seconds moves its clock past the 2-second timeout, so the
		// blocked run ends as a timeout.
		slow.execute(AppHost.app(), 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Arrays.asList("pre", "timeout"), ended(slow, 2));

		Probe cancelled = new Probe(true, () -> { mNever.await(); return "late"; });
		// With a null timeout only cancel(true) ends the run, and onCancelled follows pre.
		cancelled.execute(AppHost.app(), null).cancel(true);
		assertEquals(Arrays.asList("pre", "cancelled"), ended(cancelled, 2));
	}

	@Test
	public void withoutANetworkOnlyATaskThatNeedsNoneRuns() throws InterruptedException
	{
		Global.setDebugNetworkConnection(Global.NETWORK_NONE);
		// A task that needs the network stops before onPreExecute, so only the no-network callback
		// is listed; one that needs none runs as usual.
		assertEquals(Arrays.asList("no network"), run(new Probe(true, () -> "fetched"), 1));
		assertEquals(Arrays.asList("pre", "success local"), run(new Probe(false, () -> "local"), 2));
	}
}
