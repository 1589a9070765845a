/*
 * Builds the clan window on top of the friends panel and keeps it in step with clan packets from
 * the server. show registers four packet listeners and hide removes the same four, so the two must
 * be called in pairs. Without a clan, show offers only a create button, which leads through two
 * text prompts to a clan-creation packet. With a clan, it adds four tabs and, for the build or
 * info view, that view's buttons, gold counter and announcement label. onReceivePacket then
 * updates the gold counter, the caption and the announcement text as packets arrive.
 */
package com.solsadex.game.model.ui.impl;

import com.fenrivo.mmo.network.ClanRank;
import com.fenrivo.mmo.network.MMONetwork;
import com.fenrivo.mmo.network.RequestType;
import com.solsadex.game.ClientGS;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.LogicHelper;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.TextInputListener;
import com.solsadex.game.TextInputType;
import com.solsadex.game.gui.GoldCounter;
import com.solsadex.game.gui.RpgPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

/**
 * Reuses the inherited friends window, list and paging, and opens in the clan-members view.
 */
public class ClanContent extends FriendsContent {
    /**
     * Stays null until the clan-info view has been built, so every use of it outside that view
     * must check for null first.
     */
    private TextLabel announcementLabel;

    public ClanContent(GameContext ctx, EntityViewListener entityViewListener) {
        super(ctx, entityViewListener, ViewType.CLAN_MEMBERS);
        this.entityViewListener = entityViewListener;
    }

    /**
     * Created only when the clan-info view is built; the gold packet handler skips the update
     * while it is null.
     */
    private GoldCounter clanGold;
    /**
     * Grid cursor for addBuildButton; show resets it to zero before laying out the building
     * buttons.
     */
    private int column = 0;
    private int row = 0;
    private ArrayList<Button> tabButtons = new ArrayList<>();
    /**
     * Holds the last wrapped announcement, so rebuilding the info view shows it before the server
     * answers again.
     */
    private String announcementTxt = "";
    private EntityViewListener entityViewListener;

    @Override
    public void hide() {
        super.hide();
        // Removes exactly the four packet classes that show registers.
        entityViewListener.unregisterPacketListener(MMONetwork.PacketClanGold.class);
        entityViewListener.unregisterPacketListener(MMONetwork.PacketClanMembers.class);
        entityViewListener.unregisterPacketListener(MMONetwork.PacketClanFullName.class);
        entityViewListener.unregisterPacketListener(MMONetwork.PacketInformations.class);
    }

    @Override
    public void show(int slotSize, int margin) {
        // Listeners are registered before any content is built, and hide undoes them.
        entityViewListener.registerPacketListener(MMONetwork.PacketClanGold.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketClanMembers.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketClanFullName.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketInformations.class, this);
        super.show(slotSize, margin);
        caption.setText(ctx.getNotificationsManager().getString("clan"));
        final V2d basePos = frame.getSpriteModel().getPosition().toV2d();
        // Content starts lower in vertical layout; with slotSize 100 and frame y 200 this gives
        // 430 when vertical and 300 otherwise.
        int baseY = (int) (isVertical() ? (basePos.getY() + slotSize * 2.3) : (basePos.getY() + slotSize * 1));

        if (!entityViewListener.getClan().exists()) {
            TextButton mainButton = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS, 0),
                    new TextInfo(ctx.getNotificationsManager().getString("create"), (int) (slotSize / 3.5), GS.isAlphaOrOmega() ? 0xFF000000 : -1, ClientGS.getDefaultBoldFont()));
            mainButton.setSize(new V2d(slotSize * 1.5, slotSize / 2.5));
            mainButton.setPosition(new V2d(basePos.getX(), baseY));
            add(mainButton);

