/*
 * Makes clip thumbnails through the engine's per-clip thumbnail manager, and splits storyboard
 * time slices into segments for each clip. The bitmap path first sizes the request, opens the
 * manager with createThumbnail and allocates a QBitmap. It then fills the bitmap from the clip,
 * destroys the manager, and either returns the QBitmap or copies it into an Android Bitmap and
 * recycles it. Each failure after the manager is opened destroys it, and a failure after the
 * bitmap is allocated also recycles the bitmap. Integer results use 0 for success and 2 for bad
 * arguments. buildThumbnailInfoMap works apart from the bitmap path, mapping slice start times to
 * position and duration lists.
 */
package app.effect4;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import app.effect3.StoryboardClips;
import app.media3.AppLogger;
import app.media3.SizeUtil;
import editmodel.PositionDuration;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;

import java.util.ArrayList;

import jallarix.engine.base.QRange;
import jallarix.engine.base.QVideoInfo;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QSceneClip;
import jallarix.engine.storyboard.QClipPosition;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QAndroidBitmapFactory;
import jallarix.utils.QBitmap;
import jallarix.utils.QBitmapFactory;
import jallarix.utils.QColorSpace;

/**
 * Holds static helpers only, with no instance state.
 */
public class ThumbnailUtil {
    public static final String TAG = "QEThumbnailUtils";
    /**
     * Pixel-count caps checked by calcThumbnailSize; the large cap applies when a big thumbnail is
     * requested.
     */
    public static final int MAX_PIXELS_SMALL = 640 * 640;
    public static final int MAX_PIXELS_LARGE = 1920 * 1080;
    /**
     * Width and height requested by getClipThumbnail.
     */
    public static final int DEFAULT_THUMB_SIZE = 120;//默认缩略图高宽

    public static int createThumbnail(QClip qClip, int width, int height, int dstColorSpace,
                                      boolean bMaxSize, boolean bFastMode) {
        // Returns 2 for a null clip, a non-positive size or a missing clip-type property;
        // otherwise returns the engine's manager-creation result.
        if (qClip == null || width <= 0 || height <= 0) {
            return 2;
        }
        Integer prop = (Integer) qClip.getProperty(12289);
        if (prop == null)
            return 2;

        boolean isImage = false;
        int clipType = prop;
        // A clip type of 2 is treated as an image.
        if (2 == clipType) {
            isImage = true;
        }
        QVideoInfo videoInfo = (QVideoInfo) qClip.getProperty(12291);
        // Video-info entries 3 and 4 act as the clip's width and height.
        Rect clipRegion = new Rect(0, 0, videoInfo.get(3), videoInfo.get(4));
        Rect destRegion = new Rect(0, 0, width, height);
        destRegion = fitRectInside(clipRegion, destRegion);
        //图片的缩略图尺寸不超过图片的实际尺寸
        if (isImage) {
            width = Math.min(clipRegion.width(), destRegion.width());
            height = Math.min(clipRegion.height(), destRegion.height());
        } else {
            width = videoInfo.get(3);
            height = videoInfo.get(4);
        }

        VeMSize veMSize = new VeMSize(width, height);

        int source_width = veMSize.width;
        int source_height = veMSize.height;
        float ratio_source = source_width * 1.0f / source_height;

        int max_width = 4096;
        int max_height = 2160;
        float ratio_max = max_width * 1.0f / max_height;

        int new_width, new_height;
        // Scaling starts only when width exceeds 4096 or height exceeds 2160, and keeps the source
        // aspect ratio. Width is pinned to 4096 when the ratio is above 4096:2160, otherwise
        // height is pinned to 2160. Example: 5000x2000 has ratio 2.5 and gives 4096x1638 before
        // rounding to a multiple of 4.
        if (source_width > max_width || source_height > max_height) {
            if (ratio_source > ratio_max) {
                new_width = max_width;
                new_height = (int) (source_height * 1.0f * max_width / source_width);
            } else {
                new_width = (int) (source_width * 1.0f * max_height / source_height);
                new_height = max_height;
            }
        } else {
            new_width = source_width;
            new_height = source_height;
        }
        new_width = SizeUtil.roundToMultiple(new_width, 4);
        new_height = SizeUtil.roundToMultiple(new_height, 4);

        // bMaxSize selects the overload that takes an extra true argument.
        if (bMaxSize) {
            return qClip.createThumbnailManager(new_width, new_height, dstColorSpace, true, bFastMode);
        } else {
            return qClip.createThumbnailManager(new_width, new_height, dstColorSpace, bFastMode);
        }
    }


