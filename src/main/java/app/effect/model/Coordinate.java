/*
 * Grid position holding a row and a column, compared by value through isSameAs, which is false for
 * null and otherwise needs both fields equal.
 */
package app.effect.model;

import androidx.annotation.NonNull;

/**
 * 坐标系不同，行映射 x 横坐标， 列映射 y 的纵坐标
 */
public class Coordinate implements Cloneable {
    public int row;
    public int col;

    public Coordinate() {
    }

    public Coordinate(int x, int y) {
        this.row = x;
        this.col = y;
    }

    /**
     * A null source leaves row and col at 0.
     */
    public Coordinate(Coordinate coordinate) {
        if (null != coordinate) {
            this.row = coordinate.row;
            this.col = coordinate.col;
        }
    }

    public boolean isSameAs(Coordinate anotherCoordinate) {
        if (null == anotherCoordinate) {
            return false;
        }
        return row == anotherCoordinate.row
                && col == anotherCoordinate.col;
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies both int fields, so the copy and the original share no state.
        return super.clone();
    }
}
