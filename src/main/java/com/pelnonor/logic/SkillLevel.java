/*
 * Tracks a skill's level and the xp gathered toward the next level.
 */
package com.pelnonor.logic;

public class SkillLevel {
	private int level;
	private int xp;
	
	public SkillLevel(){
	}
	
	public SkillLevel(int lev, int xp){
		this.level = lev;
		this.xp = xp;
	}
	
	public int getLevel() {
		return level;
	}
	
	public int getXp() {
		return xp;
	}
	
	public void update(int lev, int xp){
		this.level = lev;
		this.xp = xp;
	}
	
	/**
	 * Extra xp carries over recursively: MINING needs 5*5*2 = 50 at level 0, so adding 60 gives
	 * level 1 with 10 xp.
	 */
	public void addXpPoints(int xp, WorkType workType){
		this.xp += xp;
		
		int xpNextLevel = getXpNextLevel(workType);
		int rest = this.xp - xpNextLevel;
		
		if(rest >= 0){
			level++;
			this.xp = 0;
			addXpPoints(rest, workType);
		}
	}
	
	public int getXpNextLevel(WorkType workType){
		return workType.getWorkRatio() * 5 * (int) Math.pow(2, level+1);
	}
}
