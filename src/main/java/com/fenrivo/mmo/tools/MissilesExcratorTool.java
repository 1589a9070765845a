/*
 * Splits missile sprite sheets into single-frame PNGs. For each name in the list, currently only
 * "fish", and each Direction except O, it loads the sheet named name_direction from a fixed
 * folder. It cuts up to 10 slots of size V2d.V48 row by row and writes every slot holding a
 * non-transparent pixel under tmp/atlas_source/objects/throw, with the frame index appended.
 */
package com.fenrivo.mmo.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.fenrivo.mmo.GdxFileHandle;
import com.solsadex.game.GameContext;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Direction;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class MissilesExcratorTool {
	public MissilesExcratorTool(GameContext ct) {
		Color c = new Color();
		try {
			ArrayList<String> pluses = new ArrayList<String>();
			pluses.add("fish");
			for (String plus : pluses) {
				for (Direction d : Direction.values()) {
					if (d.equals(Direction.O))
						continue;
					File file = new File("/home/user/git/mmo/MMORPG/assets/textures/throw/" + plus + "_" + d.getDirectionName() + ".png");
					if (file.exists()) {
						FileInputStream inp = new FileInputStream(file);
						V2d size = V2d.V48;
						Pixmap pm1 = new Pixmap(new GdxFileHandle(inp));
						// Sheet width rounded down to whole slots; slot i sits at i * width modulo
						// this value, on row i * width divided by it.
						int cols = pm1.getWidth() / size.getX() * size.getX();
						for (int i = 0; i < 10; i++) {
							int x = i * size.getX() % cols;
							int y = i * size.getX() / cols;
							if (y * size.getX() < pm1.getHeight()) {
								String save = "tmp/atlas_source/objects/throw/" + plus + "_" + d.getDirectionName() + "_" + i + ".png";
								Pixmap cpy = new Pixmap(size.getX(), size.getY(), Pixmap.Format.RGBA8888);
								cpy.drawPixmap(pm1, 0, 0, x, y * size.getX(), size.getX(), size.getY());
								boolean empty = true;
								for (int xx = 0; xx < size.getX(); xx++) {
									for (int yy = 0; yy < size.getY(); yy++) {
										Color.rgba8888ToColor(c, cpy.getPixel(xx, yy));
										// Color.CLEAR is all-zero RGBA, so a slot is saved as soon
										// as any of its pixels has a non-zero channel.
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
						L.d(this, "!!! NO FILE=" + file.getAbsolutePath());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
