/*
 * Plain container, neither a BaseObject nor a table, that carries the user's to-do tasks and the
 * recommended tasks together for display; both lists stay null until set.
 */
package com.zalsarel.android.mo.domain.dto;

import java.util.ArrayList;

/**
 * 获取todotask集合显示的实体类
 */
public class DTOTodoTaskList {

    private ArrayList<DTOToDoTask> todoTasks;
    private ArrayList<DTORecommendToDoTask> recommendTasks;

    public ArrayList<DTOToDoTask> getTodoTasks() {
        return todoTasks;
    }

    public void setTodoTasks(ArrayList<DTOToDoTask> todoTasks) {
        this.todoTasks = todoTasks;
    }

    public ArrayList<DTORecommendToDoTask> getRecommendTasks() {
        return recommendTasks;
    }

    public void setRecommendTasks(ArrayList<DTORecommendToDoTask> recommendTasks) {
        this.recommendTasks = recommendTasks;
    }

}
