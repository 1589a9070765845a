/*
 * Keeps its children ordered by the y coordinate of their sprite positions, highest y first, and
 * sorts again only when the children are next read after setNeedSorting has flagged a change.
 */
package com.solsadex.game.view.layer;

import com.solsadex.game.Analytics;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class IsometricLayer extends Layer {

	private PlayableComparator comparator = new PlayableComparator();
	private boolean needSorting;


	public IsometricLayer(GameContext ctx) {
		super(ctx);
	}

	public void setNeedSorting() {
		this.needSorting = true;
	}

	@Override
	public ArrayList<Playable> getContainedPlayables() {
		if (this.needSorting) {

			try {
				Collections.sort(playables, comparator);
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				String exceptionAsString = sw.toString();
				((Analytics) ctx.getGameListener()).trackError("warning", exceptionAsString);
			}
			// This is cleared even after a failed sort, so the list is not sorted again until
			// setNeedSorting is called once more.
			this.needSorting = false;
		}
		return playables;
	}

	class PlayableComparator implements Comparator<Playable> {
		@Override
		public int compare(Playable o1, Playable o2) {
			float dif = o2.getSpriteModel().getPosition().getY()
					- o1.getSpriteModel().getPosition().getY();

			// Differences under 1e-9 count as equal, and because Collections.sort is stable, such
			// children keep their insertion order.
			if (Math.abs(dif) < 0.000000001) {
				return 0;
			} else if (dif > 0) {
				return 1;
			} else if (dif < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
