/*
 * Single task service sized by passing the processor count to BaseTaskServices; the nested holder
 * class creates it on the first getInstance call, and class initialization runs that creation only
 * once.
 */
package com.zenratra.t.task;

public class FixCpuTaskService extends BaseTaskServices {


    protected FixCpuTaskService(int poolSize) {

        super(poolSize);

    }



    public static FixCpuTaskService getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        static int cpuCount = Runtime.getRuntime().availableProcessors();
        static FixCpuTaskService instance = new FixCpuTaskService(cpuCount);
    }
}
