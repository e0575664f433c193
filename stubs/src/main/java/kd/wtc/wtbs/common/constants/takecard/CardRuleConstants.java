/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.constants.takecard.CardRuleConstants, written from this
 * project's callers; not Kingdee's code. Constants of take-card rules; times are seconds from 00:00.
 */
package kd.wtc.wtbs.common.constants.takecard;

public class CardRuleConstants {

    /** The end of a take-card day: 24:00, in seconds. */
    public static final Integer TAKE_CARD_END_TIME_DEFAULT = 86400;

    private CardRuleConstants() {
    }
}