    /**
     * returnQBitmap为true时返回QBitmap，否则返回Bitmap
     */
    public static Object getThumbnailBitmap(QClip qClip, int clipTime, int width, int height, boolean bGetThumbnailKeyFrame,
                                            boolean returnQBitmap, int dstColorSpace, boolean bMaxSize, boolean bFastMode) {
        // Same as createThumbnailBitmap with the large pixel cap turned off.
        return createThumbnailBitmap(qClip, clipTime, width, height, bGetThumbnailKeyFrame, returnQBitmap, dstColorSpace, bMaxSize, bFastMode, false);
    }

    /**
     * @param clipTime        位置
     * @param returnQBitmap   是否需要返回QBitmap
     * @param dstColorSpace   输出的颜色空间
     * @param bBigThumbnail   是否使用较大的像素上限
     */
    public static Object createThumbnailBitmap(QClip duplicateClip, int clipTime,
                                               int width, int height, boolean bGetThumbnailKeyFrame, boolean returnQBitmap,
                                               int dstColorSpace,
                                               boolean bMaxSize, boolean bFastMode, boolean bBigThumbnail) {
        // Returns null on any failure, including a thrown Throwable, which is logged.
        if (duplicateClip == null) {
            return null;
        }
        QBitmap q_bitmap = null;
        try {
            // The request is reduced to fit the pixel cap, and that reduced size is used both to
            // open the manager and to allocate the bitmap.
            VeMSize veMSize = calcThumbnailSize(width, height, bBigThumbnail);
            width = veMSize.width;
            height = veMSize.height;
            int aRet = createThumbnail(duplicateClip, width, height, dstColorSpace, bMaxSize, bFastMode);
            if (aRet != 0) {
                return null;
            }

            q_bitmap = QBitmapFactory.createQBitmapBlank(width, height, QColorSpace.QPAF_RGB32_A8R8G8B8);

            if (q_bitmap == null) {
                // The manager is already open here, so it is destroyed before returning null.
                duplicateClip.destroyThumbnailManager();
                return null;
            }


            aRet = fillThumbnail(duplicateClip, q_bitmap, clipTime,
                    bGetThumbnailKeyFrame);
            if (aRet != 0) {
                if (!q_bitmap.isRecycled()) {
                    q_bitmap.recycle();
                }
                duplicateClip.destroyThumbnailManager();
                return null;
            }

            // The manager is released once the frame is filled, before either return branch.
            duplicateClip.destroyThumbnailManager();
            if (returnQBitmap) {
                return q_bitmap;
            } else {
                // The QBitmap is recycled only after the copy, so the returned Bitmap does not
                // depend on it.
                Bitmap bitmap = QAndroidBitmapFactory.createBitmapFromQBitmap(q_bitmap, false);
                //复制完成后这里就需要释放q_bitmap
                if (!q_bitmap.isRecycled()) {
                    q_bitmap.recycle();
                }
                return bitmap;
            }
        } catch (Throwable e) {
            AppLogger.log(TAG, "exception:" + e.getMessage());
            // The manager is destroyed even if the throw came before it was opened.
            if (q_bitmap != null && !q_bitmap.isRecycled()) {
                q_bitmap.recycle();
            }
            duplicateClip.destroyThumbnailManager();
        }
        return null;
    }


