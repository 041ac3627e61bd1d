/*
 * A static registry mapping tile ids to creators. register assigns type ids from a counter and
 * tells the creator; createTile looks up the creator by id and has it build the tile.
 */
package com.dorritor.global.tile;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates tiles by tile id ("gadget-" + the layout API's gadget id). Modules register their
 * creators when they are loaded; each creator gets its own type id, in registration order.
 */
public class TileFactory {

    private static TileFactory instance_;

    private final Map<String, Tile.Creator> creators_ = new HashMap<String, Tile.Creator>();
    /**
     * Counts registrations, not ids, so re-registering an id still takes a new number; registering
     * a, b, then a again gives 0, 1 and 2.
     */
    private int nextTypeId_ = 0;

    public static TileFactory newInstance() {
        instance_ = new TileFactory();
        return instance_;
    }

    public static TileFactory getInstance() {
        return instance_;
    }

    /**
     * A second creator under the same id replaces the first.
     */
    public void register(String tileId, Tile.Creator creator) {
        int typeId = nextTypeId_++;
        creators_.put(tileId, creator);
        creator.onRegister(typeId, tileId);
    }

    /**
     * @return the new tile, or null when no creator is registered under tileId.
     */
    public Tile createTile(Fragment parent, String tileId) {
        Tile.Creator creator = creators_.get(tileId);
        if (creator == null) {
            // An unknown id yields null, which callers must handle.
            return null;
        }
        return creator.create(parent);
    }
}
