/*
 * Stand-in for the Cosmic platform interface kd.bos.form.field.events.BeforeF7SelectListener, written from
 * this project's callers; not Kingdee's code.
 */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
