/*
 * Checks that AssetsManager reads a bundled asset, whole or as a byte range, with exactly the
 * bytes of the file under src/main/assets, and that it gives null for a missing asset or for a
 * range that runs past the end.
 */
package com.obsavik.food;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AssetsManagerTest extends GameHarness
{
	private static final String FONT = "fonts/BPreplayBold.otf";

	@Test
	public void loadsWholeAssetsAndRangesWithinThem() throws Exception
	{
		byte[] aFont = Files.readAllBytes(new File("src/main/assets/" + FONT).toPath());
		assertArrayEquals(aFont, AssetsManager.LoadFile(FONT));
		// The segment arguments are offset then length: offset 100 with length 64 must match bytes
		// 100 to 163 of the file.
		assertArrayEquals(Arrays.copyOfRange(aFont, 100, 164), AssetsManager.LoadFileSegment(FONT, 100, 64));
		assertArrayEquals(Arrays.copyOfRange(aFont, aFont.length - 8, aFont.length),
				AssetsManager.LoadFileSegment(FONT, aFont.length - 8, 8));
	}

	@Test
	public void missingAssetsAndRangesPastTheEndGiveNull() throws Exception
	{
		int nSize = AssetsManager.LoadFile(FONT).length;
		assertNull(AssetsManager.LoadFile("fonts/missing.otf"));
		assertNull(AssetsManager.LoadFileSegment("fonts/missing.otf", 0, 1));
		// Only eight bytes remain from size minus 8, so asking for nine runs one byte past the
		// end.
		assertNull(AssetsManager.LoadFileSegment(FONT, nSize - 8, 9));
	}
}
