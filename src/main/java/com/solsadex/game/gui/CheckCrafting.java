/*
 * Checks whether the player may craft an item: first its level requirement, then whether the
 * inventory holds enough of each ingredient. The first failing check shows a notification naming
 * the required level or the missing item and returns false.
 */
package com.solsadex.game.gui;

import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemParam;
import com.solsadex.game.GameContext;

import java.util.ArrayList;
import java.util.Map;

public class CheckCrafting
{
	public static boolean canCraft(GameContext ctx, ItemManager itemManager, ArrayList<Integer> items, CraftedItem craftedItem, int level)
	{
		Item item = itemManager.createItemById(craftedItem.id);

		if(item.hasParam(ItemParam.LEVEL))
		{
			if(item.getParam(ItemParam.LEVEL) > level)
			{
				ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString("crafting_level_required").replace("%1", String.valueOf(item.getParam(ItemParam.LEVEL))), 0);

				return false;
			}
		}
		
		// Ingredients are checked in the map's iteration order, so when several are short only the
		// first one found is reported.
		for(Map.Entry<Integer, Integer> element : craftedItem.elements.entrySet())
		{
			int elementId = element.getKey();
			int elementCount = element.getValue();
			
			int count = 0;
			
			for(int j = 0; j < items.size(); j++)
			{
				// Comparing an Integer with an int unboxes it, so ids match by value; needing two
				// of id 40 against [40,12,40] counts 2 and passes.
				if(items.get(j) == elementId)
				{
					count++;
				}
			}
			
			if(elementCount > count)
			{
				String itemName = itemManager.createItemById(elementId).getName();
				ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString("not_enough_item").replace("%1", itemName), 0);
				
				return false;
			}
		}

		return true;
	}
}
