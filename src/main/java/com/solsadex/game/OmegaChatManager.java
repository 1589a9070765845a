/*
 * Shows a short scrolling chat on the always-on layer and also stands in as the game's
 * notifications manager. The constructor registers itself with the context and keeps the previous
 * manager, which handles strings and dialogs. `setScreenSize` must run before any message is
 * shown: it creates the fixed set of labels, and `addMessage` drops input until then. Long
 * messages are split recursively to fit the width. The newest lines are kept in two parallel lists
 * and redrawn into the labels.
 */
package com.solsadex.game;

import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.gui.Gravepack;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.TextInfo;

import java.util.ArrayList;

public class OmegaChatManager extends Playable implements ChatManager, NotificationsManager {
    private V2d screenSize;
    protected java.util.ArrayList<String> msgs = new java.util.ArrayList<String>(30);
    private ArrayList<TextLabel> labels = new ArrayList<TextLabel>(2);
    private ArrayList<Integer> colors = new ArrayList<Integer>(30);
    /**
     * A setting value of "true" (any case) selects the small font, which shows 6 lines instead of
     * 4.
     */
    private int linesCount = 4;
    private boolean smallFont = false;
    private Icon top;

    public OmegaChatManager(GameContext ctx, Gravepack gravepack, Icon top) {
        super(ctx);
        this.top = top;
        this.gravepack = gravepack;
        smallFont = Boolean.valueOf(ctx.getFilesManager().readSetting("small_chat_font", "false"));
        if (smallFont) linesCount = 6;
        parentNotificationsManager = ctx.getNotificationsManager();
        ctx.setNotificationsManager(this);
    }


    @Override
    public void addMessage(String owner, String msg, int clientColor) {
        // Without a screen size there is neither a width to measure against nor any labels to draw
        // into.
        if (screenSize == null) return;
        if (clientColor == -1) {
            clientColor = ClientGS.getDefaultFontColor();
        }
        L.d(this, "rcv messagefrom " + owner + " msg: " + msg);
        String message = owner.length() > 0 ? owner + ": " + msg : msg;
        int iconSize = UIHelper.getIconSize().getX();
        int width = screenSize.getX() > screenSize.getY() ?
                screenSize.getX() - iconSize * 5 :
                screenSize.getX() - iconSize * 2;
        // count how many trailing characters must be cut for the line to fit
        int i = 0;
        for (; i < message.length(); i++) {
            String subString = message.substring(0, message.length() - i);
            if ((int) ctx.getGameListener().measureText(subString,
                    ClientGS.getDefaultFont(), (int) (iconSize / (smallFont ? 4d : 2.6))) < width)
                break;
        }
        int substringedLength = message.length() - i;
        if (message.length() > substringedLength) {
            // The split point is moved back by the "owner: " prefix length so that it indexes into
            // `msg`. For example, owner "Al" with 20 fitting characters splits `msg` at 16. The
            // tail recurses and may split again. If the point is not positive, the message is
            // dropped.
            int splitIndex = substringedLength - owner.length() - 2;
            if (splitIndex > 0) {
                addMessage(owner, msg.substring(0, splitIndex), clientColor);
                addMessage(owner, msg.substring(splitIndex), clientColor);
            }
            return;
        }

        int size = msgs.size();
        // The two lists are capped together at `linesCount`, removing the oldest text and its
        // colour as a pair.
        if (size >= linesCount) {
            msgs.remove(0);
            colors.remove(0);
        }
        msgs.add("> " + message);
        colors.add(clientColor);
        updateChat();
    }

    private void updateChat() {
        // The newest message goes into the last label and older ones go backwards. With 4 lines
        // and 2 messages, `msgs[1]` fills `labels[3]` and `msgs[0]` fills `labels[2]`.
        for (int i = 0; i < linesCount && i < msgs.size(); i++) {
            labels.get(linesCount - i - 1).setText(msgs.get(msgs.size() - i - 1), colors.get(msgs.size() - i - 1));
        }
    }


    @Override
    public void setScreenSize(V2d screenSize) {
        this.screenSize = screenSize;
        int iconSize = UIHelper.getIconSize().getX();
        int leftMargin = iconSize / 8;
        int startY = (int) (screenSize.getY() - iconSize * (smallFont ? 0.2d : 0.28d));
        // A `top` icon shorter than 1.5 icons moves the block down by a full icon instead of by
        // 0.2.
        int startY2 = top.getSpriteModel().getRequestedSize().getY() < (iconSize * 1.5) ? startY + iconSize : (int) (startY + iconSize * 0.2);
        int fontHeight = (int) (iconSize / (smallFont ? 3.4 : 2.5));
        // Labels are created only on the first call; later calls, such as after a resize, just
        // reposition them.
        if (labels.size() == 0) {
            for (int i = 0; i < linesCount; i++) {
                TextLabel t1 = new TextLabel(ctx, new TextInfo("", (int) (iconSize / (smallFont ? 4d : 2.6)),
                        ClientGS.getDefaultFontColor(), ClientGS.getDefaultFont()), V2d.V0);
                ctx.getLayerManager().getAlwaysLayer().addPlayable(t1);
                labels.add(t1);
            }
        }
        for (int i = 0; i < linesCount; i++) {
            // Label `i` is placed `i` font-heights below `startY2`, shifted by the top margin.
            labels.get(i).getSpriteModel().setPosition(new V2d(leftMargin, startY2 - i * fontHeight - UIHelper.getTopMargin()));
            labels.get(i).getSpriteModel().getTextInfo().setPrivateData(null);
        }
    }

    @Override
    public void showNotification(String key, int timeMillis) {
        // The duration is ignored; a notification becomes an ownerless chat line in the default
        // colour.
        addMessage("", getString(key), ClientGS.getDefaultFontColor());
    }

    @Override
    public boolean showDialog(String key) {
        return parentNotificationsManager.showDialog(key);
    }

    @Override
    public String getDialogText() {
        return parentNotificationsManager.getDialogText();
    }

    @Override
    public String getString(String key) {
        return parentNotificationsManager.getString(key);
    }

    /**
     * This is the manager the context held before this one replaced it. Strings and dialogs are
     * delegated to it.
     */
    private NotificationsManager parentNotificationsManager;
    protected Gravepack gravepack;

}
