package com.cytario.elpasoinspectionrequest;

/**
 * An asynchronous interface used in applications to notify any task completion. The {@code onTaskComplete()} will be called on every task completion. The caller can use the taskId to identify the task.
 */
public interface ITask {
    /**
     * Occurs when a task completes its execution. The completion status of the
     * task can be checked by using {@link ErrorReport#internetWorking}
     * and {@link ErrorReport#timeout}
     * 
     * @param taskId
     *            The task id for future use.
     * @param json
     *            The json string returned by the call.
     * @param errorReport
     *            The object containing the status of the call.
     */
    void onTaskComplete(int taskId, String json, ErrorReport errorReport);
}