    public static int fillThumbnail(QClip duplicateClip, QBitmap outBmp, int clipTime,
                                    boolean bGetThumbnailKeyFrame) {
        // Returns 2 for null arguments, 1044482 when the engine call throws, and otherwise the
        // engine's result code.
        if (duplicateClip == null || outBmp == null)
            return 2;

        int ret = 0;
        try {
            // Scene clips read a key frame with mode 2; other clips use getThumbnail.
            if (duplicateClip instanceof QSceneClip) {
                ret = duplicateClip.getKeyframe(outBmp, clipTime, bGetThumbnailKeyFrame, 2);
            } else {
                ret = duplicateClip.getThumbnail(outBmp, clipTime, bGetThumbnailKeyFrame);
            }
        } catch (Throwable e) {
            AppLogger.log(TAG, "exception:" + e.getMessage());
            ret = 1044482;
        }
        return ret;
    }


    public static Object createSharedThumbnailBitmap(QClip duplicateClip, int clipTime,
                                                     int width, int height, boolean bGetThumbnailKeyFrame,
                                                     boolean returnQBitmap,
                                                     boolean bFastMode) {
        // Unlike createThumbnailBitmap, this keeps the requested size, fixes color space 65538,
        // opens a manager without the max-size flag, shares memory with an Android bitmap and has
        // no try/catch, so engine exceptions reach the caller.
        if (duplicateClip == null) {
            return null;
        }
        int aRet = createThumbnail(duplicateClip, width, height, 65538, false, bFastMode);
        if (aRet != 0) {
            return null;
        }

        QBitmap qBitmap = QBitmapFactory.createQBitmapShareWithAndroidBitmap(width, height, QColorSpace.QPAF_RGB32_A8R8G8B8);
        if (qBitmap == null) {
            duplicateClip.destroyThumbnailManager();
            return null;
        }
        aRet = getKeyframeThumbnail(duplicateClip, qBitmap, clipTime, bGetThumbnailKeyFrame);
        if (aRet != 0) {
            if (!qBitmap.isRecycled()) {
                qBitmap.recycle();
            }
            duplicateClip.destroyThumbnailManager();
            return null;
        }
        duplicateClip.destroyThumbnailManager();
        if (returnQBitmap) {
            return qBitmap;
        } else {
            Bitmap bitmap = QAndroidBitmapFactory.createBitmapFromQBitmap(qBitmap, false);
            //复制完成后这里就需要释放qBitmap
            if (!qBitmap.isRecycled()) {
                qBitmap.recycle();
            }
            return bitmap;
        }
    }

    public static VeMSize calcDefaultThumbnailSize(int source_width, int source_height) {
        // Uses the small pixel cap.
        return calcThumbnailSize(source_width, source_height, false);
    }

    public static VeMSize calcThumbnailSize(int source_width, int source_height, boolean bBigThumbnail) {
        // Divides both sides by 1, 2, 3 and so on until the area fits the cap, then rounds each
        // side down to a multiple of 4. For 1920x1080 with the small cap, the division by 3 gives
        // 640x360, while the large cap takes 1920x1080 as is.
        int unit = 1;
        while (true) {
            int width = source_width / unit;
            int height = source_height / unit;
            int maxPixel = bBigThumbnail ? MAX_PIXELS_LARGE : MAX_PIXELS_SMALL;
            if (width * height <= maxPixel) {
                width = (width >> 2) << 2;
                height = (height >> 2) << 2;
                return new VeMSize(width, height);
            }
            unit = unit + 1;
        }
    }

    /**
     * 获取帧数据
     */
    public static int getKeyframeThumbnail(QClip duplicateClip, QBitmap qBitmap, int position, boolean bGetThumbnailKeyFrame) {
        // Returns 2 for a null clip or a null or recycled bitmap; otherwise returns the engine's
        // key-frame result with mode 2.
        if (duplicateClip == null || qBitmap == null || qBitmap.isRecycled()) {
            return 2;
        }
        return duplicateClip.getKeyframe(qBitmap, position, bGetThumbnailKeyFrame, 2);
    }


