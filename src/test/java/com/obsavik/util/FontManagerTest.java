/*
 * Checks FontManager's glyph textures: their size grows with text length and with the font, and a
 * bad font id or a text too wide for its font gives null.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obsavik.food.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontManagerTest extends GameHarness
{
	/** Width, height and the count of opaque pixels of a glyph texture. */
	private static int[] texture(String szText, int nFontID)
	{
		// The info holds width and height at 0 and 1, then width × height pixels; a pixel counts
		// as opaque when its top eight bits, read unsigned with >>>, are non-zero.
		int[] aInfo = FontManager.GetTextureInfo(szText, nFontID);
		int nOpaque = 0;
		for (int i = 2; i < 2 + aInfo[0] * aInfo[1]; i++) {
			if ((aInfo[i] >>> 24) != 0) {
				nOpaque++;
			}
		}
		return new int[] { aInfo[0], aInfo[1], nOpaque };
	}

	@Test
	public void drawsGlyphsInTheGameFontAtTheFontsSize()
	{
		int[] aOne = texture("A", 0);
		assertTrue(aOne[0] > 0 && aOne[1] > 0 && aOne[2] > 0);
		int[] aThree = texture("AAA", 0);
		// Three glyphs make a texture more than twice as wide as one glyph but of the same height.
		assertTrue(aThree[0] > 2 * aOne[0]);
		assertEquals(aOne[1], aThree[1]);
		int[] aLarge = texture("A", 2);
		assertTrue(aLarge[0] > aOne[0] && aLarge[1] > aOne[1]);
		// Font 2 draws larger than font 0 in both directions, and font 18 draws narrower.
		assertTrue(texture("A", 18)[0] < aOne[0]);
	}

	@Test
	public void badFontIdsAndTextsTooWideGiveNull()
	{
		// Ids 22 and -1 are out of range, and "WWWW" is too wide for font 2, so each gives null.
		assertNull(FontManager.GetTextureInfo("A", 22));
		assertNull(FontManager.GetTextureInfo("A", -1));
		assertNull(FontManager.GetTextureInfo("WWWW", 2));
	}
}
