/*
 * Callback interface with a single method that receives the integer id of a completed task.
 */
package com.cytario.elpasoinspectionrequest;

public interface Task {
	void onTaskComplete(int taskId);
}
