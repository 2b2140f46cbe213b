/*
 * A plain list of tasks with no added behaviour.
 */
package cn.nordaza.yiyidays.model;

import java.util.ArrayList;

public class TaskList extends ArrayList<Task> {
	public TaskList() {
	}
}