    public static Bitmap getClipThumbnail(QClip qClip) {
        // Returns null when the clip is null, no thumbnail is made, or creation fails.
        if (qClip == null) {
            return null;
        }
        Integer clipThumbnailMode = (Integer) qClip.getProperty(12313);
        Integer clipType = (Integer) qClip.getProperty(12289);
        Bitmap duplicateClipThumb = null;
        //缩略图模式为1或2时不生成缩略图
        if ((clipThumbnailMode == null || (1 != clipThumbnailMode && 2 != clipThumbnailMode))
                && clipType != null) {
            // Takes the frame at time 0 as an Android Bitmap; the key-frame flag is set for every
            // clip type except images (type 2), and the max-size path is used.
            duplicateClipThumb = (Bitmap) getThumbnailBitmap(qClip, 0, DEFAULT_THUMB_SIZE, DEFAULT_THUMB_SIZE,
                    clipType != 2, false,
                    65538,
                    true, false);
        }
        return duplicateClipThumb;
    }

    /**
     * 按时间段构造起始时间到各段位置、时长的映射信息
     *
     * @param displayNum 需要显示的缩略图个数
     * @param showTime   每段的时间间隔
     */
    public static SparseArray<ArrayList<PositionDuration>> buildThumbnailInfoMap(
            QStoryboard storyboard, int displayNum, int showTime) {

        // Keys are slice start times index * showTime; a slice whose start time maps to no clip
        // position gets no entry.
        SparseArray<ArrayList<PositionDuration>> retValArray = new SparseArray<>();
        int clipCount = StoryboardClips.getClipCount(storyboard);
        int iTotalTime = storyboard.getDuration();
        int sTime = 0;
        int eTime = 0;
        for (int index = 0; index < displayNum; index++) {
            sTime = index * showTime;

            // The last slice ends at the total duration: with showTime 1000, displayNum 3 and
            // total 2500, the slices are 0-1000, 1000-2000 and 2000-2500.
            eTime = (index + 1) * showTime;
            if (iTotalTime < eTime) {
                eTime = iTotalTime;
            }
            QClipPosition destClipPositionST = storyboard.GetClipPositionByTime(sTime);// 根据开始位置，找到开始的QClipPosition
            QClipPosition destClipPositionET = storyboard.GetClipPositionByTime(eTime);// 根据结束位置，找到结束的QClipPosition

            ArrayList<PositionDuration> clipichList = new ArrayList<>();
            if (destClipPositionST != null) {
                int destIndexST = storyboard.GetIndexByClipPosition(destClipPositionST);
                // If the end time maps to no position, the slice is treated as running to the last
                // clip.
                int destIndexET = clipCount - 1;
                if (destClipPositionET != null) {
                    destIndexET = storyboard.GetIndexByClipPosition(destClipPositionET);
                }

                if (destIndexST == destIndexET) {// 开始时间所在的clipIndex == 结束时间所在的ClipIndex,时长即为showTime
                    PositionDuration dObj = new PositionDuration();
                    dObj.setPosition(sTime);
                    // When the whole slice is inside one clip, the duration is showTime even for a
                    // clipped last slice, so 2000-2500 still records 1000.
                    dObj.setDuration(showTime);
                    clipichList.add(dObj);

                } else {

                    // Number of clips the slice crosses past the first; zero or less leaves the
                    // list empty, but the empty list is still stored.
                    int endIndex = destIndexET - destIndexST;

                    if (endIndex > 0) {//依次处理跨越的各个clip，构造对应的截取小段
                        int currSt = sTime;
                        int tCurrIndex = 0;
                        for (int cIndex = 0; cIndex <= endIndex; cIndex++) {
                            tCurrIndex = destIndexST + cIndex;
                            QRange clipData = storyboard.getClipTimeRange(tCurrIndex);
                            if (clipData != null) {
                                VeRange veRange = new VeRange();
                                veRange.setPosition(clipData.get(0));
                                veRange.setLength(clipData.get(1));
                                QRange qTransRange = storyboard.getTransitionTimeRange(tCurrIndex);
                                if (qTransRange != null) {
                                    int pos = qTransRange.get(0);
                                    int duration = qTransRange.get(1);
                                    //clip结束早于转场结束时，把时长延长到转场结束

                                    if (veRange.getPosition() < pos && veRange.getEndPosition() < (pos + duration)) {
                                        // The length becomes pos + duration - getPosition(), so getEndPosition(), used as
                                        // the clip's end, reaches the transition end.
                                        veRange.setLength(pos + duration - veRange.getPosition());
                                    }

                                }

                                // Each clip must contain the current cursor; a clip that does not
                                // is logged and skipped, and the cursor stays where it is.
                                if (veRange.getPosition() <= currSt && veRange.getEndPosition() > currSt) {

                                    // The slice is cut at each clip end and the cursor moves
                                    // forward: a slice 1000-2000 over clips 0-1500 and 1500-3000
                                    // gives (1000,500) then (1500,500), and the loop stops at the
                                    // slice end.
                                    if (veRange.getEndPosition() < eTime) {
                                        PositionDuration dObj = new PositionDuration();
                                        dObj.setPosition(currSt);
                                        dObj.setDuration(veRange.getEndPosition() - currSt);
                                        clipichList.add(dObj);

                                        currSt = veRange.getEndPosition();

                                    } else if (veRange.getEndPosition() >= eTime) {
                                        PositionDuration dObj = new PositionDuration();
                                        dObj.setPosition(currSt);
                                        dObj.setDuration(eTime - currSt);
                                        clipichList.add(dObj);
                                        break;
                                    }
                                } else {
                                    AppLogger.log("QEStoryboardUtil", "initIdentifyThumbInfo veRange.getmPosition() > sTime  veRange position=" + veRange.getPosition() + ";sTime=" + currSt);
                                }
                            }

                        }
                    }
                }
                // Stored under the slice start whenever the start clip was found, even if no
                // segments were added.
                retValArray.put(sTime, clipichList);
            }
        }
        return retValArray;
    }


