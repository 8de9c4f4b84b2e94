/*
 * Mutable holder for one task's fields, filled through setters whose int overloads turn numeric
 * flags into booleans. Title and body can come from one notes string through setNotes, which
 * splits it at the first line break.
 */
package jp.selmelor.slidenotespro.settings.tasks;

public final class GoogleTask implements Cloneable{
	
	public long taskId;
	public String id;
	public String kind;
	public String etag;
	public String title;
	public String updated;
	public String selfLink;
	public String parent;
	private String position;
	public String notesBody;
	public String status;
	public String due;
	public String completed;
	public boolean deleted;
	public boolean hidden;
	public boolean afterChange;
	public String tasklistId;
	private boolean updateFlag;
	public boolean deleteWaitingFlag;
	public boolean gtaskUpdateNow;
	
	
	public final void setAfterChange(boolean afterChange) {
		this.afterChange = afterChange;
	}
	
	public final void setCompleted(String completed) {
		this.completed = completed;
	}
	
	/**
	 * Any nonzero int counts as true, so 1, 2 or -1 all set the flag and only 0 clears it; the
	 * other int overloads follow the same rule.
	 */
	public final void setDeleted(int deleted) {
		this.deleted = deleted != 0;
	}
	public final void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	public final void setDeletewaitingflag(int delete_waiting_flag) {
		this.deleteWaitingFlag = delete_waiting_flag != 0;
	}
	public final void setDeletewaitingflag(boolean delete_waiting_flag) {
		this.deleteWaitingFlag = delete_waiting_flag;
	}
	
	public final void setDue(String due) {
		this.due = due;
	}
	
	public final void setEtag(String etag) {
		this.etag = etag;
	}
	
	public final void setGtaskUpdateNow(boolean gtask_update_now) {
		this.gtaskUpdateNow = gtask_update_now;
	}
	
	public final void setHidden(int hidden) {
		this.hidden = hidden != 0;
	}
	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public final void setId(String id) {
		this.id = id;
	}
	
	public final void setKind(String kind) {
		this.kind = kind;
	}
	
	/**
	 * Splits at the first newline: "Buy\nmilk\neggs" gives title "Buy" and body "\nmilk\neggs", so
	 * the body keeps its leading newline. With no newline the whole text becomes the title and the
	 * body is empty. A null argument throws NullPointerException at indexOf.
	 */
	public final void setNotes(String notes) {
		String title, body;
	    int headerEnd = notes.indexOf("\n");
	    
	    title = headerEnd == -1 ? notes : notes.substring(0, headerEnd);
	    body = headerEnd == -1 ? "" : notes.substring(headerEnd);
	    
	    this.title = title;
	    this.notesBody = body;
	}
	
	public final void setParent(String parent) {
		this.parent = parent;
	}
	
	public final void setPosition(String position) {
		this.position = position;
	}
	
	public final void setSelfLink(String selfLink) {
		this.selfLink = selfLink;
	}
	
	public final void setStatus(String status) {
		this.status = status;
	}
	
	public final void setTaskid(long taskid) {
		this.taskId = taskid;
	}
	
	public final void setTasklistid(String tasklistid) {
		this.tasklistId = tasklistid;
	}
	
	/**
	 * Overwrites any title set by setNotes, so whichever of the two runs later wins.
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
	
	public final void setUpdated(String updated) {
		this.updated = updated;
	}
	
	public final void setUpdateflag(int updateFlag) {
		this.updateFlag = updateFlag != 0;
	}
	public final void setUpdateflag(boolean updateFlag) {
		this.updateFlag = updateFlag;
	}
	
}
