/*
 * Carries one export failure. copyFrom fills the inherited engine error fields from a producer
 * error record, while callers set the four fields declared here separately. toString prints both
 * groups on one line for logging.
 */
package export.model;

import jallarix.engine.producer.QProducer;

public class ExportErrModel extends QProducer.QProducerErrInfo {
    public String stateUserData;
    public int audioErr;
    public int videoDecErr;
    public int videoProcErr;

    /**
     * Only the nine inherited fields are copied; stateUserData, audioErr, videoDecErr and
     * videoProcErr keep whatever values they already had.
     */
    public void copyFrom(QProducer.QProducerErrInfo errInfo) {
        mAPrcErr = errInfo.mAPrcErr;
        mbTransition = errInfo.mbTransition;
        mClipIndex = errInfo.mClipIndex;
        mErrTime = errInfo.mErrTime;
        mHWException = errInfo.mHWException;
        mLeftClipIndex = errInfo.mLeftClipIndex;
        mRightClipIndex = errInfo.mRightClipIndex;
        mVDecErr = errInfo.mVDecErr;
        mVPrcErr = errInfo.mVPrcErr;
    }

    @Override
    public String toString() {
        // An unset stateUserData prints as null inside the quotes rather than failing.
        return "ExportErrModel{" +
                "stateUserData='" + stateUserData + '\'' +
                ", audioErr=" + audioErr +
                ", videoDecErr=" + videoDecErr +
                ", videoProcErr=" + videoProcErr +
                ", mErrTime=" + mErrTime +
                ", mAPrcErr=" + mAPrcErr +
                ", mVDecErr=" + mVDecErr +
                ", mVPrcErr=" + mVPrcErr +
                ", mbTransition=" + mbTransition +
                ", mLeftClipIndex=" + mLeftClipIndex +
                ", mRightClipIndex=" + mRightClipIndex +
                ", mClipIndex=" + mClipIndex +
                ", mHWException=" + mHWException +
                '}';
    }
}
