/*
 * Cuts every animation sheet known to an AnimationsManager into single-frame PNG files. For each
 * animation name it loads the sheet PNG by that name from a fixed assets folder and steps through
 * up to 50 frame slots of the animation's size, row by row. Each slot that holds any
 * non-transparent pixel is written to the external files area. A missing sheet is only logged, and
 * any exception stops the whole run after printing its trace.
 */
package com.fenrivo.mmo.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.fenrivo.mmo.GdxFileHandle;
import com.solsadex.game.GameContext;
import com.solsadex.game.gui.Animation;
import com.solsadex.game.gui.AnimationsManager;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;

import java.io.File;
import java.io.FileInputStream;

public class AnimationsExcratorTool {
	public AnimationsExcratorTool(GameContext ct) {
		Color c = new Color();
		try {
			AnimationsManager manager = new AnimationsManager(ct);
			for (String s : manager.getAnimations()) {
				Animation a = manager.getAnimation(s);
				String name = a.getName();
				File file = new File("/home/user/git/mmo/Omega/assets/textures/animations/" + name + ".png");
				if (file.exists()) {
					FileInputStream inp = new FileInputStream(file);
					V2d size = a.getSize();
					Pixmap pm1 = new Pixmap(new GdxFileHandle(inp));
					// Sheet width rounded down to whole frames, in pixels: a 500-wide sheet with
					// 96-wide frames gives 480, so slot 7 maps to x = 672 % 480 = 192 on row 672 /
					// 480 = 1.
					int cols = pm1.getWidth() / size.getX() * size.getX();
					for (int i = 0; i < 50; i++) {
						int x = i * size.getX() % cols;
						int y = i * size.getX() / cols;
						if (y * size.getY() < pm1.getHeight()) {
							String save = "tmp/omega/animations/" + name + "_" + i + ".png";
							Pixmap cpy = new Pixmap(size.getX(), size.getY(), Pixmap.Format.RGBA8888);
							cpy.drawPixmap(pm1, 0, 0, x, y * size.getY(), size.getX(), size.getY());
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
					L.d(this, "!!! NO FILE=" + name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
