/*
 * Stand-in for the Cosmic platform enum kd.bos.lang.Lang, written from this project's callers; not
 * Kingdee's code.
 */
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US
}
