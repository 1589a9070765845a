/*
 * Checks that ItemManager parses a tab-separated item list and an optional per-locale translation
 * file, both served from an in-memory AssetsFiles, under the OMEGA game type. The list mixes good
 * rows with an unknown type, an unknown param, a row too short to load and an escaped newline, so
 * the tests pin down which parts of a bad row still load. Other tests check ids built from a core
 * id, random draws over the loaded rows, and how loaded params feed ItemHelper's class and level
 * checks.
 */
package com.pelnonor.logic;

import static org.junit.Assert.*;

import com.solsadex.game.GAME;
import com.solsadex.game.GS;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class ItemManagerTest {
	/**
	 * Columns are id, texture position, type, name, then either space-separated KEY:VALUE params
	 * followed by a description, or a description alone; the final two-column row is expected to
	 * be dropped, as the random draws show.
	 */
	private static final String ITEMS = "-1\t0\tEMPTY\tUnknown\n"
			+ "1\t10\tWEAPON\tShort Sword\tSUBTYPE:SWORD DAMAGE:5 OUTFIT:sword:2 SOUND:slash\tA blade\n"
			+ "2\t11\tAMMO\tBullets\tAMMO_COUNT:3 STACKABLE:1\n"
			+ "3\t12\tFOOD\tApple\tTasty: eat it\\nnow\n"
			+ "4\t13\tNO_SUCH_TYPE\tGem\tBOGUS:1 MATRIX:1,0.5,2 WORK_TYPE:FISHING\n"
			+ "5\t15\tSHIELD\tBuckler\tLEVEL:3\n"
			+ "499\t14\tTOOL\tHammer\tHits\tOnly in MMO\n"
			+ "too\tshort\n";

	@BeforeClass
	public static void omega() {
		// A static, set once for the class before any ItemManager is built.
		GS.gameType = GAME.OMEGA;
	}

	private static AssetsFiles files() {
		return new AssetsFiles().put("items.list", ITEMS)
				.put("translations/items_zh_TW.list", "1\t短剑\t刀\n3\t苹果\n77\tNobody\n");
	}

	@Test
	public void loadsFieldsParamsAndTheLocaleTranslation() {
		AssetsFiles fm = files();
		ItemManager m = new ItemManager(fm, LogicGS.getLanguageFile(Locale.TRADITIONAL_CHINESE));

		Item sword = m.createItemById(1);
		assertEquals(ItemType.WEAPON, sword.getType());
		assertEquals(10, sword.getTexturePosition());
		assertEquals(WeaponType.SWORD.ordinal(), sword.getParam(ItemParam.SUBTYPE));
		assertEquals(5, sword.getParam(ItemParam.DAMAGE));
		assertEquals("sword:2", sword.getOutfit());
		assertEquals("slash", sword.getSound());
		assertEquals("短剑", sword.getName());
		assertEquals("刀", sword.getDescription());

		Item apple = m.createItemById(3);
		assertEquals("苹果", apple.getName());
		// This row's fifth column holds no params, so it is read as the description, and its
		// escaped \n becomes a real newline.
		assertEquals("Tasty: eat it\nnow", apple.getDescription());

		// an unknown type and an unknown param are skipped, the rest of the line still loads
		Item gem = m.createItemById(4);
		assertEquals(ItemType.EMPTY, gem.getType());
		assertEquals(WorkType.FISHING.getId(), gem.getParam(ItemParam.WORK_TYPE));
		// MATRIX is a comma list of floats, compared exactly with a delta of 0.
		assertArrayEquals(new float[] {1, 0.5f, 2}, gem.getColorMatrix(), 0);

		// For this row the test expects the fifth column, not the sixth, as the description.
		assertEquals("Hits", m.createItemById(499).getDescription());
		assertEquals(499, m.getLastItemId());
		assertEquals(1, m.getItems(ItemType.AMMO).size());
		// The locale resolves to the zh_TW translation file, and opened lists the names in the
		// order they were read.
		assertEquals(Arrays.asList("items.list", "translations/items_zh_TW.list"), fm.opened);
	}

	@Test
	public void packedIdsStackAmmoAndFallBack() {
		ItemManager m = new ItemManager(files());

		Item bullets = m.createItemById(2);
		// The id carries more than the core id: it is 2000020300 while getCoreId still gives 2,
		// and AMMO_COUNT sets the count to 3.
		assertEquals(2000020300, bullets.getId());
		assertEquals(2, bullets.getCoreId());
		assertEquals(3, bullets.getCount());
		assertEquals("Bullets", bullets.getName());

		Item stack = m.createItemById(m.createStackableItemId(1, 4, 0));
		assertEquals(ItemType.WEAPON, stack.getType());
		assertEquals(4, stack.getCount());

		Item entity = m.createItemById(m.createEntityItemId(1, 3, 7));
		assertEquals(ItemType.BEAST, entity.getType());
		assertEquals(1, entity.getCoreId());
		assertEquals(3, entity.getValue1());
		assertEquals(7, entity.getValue2());

		// Id 77 appears only in the translation file, not in items.list, so no such item exists.
		assertFalse(m.createItemById(77).exists());

		// a random item is any listed one, whatever its id
		HashSet<Integer> drawn = new HashSet<>();
		// With seven loadable rows and 500 draws, the chance that a row is never drawn is about 7
		// × (6/7)^500, near e^-75, so the check is effectively deterministic.
		for (int i = 0; i < 500; i++) {
			drawn.add(m.getRandomItem().getId());
		}
		// The set includes -1 from the EMPTY row but not the too-short row.
		assertEquals(new HashSet<>(Arrays.asList(-1, 1, 2, 3, 4, 5, 499)), drawn);
	}

	@Test
	public void loadedParamsDecideWhoMayUseAnItem() {
		ItemManager m = new ItemManager(files());
		Item sword = m.createItemById(1), shield = m.createItemById(5);
		assertTrue(ItemHelper.isForCharacterClass(WeaponType.SWORD, sword));
		assertFalse(ItemHelper.isForCharacterClass(WeaponType.BOW, sword));
		// The shield row has no SUBTYPE, yet it is accepted for a sword user and refused for a
		// wand user.
		assertTrue(ItemHelper.isForCharacterClass(WeaponType.SWORD, shield));
		assertFalse(ItemHelper.isForCharacterClass(WeaponType.WAND, shield));
		// LEVEL:3 makes 3 the lowest level that passes.
		assertFalse(ItemHelper.checkLevelRequirement(shield, 2));
		assertTrue(ItemHelper.checkLevelRequirement(shield, 3));
	}

	@Test
	public void englishOrAMissingTranslationKeepsBaseNames() {
		AssetsFiles fm = files();
		assertEquals("Short Sword", new ItemManager(fm, "en").createItemById(1).getName());
		// English loads no translation, so only the list is opened; this is checked before the
		// German manager is built, because the record is shared.
		assertEquals(Arrays.asList("items.list"), fm.opened);
		assertEquals("Short Sword", new ItemManager(fm, "de").createItemById(1).getName());
	}
}
