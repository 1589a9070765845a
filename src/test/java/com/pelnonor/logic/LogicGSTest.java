package com.pelnonor.logic;

import static org.junit.Assert.*;

import com.solsadex.game.LogicHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class LogicGSTest {

	@Test
	public void wideTextWrapsAtHalfTheWidth() {
		assertEquals("ab cd\nef", LogicHelper.wrapText(null, 6, "ab cd ef"));
		assertEquals("日本\n語の\n本文", LogicHelper.wrapText(null, 8, "日本 語の 本文"));
		assertEquals("한국\n어로", LogicHelper.wrapText(null, 8, "한국 어로"));
	}

	@Test
	public void packetListsLoseControlCharacters() {
		assertEquals(Arrays.asList("bob", "ann"),
				LogicGS.getPacketArray(new ArrayList<>(Arrays.asList("\u0003bob", "ann\u0003"))));
		assertTrue(LogicGS.getPacketArray(null).isEmpty());
	}

	@Test
	public void aSystemLocaleWithARegionGetsItsLanguage() {
		assertEquals(new Locale("ru"), LogicGS.getLocale("ru_RU"));
		assertEquals(Locale.TRADITIONAL_CHINESE, LogicGS.getLocale("zh_TW"));
		assertEquals(LogicGS.DEFAULT_LANG, LogicGS.getLocale("xx_YY"));
	}
}
