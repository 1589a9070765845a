/*
 * Builds a map of perks keyed by id from the tab-separated skills list in the assets. For a
 * language other than English, it then overlays names and descriptions from a per-language
 * translation file. Any exception stops loading and is logged, and the perks read up to that point
 * are returned. The reader is closed in the finally block whichever way loading ends.
 */
package com.pelnonor.logic;

import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class PerksLoader {
	private static final String SKILLS_LIST_FILE = "skills.list";
	
	public static HashMap<Integer, Perk> loadSkills(FilesManager fm, String language) {
		HashMap<Integer, Perk> res = new HashMap<Integer, Perk>();
		BufferedReader br = null;
		
		try {
			br = new BufferedReader(new InputStreamReader(fm.openAssetsInputStream(SKILLS_LIST_FILE)));
			
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				// Columns are id, parent ids, tile, category name, level, type, name and
				// description; a line with fewer than eight columns throws and ends loading.
				String[] p = line.split("\t");				
				
				int id = Integer.parseInt(p[0]);
				String parentId = p[1];
				ArrayList<Integer> parentIds = new ArrayList<Integer>();
				// Several parents are joined by colons, so "3:7" gives [3, 7]; a single value
				// gives a one-element list.
				if(parentId.contains(":")) {
					String[] ids = parentId.split(":");
					
					for(int i = 0; i < ids.length; i++) {
						parentIds.add(Integer.parseInt(ids[i]));
					}
				} else {
					parentIds.add(Integer.parseInt(p[1]));
				}
				int tile = Integer.parseInt(p[2]);
				// Stores the ordinal of the PerkCategory constant named in column 3, upper-cased
				// first; an unknown name throws.
				int category = PerkCategory.valueOf(p[3].toUpperCase()).ordinal();
				int level = Integer.parseInt(p[4]);
				PerkType type = null;
				String typeName = p[5].toUpperCase();
				int cooldown = -1;
				int activeTime = -1;
				
				// malformed type definitions leave the perk without a type
				try {
					// A type written as NAME:active:cooldown, e.g. X:5:30, sets active time 5 and
					// cooldown 30 before the name is resolved.
					if(typeName.contains(":")) {
						String[] sl = typeName.split(":");
						typeName = sl[0];
						activeTime = Integer.valueOf(sl[1]);
						cooldown = Integer.valueOf(sl[2]);
					}
					
					type = PerkType.valueOf(typeName);
				} catch(Exception e) {
					
				}
				
				String name = p[6];
				String description = p[7];
				boolean implemented = !description.contains("#TODO");
				
				// A repeated id replaces the perk read earlier.
				res.put(id, new Perk(id, parentIds, tile, category, level, type, name, description, cooldown, activeTime, implemented));
			}
			
			// A null, empty or "en" language keeps the base text.
			if(language != null && !language.equals("en") && !language.equals("")) {
				// Lines are id, name and an optional description; ids not in the base file and
				// lines without a name are skipped.
				IOUtil.closeQuietly(br);
				// The translation file is decoded as UTF-8, while the base file uses the platform
				// default charset.
				br = new BufferedReader(new InputStreamReader(fm.openAssetsInputStream("translations/skills_" + language + ".list"), "UTF-8"));
	
				for (String line = br.readLine(); line != null; line = br.readLine()) {
					String[] p = line.split("\t");
					if (p.length < 2) {
						continue;
					}
					int id = Integer.parseInt(p[0]);
					String name = p[1];
					Perk skill = res.get(id);
					if(skill != null){
						if(p.length > 2) {
							skill.setDescription(p[2]);
						}
						skill.setName(name);
					}
				}
			}
		} catch (Exception e) {
			L.error(PerksLoader.class, "Error loading skills", e);
			e.printStackTrace();
		} finally {
			IOUtil.closeQuietly(br);
		}
		
		return res;
	}
}
