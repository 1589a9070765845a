/*
 * Splits the eight NPC texture sheets, npc0 to npc7, into single-frame PNGs. Each sheet is
 * described by a TexturePack with V2d.V96 and loaded from a fixed folder by pack name. It is cut
 * into up to 100 slots of the pack size in row-major order, and each slot with any non-transparent
 * pixel is written under tmp/atlas_source/npc.
 */
package com.fenrivo.mmo.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.fenrivo.mmo.GdxFileHandle;
import com.solsadex.game.TexturePack;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Pack;

import java.io.File;
import java.io.FileInputStream;

public class NpcExcratorTool {

	public NpcExcratorTool() {
		try {
			Color c = new Color();
			for (int zz = 0; zz < 8; zz++) {
				Pack pack = new TexturePack("npc" + zz, V2d.V96);
				String name = pack.getName();
				File file = new File("/home/user/git/mmo/MMORPG/assets/textures/" + name + ".png");
				if (file.exists()) {
					FileInputStream inp = new FileInputStream(file);
					V2d size = pack.getSize();
					Pixmap pm1 = new Pixmap(new GdxFileHandle(inp));
					int cols = pm1.getWidth() / size.getX() * size.getX();
					for (int i = 0; i < 100; i++) {
						int x = i * size.getX() % cols;
						int y = i * size.getX() / cols;
						if (y * size.getX() < pm1.getHeight()) {
							// Files are numbered across sheets as sheet * 100 + slot, so sheet 3
							// slot 7 becomes npc307; the 100-slot cap keeps these numbers from
							// colliding.
							String save = "tmp/atlas_source/npc/npc" + (zz * 100 + i) + ".png";
							Pixmap cpy = new Pixmap(size.getX(), size.getY(), Pixmap.Format.RGBA8888);
							cpy.drawPixmap(pm1, 0, 0, x, y * size.getX(), size.getX(), size.getY());
							boolean empty = true;
							for (int xx = 0; xx < size.getX(); xx++) {
								for (int yy = 0; yy < size.getY(); yy++) {
									Color.rgba8888ToColor(c, cpy.getPixel(xx, yy));
									if (!c.equals(Color.CLEAR)) {
										empty = false;
									}
								}
							}
							if (!empty) {
								PixmapIO.writePNG(Gdx.files.external(save), cpy);
							}
							cpy.dispose();
							IOUtil.closeQuietly(inp);
						}
					}
					pm1.dispose();
				} else {
					// A missing sheet is only logged, and the next sheet is tried.
					L.d(this, "!!! NO FILE=" + name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
