/*
 * Extracts the building frames used by entities listed in the entities.list asset. Each line is
 * split on spaces: the first field is a numeric id and the second a class name. That class is
 * instantiated by reflection through a GameContext constructor and then filled by
 * UnitsViewLoader.loadLine from the same fields. Only entities whose STOP-state texture pack name
 * starts with "buildings/" go on. Their sheet is loaded from a fixed folder and cut into up to 5
 * slots of the pack size, and each slot with any non-transparent pixel is written under
 * tmp/atlas_source/quest_entities.
 */
package com.fenrivo.mmo.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.fenrivo.mmo.GdxFileHandle;
import com.pelnonor.logic.UnitStateDefinitions;
import com.solsadex.game.GameContext;
import com.solsadex.game.entities.NotImplementedEntityView;
import com.solsadex.game.gui.EntityView;
import com.solsadex.game.gui.UnitsViewLoader;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Pack;
import com.solsadex.game.view.texture.TextureInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class QuesetEntityExcratorTool {

	public QuesetEntityExcratorTool(GameContext ct) {
		Color c = new Color();
		try {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(ct.getFilesManager().openAssetsInputStream("entities.list")))) {
				String line;
				while ((line = r.readLine()) != null) {
					String[] strings = line.split(" ");
					EntityView ev = null;
					try {
						String clName = strings[1];
						// A class name without a dot is resolved in com.solsadex.game.model.entities.
						if (!strings[1].contains("."))
							clName = "com.solsadex.game.model.entities." + clName;
						// Any failure here, such as a missing second field, an unknown class or no
						// GameContext constructor, prints the trace and leaves ev null.
						ev = (EntityView) Class.forName(clName).getConstructor(GameContext.class).newInstance(ct);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (ev == null) {
						// The fallback view is not passed through loadLine.
						ev = new NotImplementedEntityView(ct);
					} else {
						UnitsViewLoader.loadLine(ev, strings);
					}
					// A non-numeric first field throws out of the read loop to the outer catch,
					// ending the whole run.
					int id = Integer.parseInt(strings[0]);
					TextureInfo textureInfo = ev.getTextureInfo(UnitStateDefinitions.STOP);
					if (textureInfo == null || !textureInfo.getPack().getName().startsWith("buildings/"))
						continue;
					Pack pack = ev.getTextureInfo(UnitStateDefinitions.STOP).getPack();
					String name = pack.getName();
					File file = new File("/home/user/git/mmo/MMORPG/assets/textures/" + name + ".png");
					if (file.exists()) {
						FileInputStream inp = new FileInputStream(file);
						V2d size = pack.getSize();
						Pixmap pm1 = new Pixmap(new GdxFileHandle(inp));
						int cols = pm1.getWidth() / size.getX() * size.getX();
						for (int i = 0; i < 5; i++) {
							int x = i * size.getX() % cols;
							int y = i * size.getX() / cols;
							if (y * size.getY() < pm1.getHeight()) {
								// Output names keep the pack name, which still starts with the
								// buildings/ folder, so frames land in a matching subfolder.
								String save = "tmp/atlas_source/quest_entities/" + name + "_" + i + ".png";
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
