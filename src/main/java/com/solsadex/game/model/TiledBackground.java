/*
 * Holds a map as a two-dimensional grid of BigTile blocks, each a fixed number of pixels wide, and
 * builds it from a binary stream. The constructor creates every block with its grid and pixel
 * position; readTiledBackground then fills ground bytes and tile lists in the same
 * column-by-column order. updateBigTile replaces one block's tiles and raises a refresh flag that
 * stays set until setRefresh clears it.
 */
package com.solsadex.game.model;

import com.solsadex.game.util.ConstantV2d;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.V2d;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Container for a tiled 2D map.
 * 
 */
public class TiledBackground {
	
	protected String mapName = "";

	protected V2d offset = new V2d(0, 0);
	protected V2d screenSize = new V2d(-100, -100);

	protected ArrayList<BigTile> visibleBigTiles = new ArrayList<>();

	/**
	 * Map size counted in blocks, not pixels.
	 */
	protected V2d mapTilesSize;
	protected int bigTileSize;
	protected V2d mapPixelSize;

	protected BigTile[][] bigTiles;

	private boolean refresh = false;

	public TiledBackground(V2d mapTilesSize, int bigTileSize) {
		this.mapTilesSize = mapTilesSize;
		this.bigTileSize = bigTileSize;
		// Whole map in pixels; for example 10 by 8 blocks of 64 pixels give 640 by 512.
		mapPixelSize = new ConstantV2d(mapTilesSize.getX() * bigTileSize, mapTilesSize.getY() * bigTileSize);
		bigTiles = new BigTile[mapTilesSize.getX()][mapTilesSize.getY()];
		for (int x = 0; x < mapTilesSize.getX(); x++) {
			for (int y = 0; y < mapTilesSize.getY(); y++) {
				bigTiles[x][y] = new BigTile();
				bigTiles[x][y].setMapPos(new V2d(x, y));
				// Spacing is bigTileSize pixels per big tile, as in mapPixelSize.
				bigTiles[x][y].getPosition().setXY(x * bigTileSize, y * bigTileSize);
				visibleBigTiles.add(bigTiles[x][y]);
			}
		}
	}

	/**
	 * Stream layout: three ints for block size, width and height, then for each block, x outer and
	 * y inner, one ground byte, an int count and that many five-byte records (x, y, terrain,
	 * subtype, transformation). The stream is closed on return or failure; a short stream ends in
	 * EOFException and a negative count in IllegalArgumentException.
	 */
	public static TiledBackground readTiledBackground(InputStream in) throws IOException {
		DataInputStream allMapLevelsData = new DataInputStream(in);
		try {
			int bigTileSize = allMapLevelsData.readInt();
			int mapWidth = allMapLevelsData.readInt();
			int mapHeight = allMapLevelsData.readInt();
			TiledBackground retVal = new TiledBackground(new V2d(mapWidth, mapHeight), bigTileSize);

			for (int j = 0; j < retVal.getMapTilesSize().getX(); j++) {
				for (int k = 0; k < retVal.getMapTilesSize().getY(); k++) {
					BigTile bt = retVal.getBigTile(j, k);
					bt.setGroundType(allMapLevelsData.readByte());
					int num = allMapLevelsData.readInt();
					ArrayList<Tile> list = new ArrayList<>(num);
					for (int i = 0; i < num; i++) {
						V2d pos = new V2d(allMapLevelsData.readByte(), allMapLevelsData.readByte());
						byte terrain = allMapLevelsData.readByte();
						byte subtype = allMapLevelsData.readByte();
						byte transformation = allMapLevelsData.readByte();
						Tile tile = new Tile(pos, terrain, subtype, transformation);
						list.add(tile);
					}
					bt.setTiles(list);
				}
			}
			return retVal;
		} finally {
			IOUtil.closeQuietly(allMapLevelsData);
		}

	}

	public void updateSurroundingTiles() {
	}

	public V2d getMapTilesSize() {
		return mapTilesSize;
	}

	public BigTile getBigTile(int x, int y) {
		return bigTiles[x][y];
	}

	public int getBigTileSize() {
		return bigTileSize;
	}

	public V2d getMapPixelSize() {
		return mapPixelSize;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public void updateBigTile(V2d bigTilePosition, ArrayList<Tile> tiles) {
		refresh = true;
		this.getBigTile(bigTilePosition.getX(), bigTilePosition.getY()).setTiles(tiles);
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

}
