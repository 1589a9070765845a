/*
 * Rebuilds one packed sprite atlas as a single 4096x4096 PNG by drawing each region's separate
 * source image back at its place in the packed page. Source files are looked up by region name
 * plus index, or by name alone when the index is -1, and regions without a file are skipped.
 */
package com.fenrivo.mmo.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;

public class AtlasDraw {

	public AtlasDraw() {
		try {
			FileHandle atlasFile = Gdx.files.absolute("/home/user/Documents/omega_big_enemies.atlas");
			TextureAtlas a = new TextureAtlas(atlasFile);
			Array<AtlasRegion> regions = a.getRegions();
			Pixmap dest = new Pixmap(4096, 4096, Pixmap.Format.RGBA8888);
			for (int i = 0; i < regions.size; i++) {
				AtlasRegion r = regions.get(i);
				String path = "/home/user/tmp/omega_atlas_source/units_big/" + r.name + "_" + r.index + ".png";
				if (r.index == -1)
					path = "/home/user/tmp/omega_atlas_source/units_big/" + r.name + ".png";
				FileHandle pngFile = Gdx.files.absolute(path);
				if (pngFile.exists()) {
					Pixmap src = new Pixmap(pngFile);
					int x = r.getRegionX() - (int) r.offsetX;
					// Moves up by the space trimmed from the top, and odd coordinates are then
					// rounded up to even: regionY 100, originalHeight 64, packedHeight 50 and
					// offsetY 4 give 100 - 10 = 90.
					int y = r.getRegionY() - (r.originalHeight - r.packedHeight - (int) r.offsetY);
					if (x % 2 != 0)
						x++;
					if (y % 2 != 0)
						y++;
					dest.drawPixmap(src, x, y);
					src.dispose();
				}
			}
			PixmapIO.writePNG(Gdx.files.absolute("/home/user/Documents/objects2.png"), dest);
			dest.dispose();
			a.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