            mainButton.setOnClickListener(new OnClickListener() {
                @Override
                public boolean onClick() {

                    // A player whose level equals the clan minimum may create a clan; lower levels
                    // only get a notification.
                    if (entityViewListener.getLevel() >= entityViewListener.getClan().getMinimumLevel())
                        askForShorClanName();
                    else
                        ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString("create_clan_level_limit"), 1);
                    return true;
                }
            });
        } else {
            updateClanName(entityViewListener.getClan().shortName, entityViewListener.getClan().fullName);
            // Cleared so that indexes 0 to 3 point at the tabs built by this call; without it the
            // list would grow on every show and get(0) would return an old button.
            tabButtons.clear();
            for (int i = 0; i < 4; i++) {
                addClanTab(i, basePos, baseY);
            }
            // Tab order is 0 members, 1 info, 2 build, 3 allies.
            tabButtons.get(0).setOnClickListener(new OnClickListener() {
                @Override
                public boolean onClick() {
                    refresh(ViewType.CLAN_MEMBERS);
                    return true;
                }
            });
            tabButtons.get(3).setOnClickListener(new OnClickListener() {
                @Override
                public boolean onClick() {
                    // Drops the current list before the allies request goes out, so entries from
                    // the previous view are not shown under the allies tab.
                    friends.clear();
                    refresh(ViewType.CLAN_ALLIES);
                    entityViewListener.getClient().sendTCP(new MMONetwork.PacketRequestInfo(RequestType.GET_CLAN_ALLIES.ordinal()));
                    return true;
                }
            });
            tabButtons.get(1).setOnClickListener(new OnClickListener() {
                @Override
                public boolean onClick() {
                    refresh(ViewType.CLAN_INFO);
                    entityViewListener.getClient().sendTCP(new MMONetwork.PacketRequestInfo(RequestType.GET_CLAN_ANNOUNCEMENT.ordinal()));
                    return true;
                }
            });
            tabButtons.get(2).setOnClickListener(new OnClickListener() {
                @Override
                public boolean onClick() {
                    refresh(ViewType.BUILD);
                    return true;
                }
            });

            // The building grid restarts at its first cell on every show.
            if (viewType == ViewType.BUILD) {
                column = 0;
                row = 0;
                for (int id : entityViewListener.getBuildingsDescription().getAvailableBuildings()) {
                    addBuildButton(id, entityViewListener.getBuildingsDescription().getInfo(id).textureNumber);
                }
                // Resets the inherited paging state to no pages.
                pagesCount = 0;
                page = 0;
                updatePageButtons();

            } else if (viewType == ViewType.CLAN_INFO) {

                // Three equal buttons sit in a row 0.8 slots apart around the base x, 1.4 slots
                // above baseY.
                Button mainInfo = new Button(ctx, GS.isAlphaOrOmega() ? new TextureInfo(RpgPack.CONTEXT_BUTTONS, 10) : new TextureInfo(RpgPack.UI_CONTROLLS, 19), new V2d((int) (basePos.getX() - slotSize * 0.8), baseY - slotSize * 1.4));
                Button myGold = new Button(ctx, GS.isAlphaOrOmega() ? new TextureInfo(RpgPack.CONTEXT_BUTTONS, 14) : new TextureInfo(RpgPack.UI_CONTROLLS, 20), new V2d(basePos.getX(), baseY - slotSize * 1.4));
                Button announce = new Button(ctx, GS.isAlphaOrOmega() ? new TextureInfo(RpgPack.CONTEXT_BUTTONS, 23) : new TextureInfo(RpgPack.UI_CONTROLLS, 21), new V2d((int) (basePos.getX() + slotSize * 0.8), baseY - slotSize * 1.4));

                // Seeded with the cached clan gold; later PacketClanGold packets overwrite the
                // number.
                clanGold = new GoldCounter(ctx, entityViewListener.getClan().getGold(), (int) (slotSize * (GS.isAlphaOrOmega() ? 0.35 : 0.7)), false, GS.isAlphaOrOmega() ? FontType.OMEGA : FontType.BLACK);
                clanGold.setPosition(new V2d(basePos.getX() - slotSize * 0.6, baseY - slotSize * 0.7));

                mainInfo.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 0.8)));
                myGold.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 0.8)));
                announce.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 0.8)));
                add(clanGold);
                add(myGold);
                add(mainInfo);

                // only the clan leaders may change the announcement
                if (entityViewListener.getClan().getMyClanRank() == ClanRank.DUKE || entityViewListener.getClan().getMyClanRank() == ClanRank.LORD)
                    add(announce);

                // Starts from the stored announcement, which is already wrapped.
                TextInfo textInfo = new TextInfo(announcementTxt, (int) (slotSize * 0.2), ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont());
                announcementLabel = new TextLabel(ctx, textInfo, new V2d(getScreenSize().getX() / 2 - slotSize * (isVertical() ? 2 : 3.4), baseY - slotSize * 2));
                add(announcementLabel);

                mainInfo.setOnClickListener(new OnClickListener() {
                    @Override
                    public boolean onClick() {
                        ctx.getGameListener().showTextInput(TextInputType.TEXT, new TextInputListener() {
                            @Override
                            public void onTextEntered(String txt) {
                                // The entered text goes to the server as a chat message with the
                                // "/cmsg " prefix.
                                entityViewListener.getClient().sendTCP(new MMONetwork.PacketChatMsg("/cmsg " + txt));
                            }
                        }, "");
                        return true;
                    }
                });

                announce.setOnClickListener(new OnClickListener() {
                    @Override
                    public boolean onClick() {
                        ctx.getGameListener().showTextInput(TextInputType.UNLIMITED_TEXT, new TextInputListener() {
                            @Override
                            public void onTextEntered(String txt) {
                                entityViewListener.getClient().sendTCP(new MMONetwork.PacketChatMsg("/anno " + txt));
                                // Updates the label at once with the wrapped text instead of
                                // waiting for a PacketInformations reply.
                                setAnnouncementTxt(txt);
                            }
                        }, "");
                        return true;
                    }
                });

                myGold.setOnClickListener(new OnClickListener() {
                    @Override
                    public boolean onClick() {
                        final String name = ctx.getNotificationsManager().getString("add_gold") + " ";
                        ctx.getGameListener().showTextInput(TextInputType.NUMBER, new TextInputListener() {
                            @Override
                            public void onTextEntered(String txt) {
                                // Empty, non-numeric or out-of-int-range input throws
                                // NumberFormatException and is dropped, so nothing is sent.
                                try {
                                    entityViewListener.getClient().sendTCP(new MMONetwork.PacketClanGoldAdd(Integer.valueOf(txt)));
                                } catch (NumberFormatException ignored) {
                                }
                            }
                        }, name);
                        return true;
                    }
                });
                pagesCount = 0;
                page = 0;
                updatePageButtons();
            }
        }
    }

    private void addClanTab(int i, V2d base, int baseY) {
        // the selected tab uses texture i, the others their inactive variant at i + 4
        int correctedI = ((viewType.ordinal() - 1 == i) ? i : i + 4);
        // Tabs are 0.75 slots apart, starting 1.2 slots left of the base x; with slotSize 100 the
        // offsets are -120, -45, 30 and 105.
        Button tabButton = new Button(ctx, new TextureInfo(RpgPack.CLAN_TABS, correctedI), new V2d((int) (base.getX() - slotSize * 1.2 + i * slotSize * 0.75), baseY));
        tabButtons.add(tabButton);
        tabButton.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 0.8)));
        add(tabButton);

    }

    private void addBuildButton(final int id, int icon) {
        V2d screenSize = getScreenSize();
        int iconSize = (int) (slotSize * 0.6);
        // The grid is shifted left by 1.2 slots in portrait and by 3 slots in landscape.
        int screenCorrection = (int) (screenSize.getX() < screenSize.getY() ? (-slotSize * 1.2) : (-slotSize * 3));

        // x moves right by two icon sizes per column, and y moves up by 1.8 or 2 icon sizes per
        // row; with slotSize 100 (iconSize 60) in portrait, column 1 lands at screen centre -120
        // +120, which is the centre itself.
        Button button = new Button(ctx, new TextureInfo(SpecificPack.CLAN_BUILDINGS, icon), new V2d(screenSize.getX() / 2 + (screenCorrection) + column * iconSize * 2, screenSize.getY() - margin - iconSize * 3.5 - row * (GS.isAlphaOrOmega() ? 1.8 : 2) * iconSize), false);
        button.getSpriteModel().setRequestedSize(new V2d(iconSize * 2));
        // Added straight to the window layer and also recorded in the inherited icons list.
        ctx.getLayerManager().getWindowLayer().addPlayable(button);
        icons.add(button);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public boolean onClick() {
                entityViewListener.getClient().sendTCP(new MMONetwork.PacketNewClanBuildingInfo(id));
                return true;
            }
        });

        // Wraps after 3 columns in portrait and 6 in landscape; on a square screen neither
        // condition holds, so every button stays in row 0.
        column++;
        if (column == 3 && screenSize.getX() < screenSize.getY() || column == 6 && screenSize.getX() > screenSize.getY()) {
            column = 0;
            row++;
        }
    }

    @Override
    public boolean onReceivePacket(Object object) {
        // The parent handles the packet first; this method always returns false, whatever the
        // packet.
        super.onReceivePacket(object);
        if (object instanceof MMONetwork.PacketClanGold) {
            MMONetwork.PacketClanGold packet = (MMONetwork.PacketClanGold) object;
            if (clanGold != null) {
                clanGold.setNumber(packet.gold);
            }
            L.d(this, " clan gold");
        } else if (object instanceof MMONetwork.PacketClanMembers) {
            // A member list rebuilds the current view through the inherited refresh.
            refresh();
            L.d(this, " PacketClanMembers");
        } else if (object instanceof MMONetwork.PacketClanFullName) {
            MMONetwork.PacketClanFullName packet = (MMONetwork.PacketClanFullName) object;
            updateClanName(packet.clanName, packet.fullName);
            L.d(this, " PacketClanFullName");
        } else if (object instanceof MMONetwork.PacketInformations) {
            MMONetwork.PacketInformations packet = (MMONetwork.PacketInformations) object;
            // The announcement is applied only while the info view's label exists; otherwise the
            // packet's text is not kept. The raw text set here is replaced at once by the wrapped
            // text.
            if (announcementLabel != null) {
                announcementLabel.setText(packet.txt);
                setAnnouncementTxt(packet.txt);
            }
        }

        return false;
    }

    private void setAnnouncementTxt(String txt) {
        // Wraps at 40 in vertical layout and 80 otherwise, then stores the wrapped form. The
        // caller must make sure announcementLabel is not null.
        int wrapWidth = isVertical() ? 40 : 80;
        String wrappedText = LogicHelper.wrapText(ctx, wrapWidth, txt);
        announcementLabel.setText(wrappedText);
        announcementTxt = wrappedText;
    }

    public void updateClanName(String clanName, String fullName) {
        // For example, short name ABC and full name Wolves give the localized "clan" string
        // followed by " [ABC] Wolves".
        caption.setText(ctx.getNotificationsManager().getString("clan") + " [" + clanName + "] " + fullName);
    }

    /**
     * Chains two prompts: a short name is asked again until it is valid, then the full name is
     * asked, and only then is PacketClanCreate sent with both names.
     */
    protected void askForShorClanName() {
        ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString("enter_clan_short_name"), 1);
        final String shortNameHint = ctx.getNotificationsManager().getString("short_clan_name");
        ctx.getGameListener().showTextInput(TextInputType.TEXT, new TextInputListener() {
            @Override
            public void onTextEntered(final String clanShortName) {

                // Five or more characters restart the whole prompt; four or fewer, including an
                // empty answer, are accepted.
                if (clanShortName.length() > 4) {
                    askForShorClanName();
                    return;
                }

                ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString("enter_clan_full_name"), 1);
                String fullNameHint = ctx.getNotificationsManager().getString("clan_full_name");

                ctx.getGameListener().showTextInput(TextInputType.TEXT, new TextInputListener() {
                    @Override
                    public void onTextEntered(String txt) {
                        // The full name is sent as entered, with no length check.
                        entityViewListener.getClient().sendTCP(new MMONetwork.PacketClanCreate(clanShortName, txt));
                    }
                }, fullNameHint);
            }
        }, shortNameHint);
    }
}
