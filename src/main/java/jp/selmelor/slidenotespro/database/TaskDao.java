/*
 * Keeps a local SQLite copy of Google Tasks entries, along with the flags that drive two-way sync.
 * Local edits enter through insertTask, updateTask and markForDeletion, which raise updateflag or
 * deletewaitingflag. getPendingTasks collects the flagged rows for upload, and updateSyncedTask or
 * updateUpdatedTime clear updateflag once the server has answered. syncTasks merges a downloaded
 * server list into the table, keeping whichever copy has the later updated time. Every public
 * method uses the one handle opened in the constructor and calls releaseDatabase in its finally
 * block; SQL errors are caught and turned into false, null, a possibly partial list or zero
 * counts.
 */
package jp.selmelor.slidenotespro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTask;
import jp.selmelor.slidenotespro.settings.tasks.TaskHolder;
import jp.selmelor.slidenotespro.util.DateFormatter;

public final class TaskDao {

	/**
	 * Comes from TaskDatabaseHelper.getInstance, so DAO instances built from any Context share the
	 * same helper.
	 */
	private TaskDatabaseHelper dbHelper;
	/**
	 * Opened once per DAO; no method checks it for null, so each one needs the helper to have been
	 * non-null at construction.
	 */
	private SQLiteDatabase db;

	public TaskDao(Context context) {
		dbHelper = TaskDatabaseHelper.getInstance(context);
		if (dbHelper != null)
			db = dbHelper.getWritableDatabase();
		else
			db = null;
	}

	/**
	 * Maps one Tasks row by column position (0 taskid through 17 deletewaitingflag), so it only
	 * works for SELECT * on Tasks or a select that lists those columns in the same order. Notes
	 * become the title column (5) followed directly by the notes column (10); syncTasks stores
	 * notes with a leading newline, so the title then sits on its own first line.
	 */
	private static GoogleTask readTask(Cursor cursor) {
		GoogleTask task = new GoogleTask();
		task.setTaskid(cursor.getLong(0));
		task.setTasklistid(cursor.getString(1));
		task.setKind(cursor.getString(2));
		task.setId(cursor.getString(3));
		task.setEtag(cursor.getString(4));
		task.setUpdated(DateFormatter.toStorageDate(cursor.getString(6)));
		task.setSelfLink(cursor.getString(7));
		task.setParent(cursor.getString(8));
		task.setPosition(cursor.getString(9));
		task.setNotes(cursor.getString(5) + cursor.getString(10));
		task.setStatus(cursor.getString(11));
		task.setDue(DateFormatter.toStorageDate(cursor.getString(12)));
		task.setCompleted(DateFormatter.toStorageDate(cursor.getString(13)));
		task.setDeleted(cursor.getInt(14));
		task.setHidden(cursor.getInt(15));
		task.setUpdateflag(cursor.getInt(16));
		task.setDeletewaitingflag(cursor.getInt(17));
		return task;
	}

	/**
	 * Called from each public method's finally block, after the statements run and before the
	 * cursor is closed.
	 */
	private void releaseDatabase() {
		dbHelper.release(db);
	}

	/**
	 * Returns the rows that still need to be pushed: edited (updateflag 1) or waiting for deletion
	 * (deletewaitingflag 1). The inner join drops any task whose tasklistid has no Tasklists row.
	 */
	public final ArrayList<TaskHolder> getPendingTasks() {
		Cursor cursor = null;
		ArrayList<TaskHolder> holders = new ArrayList<TaskHolder>();
		try {
			cursor = db.rawQuery("SELECT Tasks.taskid, Tasks.tasklistid, Tasks.kind, Tasks.id, Tasks.etag, Tasks.title, Tasks.updated, Tasks.selfLink, Tasks.parent, Tasks.position, Tasks.notes, Tasks.status, Tasks.due"
					+ ", Tasks.completed, Tasks.deleted, Tasks.hidden, Tasks.updateflag, Tasks.deletewaitingflag, Tasklists.id FROM Tasks INNER JOIN Tasklists ON Tasks.tasklistid"
					+ " = Tasklists.tasklistid WHERE Tasks.updateflag = 1 OR Tasks.deletewaitingflag = 1", null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				TaskHolder holder = new TaskHolder();
				holder.setTask(readTask(cursor));
				// Column 18 is Tasklists.id, the owning list's id as held in Tasklists, as opposed
				// to the local tasklistid in column 1.
				holder.setTreatedTasklistId(cursor.getString(18));
				holders.add(holder);
				cursor.moveToNext();
			}
		} catch (SQLException e) {
			e.toString();
		} finally {
			releaseDatabase();
			if (cursor != null)
				cursor.close();
		}
		return holders;
	}

