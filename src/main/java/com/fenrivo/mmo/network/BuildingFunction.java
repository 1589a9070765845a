/*
 * Enumerates the four building functions, with NULL as its own constant rather than a Java null.
 */
package com.fenrivo.mmo.network;

public enum BuildingFunction {
  NULL, CRAFT, STORE, TRAIN
}
