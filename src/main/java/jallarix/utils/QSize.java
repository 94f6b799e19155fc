/*
 * Holds a mutable width and height pair in public fields, starting at 0 by 0 unless given.
 */
package jallarix.utils;

public class QSize
{
    public int mWidth;
    public int mHeight;
    
    public QSize()
    {
        mWidth = 0;
        mHeight = 0;
    }
    
    /**
     * Overwrites both fields in place; a null argument throws NullPointerException.
     */
    public void copy(QSize size)
    {
        this.mWidth = size.mWidth;
        this.mHeight = size.mHeight;
    }
    
    public QSize(int width,int height){
        this.mWidth = width;
        this.mHeight = height;
    }
}
