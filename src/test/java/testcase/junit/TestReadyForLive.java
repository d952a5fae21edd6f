/*
 * Checks through JUnit that two static BaseServerManager flags hold release values: live server on
 * and debug mode off.
 */
package testcase.junit;

import com.welrelia.mauread.promoking.server.BaseServerManager;

import junit.framework.TestCase;

import org.junit.Test;

public class TestReadyForLive extends TestCase {

	@Test
	public void testLiveURL() {
		// Reads the static flag directly, with no setup and no server call.
		assertTrue(BaseServerManager.isLiveServer);
	}

	@Test
	public void testDebugModeOff() {
		assertFalse(BaseServerManager.isDebug);
	}

}
