/*
 * Pairs a GoogleTask with a separate tasklist id string, each set through a plain setter.
 */
package jp.selmelor.slidenotespro.settings.tasks;

public final class TaskHolder {
	
	public GoogleTask task;
	public String treatedTasklistId;
	
	public final void setTask(GoogleTask task) {
		this.task = task;
	}
	public final void setTreatedTasklistId(String treatedTasklistId) {
		this.treatedTasklistId = treatedTasklistId;
	}
}
