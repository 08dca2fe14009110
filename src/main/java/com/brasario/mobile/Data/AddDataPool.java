/*
 * Runs AddDataToFile tasks one after another, in the order they are added, using a static list and
 * flag that every instance shares. Before starting the head task it wraps that task's listener, so
 * that after the caller's listener runs, the finished task is removed and the next one is started.
 */
package com.brasario.mobile.Data;

import java.util.ArrayList;

public class AddDataPool {

    private static ArrayList<AddDataToFile> taskPool;
    private static boolean isExecuting;

    public void addTask(AddDataToFile task) {
        if (taskPool == null) {
            taskPool = new ArrayList<AddDataToFile>();
        }
        taskPool.add(task);

        if (!isExecuting) {
            executeTask();
        }
    }

    private FileListener setListener(final FileListener listener) {

        FileListener f = new FileListener() {
            @Override
            public void onSuccess(Object o) {
                listener.onSuccess(o);
                taskFinished();
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
                taskFinished();
            }
        };

        return f;

    }


    private void executeTask() {
        if (taskPool != null && taskPool.size() != 0) {
            taskPool.get(0).fileListener = setListener(taskPool.get(0).fileListener);
            isExecuting = true;


            taskPool.get(0).execute();
        } else {
            isExecuting = false;
        }
    }

    private void taskFinished() {
        if (taskPool != null && taskPool.size() != 0) {
            // The head is the task that just finished, since only index 0 is ever started.
            taskPool.remove(0);
            executeTask();
        } else {
            isExecuting = false;
        }
    }

}
