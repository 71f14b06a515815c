/*
 * Holds a fan's size and maximum level, both fixed at construction. The current level can change
 * through the setter, or directly from code in the same package.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

/**
 * 风扇信息：数据点 2 的三个字节（大小、最大档位、当前档位）
 */
public class Fan {
    private final int size;
    private final int maxLevel;
    int currentLevel;

    public Fan(int size, int maxLevel, int currentLevel) {
        this.size = size;
        this.maxLevel = maxLevel;
        this.currentLevel = currentLevel;
    }

    public int getSize() {
        return size;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }
}
