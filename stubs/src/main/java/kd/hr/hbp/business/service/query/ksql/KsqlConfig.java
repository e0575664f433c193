/*
 * Stand-in for the HR platform class kd.hr.hbp.business.service.query.ksql.KsqlConfig, written from this
 * project's callers; not Kingdee's code. Settings of a KSQL list query (none the stand-in needs).
 */
package kd.hr.hbp.business.service.query.ksql;

public class KsqlConfig {
}
