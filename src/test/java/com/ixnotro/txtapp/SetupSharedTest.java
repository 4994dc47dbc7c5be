/*
 * Checks SetupShared's defaults after the first initSetupShared. It then checks that values passed
 * to its setters are read back after initSetupShared is called again.
 */
package com.ixnotro.txtapp;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupSharedTest {

	@Test
	public void settingsStartAtTheirDefaultsAndAreKeptForTheNextReading() {
		SetupShared.initSetupShared(RuntimeEnvironment.getApplication());
		assertEquals(1, SetupShared.getEffectNum());		// paper-like page turning
		assertEquals(0, SetupShared.getBackgroundNum());
		assertEquals(Color.BLACK, SetupShared.getFontColor());
		assertEquals(-1, SetupShared.getLight());			// system brightness

		SetupShared.setBackgroundNum(3);
		SetupShared.setFontColor(Color.BLUE);
		// The default font size is not asserted; only the value kept after initialising again is
		// checked.
		SetupShared.setFontSize(26);
		SetupShared.setLight(40);

		// The reader initialises SetupShared again each time it opens.
		SetupShared.initSetupShared(RuntimeEnvironment.getApplication());
		assertEquals(3, SetupShared.getBackgroundNum());
		assertEquals(Color.BLUE, SetupShared.getFontColor());
		assertEquals(26, SetupShared.getFontSize());
		assertEquals(40, SetupShared.getLight());
	}
}
