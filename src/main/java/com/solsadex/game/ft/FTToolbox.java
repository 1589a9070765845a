/*
 * Builds the HUD buttons for a hero's skills and toolbox items in slots placed around a fire
 * button. Each state change (mana, resize, skill list, readiness, skill use) stores its value and
 * calls show(). show() computes six slot positions and passes them to display(), which closes the
 * current buttons and rebuilds all of them. Clicking a ready skill sends a use-skill packet and
 * blocks every skill until setSkillsReady() is called; items send use-item or cast-spell packets.
 */
package com.solsadex.game.ft;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.solsadex.game.CountButton;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.Toolbox;
import com.solsadex.game.UIHelper;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.RpgCategory;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class FTToolbox extends Toolbox
{
	protected ArrayList<Integer> skills = new ArrayList<Integer>();
	/**
	 * Skill clicks send a packet only while this is true; a click clears it, and only
	 * setSkillsReady() sets it again.
	 */
	protected boolean skillsReady = false;
	/**
	 * -1 means no skill is active; updateSkills, setSkillsReady and setUseSkill reset it, while
	 * setMana and resize leave it unchanged.
	 */
	protected int activeSkill = -1; // id of skill which is being used
	
	protected int bottomMargin;
	
	protected int currentMana;

	private Button fireButton;
	
	public FTToolbox(GameContext ctx, ItemManager itemManager, EntityViewListener entityViewListener, Button fireButton)
	{
		super(ctx, itemManager, entityViewListener);
		this.fireButton = fireButton;
	}

	@Override
	public void setMana(int mana)
	{
		this.currentMana = mana;
		show();
	}
	
	@Override
	public void resize(V2d screenSize, int bottomMargin)
	{
		this.bottomMargin = bottomMargin;
		show();
	}

	@Override
	public void updateSkills(ArrayList<Integer> skills)
	{
		this.skills = skills;
		this.skillsReady = false;
		this.activeSkill = -1;
		show();
	}
	
	@Override
	public void setSkillsReady()
	{
		this.activeSkill = -1;
		this.skillsReady = true;
		show();
	}

	/**
	 * skillId is not used: the active mark is cleared, but skillsReady stays false, so skills
	 * still wait for setSkillsReady().
	 */
	@Override
	public void setUseSkill(final int skillId)
	{
		this.activeSkill = -1;
		show();
	}

	protected void display(ArrayList<V2d> positions)
	{
		close();
		
		// j is the next free slot and is shared by both loops, so skills take slots first and
		// items fill what remains; anything past the last slot gets no button.
		int j = 0;

		for(int i = 0; i < skills.size() && j < positions.size(); i++, j++)
		{
			final int skillId = skills.get(i);
			CountButton button = new CountButton(ctx,
					skillId == activeSkill ?
							new TextureInfo(SpecificPack.SKILLS, 0) :
							(
									skillsReady ? new TextureInfo(RpgPack.UI_CONTROLLS, 10) : new TextureInfo(SpecificPack.SKILLS, 1)
							), V2d.V0);



			// Frames 0 and 1 of SKILLS serve as button backgrounds above, so icons there start at
			// skillId + 2, and ids above 13 move to SKILLS2. For example, skill 3 uses SKILLS
			// frame 5 and skill 15 uses SKILLS2 frame 1.
			TextureInfo icon = skillId > 13 ? new TextureInfo(SpecificPack.SKILLS2, skillId - 14) : new TextureInfo(SpecificPack.SKILLS, skillId + 2);

			Icon skill = new Icon(ctx, icon, V2d.V0, false);

			button.add(skill);
			
			button.setPosition(positions.get(j));
			button.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
			skill.getSpriteModel().setRequestedSize(UIHelper.getIconSize());

			button.setOnClickListener(new OnClickListener()
			{
				@Override
				public boolean onClick()
				{
					if(skillsReady)
					{
						entityViewListener.getClient().sendTCP(new MMONetwork.PacketUseSkill(skillId));
						skillsReady = false;
						activeSkill = skillId;
						show();
					}
					else
					{
						if(activeSkill != -1)
						{
							ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString("skill_active"), 1);
						}
						else
						{
							ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString("wait"), 1);
						}
					}

					return true;
				}
			});

			// The offset keeps skill entries apart from item buttons keyed by raw item ids below
			// 100000; skill 3 is stored under 100003.
			toolboxButtons.put(skillId + 100000, button);

			ctx.getLayerManager().getHudLayer().addPlayable(button);
		}

		for(int i = 0; i < toolboxItems.size(); i++)
		{
			final Item item = itemManager.createItemById(toolboxItems.get(i));

			// A repeated item id raises the existing button's count instead of using a slot, which
			// is why j advances only when a new button is made.
			if(toolboxButtons.containsKey(item.getId()))
			{
				toolboxButtons.get(item.getId()).incCount();
			}
			else if(j < positions.size())
			{
				CountButton button = new CountButton(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 10), V2d.V0);

				button.setPosition(positions.get(j++));
				ItemView itemView = new ItemView(ctx, item, false);
				Icon icon = new Icon(ctx, itemView.getSpriteModel().getTextureInfo(), V2d.V0, false);
				button.add(icon);
				button.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
				icon.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));
				toolboxButtons.put(item.getId(), button);

				if(item.getType() != ItemType.SPELL)
				{
					button.setOnClickListener(new OnClickListener()
					{
						@Override
						public boolean onClick()
						{
							entityViewListener.getClient().sendTCP(new MMONetwork.PacketUseItem(item.getId()));
							return true;
						}
					});
				}
				else
				{
					// The tick reflects mana at the last rebuild. setMana() calls show(), so a
					// spell costing 30 with mana at 25 shows no tick until mana reaches 30.
					if(item.getParam(ItemParam.MANA) <= currentMana)
					{
						Icon manaTick = new Icon(ctx, new TextureInfo(RpgPack.UI_ICONS, RpgCategory.SPELL_READY), UIHelper.getScaledIconSize(0.2), false);
						manaTick.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.3));
						button.add(manaTick);
					}

					button.setOnClickListener(new OnClickListener()
					{
						@Override
						public boolean onClick()
						{
							entityViewListener.getClient().sendTCP(new MMONetwork.PacketCastSpell(item.getId()));
							return true;
						}
					});
				}
				ctx.getLayerManager().getHudLayer().addPlayable(button);
			}
		}
	}
	
	@Override
	public void show()
	{
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		
		ArrayList<V2d> pos = new ArrayList<V2d>();

		V2d fireButtonPos = fireButton.getSpriteModel().getPosition().toV2d();

		V2d fireButtonSize = fireButton.getSpriteModel().getRequestedSize();

		// TODO zaokrąglić do liczby całkowitej
		int iconSize = UIHelper.getIconSize().getX();

		int margin = (int)(iconSize * 0.6);

		// Slots 1 to 4 sit around the fire button, use only its width for both axes and use
		// integer division. With width 100 and icon 40, the offsets are (-70,-30), (-70,20),
		// (-50,63) and (0,70).
		pos.add(V2d.add(fireButtonPos, new V2d(-fireButtonSize.getX() / 2 - iconSize / 2, -fireButtonSize.getX() / 2 + iconSize / 2)));
		pos.add(V2d.add(fireButtonPos, new V2d(-fireButtonSize.getX() / 2 - iconSize / 2, iconSize / 2)));
		pos.add(V2d.add(fireButtonPos, new V2d(-fireButtonSize.getX() / 2, fireButtonSize.getX() / 2 + iconSize / 3)));
		pos.add(V2d.add(fireButtonPos, new V2d(0, fireButtonSize.getX() / 2 + iconSize / 2)));

		// Slots 5 and 6 are anchored to the right screen edge. With icon 40 the margin is 24, and
		// for width 100 the y offsets from the fire button are 110 and 103.
		pos.add(new V2d(screenSize.getX() - margin - UIHelper.getRightMargin(), fireButtonPos.getY() + fireButtonSize.getX() / 2 + iconSize / 2 + iconSize));
		pos.add(new V2d(screenSize.getX() - margin - fireButtonSize.getX() / 2 - UIHelper.getRightMargin(), fireButtonPos.getY() + fireButtonSize.getX() / 2 + iconSize / 3 + iconSize));
		
		display(pos);
	}

}
