// Stand-in for the game's sprite renderer, which cannot be had here: a plain View that TowerGameActivity's
// game thread draws each frame into with android.graphics. It walks the Playable tree and draws each
// sprite's frame from its pack's PNG in assets (textures/<pack name>.png, a sheet of the pack's cell
// size; frame = texture position + texture number) or its TextInfo text, at its position and
// requested size, after the map of the registered TiledBackground: under each big tile the ground
// (textures/ground.png, 32-pixel cells, frame = ground type, stretched over the 512-pixel big tile),
// then its tiles (textures/tiles/<terrain>.png, 32-pixel cells, frame = subtype). Game positions
// have y upwards and are sprite centres; shiftable sprites are in world pixels, seen from the camera.
package com.solsadex.android.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.fenrivo.mmo.EngineStatics;
import com.solsadex.game.ClientGS;
import com.solsadex.game.Scenario;
import com.solsadex.game.TexturePack;
import com.solsadex.game.gui.EntityView;
import com.solsadex.game.model.BigTile;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.Tile;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.Pack;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SpriteRenderer extends View {

	private static final Object MISSING = new Object();

	private final FilesManager filesManager;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect src = new Rect();
	private final RectF dst = new RectF();
	private final ArrayList<Pack> loaded = new ArrayList<Pack>();
	private final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();
	private Bitmap frame;
	private Bitmap back;
	private float scale;
	private V2f camera;

	public SpriteRenderer(Context context, FilesManager filesManager) {
		super(context);
		this.filesManager = filesManager;
	}

	/**
	 * Draws a frame on the calling (game) thread; the view shows it on its next onDraw.
	 * visibleWorld is the size of the world shown, centred on camera.
	 */
	public void draw(Playable root, TiledBackground tiledBackground, V2f camera, V2d visibleWorld) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		if (back == null || back.getWidth() != width || back.getHeight() != height) {
			back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		this.camera = camera;
		scale = (float) width / visibleWorld.getX();
		Canvas canvas = new Canvas(back);
		canvas.drawColor(Color.BLACK);
		if (tiledBackground != null) {
			Pack ground = TexturePack.getTexture("ground", V2d.V32);
			for (int x = 0; x < tiledBackground.getMapTilesSize().getX(); x++) {
				for (int y = 0; y < tiledBackground.getMapTilesSize().getY(); y++) {
					BigTile bigTile = tiledBackground.getBigTile(x, y);
					V2d position = bigTile.getPosition();
					drawTile(canvas, ground, bigTile.getGroundType(), position.getX(), position.getY(), tiledBackground.getBigTileSize());
					for (Tile tile : bigTile.getTiles()) {
						drawTile(canvas, TexturePack.getTexture("tiles/" + tile.getTerrain(), V2d.V32), tile.getSubtype(),
								position.getX() + tile.getPosition().getX() * 32, position.getY() + tile.getPosition().getY() * 32, 32);
					}
				}
			}
		}
		draw(canvas, root, 0, 0);
		synchronized (this) {
			Bitmap shown = frame;
			frame = back;
			back = shown;
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			if (frame != null) {
				canvas.drawBitmap(frame, 0, 0, null);
			}
		}
	}

	/**
	 * The sheet of the pack, loaded once from assets into the pack's private data; null when there
	 * is no such PNG.
	 */
	public Bitmap load(Pack pack) {
		Object data = pack.getPrivateData();
		if (data == null) {
			InputStream in = filesManager.openAssetsInputStream(EngineStatics.TEXTURES_DIR + "/" + pack.getName() + ".png");
			data = in == null ? MISSING : BitmapFactory.decodeStream(in);
			IOUtil.closeQuietly(in);
			pack.setPrivateData(data);
			loaded.add(pack);
		}
		return data instanceof Bitmap ? (Bitmap) data : null;
	}

	/**
	 * The font by name from assets (fonts/<name>.ttf), the game's default font for null.
	 */
	public synchronized Typeface getTypeface(String font) {
		if (font == null) {
			font = ClientGS.getDefaultFont();
		}
		Typeface typeface = typefaces.get(font);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font + ".ttf");
			} catch (RuntimeException e) {
				typeface = Typeface.DEFAULT;
			}
			typefaces.put(font, typeface);
		}
		return typeface;
	}

	/**
	 * Frees the loaded sheets and empties the packs' private data.
	 */
	public void release() {
		for (Pack pack : loaded) {
			if (pack.getPrivateData() instanceof Bitmap) {
				((Bitmap) pack.getPrivateData()).recycle();
			}
			pack.setPrivateData(null);
		}
		loaded.clear();
	}

	// x, y: the parent's position, added to relatively positioned sprites
	private void draw(Canvas canvas, Playable playable, float x, float y) {
		SpriteModel sprite = playable.getSpriteModel();
		if (sprite != null) {
			sprite.updatePosition();
			sprite.updateAnimation();
			if (!sprite.isContainsRelativePositioning()) {
				x = 0;
				y = 0;
			}
			x += sprite.getPosition().getX();
			y += sprite.getPosition().getY();
			if (playable.drawParentFirst()) {
				drawSprite(canvas, sprite, x, y);
			}
		}
		ArrayList<Playable> playables = playable.getContainedPlayables();
		for (int i = 0; i < playables.size(); i++) {
			draw(canvas, playables.get(i), x, y);
		}
		if (sprite != null && !playable.drawParentFirst()) {
			drawSprite(canvas, sprite, x, y);
		}
		// an entity's life bar, label, marks and context menu around it; the buttons of a map point
		if (playable instanceof EntityView) {
			drawAll(canvas, ((EntityView) playable).getForeGroundPlayables(), x, y);
			drawAll(canvas, ((EntityView) playable).getContextButtons(), x, y);
		} else if (playable instanceof Scenario) {
			drawAll(canvas, new ArrayList<Playable>(((Scenario) playable).getContextButtons()), x, y);
		}
	}

	private void drawAll(Canvas canvas, ArrayList<Playable> playables, float x, float y) {
		for (int i = 0; i < playables.size(); i++) {
			draw(canvas, playables.get(i), x, y);
		}
	}

	private void drawSprite(Canvas canvas, SpriteModel sprite, float x, float y) {
		float s = sprite.isShiftable() ? scale : 1;
		float screenX = sprite.isShiftable() ? (x - camera.getX()) * s + getWidth() / 2f : x;
		float screenY = sprite.isShiftable() ? getHeight() / 2f - (y - camera.getY()) * s : getHeight() - y;
		TextureInfo textureInfo = sprite.getTextureInfo();
		if (textureInfo != null) {
			V2d size = sprite.getRequestedSize();
			dst.set(screenX - size.getX() * s / 2, screenY - size.getY() * s / 2, screenX + size.getX() * s / 2,
					screenY + size.getY() * s / 2);
			for (Pack pack : textureInfo.getPacks()) {
				drawFrame(canvas, pack, textureInfo.getPosition() + sprite.getTextureNumber());
			}
		}
		TextInfo textInfo = sprite.getTextInfo();
		if (textInfo != null && textInfo.getText() != null) {
			drawText(canvas, textInfo, screenX, screenY, s);
		}
	}

	// x, y: the world position of the tile's lower left corner
	private void drawTile(Canvas canvas, Pack pack, int number, int x, int y, int size) {
		float left = (x - camera.getX()) * scale + getWidth() / 2f;
		float bottom = getHeight() / 2f - (y - camera.getY()) * scale;
		dst.set(left, bottom - size * scale, left + size * scale, bottom);
		if (dst.intersects(0, 0, getWidth(), getHeight())) {
			drawFrame(canvas, pack, number);
		}
	}

	// draws the frame into dst
	private void drawFrame(Canvas canvas, Pack pack, int number) {
		Bitmap sheet = load(pack);
		if (sheet == null) {
			return;
		}
		V2d cell = pack.getSize();
		int columns = Math.max(1, sheet.getWidth() / cell.getX());
		int left = number % columns * cell.getX();
		int top = number / columns * cell.getY();
		src.set(left, top, left + cell.getX(), top + cell.getY());
		paint.setColorFilter(pack.getColorMatrix() == null ? null : new ColorMatrixColorFilter(pack.getColorMatrix()));
		canvas.drawBitmap(sheet, src, dst, paint);
	}

	// x: the text's left edge, centre or right edge by its alignment; y: the first line's baseline,
	// or the middle of the lines when vertically centred
	private void drawText(Canvas canvas, TextInfo textInfo, float x, float y, float s) {
		textPaint.setTypeface(getTypeface(textInfo.getFont()));
		textPaint.setTextSize(textInfo.getFontSize() * s);
		textPaint.setTextScaleX(textInfo.getTextScaleX());
		textPaint.setTextAlign(Paint.Align.valueOf(textInfo.getAlign().name()));
		textPaint.setColor(textInfo.getColor());
		String[] lines = textInfo.getText().split("\n");
		float lineHeight = textPaint.getFontSpacing() * (1 + textInfo.getSpaceBetweenLines());
		if (textInfo.isVCentered()) {
			y -= lineHeight * lines.length / 2 + textPaint.ascent();
		}
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], x, y + i * lineHeight, textPaint);
		}
	}
}