	/**
	 * tasklistId is the local Tasks.tasklistid value. Rows waiting for deletion are always
	 * excluded.
	 */
	public final ArrayList<GoogleTask> getTasksByList(boolean deleted, String tasklistId) {
		String selectionArg_Deleted = "0";
		String orderBy = "position ASC, taskid DESC";
		// Live tasks follow position, with newer taskids first on ties; deleted tasks are listed
		// most recently updated first.
		if (deleted) {
			selectionArg_Deleted = "1";
			orderBy = "updated DESC";
		}
		ArrayList<GoogleTask> taskList = new ArrayList<GoogleTask>();
		Cursor cursor = null;
		try {
			// orderBy is one of the two fixed strings above; the user-supplied values go through
			// bind arguments.
			cursor = db.rawQuery("SELECT * FROM Tasks WHERE deletewaitingflag = 0 AND deleted = ? AND tasklistid = ? ORDER BY " + orderBy, new String[] {
					selectionArg_Deleted, tasklistId
			});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				taskList.add(readTask(cursor));
				cursor.moveToNext();
			}
		} catch (SQLException e) {
			e.toString();
		} finally {
			releaseDatabase();
			if (cursor != null)
				cursor.close();
		}
		return taskList;
	}

	/**
	 * listNotSynced set to true stores updateflag 0, so the row is not picked up as pending. Otherwise
	 * the new row is queued for upload.
	 */
	public final GoogleTask insertTask(GoogleTask gTask, boolean listNotSynced) {
		// Returns the newly stored row as readTask builds it, or null if the insert failed.
		Cursor cursor = null;
		GoogleTask task;
		try {
			//insertTask
			db.execSQL("INSERT INTO Tasks(title, notes, updated, status, due, completed, deleted, tasklistid, updateflag) "
					+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[] {
					gTask.title, gTask.notesBody, DateFormatter.toDisplayDate(gTask.updated), gTask.status, DateFormatter.toDisplayDate(gTask.due), DateFormatter.toDisplayDate(gTask.completed), (gTask.deleted ? "1" : "0"), gTask.tasklistId, (listNotSynced ? "0" : "1")
			});
			//readInsertedTask
			cursor = db.rawQuery("SELECT * FROM Tasks WHERE taskid = LAST_INSERT_ROWID()", null);
			cursor.moveToFirst();
			task = null;
			while(!cursor.isAfterLast()) {
				task = readTask(cursor);
				cursor.moveToNext();
			}
		} catch (SQLException e) {
			e.toString();
			return null;
		} finally {
			releaseDatabase();
			if (cursor != null)
				cursor.close();
		}
		return task;
	}

	/**
	 * Records the fields the server assigned after an upload and clears updateflag, keyed by local
	 * taskid. tid must not be null, because longValue() would throw.
	 */
	public final boolean updateSyncedTask(Task task, Long tid) {
		try {
			db.execSQL("UPDATE Tasks SET kind = ?, id = ?, etag = ?, selfLink = ?, parent = ?, position = ?, updateflag"
					+ " = 0 WHERE taskid = ?", new String[] {
					task.getKind(), task.getId(), task.getEtag(), task.getSelfLink(), task.getParent(), task.getPosition(), Long.toString(tid.longValue())
			});
		} catch (SQLException e) {
			e.toString();
			return false;
		} finally {
			releaseDatabase();
		}
		return true;
	}

	/**
	 * Soft delete: the row stays, appears in getPendingTasks, and is hidden from getTasksByList
	 * and countTasks.
	 */
	public final boolean markForDeletion(Long tid) {
		try {
			db.execSQL("UPDATE Tasks SET deletewaitingflag = 1 WHERE taskid = ?", new String[] {
				Long.toString(tid.longValue())
			});
		} catch (SQLException e) {
			e.toString();
			return false;
		} finally {
			releaseDatabase();
		}
		return true;
	}

	/**
	 * tasklistId is the Tasklists.id value, which is first resolved to the local tasklistid. If no
	 * list matches, the method returns false and changes nothing. A null tasks argument means the
	 * server list is empty, so all clean rows of the list are removed.
	 */
	public final boolean syncTasks(List<Task> tasks, String tasklistId) {
		Cursor cursor1 = null;
		if (tasks == null) {
			try {
				cursor1 = db.rawQuery("SELECT Tasklistid FROM Tasklists WHERE id = ?", new String[] {
					tasklistId
				});
				cursor1.moveToFirst();
				if (cursor1.isAfterLast())
					return false;
				String tlistid = cursor1.getString(0);
				//clearTasks
				db.execSQL("DELETE FROM Tasks WHERE tasklistid = ? AND deleted = 0 AND updateflag = 0 AND deletewaitingflag = 0", new String[] {
					tlistid
				});
			} catch (SQLException e) {
				e.toString();
				return false;
			} finally {
				releaseDatabase();
				if (cursor1 != null)
					cursor1.close();
			}
			return true;
		} else {
			// Builds one escaped "AND id != '…'" clause per server task, so the delete below keeps
			// rows the server still has. Rows whose id is NULL fail every such comparison and
			// survive when tasks is non-empty, but an empty list leaves no clause, so those rows
			// go too.
			String query = "";
			for(Task task : tasks) {
				query += " AND id != " + DatabaseUtils.sqlEscapeString(String.valueOf(task.getId()));
			}
			try {
				cursor1 = db.rawQuery("SELECT Tasklistid FROM Tasklists WHERE id = ?", new String[] {
					tasklistId
				});
				cursor1.moveToFirst();
				if (cursor1.isAfterLast())
					return false;
				String tlistid = cursor1.getString(0);
				//clearTasks
				db.execSQL("DELETE FROM Tasks WHERE tasklistid = ? AND deleted = 0 AND updateflag = 0 AND deletewaitingflag = 0" + query, new String[] {
					tlistid
				});
				// Reverses the caller's list in place. Inserting [A, B, C] as C, B, A gives A the
				// largest taskid, so A sorts first under getTasksByList's taskid DESC tie-break.
				Collections.reverse(tasks);
				for(Task task : tasks) {
					// The previous lookup's cursor is closed before it is replaced. The last one
					// closes in the finally block.
					cursor1.close();
					// The lookup is by server id alone, across all lists; a match found in another
					// list is moved to this one by the update below.
					cursor1 = db.rawQuery("SELECT taskid, updated FROM Tasks WHERE id = ?", new String[] {
						task.getId()
					});
					cursor1.moveToFirst();
					if (cursor1.isAfterLast()) {
						//insertTask
						try {
							db.execSQL("INSERT INTO Tasks(tasklistid, kind, id, etag, title, updated, selfLink, parent"
									+ ", position, notes, status, due, completed, deleted, hidden) " + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
									new String[] {
											tlistid, task.getKind(), task.getId(), task.getEtag(), task.getTitle(), task.getUpdated() == null ? null : AppState.getCalendarDateTimeUtcFormat().format(new Date(DateTime.parseRfc3339(task.getUpdated()).getValue())), task.getSelfLink(), task.getParent(), task.getPosition(), "\n"
											+ (task.getNotes() == null ? "" : task.getNotes()), task.getStatus(), task.getDue() == null ? null : AppState.getCalendarDateTimeFormat().format(new Date(DateTime.parseRfc3339(task.getDue()).getValue())), task.getCompleted() == null ? null : AppState.getCalendarDateTimeUtcFormat().format(new Date(DateTime.parseRfc3339(task.getCompleted()).getValue())), (task.getDeleted() != null && task.getDeleted()) ? "1" : "0", (task.getHidden() != null && task.getHidden()) ? "1" : "0"
									});
						} catch (SQLException e) {
							e.toString();
							return false;
						}
					} else {
						//compare
						try {
							// The local updated value must be in the UTC calendar format written
							// by this method; if it cannot be parsed, the ParseException is
							// swallowed and this task is left unchanged.
							Date localUpdated = AppState.getCalendarDateTimeUtcFormat().parse(cursor1.getString(1));
							Date serverUpdated = new Date(DateTime.parseRfc3339(task.getUpdated()).getValue());
							// Local newer wins, e.g. local 10:05 against server 10:00 gives
							// compareTo > 0, so the row is flagged for upload instead of being
							// overwritten. On equal times the server copy is applied.
							if (localUpdated.compareTo(serverUpdated) > 0) {
								//update flag
								db.execSQL("UPDATE Tasks SET updateflag = 1 WHERE taskid = ?", new String[] {
									cursor1.getString(0)
								});
							} else {
								//updateTask
								db.execSQL("UPDATE Tasks SET tasklistid = ?, kind = ?, id = ?, etag = ?, title = ?, updated = ?, "
										+ "selfLink = ?, parent = ?, position = ?, notes = ?, status = ?, due = ?, completed = ?, deleted = ?, "
										+ "hidden = ?, updateflag = 0 WHERE taskid = ?",
										new String[] {
												tlistid, task.getKind(), task.getId(), task.getEtag(), task.getTitle(), task.getUpdated() == null ? null : AppState.getCalendarDateTimeUtcFormat().format(new Date(DateTime.parseRfc3339(task.getUpdated()).getValue())), task.getSelfLink(), task.getParent(), task.getPosition(), "\n"
												+ (task.getNotes() == null ? "" : task.getNotes()), task.getStatus(), task.getDue() == null ? null : AppState.getCalendarDateTimeFormat().format(new Date(DateTime.parseRfc3339(task.getDue()).getValue())), task.getCompleted() == null ? null : AppState.getCalendarDateTimeUtcFormat().format(new Date(DateTime.parseRfc3339(task.getCompleted()).getValue())), (task.getDeleted() != null && task.getDeleted()) ? "1" : "0", (task.getHidden() != null && task.getHidden()) ? "1" : "0", cursor1.getString(0)
										});
							}
						} catch (ParseException e) {
							e.toString();
						}
					}
				}
			} catch (SQLException e) {
				e.toString();
				return false;
			} finally {
				releaseDatabase();
				if (cursor1 != null)
					cursor1.close();
			}
		}
		return true;
	}

	/**
	 * Returns {open, completed, deleted} counts for the local tasklistid, ignoring rows waiting
	 * for deletion. The deleted count ignores status.
	 */
	public final int[] countTasks(String tasklistId) {
		int[] rtnCountValue = new int[3];
		try {
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM Tasks WHERE deletewaitingflag = 0 AND deleted = 0 AND status = 'needsAction' AND tasklistid"
					+ " = ?", new String[] {
				tasklistId
			});
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				rtnCountValue[0] = cursor.getInt(0);
				cursor.close();
			} else
				rtnCountValue[0] = 0;
			cursor = db.rawQuery("SELECT COUNT(*) FROM Tasks WHERE deletewaitingflag = 0 AND deleted = 0 AND status = 'completed' AND tasklistid = ?",
					new String[] {
				tasklistId
			});
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				rtnCountValue[1] = cursor.getInt(0);
				cursor.close();
			} else
				rtnCountValue[1] = 0;
			// Counts deleted rows of any status, unlike the two counts above.
			cursor = db.rawQuery("SELECT COUNT(*) FROM Tasks WHERE deletewaitingflag = 0 AND deleted = 1 AND tasklistid = ?", new String[] {
				tasklistId
			});
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				rtnCountValue[2] = cursor.getInt(0);
				cursor.close();
			} else
				rtnCountValue[2] = 0;
		} catch (SQLException e) {
			e.toString();
			return new int[] {
					0, 0, 0
			};
		} finally {
			releaseDatabase();
		}
		return rtnCountValue;
	}

	/**
	 * Stores only the server's updated time (UTC format, NULL if absent) and clears updateflag,
	 * leaving all other columns as they are.
	 */
	public final boolean updateUpdatedTime(Task task, Long tid) {
		try {
			db.execSQL("UPDATE Tasks SET updated = ?, updateflag = 0 WHERE taskid = ?", new String[] {
					task.getUpdated() == null ? null : AppState.getCalendarDateTimeUtcFormat().format(new Date(DateTime.parseRfc3339(task.getUpdated()).getValue())), Long.toString(tid.longValue())
			});
		} catch (SQLException e) {
			e.toString();
			return false;
		} finally {
			releaseDatabase();
		}
		return true;
	}

	/**
	 * Hard delete by local taskid, with no flag check.
	 */
	public final boolean deleteTask(Long tid) {
		try {
			db.execSQL("DELETE FROM Tasks WHERE taskid = ?", new String[] {
				Long.toString(tid.longValue())
			});
		} catch (SQLException e) {
			e.toString();
			return false;
		} finally {
			releaseDatabase();
		}
		return true;
	}

	/**
	 * Deleted rows with unsent edits are first moved to deletion-waiting, so the second statement,
	 * which removes only deleted rows not waiting, spares them. Swapping the two statements would
	 * erase those rows before they are pushed.
	 */
	public final boolean deleteRemovedTasks(String tasklistId) {
		try {
			//markForDeletion
			db.execSQL("UPDATE Tasks SET deletewaitingflag = 1 WHERE deleted = 1 AND updateflag = 1 AND tasklistid = ?", new String[] {
				tasklistId
			});
			//deleteMarkedTasks
			db.execSQL("DELETE FROM Tasks WHERE deleted = 1 AND deletewaitingflag = 0 AND tasklistid = ?", new String[] {
				tasklistId
			});
		} catch (SQLException e) {
			e.toString();
			return false;
		} finally {
			releaseDatabase();
		}
		return true;
	}

	/**
	 * As with insertTask, listNotSynced controls whether updateflag marks the row for upload. The row is
	 * chosen by task.taskid.
	 */
	public final boolean updateTask(GoogleTask task, boolean listNotSynced) {
		try {
			db.execSQL("UPDATE Tasks SET title = ?, notes = ?, status = ?, due = ?, completed = ?, updated = ?, deleted = ?, "
					+ "updateflag = ?, tasklistid = ? WHERE taskid = ?", new String[] {
					task.title, task.notesBody, task.status, DateFormatter.toDisplayDate(task.due), DateFormatter.toDisplayDate(task.completed), DateFormatter.toDisplayDate(task.updated), (task.deleted ? "1" : "0"), (listNotSynced ? "0" : "1"), task.tasklistId, Long.toString(task.taskId)
			});
		} catch (SQLException e) {
			e.toString();
			return false;
		} finally {
			releaseDatabase();
		}
		return true;
	}

	/**
	 * Repeats readTask's column mapping inline. Since taskid is the key, at most one row matches.
	 * Returns null if none matches or the query fails.
	 */
	public final GoogleTask getTaskById(Long tid) {
		Cursor cursor = null;
		GoogleTask task = null;
		try {
			cursor = db.rawQuery("SELECT * FROM Tasks WHERE taskid = ?", new String[] {
				Long.toString(tid.longValue())
			});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				GoogleTask gTask = new GoogleTask();
				//readTask
				gTask.setTaskid(cursor.getLong(0));
				gTask.setTasklistid(cursor.getString(1));
				gTask.setKind(cursor.getString(2));
				gTask.setId(cursor.getString(3));
				gTask.setEtag(cursor.getString(4));
				gTask.setUpdated(DateFormatter.toStorageDate(cursor.getString(6)));
				gTask.setSelfLink(cursor.getString(7));
				gTask.setParent(cursor.getString(8));
				gTask.setPosition(cursor.getString(9));
				gTask.setNotes(cursor.getString(5) + cursor.getString(10));
				gTask.setStatus(cursor.getString(11));
				gTask.setDue(DateFormatter.toStorageDate(cursor.getString(12)));
				gTask.setCompleted(DateFormatter.toStorageDate(cursor.getString(13)));
				gTask.setDeleted(cursor.getInt(14));
				gTask.setHidden(cursor.getInt(15));
				gTask.setUpdateflag(cursor.getInt(16));
				gTask.setDeletewaitingflag(cursor.getInt(17));
				task = gTask;
				cursor.moveToNext();
			}
		} catch (SQLException e) {
			e.toString();
		} finally {
			releaseDatabase();
			if (cursor != null)
				cursor.close();
		}
		return task;
	}

}
