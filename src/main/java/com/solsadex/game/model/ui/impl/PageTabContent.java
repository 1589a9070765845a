/*
 * Adds paging to a tab: page is the current index, pagesCount the highest index, and the next and
 * previous buttons change page and call refresh(). updatePageButtons() keeps each button attached
 * only where it can move further.
 */
package com.solsadex.game.model.ui.impl;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.OnClickListener;

public class PageTabContent extends TabContent{
    
    protected int page = 0;
    protected int pagesCount = 0;
    protected Button nextButton;
    protected Button prevButton;

    public PageTabContent(GameContext ctx, Button nextButton, Button prevButton) {
	super(ctx);
	this.nextButton = nextButton;
	this.prevButton = prevButton;
    }
    
    @Override
    public void show(int slotSize, int margin) {
	super.show(slotSize, margin);
	this.add(prevButton);
	this.add(nextButton);
	prevButton.setOnClickListener(new OnClickListener() {
	    @Override
	    public boolean onClick() {
		page--;
		PageTabContent.this.refresh();
		return true;
	    }
	});
	nextButton.setOnClickListener(new OnClickListener() {
	    @Override
	    public boolean onClick() {
		page++;
		PageTabContent.this.refresh();
		return true;
	    }
	});
	// Both buttons were just added; this removes those that do not apply to the current page.
	updatePageButtons();
    }

    protected void updatePageButtons() {
	// With pagesCount 1, page 0 shows only next and page 1 only previous; with pagesCount 0 or
	// less neither shows on page 0.
	if(page < this.pagesCount){
		if(!icons.contains(nextButton)) this.add(nextButton);
	}else{
		// Removed from the icon list and the window layer alike.
		icons.remove(nextButton);
		this.ctx.getLayerManager().getWindowLayer().remove(nextButton);
	}
	if(page > 0){
		if(!icons.contains(prevButton)) this.add(prevButton);
	}else{
		icons.remove(prevButton);
		this.ctx.getLayerManager().getWindowLayer().remove(prevButton);
	}
		
    }
   
}
