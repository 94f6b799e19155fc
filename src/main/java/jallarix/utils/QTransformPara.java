package jallarix.utils;

public class QTransformPara{
    /*
    transform type
    */
    public int mTransformType;
    
    /*
    horizontal blur length
    */
    public int mBlurLenH;
    /*
    vertical blur length
    */
    public int mBlurLenV;
    
    /*
    XYZ scale
    */
    public float mScaleX;
    public float mScaleY;
    public float mScaleZ;
    /*
    XYZ axis angle
    */
    public int    mAngleX;
    public int    mAngleY;
    public int    mAngleZ;
    /*
    shift on XYZ
    */
    public float mShiftX;
    public float mShiftY;
    public float mShiftZ;
    /*
    the rect: left, top, right, bottom
    */
    public float mRectL;
    public float mRectT;
    public float mRectR;
    public float mRectB;
    
    /*    
    the clear color: red, green, blue, alpha
    */
    public int    mClearR;
    public int    mClearG;
    public int    mClearB;
    public int    mClearA;
    
    /**
     * Every field starts at zero, the three scales included, so a caller wanting unit scale must
     * set them to 1 itself.
     */
    public QTransformPara(){
        mTransformType = 0;
        mBlurLenH = 0;
        mBlurLenV = 0;
        mScaleX = 0;
        mScaleY = 0;
        mScaleZ = 0;
        mAngleX = 0;
        mAngleY = 0;
        mAngleZ = 0;
        mShiftX = 0;
        mShiftY = 0;
        mShiftZ = 0;
        mRectL = 0;
        mRectT = 0;
        mRectR = 0;
        mRectB = 0;
        mClearR = 0;
        mClearG = 0;
        mClearB = 0;
        mClearA = 0;
    }
}
