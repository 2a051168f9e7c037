/*
 * Wraps a list of Game in a final field; the list is stored as passed, not copied.
 */
package com.welvitix.android.module.community.event;

import com.welvitix.android.module.community.pojo.base.Game;

import java.util.List;

public class GameListHolder {
    public final List<Game> games;

    public GameListHolder(List<Game> games) {
        this.games = games;
    }
}
