package com.zenratra.t.task;

/** One pool thread: tasks run one at a time, in the order they were submitted. */
public class SingelTaskService extends BaseTaskServices {

    protected SingelTaskService() {
        super(1);
    }

    public static SingelTaskService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder class: the instance is made on the first getInstance, and class loading makes that
     * thread-safe.
     */
    static class InstanceHolder {
        static SingelTaskService instance = new SingelTaskService();
    }
}
