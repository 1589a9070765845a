/*
 * Runs delayed events from a pool of reusable Task slots, which starts at 100 and grows by one
 * whenever every slot is full. addTask searches round-robin from the last used index for an empty
 * slot and scales the delay by speed. execute, called repeatedly, fires every slot whose delay has
 * passed. removeTask empties matching slots, and addPauseTime moves each slot's start later.
 * release clears all slots and makes later addTask calls do nothing. Every method that touches the
 * pool synchronizes on the executor.
 */
package com.solsadex.game.task;

import com.solsadex.game.event.Event;
import com.solsadex.game.model.EventReceiver;
import com.solsadex.game.util.L;

import java.util.ArrayList;

public class TaskExecutor implements Executable {
    private final ArrayList<Task> threadTasks = new ArrayList<>();
    /**
     * Current pool length, kept equal to threadTasks.size() because addTask increments it after
     * each append.
     */
    private int TASKS_SIZE = 100;
    /**
     * Index where the next free-slot search starts, always wrapped into 0..TASKS_SIZE-1.
     */
    private int lastTaskNr = 0;
    private Task task;
    /**
     * Multiplier applied when a task is scheduled, so delay 200 at speed 0.5 waits 100 ms;
     * changing it leaves queued tasks unchanged.
     */
    private double speed = 1;
    private boolean released = false;


    public TaskExecutor(){
        for(int i =0; i< TASKS_SIZE; i++){
            threadTasks.add(new Task());
        }
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    @Override
    public synchronized void execute() {
        try {
            long currentTime = System.currentTimeMillis();
            Task task;
            for (int i = 0; i < TASKS_SIZE ; i++) {
                task = threadTasks.get(i);
                task.execute(currentTime);
            }
        }catch (NullPointerException e){
            if(!released)
                throw e;
        }
    }

    @Override
    public void addTask(EventReceiver receiver, Event event, long delay) {
        synchronized (this) {
            if (!released) {
                // A delay of -1 restarts the search at slot 0 and is stored as a negative delay,
                // so the task is due on the next execute.
                if (delay == -1)
                    lastTaskNr = 0;
                int count = 0;
                while (true) {
                    task = threadTasks.get(lastTaskNr);
                    if (task.isEmpty()) {
                        task.setTask(receiver, event, System.currentTimeMillis(), (long) (delay * speed));
                        lastTaskNr++;
                        if (lastTaskNr >= TASKS_SIZE)
                            lastTaskNr = 0;
                        return;
                    }
                    lastTaskNr++;
                    if (lastTaskNr >= TASKS_SIZE)
                        lastTaskNr = 0;
                    count++;
                    // every slot is taken, so grow the pool by one task
                    if (count == TASKS_SIZE) {
                        // Reached after TASKS_SIZE misses; with 100 full slots the new task is
                        // appended at index 100, and lastTaskNr stays where the search ended.
                        task = new Task();
                        threadTasks.add(task);
                        task.setTask(receiver, event, System.currentTimeMillis(), (long) (delay * speed));
                        // Logs the size before the increment below.
                        L.d(this, "increase tasks size to="+TASKS_SIZE);
                        TASKS_SIZE++;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void removeTask(EventReceiver receiver, Event event) {
        synchronized (this) {
            Task task;
            // Every matching slot is cleared, so an event scheduled twice for the same receiver is
            // removed twice.
            for (int i = 0; i < threadTasks.size(); i++) {
                task = threadTasks.get(i);
                if (!task.isEmpty() && task.isTheSame(receiver, event))
                    task.clear();
            }
        }
    }

    public void release(){
        synchronized (this) {
            for (int i = 0; i < TASKS_SIZE; i++) {
                threadTasks.get(i).clear();
            }
            // From here on addTask ignores new tasks.
            released = true;
        }
    }

    /**
     * Empty slots shift too, which is harmless because setTask overwrites creationTime; pending
     * events are delayed by time ms.
     */
    public void addPauseTime(long time){
        synchronized (this) {
            for (int i = 0; i < TASKS_SIZE; i++) {
                threadTasks.get(i).addPauseTime(time);
            }
        }
    }
}
