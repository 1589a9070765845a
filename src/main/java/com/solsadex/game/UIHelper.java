/*
 * Static holder for the icon size and the four screen margins, filled by init and read by layout
 * code.
 */
package com.solsadex.game;

import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;

import java.util.ArrayList;

public class UIHelper {

	private static int marginBottom;
	private static int marginLeft;
	private static int marginRight;
	private static int marginTop;
	private static V2d iconSize = V2d.V64;

	public static void init(FilesManager filesManager, V2d screenSize,
			ArrayList<Integer> extraMargins) {
		// A non-empty icon_size setting overrides the computed size. Margins change only when at
		// least four values arrive, in the order top, bottom, left, right; otherwise they keep
		// their earlier values, which are zero at start.
		String customIconSize = filesManager.readSetting("icon_size", "");
		if (customIconSize.equals("")) {
			iconSize = calculateIconSize(screenSize);
		} else {
			iconSize = V2d.fromString(customIconSize);
		}

		if (extraMargins != null && extraMargins.size() >= 4) {
			marginTop = extraMargins.get(0);
			marginBottom = extraMargins.get(1);
			marginLeft = extraMargins.get(2);
			marginRight = extraMargins.get(3);
		}
	}

	public static V2d calculateIconSize(V2d screenSize) {
		L.d(UIHelper.class, "screenSize" + screenSize);
		// Takes the smaller of width/7 and height/7 with integer division, so 1280x720 gives 182
		// and 102, and the result is 102.
		int size = screenSize.getX() / 7;
		int max = screenSize.getY() / 7;
		if (size < max) {
			return new V2d(size);
		} else {
			return new V2d(max);
		}
	}

	public static V2d getIconSize() {
		return iconSize;
	}

	public static V2d getScaledIconSize(double scale) {
		// Each axis is truncated separately, so 102 at scale 0.5 gives 51.
		return new V2d((int) (iconSize.getX() * scale),
				(int) (iconSize.getY() * scale));
	}

	public static int getTopMargin() {
		return marginTop;
	}

	public static int getBottomMargin() {
		return marginBottom;
	}

	public static int getLeftMargin() {
		return marginLeft;
	}

	public static int getRightMargin() {
		return marginRight;
	}

}
