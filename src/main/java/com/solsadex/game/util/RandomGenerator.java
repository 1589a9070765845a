/*
 * Static random helpers for booleans, bounded ints, signed points around the origin and weighted
 * choice of a sound name; each call builds a new Random.
 */
package com.solsadex.game.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public class RandomGenerator {
    public static boolean nextBoolean(){
        return new Random().nextBoolean();
    }

    public static int nextInt(int range){
        return new Random().nextInt(range);
    }

    public static V2d nextPointInRadius(int iRaduis){
        // Each coordinate is 0..iRaduis-1 with a random sign, so the point lies in a square rather
        // than a circle, and 0 is twice as likely as any other value; iRaduis must be positive for
        // nextInt.
        V2d randomPoint= new V2d(nextInt(iRaduis), nextInt(iRaduis));

        if (nextBoolean())
            randomPoint.setX(randomPoint.getX() * -1);
        if (nextBoolean())
            randomPoint.setY(randomPoint.getY()* -1);

        return randomPoint;
    }

	/*
	 * Picks a random key from a map of sound names to weights.
	 * 
	 * Note: sound which has bigger weight has bigger chance to fire
	 */
    public static String getRandomSound(HashMap<String, Integer> weightedSound) {
        Double totalWeight = 0.0;
        Double index = 0.0;

        Set<String> keys = weightedSound.keySet();
        Iterator<String> iterator = keys.iterator();
        String result = null;

        for (Integer value : weightedSound.values())
            totalWeight += value;

        Double random = Math.random() * totalWeight;

        // Walks the keys in the map's iteration order, adding weights until the running total
        // reaches the random point: with a=1 and b=3 the total is 4, and a random value of 2.5
        // passes a at 1 and returns b at 4.
        while (iterator.hasNext()) {
            result = iterator.next();
            index += weightedSound.get(result);
            if (index >= random)
                return result;
        }
        // An empty map gives a total of 0, skips the loop and returns null here.
        return null;
    }
}
