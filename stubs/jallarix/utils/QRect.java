// Stand-in for the native video engine's jallarix.utils.QRect (the engine library is not available here): plain data
package jallarix.utils;

import java.io.Serializable;

public class QRect implements Serializable {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public QRect() {
    }

    public QRect(QRect other) {
        this(other.left, other.top, other.right, other.bottom);
    }

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public boolean equals(int left, int top, int right, int bottom) {
        return this.left == left && this.top == top && this.right == right && this.bottom == bottom;
    }

    public QRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
