/*
 * Shows the crafting tab: it asks the server for the recipe list of the current category and
 * builds the page when the list packet arrives. The constructor registers for PacketCraftList and
 * sends PacketOpenCraftV2. onReceivePacket stores the recipes and backpack contents, clears
 * waitingForPacket and calls refresh(). show draws a header panel with 12 category buttons, up to
 * four recipes per page and the page arrows, plus two frames. Selecting a recipe calls
 * openCraftItem, which rebuilds frameIn (ingredients, chance, craft button) and frameOut (result
 * and its description). The selected category is static, so every instance shares it.
 */
package com.solsadex.game.model.ui.impl;

import com.fenrivo.mmo.network.MMONetwork;
import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.solsadex.game.ClientGS;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.LogicHelper;
import com.solsadex.game.PacketListener;
import com.solsadex.game.gui.Backpack;
import com.solsadex.game.gui.CheckCrafting;
import com.solsadex.game.gui.ItemDescription;
import com.solsadex.game.gui.ItemView;
import com.solsadex.game.gui.ItemsContainer;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class CraftingContent extends PageTabContent implements ItemsContainer, PacketListener {


    /**
     * Index of the selected category, shared by all instances, so it persists across new
     * instances. It is sent negated in PacketOpenCraftV2 and decides which category button uses
     * the highlighted texture. Only a category click changes it.
     */
    private static int category = 0;

    /**
     * Recipes from the last PacketCraftList, replaced whole on each packet and null until the
     * first one. A recipe's index in this list is sent with the craft request.
     */
    private ArrayList<CraftedItem> craftedItems;

    /**
     * Holds the result view, its name and its description labels.
     */
    private Icon frameOut;
    /**
     * Holds the ingredient views, ingredient arrows, chance text and craft button. openCraftItem
     * clears both frames before filling them again.
     */
    private Icon frameIn;

    private Backpack backpack;

    private EntityViewListener entityViewListener;

    private ItemManager itemManager;

    /**
     * Recipe views added by show. itemClicked walks this list to reset every view's border.
     */
    private ArrayList<ItemView> items = new ArrayList<ItemView>();

    /**
     * Page of the current recipe's ingredients, three per page. It is reset to 0 on a category
     * change and on each recipe click.
     */
    private int ingridientsPage = 0;
    /**
     * True until the first list packet. Until then show draws only the empty frames.
     */
    private boolean waitingForPacket = true;

    /**
     * Lets itemClicked find the recipe behind a clicked view.
     */
    private HashMap<ItemView, CraftedItem> itemToCrafted = new HashMap<ItemView, CraftedItem>();



    public CraftingContent(GameContext context,
                           EntityViewListener entityViewListener,
                           Backpack backpack,
                           ItemManager itemManager){
        // Arrow frames 5 and 7 become the page buttons that the parent class positions and pages
        // with.
        super(context, new Button(context, new TextureInfo(RpgPack.ARROWS, 5)),
                new Button(context, new TextureInfo(RpgPack.ARROWS, 7)));

        this.entityViewListener = entityViewListener;
        this.backpack = backpack;
        this.itemManager = itemManager;
        // Registers before sending the request, so the reply packet is handled here.
        entityViewListener.registerPacketListener(MMONetwork.PacketCraftList.class, this);

        // Requests the recipe list for the remembered category, using the same negated value as
        // the category buttons.
        entityViewListener.getClient().sendTCP(new MMONetwork.PacketOpenCraftV2(-category));
    }

    @Override
    public void hide() {
        super.hide();
        // Unregisters so that list packets arriving while hidden do not rebuild this page. show
        // registers again.
        entityViewListener.unregisterPacketListener(MMONetwork.PacketCraftList.class);
    }

    @Override
    public boolean onReceivePacket(Object object) {
        // The registration covers only PacketCraftList, so the cast matches every packet routed
        // here.
        MMONetwork.PacketCraftList packet = (MMONetwork.PacketCraftList)object;
        craftedItems = packet.craftedItems;
        // The backpack contents come with the list, so ingredient counts reflect the server's
        // state at that moment.
        backpack.setItems(packet.backpackItems);
        waitingForPacket = false;
        // Returns true after storing the data and redrawing.
        refresh();
        return true;
    }

    @Override
    public void show(int slotSize, int margin) {
        // Registers again because hide removed the listener.
        entityViewListener.registerPacketListener(MMONetwork.PacketCraftList.class, this);
        this.slotSize = slotSize;
        this.margin = margin;
        final V2d screenSize = getScreenSize();
        // Header panel that the category buttons, recipe views and page label are added to,
        // positioned relative to it.
        final Icon icon = new Icon(ctx, new TextureInfo(OmegaPack.BIG_FRAME_H), V2d.V0, false);
        add(icon);
        frameOut = new Icon(ctx, new TextureInfo(OmegaPack.BIG_FRAME_H), V2d.V0, false);
        add(frameOut);
        frameIn = new Icon(ctx, new TextureInfo(OmegaPack.BIG_FRAME_H), V2d.V0, false);
        add(frameIn);

        // Both frames are 5 slots wide and 2 slots high in either layout.
        frameOut.getSpriteModel().setRequestedSize(new V2d(slotSize * 5, slotSize * 2));
        frameIn.getSpriteModel().setRequestedSize(new V2d(slotSize * 5, slotSize * 2));

        // Vertical layout stacks the header and the two frames down the screen centre. The
        // horizontal layout puts the header on the left and the two frames on the right.
        if(isVertical()){
            icon.getSpriteModel().setRequestedSize(new V2d(slotSize * 5, slotSize * 2));
            icon.setPosition(new V2d(
                    screenSize.getX()/2,
                    screenSize.getY() - margin - 1.2 * slotSize));
            frameOut.setPosition(new V2d(
                    screenSize.getX()/2,
                    screenSize.getY() - margin - 3.35 * slotSize));
            frameIn.setPosition(new V2d(
                    screenSize.getX()/2,
                    screenSize.getY() - margin - 5.5 * slotSize));
        }else{
            icon.getSpriteModel().setRequestedSize(new V2d(2.5 * slotSize, 4.12 * slotSize));
            icon.setPosition(new V2d(
                    screenSize.getX()/2 - 2.6 * slotSize,
                    screenSize.getY() - margin - 2.15 * slotSize));
            frameOut.setPosition(new V2d(
                    screenSize.getX()/2 + 1.4 * slotSize,
                    screenSize.getY() - margin - 1.1 * slotSize));
            frameIn.setPosition(new V2d(
                    screenSize.getX()/2 + 1.4 * slotSize,
                    screenSize.getY() - margin - 3.2 * slotSize));
        }

        // Before the first packet there are no recipes, so only the frames are drawn.
        if(waitingForPacket){
            return;
        }

        // Recipe grid width: 4 in one row when vertical, 2 per row (two rows) when horizontal.
        int columns = 2;
        if(isVertical()){
            columns = 4;
        }else{
            columns = 2;
        }

        if(craftedItems != null){
            // Holds the last page index at four recipes per page: with 9 recipes, ceil(9/4)=3, so
            // pagesCount is 2 and pages run 0..2. An empty list gives -1, so the label total is 0.
            pagesCount = (int)(Math.ceil((float)craftedItems.size()/4) - 1);
        }

        // Called after pagesCount is set, because the parent's paging uses that value.
        super.show(slotSize, margin);

        // The selected category's button uses the texture 16 frames further on.
        for(int j = 0; j < 12; j++){
            // the selected category uses the texture 16 frames further on
            int frame = j;
            if(category == j){
                frame = j + 16;
            }

            final Button categoryButton = new Button(ctx, new TextureInfo(OmegaPack.CRAFT_CATEGORIES, frame), true);
            categoryButton.setSize(new V2d((int)(0.36*slotSize)));
            if(isVertical()){
                // Vertical places the 12 buttons in one row. Horizontal places them in two rows of
                // six.
                categoryButton.setPosition(new V2d(-slotSize * 2.2 + j * slotSize * 0.4, slotSize * 0.7));
            }else{
                if(j < 6){
                    categoryButton.setPosition(new V2d(-slotSize + j * slotSize * 0.4, slotSize * 1.75));
                }else{
                    categoryButton.setPosition(new V2d(-slotSize + (j - 6) * slotSize * 0.4, slotSize * 1.32));
                }
            }


            icon.add(categoryButton);
            categoryButton.setOnClickListener(new OnClickListener() {
                @Override
                public boolean onClick() {
                    // The category is read back from the button's texture frame. The highlighted
                    // button has frame 16 or more, so clicking the current category sends nothing.
                    // Any other click resets both pages and requests the new list, whose reply
                    // triggers the redraw.
                    int frame = categoryButton.getSpriteModel().getTextureInfo().getPosition();
                    if(frame < 16){
                        page = 0;
                        ingridientsPage = 0;
                        category = frame;
                        entityViewListener.getClient().sendTCP(new MMONetwork.PacketOpenCraftV2(-category));
                    }
                    return true;
                }
            });
        }

        if(craftedItems != null){
            int column = 0;
            int row = 0;
            int i = 0;
            // Starts at the first recipe of the current page and stops after four views. With 9
            // recipes on page 2, only index 8 is shown.
            for(int el = page * 4; el < craftedItems.size(); el++){
                CraftedItem craftedItem = craftedItems.get(el);
                ItemView itemView = new ItemView(ctx, itemManager.createItemById(craftedItem.id), false);
                itemToCrafted.put(itemView, craftedItem);
                items.add(itemView);
                double itemMargin = 1.1;
                // Columns are 1.1 slots apart. Horizontal rows drop 1.05 slots each time column
                // wraps at columns.
                int x = (int)((isVertical()? -1.65 : -0.54) * slotSize + column * slotSize * itemMargin);
                int y = 0;
                if(isVertical()){
                    y = (int)(slotSize * -0.15);
                }else{
                    y = (int)(slotSize * 0.25 - slotSize * 1.05 * row);
                }
                itemView.resize(new V2d(slotSize));
                itemView.setPosition(new V2d(x, y));
                itemView.setItemContainer(this);
                itemView.addBorder(new TextureInfo(RpgPack.ITEM_FRAME, 1));
                icon.add(itemView);
                column++;
                i++;
                if(column == columns){
                    row++;
                    column = 0;
                }

                // The page's first recipe is selected automatically, so the frames always show a
                // recipe after paging.
                if(el == page * 4){
                    itemClicked(itemView);
                }

                if(i == 4){
                    break;
                }
            }
        }

        // Page arrows are placed relative to the header's position, below the recipe grid.
        V2d pos = icon.getSpriteModel().getPosition().toV2d();
        if(isVertical()){
            nextButton.setPosition(new V2d((int)(pos.getX() + 2.3 * slotSize), pos.getY() - 0.8 * slotSize));
            prevButton.setPosition(new V2d((int)(pos.getX() - 2.3 * slotSize), pos.getY() - 0.8 * slotSize));
        }else{
            nextButton.setPosition(new V2d((int)(pos.getX() + 0.9 * slotSize), pos.getY() - 1.8 * slotSize));
            prevButton.setPosition(new V2d((int)(pos.getX() - 0.9 * slotSize), pos.getY() - 1.8 * slotSize));
        }

        if(isVertical()){
            // The label is 1-based: page + 1 of pagesCount + 1.
            icon.add(new PageLabel(ctx, (int)(0.25 * slotSize), page + 1, pagesCount + 1, new V2d(0, -slotSize * 0.85)));
        }else{
            icon.add(new PageLabel(ctx, (int)(0.25 * slotSize), page + 1, pagesCount + 1, new V2d(0, -slotSize * 1.85)));
        }

        prevButton.setSize(new V2d(slotSize/2));
        nextButton.setSize(new V2d(slotSize/2));
    }


    @Override
    public void itemClicked(ItemView itemView) {
        // Every border is removed first. Then the selected view gets the frame 0 border and every
        // other view gets frame 1.
        for(int i = 0; i < items.size(); i++){
            items.get(i).removeBorder();
        }
        itemView.addBorder(new TextureInfo(RpgPack.ITEM_FRAME));
        for(int i = 0; i < items.size(); i++){
            if(items.get(i) != itemView)
                items.get(i).addBorder(new TextureInfo(RpgPack.ITEM_FRAME, 1));
        }


        // A new recipe always starts on its first ingredient page.
        ingridientsPage = 0;
        openCraftItem(itemToCrafted.get(itemView));
    }

    private void openCraftItem(final CraftedItem craftedItem) {
        frameIn.getContainedPlayables().clear();
        frameOut.getContainedPlayables().clear();
        Set keys = craftedItem.elements.keySet();

        // Keys are copied into a list for index access, so ingredient order follows the map's
        // iteration order.
        ArrayList<Integer> keysArray = new ArrayList<Integer>(keys);
        int count = 0;
        // Shows three ingredients per page, starting at ingridientsPage * 3. With 7 ingredients,
        // page 2 shows only index 6.
        for(int i = ingridientsPage * 3; i < keysArray.size(); i++){
            int key = keysArray.get(i);
            int usage = craftedItem.elements.get(key);
            boolean negative = false;
            // A negative amount marks the ingredient for border 3. Its absolute value is used as
            // the required count.
            if(usage < 0){
                negative = true;
                usage *= -1;
            }

            ItemView itemView = new ItemView(ctx, itemManager.createItemById(key), false);
            itemView.resize(new V2d(slotSize));
            itemView.setPosition(new V2d((int)(slotSize * -1.8 + slotSize * count * 1.1), 0));
            itemView.setItemContainer(new ItemsContainer() {
                @Override
                public void itemClicked(ItemView itemView) {
                    // Clicking an ingredient opens its description instead of selecting it.
                    new ItemDescription(ctx, itemManager, itemView, true, true, true);
                }
            });

            // Counts backpack entries equal to the ingredient id, giving the amount the player
            // has.
            int frequency = Collections.frequency(backpack.getItems(), key);
            boolean hasEnough = frequency >= usage;
            // Border frame 2 means not enough. With enough, frame 3 is used for negative amounts
            // and frame 1 otherwise.
            itemView.addBorder(new TextureInfo(RpgPack.ITEM_FRAME,
                    hasEnough ? negative ? 3 : 1 : 2));
            // The label under the ingredient shows the owned count against the required count.
            itemView.addLabel(new PageLabel(ctx, (int)(slotSize * 0.25), frequency, usage,
                    new V2d(0, -slotSize * 0.75)));
            frameIn.add(itemView);
            if(++count == 3){
                break;
            }
        }

        if(keysArray.size() > 3){
            final Button prev = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 6), true);
            final Button next = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 4), true);
            prev.setSize(new V2d(slotSize/2));
            prev.setPosition(new V2d(slotSize * 1.1, -slotSize * 0.4));
            // Last ingredient page index: 7 ingredients give (7-1)/3 = 2, and 4 give 1.
            int pages = (keysArray.size() - 1)/3;
            // The frame-6 button appears while later pages exist and moves forward. The frame-4
            // button appears after page 0 and moves back. Both rebuild the frames for the same
            // recipe.
            if(ingridientsPage < pages){
                frameIn.add(prev);
            }
            next.setSize(new V2d(slotSize/2));
            next.setPosition(new V2d(slotSize * 1.1, slotSize * 0.4));
            if(ingridientsPage > 0){
                frameIn.add(next);
            }

            prev.setOnClickListener(new OnClickListener() {
                @Override
                public boolean onClick() {
                    ingridientsPage++;
                    openCraftItem(craftedItem);
                    return true;
                }
            });

            next.setOnClickListener(new OnClickListener() {
                @Override
                public boolean onClick() {
                    ingridientsPage--;
                    openCraftItem(craftedItem);
                    return true;
                }
            });
        }

        TextInfo textInfo = new TextInfo(ctx.getNotificationsManager().getString("input"),
                (int)(slotSize * 0.2),
                ClientGS.getDefaultFontColor(),
                ClientGS.getDefaultBoldFont(),
                TextAlign.LEFT);
        TextLabel textLabel = new TextLabel(ctx, textInfo);
        textLabel.getSpriteModel().setPosition(new V2d(slotSize * -2.3, slotSize * 0.9));
        frameIn.add(textLabel);


        textInfo = new TextInfo(ctx.getNotificationsManager().getString("chance"),
                (int)(slotSize * 0.2),
                ClientGS.getDefaultFontColor(),
                ClientGS.getDefaultFont(),
                TextAlign.LEFT);
        textLabel = new TextLabel(ctx, textInfo);
        textLabel.getSpriteModel().setPosition(new V2d(slotSize * 1.3, slotSize));
        frameIn.add(textLabel);


        String chance;
        // The chance is kept in tenths of a percent. Above 10, integer division drops the fraction
        // (125 shows "12%"). At 10 or less, it is shown as a decimal (5 shows "0.5%", 10 shows
        // "1.0%").
        if(craftedItem.chance > 10){
            chance = String.valueOf(craftedItem.chance/10);
        }else{
            chance = String.valueOf((double)craftedItem.chance/10);
        }
        textInfo = new TextInfo(chance + "%",
                (int)(slotSize * 0.25),
                ClientGS.getDefaultFontColor(),
                ClientGS.getDefaultBoldFont(),
                TextAlign.LEFT);
        textLabel = new TextLabel(ctx, textInfo);
        textLabel.getSpriteModel().setPosition(new V2d(slotSize * 1.3, slotSize * 0.8));

        frameIn.add(textLabel);


        Button buttonCraft = new Button(ctx, new TextureInfo(RpgPack.FRAMES, 2), true);
        buttonCraft.setSize(new V2d(slotSize));
        buttonCraft.setPosition(new V2d(slotSize * 1.8, -slotSize/4));
        frameIn.add(buttonCraft);
        buttonCraft.setOnClickListener(new OnClickListener() {
            @Override
            public boolean onClick() {
                // The request is sent only when the local check against backpack items and player
                // level passes. It carries the recipe id and the recipe's index in the current
                // list.
                boolean canCraft = CheckCrafting.canCraft(ctx, itemManager, backpack.getItems(),
                        craftedItem, entityViewListener.getLevel());
                if(canCraft){
                    entityViewListener.getClient().sendTCP(new MMONetwork.PacketCraftItemV2(craftedItem.id, craftedItems.indexOf(craftedItem)));
                }

                return true;
            }
        });


        textInfo = new TextInfo(ctx.getNotificationsManager().getString("output"),
                (int)(slotSize * 0.2),
                ClientGS.getDefaultFontColor(),
                ClientGS.getDefaultBoldFont(),
                TextAlign.LEFT);
        textLabel = new TextLabel(ctx, textInfo);
        textLabel.getSpriteModel().setPosition(new V2d(slotSize * -2.3, slotSize * 0.9));
        frameOut.add(textLabel);

        ItemView itemView = new ItemView(ctx, itemManager.createItemById(craftedItem.id), false);
        itemView.resize(new V2d(slotSize));
        itemView.setPosition(new V2d((int)(slotSize * -1.8), 0));
        itemView.addBorder(new TextureInfo(RpgPack.ITEM_FRAME, 1));
        frameOut.add(itemView);

        // A separate Item instance supplies the name and the description text.
        Item toCraft = itemManager.createItemById(craftedItem.id);
        // Wraps the name at 20 so it fits beside the result icon.
        String text = LogicHelper.wrapText(ctx, 20, toCraft.getName());
        textInfo = new TextInfo(text,
                (int)(slotSize * 0.25),
                ClientGS.getDefaultFontColor(),
                ClientGS.getDefaultBoldFont(),
                TextAlign.LEFT);
        textInfo.setSpaceBetweenLines(-0.2f);
        textLabel = new TextLabel(ctx, textInfo);
        textLabel.getSpriteModel().setPosition(new V2d(slotSize * -0.7, slotSize * 0.8));
        frameOut.add(textLabel);

        ArrayList<TextLabel> infoLabels = new ArrayList<TextLabel>();
        int column = 0, row = 0;
        // Eight empty labels in two columns of four, 1.8 slots apart horizontally and 0.3 slots
        // apart vertically. addDescription then fills them with the result's details.
        for(int i = 0; i < 8; i++){
            V2d position = new V2d(slotSize * -1.2 + slotSize * 1.8 * column,
                    slotSize * 0.4 - slotSize * 0.3 * row);

            TextInfo textInf = new TextInfo("",
                    (int) (slotSize * 0.2),
                    ClientGS.getDefaultFontColor(),
                    ClientGS.getDefaultFont());
            textInf.setScaleX(0.9f);
            TextLabel textLab = new TextLabel(ctx, textInf);
            infoLabels.add(textLab);
            textLab.getSpriteModel().setPosition(position);


            row++;
            if(row == 4){
                row = 0;
                column++;
            }
        }

        ItemDescription.addDescription(ctx, itemManager, infoLabels, toCraft, true, true, true);


        // Added after addDescription so the labels carry their text when placed in the frame.
        for(int i = 0; i < infoLabels.size(); i++){
            frameOut.add(infoLabels.get(i));
        }
    }
}
