package com.solsadex.game.model;

/**
 * State of a unit (stop, walk, attack, ...), which picks its animation.
 */
public interface UnitState {
}
