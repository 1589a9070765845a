/*
 * Shows a sequence of tutorial notifications spaced in time. start and isBackpackFirstShown set
 * currentAction and queue an Event.TUTORIAL for this object with a delay; onEvent shows the
 * message for currentAction and may set the next step and queue another event. One chain is
 * FIRST_TIP then, in MMO games only, SECOND_TIP. The other chain is MANA then DAMAGE then ARMOR
 * then DEXTERITY, starting at DAMAGE for non-heavy classes. npcShow and droppedItem each show
 * their message once per instance.
 */
package com.solsadex.game.gui;

import com.solsadex.game.GAME;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;

public class Tutorial extends Playable {
   /**
    * Shared by both chains, so a later start or first backpack call redirects whatever event is
    * already pending.
    */
   private Tutorial.TutorialAction currentAction;
   private boolean backpackFirstShown = true;
   private boolean foresterShown = false;
   private boolean droppedItem = false;

   public Tutorial(GameContext ctx) {
      super(ctx);
   }

   /**
    * Returns true only on the first call; it shows the general factors notice at once and starts
    * the factor chain after a delay of 8000.
    */
   public boolean isBackpackFirstShown(boolean isHeavyClass) {
      if(this.backpackFirstShown) {
         this.ctx.getNotificationsManager().showNotification("TUTORIAL_FACTORS", 1);
         this.currentAction = isHeavyClass?Tutorial.TutorialAction.MANA_FACTOR:Tutorial.TutorialAction.DAMAGE_FACTOR;
         this.ctx.getTaskExecutor().addTask(this, new Event(Event.TUTORIAL), 8000L);
         this.backpackFirstShown = false;
         return true;
      } else {
         return false;
      }
   }

   public boolean onEvent(Event event) {
      // Other event types return false, leaving them to be handled elsewhere.
      if(event.getEventType() != Event.TUTORIAL) {
         return false;
      } else {
         switch(this.currentAction) {
         case ARMOR_FACTOR:
            this.ctx.getNotificationsManager().showNotification("TUTORIAL_ARMOR", 1);
            this.currentAction = Tutorial.TutorialAction.DEXTERITY_FACTOR;
            this.ctx.getTaskExecutor().addTask(this, new Event(Event.TUTORIAL), 8000L);
            return true;
         // DEXTERITY_FACTOR and SECOND_TIP end their chains because they queue nothing.
         case DEXTERITY_FACTOR:
            this.ctx.getNotificationsManager().showNotification("TUTORIAL_DEXTERITY", 1);
            return true;
         case FIRST_TIP:
            this.ctx.getNotificationsManager().showNotification("TUTORIAL_TIP1", 1);
            // Only MMO games go on to the second tip.
            if(GS.gameType == GAME.MMO) {
               this.currentAction = Tutorial.TutorialAction.SECOND_TIP;
               this.ctx.getTaskExecutor().addTask(this, new Event(Event.TUTORIAL), 8000L);
            }

            return true;
         case SECOND_TIP:
            this.ctx.getNotificationsManager().showNotification("TUTORIAL_TIP2", 1);
            return true;
         case MANA_FACTOR:
            this.ctx.getNotificationsManager().showNotification("TUTORIAL_MANA", 1);
            this.currentAction = Tutorial.TutorialAction.DAMAGE_FACTOR;
            this.ctx.getTaskExecutor().addTask(this, new Event(Event.TUTORIAL), 8000L);
            return true;
         case DAMAGE_FACTOR:
            this.ctx.getNotificationsManager().showNotification("TUTORIAL_DAMAGE", 1);
            this.currentAction = Tutorial.TutorialAction.ARMOR_FACTOR;
            this.ctx.getTaskExecutor().addTask(this, new Event(Event.TUTORIAL), 8000L);
            return true;
         default:
            return true;
         }
      }
   }

   public void npcShow() {
      if(!this.foresterShown) {
         this.foresterShown = true;
         this.ctx.getNotificationsManager().showNotification("TUTORIAL_FORESTER_SHOW", 1);
      }

   }

   public void droppedItem() {
      if(!this.droppedItem) {
         this.droppedItem = true;
         this.ctx.getNotificationsManager().showNotification("TUTORIAL_DROPPED_ITEM", 1);
      }

   }

   /**
    * The first tip waits 12000, longer than the 8000 between later steps.
    */
   public void start() {
      this.currentAction = Tutorial.TutorialAction.FIRST_TIP;
      this.ctx.getTaskExecutor().addTask(this, new Event(Event.TUTORIAL), 12000L);
   }

   private static enum TutorialAction {
      FIRST_TIP,
      SECOND_TIP,
      MANA_FACTOR,
      DAMAGE_FACTOR,
      ARMOR_FACTOR,
      DEXTERITY_FACTOR;

   }
}
