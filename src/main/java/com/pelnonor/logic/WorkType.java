/*
 * Work kinds, each with an id and a work ratio; the ratio scales SkillLevel's xp threshold, so
 * CRAFTING's 1000 needs 1000*5*2 = 10000 xp at level 0.
 */
package com.pelnonor.logic;

import java.util.HashMap;

public enum WorkType {
	FINISHED(-1, 0), MINING(0, 5), FELLING(1, 5), FISHING(2, 2), BUILDING(3, 5), CRAFTING(4, 1000), SIEGE(5, 50);

	private static HashMap<Integer, WorkType> workById = new HashMap<Integer, WorkType>(values().length);

	static {
		for (WorkType s : values()) {
			workById.put(s.getId(), s);
		}
	}

	private int id;
	private int workRatio;

	WorkType(int id, int workRatio){
		this.id = id;
		this.workRatio = workRatio;
	}

	/**
	 * Returns null for unknown ids; FINISHED is found by -1.
	 */
	public static WorkType getWorkById (int id){
		return workById.get(id);
	}

	public int getId (){
		return id;
	}

	public int getWorkRatio(){
		return workRatio;
	}
}
