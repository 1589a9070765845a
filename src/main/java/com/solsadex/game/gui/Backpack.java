/*
 * Client-side record of the hero's inventory and stats: item and unit-item id lists, gold, life,
 * experience, level points, attributes and a free-space counter. update() and show() overwrite
 * fields in bulk and keep the caller's list objects rather than copies, so later changes to those
 * lists show up here.
 */
package com.solsadex.game.gui;

import com.pelnonor.logic.Item;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.util.V2d;

import java.util.ArrayList;

public class Backpack
{
	/**
	 * Starts empty, but update(), show() and setItems() replace the whole list.
	 */
	protected ArrayList<Integer> itemIds = new ArrayList<Integer>();
	protected ArrayList<Integer> unitItemIds = new ArrayList<Integer>();
	protected ArrayList<Integer> atributes;
	protected long gold;
	/**
	 * Stays -1 until setSecondWeapon() is called.
	 */
	protected int secondWeapon = -1;
	protected int levelPoints;
	// ilość miejsca w plecaku
	protected int capacity;
	// ilość wolnego miejsca w plecaku
	protected int freeSpace;
	
	protected int maxLife;
	protected int life;
	protected int xp;
	protected int level;
	protected int xpLevel;

	/**
	 * Null until updateParameters() is called; atributes likewise stays null until update() or
	 * show().
	 */
	protected ArrayList<Integer> parameters;

	protected String userLogin;

	/**
	 * There is no lower bound, so freeSpace can go negative, and hasFreeSpace() then returns
	 * false.
	 */
	public void decreaseFreeSpace()
	{
		freeSpace--;
	}

	public void increaseFreeSpace()
	{
		freeSpace++;
	}

	public boolean hasFreeSpace()
	{
		return freeSpace > 0;
	}

	public int getFreeSpace()
	{
		return freeSpace;
	}

	public void setFreeSpace(int freeSpace)
	{
		this.freeSpace = freeSpace;
	}

	/**
	 * remove(new Integer) selects the object overload, so it removes the first matching id rather
	 * than the element at index itemId; selling 5 from [5,7,5] leaves [7,5]. freeSpace and gold
	 * change even when the id is absent.
	 */
	public void soldItem(int itemId, int value)
	{
		if(itemIds.contains(itemId))
			itemIds.remove(new Integer(itemId));
		freeSpace++;
		gold += value;
	}
	
	/**
	 * Leaves level, unit items, login, the woman flag and weapon type untouched; only show() sets
	 * those.
	 */
	public void update(ArrayList<Integer> items, int life, int maxLife, long gold, int xp, int xpLevel, ArrayList<Integer> atributes, int levelPoints)
	{
		this.itemIds = items;
		this.life = life;
		this.maxLife = maxLife;
		this.gold = gold;
		this.xp = xp;
		this.xpLevel = xpLevel;
		this.atributes = atributes;
		this.levelPoints = levelPoints;
	}
	
	public void show(V2d position, Tutorial tutorial, Gravepack craft, ArrayList<Integer> items, ArrayList<Integer> unitItems,
	                 long gold, WeaponType weaponType, int level, int life, int maxLife, int xp, int xpLevel, int levelPoints, boolean woman, String userLogin, ArrayList<Integer> atributes)
	{
		this.level = level;
		this.life = life;
		this.maxLife = maxLife;
		this.xp = xp;
		this.xpLevel = xpLevel;
		this.gold = gold;
		this.itemIds = items;
		this.unitItemIds = unitItems;
		this.atributes = atributes;
		this.levelPoints = levelPoints;
		this.woman = woman;
		this.userLogin = userLogin;
		this.weaponType = weaponType;
	}
	
	public ArrayList<Integer> getItems()
	{
		return itemIds;
	}
	
	public void setItems(ArrayList<Integer> items)
	{
		this.itemIds = items;
	}

	public ArrayList<Integer> getUnitItems()
	{
		return unitItemIds;
	}

	public long getGold()
	{
		return gold;
	}

	public void setGold(long gold)
	{
		this.gold = gold;
	}

	public int getCapacity()
	{
		return capacity;
	}

	public void setCapacity(int capacity)
	{
		this.capacity = capacity;
	}

	public String getUserLogin()
	{
		return userLogin;
	}

	public int getSecondWeapon()
	{
		return secondWeapon;
	}

	public void setSecondWeapon(int weapon)
	{
		secondWeapon = weapon;
	}

	public int getLevelPoints()
	{
		return levelPoints;
	}

	public void setLevelPoints(int levelPoints)
	{
		this.levelPoints = levelPoints;
	}

	public int getMaxLife()
	{
		return maxLife;
	}

	public int getLife()
	{
		return life;
	}

	public void updateParameters(ArrayList<Integer> parameters)
	{
		this.parameters = parameters;
	}

	public ArrayList<Integer> getParameters()
	{
		return parameters;
	}

	public int getXp()
	{
		return xp;
	}

	public int getXpLevel()
	{
		return xpLevel;
	}
	
	public void addUnitItem(Item item)
	{
		unitItemIds.add(item.getId());
	}
	
	public void removeUnitItem(Item item)
	{
		// Uses the object overload again, so it removes only the first occurrence of the item's id
		// and leaves the list unchanged if the id is absent.
		unitItemIds.remove(new Integer(item.getId()));
	}

	public ArrayList<Integer> getAtributes()
	{
		return atributes;
	}

	protected boolean woman;
	protected WeaponType weaponType;

	public int getLevel()
	{
		return level;
	}

	public boolean isWoman()
	{
		return woman;
	}

	public WeaponType getWeaponType()
	{
		return weaponType;
	}
	
	public boolean isVisible() { return false; }
}
