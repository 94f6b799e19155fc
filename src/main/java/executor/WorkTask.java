package executor;

import com.dordeno.mobile.engine.work.BaseOperate;

/**
 * A task of the engine worker's queue, with the operation it runs when there is one.
 */
public abstract class WorkTask implements Runnable {
    public final BaseOperate operate;

    public WorkTask() {
        this(null);
    }

    public WorkTask(BaseOperate operate) {
        this.operate = operate;
    }
}
