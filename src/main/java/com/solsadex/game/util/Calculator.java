/*
 * Static geometry helpers for game positions: point-in-box and box-overlap tests, a compass-style
 * angle between two points, and Euclidean distances. The contains methods treat the position as
 * the box centre, with half the size on each side. hasIntersection instead treats the position as
 * the lower corner, with the box extending by the full size. All comparisons are strict, so points
 * on an edge and boxes that only touch count as outside or not overlapping.
 */
package com.solsadex.game.util;

import com.solsadex.game.view.model.SpriteModel;

public final class Calculator {

    public static boolean contains(V2d pos, V2d size, V2d point) {
        // Integer division rounds odd sizes down: pos 10 and size 5 give bounds 8 and 12, and the
        // strict tests leave only 9 to 11 inside.
        int minX = pos.getX() - size.getX() / 2;
        int maxX = pos.getX() + size.getX() / 2;
        int maxY = pos.getY() + size.getY() / 2;
        int minY = pos.getY() - size.getY() / 2;
        return minX < point.getX() && maxX > point.getX() && maxY > point.getY() && minY < point.getY();
    }

    public static boolean contains(V2f pos, V2d size, V2d point) {
        // size.getX() / 2 is still integer division before it is added to the float position.
        float minX = pos.getX() - size.getX() / 2;
        float maxX = pos.getX() + size.getX() / 2;
        float maxY = pos.getY() + size.getY() / 2;
        float minY = pos.getY() - size.getY() / 2;
        return minX < point.getX() && maxX > point.getX() && maxY > point.getY() && minY < point.getY();
    }

    public static boolean contains(V2f pos, V2d size, V2f point) {
        float minX = pos.getX() - size.getX() / 2;
        float maxX = pos.getX() + size.getX() / 2;
        float maxY = pos.getY() + size.getY() / 2;
        float minY = pos.getY() - size.getY() / 2;
        return minX < point.getX() && maxX > point.getX() && maxY > point.getY() && minY < point.getY();
    }

    public static boolean contains(SpriteModel spriteModel, V2d point) {
        // The same centre-based test, using the sprite's position and requested size as the box.
        float minX = spriteModel.getPosition().getX() - spriteModel.getRequestedSize().getX() / 2;
        float maxX = spriteModel.getPosition().getX() + spriteModel.getRequestedSize().getX() / 2;
        float maxY = spriteModel.getPosition().getY() + spriteModel.getRequestedSize().getY() / 2;
        float minY = spriteModel.getPosition().getY() - spriteModel.getRequestedSize().getY() / 2;
        return minX < point.getX() && maxX > point.getX() && maxY > point.getY() && minY < point.getY();
    }

    public static double calcAngel(V2d p1, V2d p2) {
        return calcAngel(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    /**
     * Returns degrees clockwise from the +y axis in the range 0 to 360: from (0,0), (0,1) gives 0,
     * (1,0) gives 90 - 0 = 90, and (-1,0) gives 270 - 0 = 270.
     */
    public static double calcAngel(double x1, double y1, double x2, double y2) {
        double result;
        // A vertical line avoids dividing by zero; identical points also land here and yield 180.
        if (x2 - x1 == 0) {
            if (y2 > y1) {
                result = 0.0;
            } else {
                result = Math.PI;
            }
        } else {
            double alfa = Math.atan((y2 - y1) / (x2 - x1));
            if (x2 > x1) {
                result = Math.PI / 2 - alfa;
            } else {
                result = 3 * Math.PI / 2 - alfa;
            }
        }
        return result * 180 / Math.PI;
    }

    public static boolean hasIntersection(V2d pos, V2d size, V2d pos2, V2d size2){
        // The x overlap runs from the larger left edge to the smaller right edge: x 0 width 10 and
        // x 5 width 10 give 5..10, which is non-empty, so y is checked next.
        float x1 = Math.max(pos.x, pos2.x);
        float x2 = Math.min(pos.x+size.x, pos2.x+size2.x);
        if(x2 > x1)
        {
            float y1 = Math.max(pos.y, pos2.y);
            float y2 = Math.min(pos.y+size.y, pos2.y+size2.y);
            return y2 > y1;
        }
        return false;
    }

    public static boolean hasIntersection(V2f pos, V2d size, V2f pos2, V2d size2){
        float x1 = Math.max(pos.x, pos2.x);
        float x2 = Math.min(pos.x+size.x, pos2.x+size2.x);
        if(x2 > x1)
        {
            float y1 = Math.max(pos.y, pos2.y);
            float y2 = Math.min(pos.y+size.y, pos2.y+size2.y);
            return y2 > y1;
        }
        return false;
    }

    /**
     * Compares the first box's half-size edges with the second box extended by its full size on
     * each side.
     */
    public static boolean contains(V2f pos, V2d size, V2f pos2, V2d size2) {
        float minX = pos.getX() - size.getX() / 2;
        float maxX = pos.getX() + size.getX() / 2;
        float maxY = pos.getY() + size.getY() / 2;
        float minY = pos.getY() - size.getY() / 2;
        return minX < pos2.getX() + size2.getX() && maxX > pos2.getX() - size2.getX() && maxY > pos2.getY() - size2.getY() && minY < pos2.getY() + size2.getY();
    }

    public static boolean contains(V2d pos, V2d size, V2d pos2, V2d size2) {
        int minX = pos.getX() - size.getX() / 2;
        int maxX = pos.getX() + size.getX() / 2;
        int maxY = pos.getY() + size.getY() / 2;
        int minY = pos.getY() - size.getY() / 2;
        return minX < pos2.getX() + size2.getX() && maxX > pos2.getX() - size2.getX() && maxY > pos2.getY() - size2.getY() && minY < pos2.getY() + size2.getY();
    }

    /**
     * Same corner-based overlap test, with the first box's corner given as x and y.
     */
    public static boolean hasIntersection(int x, int y, V2d size, V2d pos, V2d size2){
        float x1 = Math.max(x, pos.x);
        float x2 = Math.min(x+size.x, pos.x+size2.x);
        if(x2 > x1)
        {
            float y1 = Math.max(y, pos.y);
            float y2 = Math.min(y+size.y, pos.y+size2.y);
            return y2 > y1;
        }
        return false;
    }

    public static double calcDistance(V2d pos, int x, int y) {
        return Math.sqrt(Math.pow(pos.x - x, 2) + Math.pow(pos.y - y, 2));
    }

    public static double calcDistance(V2d pos, V2d pos2) {
        return Math.sqrt(Math.pow(pos.x - pos2.x, 2) + Math.pow(pos.y - pos2.y, 2));
    }

    /**
     * Distance between the centres of two squares given by corner and side, with /2d keeping the
     * half of odd sizes: corners (0,0) and (3,4), each with side 2, give centres (1,1) and (4,5),
     * so the distance is 5.
     */
    public static double calcDistance(V2d pos, int size, V2d pos2, int size2) {
        return Math.sqrt(Math.pow(pos.x + size / 2d - (pos2.x+size2/2d), 2) + Math.pow(pos.y + size / 2d - (pos2.y+size2/2d), 2));
    }
}
