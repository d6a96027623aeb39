/*
 * Holds a game list result: the int isOpenExpect and resultList, a list of GameList groups, each
 * pairing its own list of GameBean with an int heightType. All values are kept as given,
 * unchecked.
 */
package com.evrinia.yueliao.module_base.funtion.game;

import java.util.List;

public class GameDataResult {

    int isOpenExpect;

    public int getIsOpenExpect() {
        return isOpenExpect;
    }

    public void setIsOpenExpect(int isOpenExpect) {
        this.isOpenExpect = isOpenExpect;
    }

    private List<GameList> resultList;

    public List<GameList> getResultList() {
        return resultList;
    }

    public void setResultList(List<GameList> resultList) {
        this.resultList = resultList;
    }

    /**
     * Non-static, so a GameList can only be built through an enclosing GameDataResult instance.
     */
    public class GameList {

        private List<GameBean> games;

        public List<GameBean> getGames() {
            return games;
        }

        public void setGames(List<GameBean> games) {
            this.games = games;
        }

        //高度类型
        private int heightType;

        public int getHeightType() {
            return heightType;
        }

        public void setHeightType(int heightType) {
            this.heightType = heightType;
        }
    }
}
