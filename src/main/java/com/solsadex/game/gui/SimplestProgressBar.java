/*
 * A two-icon progress bar: a background sized to the full bar and a fill whose width is
 * progress/maxProgress of it. Both textures use the same type index. resize must be called first
 * to give the bar a size and centre. setProgress then recomputes the fill so it grows from the
 * left edge.
 */
package com.solsadex.game.gui;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextureInfo;

public class SimplestProgressBar extends Playable {
   private Icon background;
   private Icon bar;
   private V2d size;
   private V2d pos;
   private int progress;
   private int maxProgress;

   public SimplestProgressBar(GameContext ctx) {
      super(ctx);
      this.size = V2d.V0;
      this.pos = V2d.V0;
      // Progress starts at 100 even when maxProgress differs, e.g. a max of 400 starts a quarter
      // full.
      this.progress = 100;
      this.maxProgress = 100;
      this.init(100, 0);
   }

   public SimplestProgressBar(GameContext ctx, int maxProgress) {
      super(ctx);
      this.size = V2d.V0;
      this.pos = V2d.V0;
      this.progress = 100;
      this.maxProgress = 100;
      this.init(maxProgress, 0);
   }

   public SimplestProgressBar(GameContext ctx, int maxProgress, int type) {
      super(ctx);
      this.size = V2d.V0;
      this.pos = V2d.V0;
      this.progress = 100;
      this.maxProgress = 100;
      this.init(maxProgress, type);
   }

   private void init(int maxProg, int type) {
      this.maxProgress = maxProg;
      this.bar = new Icon(this.ctx, new TextureInfo(RpgPack.SIMPLEST_BAR, type), V2d.V0, false);
      // The same type index picks both the fill and the background frame.
      this.background = new Icon(this.ctx, new TextureInfo(RpgPack.SIMPLEST_BACK, type), V2d.V0, false);
      this.playables.add(this.background);
      this.playables.add(this.bar);
   }

   public void resize(V2d size, V2d pos) {
      this.size = size;
      this.pos = pos;
      this.background.getSpriteModel().setRequestedSize(size);
      this.background.setPosition(pos);
      // Refits the fill to the new size, keeping the stored progress.
      this.setProgress(this.progress);
   }

   public int getProgress() {
      return this.progress;
   }

   public void setProgress(int prog) {
      // Zero becomes 1, so a freshly set bar is never reported as empty.
      int actualProgress = prog == 0?1:prog;
      this.progress = actualProgress;
      // Integer division; with progress 30, maxProgress 60 and width 120 the fill is 60 wide and
      // centred at pos.x - 30.
      int width = actualProgress * this.size.getX() / this.maxProgress;
      this.bar.getSpriteModel().setRequestedSize(new V2d(width, this.size.getY()));
      this.bar.getSpriteModel().setPosition(new V2d(this.pos.getX() - this.size.getX() / 2 + width / 2, this.pos.getY()));
   }
}
