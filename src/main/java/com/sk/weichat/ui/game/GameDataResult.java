/*
 * Result holder for a grouped game list: resultList holds the groups, each a GameList with its own
 * games and a heightType integer, beside a top-level isOpenExpect integer. GameDataListAdapter
 * draws one row per group.
 */
package com.sk.weichat.ui.game;

import java.util.List;

public class GameDataResult {

    int isOpenExpect;
    private List<GameList> resultList;

    public int getIsOpenExpect() {
        return isOpenExpect;
    }

    public void setIsOpenExpect(int isOpenExpect) {
        this.isOpenExpect = isOpenExpect;
    }

    public List<GameList> getResultList() {
        return resultList;
    }

    public void setResultList(List<GameList> resultList) {
        this.resultList = resultList;
    }

    /**
     * A non-static inner class, so each instance is bound to an enclosing GameDataResult.
     */
    public class GameList {
        private List<Game> games;
        private int heightType;

        public List<Game> getGames() {
            return games;
        }

        public void setGames(List<Game> games) {
            this.games = games;
        }

        public int getHeightType() {
            return heightType;
        }

        public void setHeightType(int heightType) {
            this.heightType = heightType;
        }
    }
}
