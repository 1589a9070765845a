/*
 * Converts each .atlas file in the internal atlases folder into a binary .bin index of its
 * regions. Regions are grouped by name. For each group the stream holds the name (writeUTF), a
 * frame count as a short, then eight shorts per frame: original size, region position, packed size
 * rounded up to even, and the offsets cast to short. Gaps in frame indices are filled with
 * all-zero entries, so a frame's position in the stream matches its index. Groups come out in
 * HashMap order, so their order in the file is not fixed.
 */
package com.fenrivo.mmo.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;
import com.solsadex.game.util.L;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

public class AtlasExtractor {
	public AtlasExtractor() {
		try {
			for (FileHandle f : Gdx.files.internal("atlases").list()) {
				if (!f.extension().equals("atlas"))
					continue;
				TextureAtlas a = new TextureAtlas(f);
				Array<AtlasRegion> regions = a.getRegions();
				HashMap<String, Array<AtlasRegion>> regionsMap = new HashMap<String, Array<AtlasRegion>>();
				for (int i = 0; i < regions.size; i++) {
					AtlasRegion r = regions.get(i);
					Array<AtlasRegion> array = regionsMap.get(r.name);
					if (array == null) {
						array = a.findRegions(r.name);
						regionsMap.put(r.name, array);
					}
				}
				DataOutputStream dos = new DataOutputStream(
						new FileOutputStream("/home/user/games/android/ft_assets/atlases/" + f.nameWithoutExtension() + ".bin"));
				for (String key : regionsMap.keySet()) {
					Array<AtlasRegion> value = regionsMap.get(key);
					AtlasRegion region = value.get(0);
					dos.writeUTF(region.name);
					int index = -1;
					for (int i = 0; i < value.size; i++) {
						AtlasRegion r = value.get(i);
						if (r.index > index) {
							index = r.index;
						}
					}
					// The count is the highest index plus one: indices 0, 1 and 3 give 4 while
					// only three regions exist, which is logged. A highest index of 0 or -1 forces
					// a count of 1.
					int set = index + 1;
					if (set != value.size) {
						if (index != -1) {
							L.d(this, "fucked = " + region.name + " real size=" + set);
						}
					}
					if (index <= 0)
						set = 1;
					dos.writeShort(set);
					int writeCount = 0;
					for (int i = 0; i < value.size; i++) {
						AtlasRegion r = value.get(i);
						if (i != r.index && r.index != -1) {
							if (index != -1) {
								L.d(this, " i=" + i + " r.index=" + r.index);
								// pad missing frame indices with empty entries
								int delta = r.index - writeCount;
								for (int z = 0; z < delta; z++) {
									L.d(this, "add");
									dos.writeShort(0);
									dos.writeShort(0);
									dos.writeShort(0);
									dos.writeShort(0);
									dos.writeShort(0);
									dos.writeShort(0);
									dos.writeShort(0);
									dos.writeShort(0);
									writeCount++;
								}
							}
						}
						int regionX = r.getRegionX();
						int regionY = r.getRegionY();
						dos.writeShort(r.originalWidth);
						dos.writeShort(r.originalHeight);
						dos.writeShort(regionX);
						dos.writeShort(regionY);
						dos.writeShort(r.packedWidth % 2 == 0 ? r.packedWidth : r.packedWidth + 1);
						dos.writeShort(r.packedHeight % 2 == 0 ? r.packedHeight : r.packedHeight + 1);
						dos.writeShort((short) r.offsetX);
						dos.writeShort((short) r.offsetY);
						writeCount++;
					}
					System.out.println("writecount=" + writeCount + " set=" + set + " name=" + region.name);
				}
				dos.flush();
				dos.close();
				a.dispose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
