/*
 * Orders tasks by ascending getCurrentDate, comparing the two values as Integer objects.
 */
package cn.nordaza.yiyidays.utils;

import cn.nordaza.yiyidays.model.Task;

import java.util.Comparator;

public class TaskComparator implements Comparator<Task> {
    @Override
    public int compare(Task o1, Task o2) {
        Integer v1,v2;

        v1 = o1.getCurrentDate();
        v2 = o2.getCurrentDate();
        return v1.compareTo(v2);
    }
}
