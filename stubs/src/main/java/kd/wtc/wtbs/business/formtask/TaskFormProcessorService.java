/*
 * Stand-in for the wtbs product interface kd.wtc.wtbs.business.formtask.TaskFormProcessorService, written from
 * this project's callers; not Kingdee's code. Builds the task of a task form (bound to the form's type in
 * wtc-task.properties, "processor.<type>"); WTCDistributeTaskHelper.showProgress calls beforeGenTaskForm,
 * genTaskForm (which saves and shards the task, or sets an error message), then both afterGenTaskForm before
 * the task runs.
 */
package kd.wtc.wtbs.business.formtask;

import kd.bos.form.IFormView;

public interface TaskFormProcessorService {

    void beforeGenTaskForm(Object param);

    /** The task form (the one handed in) with its task request and sub-task dispatch requests, or its error. */
    WTCTaskForm genTaskForm(Object param);

    void afterGenTaskForm(Object param);

    default void afterGenTaskForm(Object param, IFormView view) {
    }
}
