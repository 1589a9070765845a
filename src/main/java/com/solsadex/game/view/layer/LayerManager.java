/*
 * Builds a fixed stack of seven layers, registers itself with the game context and routes input
 * events across them. Other code adds playables to the layers it gets from the getters, and the
 * same layer objects form the manager's own contained playables. Which layers receive an event
 * depends on which ones currently hold children: a non-empty window layer makes input modal, and a
 * non-empty popup layer takes every event.
 */
package com.solsadex.game.view.layer;

import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;

import java.util.ArrayList;

public class LayerManager extends Playable {

    private final ArrayList<Layer> layers = new ArrayList<Layer>();

    private Layer gravesLayer;
    private Layer unitsLayer;
    private Layer foregroundLayer;
    private Layer hudLayer;
    private Layer alwaysLayer;
    private Layer windowLayer;

    private ArrayList<Playable> all = new ArrayList<Playable>();

    private V2d screenSize = new V2d();
    private Layer popupLayer;

    public LayerManager(GameContext ctx) {
        super(ctx);

        // The manager is registered before the layers are built, so the context already points at
        // it while the layer constructors run.
        ctx.setLayerManager(this);

        gravesLayer = new Layer(ctx);
        // Only the units layer sorts its children by y; every other layer keeps insertion order.
        unitsLayer = new IsometricLayer(ctx);
        foregroundLayer = new Layer(ctx);
        hudLayer = new Layer(ctx);
        alwaysLayer = new Layer(ctx);
        windowLayer = new Layer(ctx);
        popupLayer = new Layer(ctx);

        // List order is graves, units, foreground, hud, always, window, popup, and
        // getContainedPlayables exposes the layers in this order.
        layers.add(gravesLayer);
        layers.add(unitsLayer);
        layers.add(foregroundLayer);
        layers.add(hudLayer);
        layers.add(alwaysLayer);
        layers.add(windowLayer);
        layers.add(popupLayer);

        for (Layer layer : layers) {
            all.add(layer);
        }

    }

    @Override
    public ArrayList<Playable> getContainedPlayables() {
        return all;
    }


    public Layer getUnitsLayer() {
        return unitsLayer;
    }

    public Layer getForegroundLayer() {
        return foregroundLayer;
    }

    public Layer getWindowLayer() {
        return windowLayer;
    }

    public Layer getPopupLayer() {
        return popupLayer;
    }

    @Override
    public boolean onEvent(Event event) {
        // While a window is open, only the popup, always and window layers see input; foreground,
        // hud and units are skipped.
        if (windowLayer.getContainedPlayables().size() > 0) {
            if (popupLayer.getContainedPlayables().size() > 0) {
                // The popup's result is returned even when it is false, so no lower layer gets the
                // event while the popup layer holds a child.
                return popupLayer.onEvent(event);
            }

            if (alwaysLayer.onEvent(event)) {
                return true;
            }
            if (windowLayer.onEvent(event)) {
                return true;
            }
        } else {
            if (popupLayer.getContainedPlayables().size() > 0) {
                return popupLayer.onEvent(event);
            }

            if (alwaysLayer.onEvent(event)) {
                return true;
            }
            if (foregroundLayer.onEvent(event)) {
                return true;
            }
            if (hudLayer.onEvent(event)) {
                return true;
            }
            if (unitsLayer.onEvent(event)) {
                return true;
            }
        }
        // The graves layer receives no events in either branch.
        return false;
    }

    public void release() {
        // Empties each layer and then the layer list; the all list and the getters still refer to
        // the now-empty layers.
        for (Layer layer : layers) {
            layer.release();
        }

        layers.clear();
    }

    public Layer getGravesLayer() {
        return gravesLayer;
    }

    @Override
    public SpriteModel getSpriteModel() {
        return null;
    }

    public V2d getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(V2d screenSize) {
        // Stores the given vector itself rather than a copy.
        this.screenSize = screenSize;
    }

    public Layer getHudLayer() {
        return hudLayer;
    }

    public Layer getAlwaysLayer() {
        return alwaysLayer;
    }
}
