/*
 * Holds one task list's fields and renders it for display. toString builds a label from the title,
 * a leading symbol mark when the list counts as synced and, in the pro package only, a waiting
 * suffix.
 */
package jp.selmelor.slidenotespro.settings.tasks;

import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.data.App;
import jp.selmelor.slidenotespro.data.AppState;

public final class GoogleTaskList {
	
	public long taskListId;
	public String id;
	private String kind;
	private String etag;
	public String title;
	public String updated;
	private String selfLink;
	private boolean updateFlag;
	public boolean deleteWaitingFlag;
	public boolean gtasklistUpdateNow;
	public boolean afterChange;
	
	/**
	 * True in any non-pro package. In the pro package it is true only when the list has no remote
	 * id and no update flag, for example id null with updateFlag false.
	 */
	public final boolean isNotSynced() {
		return !PackageFlavor.isProPackage()
				|| (id == null && !updateFlag);
	}
	
	public final void setAfterChange(boolean afterChange) {
		this.afterChange = afterChange;
	}
	
	public final void setDeletewaitingflag(int delete_waiting_flag) {
		this.deleteWaitingFlag = delete_waiting_flag != 0;
	}
	public final void setDeletewaitingflag(boolean delete_waiting_flag) {
		this.deleteWaitingFlag = delete_waiting_flag;
	}
	
	public final void setEtag(String etag) {
		this.etag = etag;
	}
	
	public final void setGtasklistUpdateNow(boolean gtasklistUpdateNow) {
		this.gtasklistUpdateNow = gtasklistUpdateNow;
	}
	
	public final void setId(String id) {
		this.id = id;
	}
	
	public final void setKind(String kind) {
		this.kind = kind;
	}
	
	public final void setSelfLink(String selfLink) {
		this.selfLink = selfLink;
	}
	
	public final void setTasklistid(long tasklistid) {
		this.taskListId = tasklistid;
	}
	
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
	
	/**
	 * Traced cases: non-pro gives the bare title; pro with an id gives mark plus title; pro with a
	 * null id and updateFlag false gives the bare title; pro with a null id and updateFlag true
	 * gives the mark, the title and the add-waiting text.
	 */
	@Override
	public final String toString(){
		StringBuilder dataBuilder = new StringBuilder().append(
				isNotSynced() ? "" : AppState.getSlideApp().symbolMark);
		dataBuilder.append(title);
		String state = "";
		if(PackageFlavor.isProPackage()){
			state = isNotSynced() || id != null ? "" : App.getInstance().getResources().getString(R.string.txt_add_waiting);
		}
		dataBuilder.append(state);
		return dataBuilder.toString();
	}
	
}
