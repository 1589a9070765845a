/*
 * Checks that PerksLoader.loadSkills reads skills.list into perks keyed by id, overlays names and
 * descriptions from the language's translation file, and keeps perks read before a malformed row
 * or with malformed timings.
 */
package com.pelnonor.logic;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class PerksLoaderTest {
	private static final String SKILLS = "1\t-1\t5\tStrength\t1\tPASSIVE\tMight\tStronger\n"
			+ "2\t1:3\t6\tagility\t2\tPASSIVE:5:30\tDash\tRun #TODO\n"
			+ "3\t1\t7\tENDURANCE\t1\tPASSIVE:x\tTough\tHard\n";

	@Test
	public void loadsColumnsTimingsAndTranslation() {
		AssetsFiles fm = new AssetsFiles().put("skills.list", SKILLS)
				.put("translations/skills_ru.list", "2\tРывок\tБег\n1\tСила\n9\tNone\n");
		HashMap<Integer, Perk> perks = PerksLoader.loadSkills(fm, "ru");

		assertEquals(3, perks.size());
		Perk might = perks.get(1);
		assertEquals(Arrays.asList(-1), might.getParentId());
		assertEquals(5, might.getViewId());
		assertEquals(PerkCategory.STRENGTH.ordinal(), might.getCategory());
		assertEquals(PerkType.PASSIVE, might.getType());
		assertEquals(-1, might.getCooldownTime());
		assertTrue(might.isImplemented());
		assertEquals("Сила", might.getName());
		assertEquals("Stronger", might.getDescription());

		Perk dash = perks.get(2);
		assertEquals(Arrays.asList(1, 3), dash.getParentId());
		assertEquals(PerkCategory.AGILITY.ordinal(), dash.getCategory());
		assertEquals(2, dash.getLevel());
		assertEquals(5, dash.getActiveTime());
		assertEquals(30, dash.getCooldownTime());
		assertFalse(dash.isImplemented());
		assertEquals("Рывок", dash.getName());
		assertEquals("Бег", dash.getDescription());

		// malformed timings leave the perk without a type, but it is kept
		assertNull(perks.get(3).getType());
	}

	@Test
	public void aMalformedLineKeepsThePerksBeforeIt() {
		AssetsFiles fm = new AssetsFiles().put("skills.list", SKILLS + "x\tbroken\n");
		HashMap<Integer, Perk> perks = PerksLoader.loadSkills(fm, "en");
		assertEquals("Tough", perks.get(3).getName());
		assertEquals(Arrays.asList("skills.list"), fm.opened);
	}
}