    /**
     * 将SourceRect按目标Rect填满并保持长宽比，居中后宽高取偶数
     */
    public static Rect fitRectInside(Rect SourceRect, Rect DestRectF) {
        // A null source or one with a zero or negative side is returned unchanged, and the
        // destination is ignored.
        if (SourceRect == null || SourceRect.width() <= 0 || SourceRect.height() <= 0) {
            return SourceRect;
        }
        Rect retRect = new Rect(0, 0, DestRectF.width(), DestRectF.height());
        // Compares the aspect ratios by cross-multiplying, then widens or heightens one side so
        // the result covers the destination at the source's aspect: an 800x600 source into 120x120
        // gives 160x120.
        if (SourceRect.width() * DestRectF.height() > DestRectF.width() * SourceRect.height()) {
            retRect.right = (int) (SourceRect.width() * DestRectF.height() / (SourceRect.height()));
        } else {
            retRect.bottom = (int) (SourceRect.height() * DestRectF.width() / SourceRect.width());
        }

        //居中偏移
        int offsetx = DestRectF.width() - retRect.width();
        int offsety = DestRectF.height() - retRect.height();
        retRect.left += offsetx / 2;
        retRect.right += offsetx / 2;
        retRect.top += offsety / 2;
        retRect.bottom += offsety / 2;

        // The minimum-size and even-size adjustments move only the right and bottom edges, so the
        // result can sit up to one pixel off center.
        if (retRect.width() < 2) {
            retRect.right = 2;
        }

        if (retRect.height() < 2) {
            retRect.bottom = 2;
        }

        if (retRect.width() % 2 != 0) {
            retRect.right += 1;
        }
        if (retRect.height() % 2 != 0) {
            retRect.bottom += 1;
        }

        return retRect;
    }


}
