/*
 * A horizontal progress bar made of three icons: a background stretched to the full size, a square
 * right bracket, and a fill whose width is progress/maxProgress of the full width. resize sets the
 * size and centre position and must be called before the bar shows anything, since the size starts
 * at zero. setProgress recomputes the fill's width and shifts its centre so that the fill stays
 * left-aligned inside the background.
 */
package com.solsadex.game.gui;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextureInfo;

public class SimpleProgressBar extends Playable {
   private Icon background;
   private Icon bar;
   private Icon bracketRight;
   private V2d size;
   private V2d pos;
   private int progress;
   private int maxProgress;

   public SimpleProgressBar(GameContext ctx) {
      super(ctx);
      this.size = V2d.V0;
      this.pos = V2d.V0;
      // Progress starts at 100 whatever the maximum is, so a bar built with maxProgress 200 first
      // shows half full.
      this.progress = 100;
      this.maxProgress = 100;
      this.init(100, 0);
   }

   public SimpleProgressBar(GameContext ctx, int maxProgress) {
      super(ctx);
      this.size = V2d.V0;
      this.pos = V2d.V0;
      this.progress = 100;
      this.maxProgress = 100;
      this.init(maxProgress, 0);
   }

   public SimpleProgressBar(GameContext ctx, int maxProgress, int type) {
      super(ctx);
      this.size = V2d.V0;
      this.pos = V2d.V0;
      this.progress = 100;
      this.maxProgress = 100;
      this.init(maxProgress, type);
   }

   private void init(int maxProg, int type) {
      this.maxProgress = maxProg;
      this.bar = new Icon(this.ctx, new TextureInfo(RpgPack.BAR, type), V2d.V0, false);
      // Bracket frames come in pairs for each type: type 1 uses frame 2 for the right bracket and
      // frame 3 for the background.
      int brType = type * 2;
      this.background = new Icon(this.ctx, new TextureInfo(RpgPack.BRACKET, brType + 1), V2d.V0, false);
      this.bracketRight = new Icon(this.ctx, new TextureInfo(RpgPack.BRACKET, brType), V2d.V0, false);
      this.playables.add(this.background);
      this.playables.add(this.bracketRight);
      this.playables.add(this.bar);
   }

   public void resize(V2d size, V2d pos) {
      this.size = size;
      this.pos = pos;
      this.background.getSpriteModel().setRequestedSize(size);
      this.background.setPosition(pos);
      // The right bracket is a square whose side is the bar's height, centred on the bar's right
      // edge.
      this.bracketRight.getSpriteModel().setRequestedSize(new V2d(size.getY()));
      this.bracketRight.setPosition(new V2d(pos.getX() + size.getX() / 2, pos.getY()));
      // Refits the fill to the new size.
      this.setProgress(this.progress);
   }

   public int getProgress() {
      return this.progress;
   }

   public void setProgress(int prog) {
      // A progress of zero is stored as 1, so getProgress never returns 0 after a call.
      int actualProgress = prog == 0?1:prog;
      this.progress = actualProgress;
      // Integer division; with progress 50, maxProgress 100 and width 200 the fill is 100 wide and
      // centred at pos.x - 50, so it starts at the left edge.
      int width = actualProgress * this.size.getX() / this.maxProgress;
      this.bar.getSpriteModel().setRequestedSize(new V2d(width, this.size.getY()));
      this.bar.getSpriteModel().setPosition(new V2d(this.pos.getX() - this.size.getX() / 2 + width / 2, this.pos.getY()));
   }
}
