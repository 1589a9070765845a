/*
 * Holds one delayed event for one receiver. execute delivers it once the delay has passed since
 * creation, then empties the slot so it can be reused. setTask fills the slot, addPauseTime moves
 * the start later, and clear drops both references.
 */
package com.solsadex.game.task;

import com.solsadex.game.event.Event;
import com.solsadex.game.model.EventReceiver;

class Task {
    private EventReceiver playable;
    private Event event = null;
    private long creationTime;
    private long delayTime;

    public Task(){}

    public void setTask(EventReceiver playable, Event event, long creationTime, long delayTime){
        this.playable = playable;
        this.creationTime = creationTime;
        this.delayTime = delayTime;
        this.event = event;
    }

    void execute(long currentTime){
        if(event != null && (currentTime - creationTime >= delayTime) && playable != null) {
                playable.onEvent(event);
                // Nulling the event makes the task fire only once and marks the slot free for the
                // next addTask.
                event = null;
        }
    }

    public void addPauseTime(long time){
        this.creationTime += time;
    }

    public boolean isEmpty(){
        return event == null;
    }

    public void clear(){
        event = null;
        playable = null;
    }

    boolean isTheSame(EventReceiver receiver, Event event){
        // Callers check isEmpty first, because an empty slot has a null event.
        return playable.equals(receiver) && this.event.equals(event);
    }
}
