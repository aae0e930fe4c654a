package com.qihoo.explorer.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * @ClassName: TaskManager
 * @Description: 任务管理类
 * 
 */
public final class TaskManager {
	public static final String TAG = "TaskManager";

	/**
	 * Lazily created singleton; getInstance has no synchronization.
	 */
	private static TaskManager instance = null;
	private HashMap<Integer, FileBaseTask> tasks = null;
	List<TaskListener> listeners = null;
	private HandlerThread handlerThread = null;
	private Handler handler = null;

	public TaskManager() {
		// The task map is keyed by taskId; addTask, cancelTask, cancelAll and getRunningTasks
		// hold the manager's lock while they use it.
		if (tasks == null)
			tasks = new HashMap<Integer, FileBaseTask>();
		if (listeners == null)
			listeners = new CopyOnWriteArrayList<TaskListener>();
		this.initHandler();
	}

	
	public static TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	

	/**
	 * Called on the handler thread; listeners are notified in the order they registered.
	 */
	void dispatchMessage(Message msg) {
		for (TaskListener listener : listeners) {
			listener.onMessage(msg);
		}
	}

	/**
	 * @Title: setPaused
	 * @Description: 设置任务的暂停状态
	 * @param taskId
	 * @param isPause
	 * @return boolean
	 */
	private boolean setPaused(int taskId, boolean isPause) {
		// Unknown or non-positive ids are ignored and return false.
		if (taskId <= 0 || !tasks.containsKey(taskId))
			return false;
		FileBaseTask task = tasks.get(taskId);
		if (task != null) {
			task.setPaused(isPause);
		} else {
			return false;
		}
		return true;
	}

	
	private boolean resumeTask(int taskId) {
		return setPaused(taskId, false);
	}

	private void removeTask(int taskId) {
		if (taskId <= 0 || !tasks.containsKey(taskId))
			return;
		FileBaseTask task = tasks.get(taskId);
		if (task != null) {
			task.cancel();
		}
		tasks.remove(taskId);
	}
	/**
	 * 
	 * @Title: hasRunningTask
	 * @Description: 当前用户是否还有任务未完成
	 * @return boolean
	 */
	private boolean hasRunningTask() {
		// Only tasks whose getCurrentUser() is true count as running.
		if (tasks.isEmpty()) {
			return false;
		}
		Iterator<Map.Entry<Integer, FileBaseTask>> iter = tasks.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, FileBaseTask> entry = iter.next();
			FileBaseTask task = entry.getValue();
			if (task.getCurrentUser()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @Title: generateTaskId
	 * @Description: 生成TASKID
	 * @return int
	 */
	private static int generateTaskId() {
		String currtime = String.valueOf(System.currentTimeMillis());
		// Keeps the digits after the ninth of the millisecond time, then appends 0-999. Example:
		// "1234" + 56 gives 123456; at most 7 digits, so it fits an int.
		String numtime = currtime.substring(9, currtime.length());
		return Integer.valueOf(numtime + (int) (Math.random() * 1000));
	}

	/**
	 * @Title: initHandler
	 * @Description: 初始化Handler
	 * @return void
	 */
	private void initHandler() {
		if (handlerThread == null) {
			// All task messages are handled on this single background looper.
			handlerThread = new HandlerThread("TaskManagerHandlerThread");
			handlerThread.start();
			handler = new TaskManagerHandler(this,
					handlerThread.getLooper());

		}
	}


	/**
	 * @Title: addTask
	 * @Description:添加任务，并返回taskid
	 * @param task
	 * @return int
	 */
	public final int addTask(FileBaseTask task) {
		int taskId = generateTaskId();
		// The handler and id are set before execute, which may report through them straight away.
		task.setHandler(handler);
		task.setTaskId(taskId);
		// The task is stored before execute, as its finish may be handled at once on the handler's thread.
		synchronized (this) {
			tasks.put(taskId, task);
		}
		task.execute();
		return taskId;
	}

	/**
	 * @Title: cancelTask
	 * @Description: 取消任务
	 * @param taskId
	 * @return void
	 */
	public final synchronized void cancelTask(int taskId) {
		if (taskId <= 0 || !tasks.containsKey(taskId))
			return;
		FileBaseTask task = tasks.get(taskId);
		if (task == null) {
			return;
		}
		task.cancel();
		// Also runs for the finish message, so every completed task passes through cancel().
		tasks.remove(taskId);
		// no more running tasks for the current user
		if (task.getCurrentUser() && !hasRunningTask()) {
			// Sent only when the removed task belonged to the current user and none of theirs
			// remain.
			handler.sendEmptyMessage(21081);
		}

	}

	/**
	 * @Title: registerListener
	 * @Description:注册监听器
	 * @param l
	 * @return void
	 */
	public final void registerListener(TaskListener l) {
		// Names are unique: a second listener with the same name is ignored.
		String listenerName = l.getName();
		for (TaskListener listener : listeners) {
			if (listener.getName().equals(listenerName)) {
				return;
			}
		}
		listeners.add(l);
	}

	/**
	 * @Title: unregisterListener
	 * @Description: 删除监听器
	 * @param name
	 * @return void
	 */
	public final void unregisterListener(String name) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		// Removes only the first match, then stops.
		for (int i = 0, size = listeners.size(); i < size; i++) {
			TaskListener listener = listeners.get(i);
			String listenerName = listener.getName();
			if (listenerName.equals(name)) {
				listeners.remove(i);
				break;
			}
		}
	}

	public final synchronized void cancelAll() {

		// Works on a snapshot, so removing from the map during the loop is allowed; only the
		// current user's tasks are cancelled.
		List<FileBaseTask> tasks = getRunningTasks();
		for (FileBaseTask task : tasks) {
			int taskId = task.getTaskId();
			if (taskId <= 0 || !this.tasks.containsKey(taskId))
				continue;
			FileBaseTask _task = this.tasks.get(taskId);
			if (_task != null) {
				_task.cancel();
			}
			this.tasks.remove(taskId);
		}

	}
	
	/**
	 * 
	 * @Title: pauseTask
	 * @Description: 暂停任务
	 * @param taskId
	 * @return boolean
	 */
	public final boolean pauseTask(int taskId) {
		return setPaused(taskId, true);
	}

	/**
	 * @Title: getRunningTasks
	 * @Description: 获取当前用户运行的任务集合
	 * @return List<FileBaseTask>
	 */
	public final synchronized List<FileBaseTask>  getRunningTasks() {
		// Always returns a new list, which is empty when there are no tasks.
		List<FileBaseTask>  runningTasks=new ArrayList<FileBaseTask>();
		if (tasks.isEmpty()) {
			return runningTasks;
		}
		Iterator<Map.Entry<Integer, FileBaseTask>> iter = tasks.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, FileBaseTask> entry = iter.next();
			FileBaseTask task = entry.getValue();
			if (task.getCurrentUser()) {
				runningTasks.add(task);
			}
		}
		return runningTasks;
	}
}
