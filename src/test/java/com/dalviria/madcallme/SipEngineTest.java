/*
 * Tests SipEngine directly against a local SIP server, without any UI. Before each test, the setup
 * starts the servers and writes the default preferences for server, domain, port 5060 and username
 * ACCOUNT1. It then collects the SIP states and starts a new engine, which must register with the
 * server. Each test places calls with a preset and uses the server's answer delay to decide
 * whether rejectcall hits a ringing call or an answered one. After each test, the engine is halted
 * before the servers stop.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dalviria.madcallme.utils.Helper;
import com.tech.golosomenyalka.sip.sipua.SipEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import servers.Servers;
import servers.SipServer;

/** The SIP engine's call: a CANCEL while it rings, a BYE once answered, and the callee hanging up. */
@RunWith(RobolectricTestRunner.class)
public class SipEngineTest {
	private List<String> states;
	private Servers servers;
	private SipEngine engine;

	@Before
	public void start() throws Exception {
		// Fresh servers for each test, started before the engine so that its REGISTER has
		// somewhere to go.
		servers = Servers.start(new File("target/servers"));
		Context app = RuntimeEnvironment.getApplication();
		Helper.setContext(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server", "127.0.0.1").putString("domain", "127.0.0.1")
				.putString("port", "5060").putString("username", "ACCOUNT1").commit();
		// Taken before the engine exists, so every state the engine reports ends up in this list.
		states = CallTesting.sipStates();
		engine = new SipEngine();
		engine.StartEngine(app);
	}

	@After
	public void stop() {
		engine.halt();
		servers.stop();
	}

	/**
	 * Polls at most 50 times, 100 ms apart (about 5 s in all). The final check after the loop
	 * means a condition that turns true on the last sleep still counts.
	 */
	private static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		return condition.getAsBoolean();
	}

	@Test
	public void aRingingCallIsCancelledAnAnsweredOneEndsWithBye() throws Exception {
		assertTrue(until(() -> servers.sip.registers().size() == 1));
		assertTrue(servers.sip.registers().get(0).headers.get("from").contains("sip:ACCOUNT1@127.0.0.1"));

		// A 5 s answer delay keeps the call ringing, so rejectcall meets an unanswered call, and
		// the server must mark it "cancelled".
		servers.sip.setAnswerDelay(5000);
		engine.callWithDefaltExt("79001112233", "cat");
		assertTrue(until(() -> servers.sip.calls().size() == 1));
		engine.rejectcall();
		assertTrue(until(() -> "cancelled".equals(servers.sip.calls().get(0).state)));
		assertEquals(SipEngine.STATE_IDLE, engine.getState());

		// With a 100 ms delay the call is answered almost at once, so this rejectcall hangs up a
		// live call and the server marks it "ended".
		servers.sip.setAnswerDelay(100);
		engine.callWithDefaltExt("79001112233", "cat");
		assertTrue(until(() -> engine.getState() == SipEngine.STATE_INCALL));
		SipServer.Request call = servers.sip.calls().get(1);
		assertEquals("cat", call.headers.get("x-vc-preset"));
		engine.rejectcall();
		assertTrue(until(() -> "ended".equals(call.state)));
		// The full history for the two calls: the cancelled call goes outgoing→idle and the
		// answered one goes outgoing→incall→idle.
		assertEquals(List.of("outgoing", "idle", "outgoing", "incall", "idle"), states);
	}

	@Test
	public void theCalleeHangingUpEndsTheCall() throws Exception {
		servers.sip.setAnswerDelay(100);
		engine.callWithDefaltExt("79001112233", "girl");
		assertTrue(until(() -> engine.getState() == SipEngine.STATE_INCALL));
		// The test waits until the server itself sees the call confirmed, so hangUp is sent on an
		// established dialog.
		assertTrue(until(() -> "confirmed".equals(servers.sip.calls().get(0).state)));
		servers.sip.hangUp(servers.sip.calls().get(0));
		assertTrue(until(() -> engine.getState() == SipEngine.STATE_IDLE));
		// The listeners hear the state on the engine's thread, just after it is set.
		assertTrue(until(() -> "idle".equals(states.get(states.size() - 1))));
	}
}
