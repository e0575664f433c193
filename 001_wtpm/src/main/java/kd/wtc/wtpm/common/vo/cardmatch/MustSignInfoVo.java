/*
 * Holds one must-punch point of a shift on a given local date: its absolute time (local and UTC),
 * whether it is a sign-on or sign-off point, and separate start-side and end-side scopes and
 * card-taking rules. The derived getters read these fields, so absoluteSignUtc, isSignOn and the
 * needed scope must be set before they are called. getTakeCardRule and getTakeCardSameLen pick
 * between the s-prefixed and e-prefixed values by isSignOn, while the four scope getters shift
 * absoluteSignUtc by a minute count.
 */
package kd.wtc.wtpm.common.vo.cardmatch;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Description: 应打卡时间详情
 *
 */
public class MustSignInfoVo {
	private LocalDate localDate;
	/**
	 * Defaults to true, so an instance counts as a must-punch point until setMustSign says
	 * otherwise.
	 */
	private Boolean mustSign = true;
    private Long timeZoneId;
    private int timeDiff;
    private LocalDateTime absoluteSign;
    /**
     * The four scope getters read only this UTC time, never absoluteSign, so each of them throws
     * NullPointerException while it is null.
     */
    private LocalDateTime absoluteSignUtc;
    /**
     * Boxed with no default; getTakeCardRule and getTakeCardSameLen unbox it, so they throw
     * NullPointerException until setSignOn gets a non-null value.
     */
    private Boolean isSignOn;
    /**
     * Scope values are minute counts, since the scope getters pass them to minusMinutes and
     * plusMinutes; each is unboxed there, so a null scope throws.
     */
    private Integer sBeforeScope;
    private Integer sAfterScope;
    private String sTakeCardRule;
    private String sTakeCardSameLen;
    private Integer eBeforeScope;
    private Integer eAfterScope;
    private String eTakeCardRule;
    private String eTakeCardSameLen;
    private Integer timeSeq;
    private long shiftParPointId;
    /**
     * True selects the start-side rule, false the end-side one.
     */
    public String getTakeCardRule() {
		return this.isSignOn ? sTakeCardRule : eTakeCardRule;
	}

	public String getTakeCardSameLen() {
		return this.isSignOn ? sTakeCardSameLen : eTakeCardSameLen;
	}

	/**
	 * Earliest edge of the start window: with absoluteSignUtc 09:00 and sBeforeScope 30 this
	 * returns 08:30.
	 */
	public LocalDateTime getStartBeforeScope(){
		return this.absoluteSignUtc.minusMinutes(this.sBeforeScope);
	}
	/**
	 * Latest edge of the start window: 09:00 with sAfterScope 60 gives 10:00.
	 */
	public LocalDateTime getStartAfterScope(){
		return this.absoluteSignUtc.plusMinutes(this.sAfterScope);
	}
    /**
     * The end window is measured from the same absoluteSignUtc as the start window: 18:00 with
     * eBeforeScope 15 gives 17:45, and getEndAfterScope with eAfterScope 30 gives 18:30.
     */
    public LocalDateTime getEndBeforeScope(){
		return this.absoluteSignUtc.minusMinutes(this.eBeforeScope);
	}
	public LocalDateTime getEndAfterScope(){
		return this.absoluteSignUtc.plusMinutes(this.eAfterScope);
	}

	public Long getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(Long timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public int getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(int timeDiff) {
        this.timeDiff = timeDiff;
    }

    public LocalDateTime getAbsoluteSign() {
        return absoluteSign;
    }

    public void setAbsoluteSign(LocalDateTime absoluteSign) {
        this.absoluteSign = absoluteSign;
    }

    public LocalDate getLocalDate() {
        return localDate;
    }

    public void setLocalDate(LocalDate localDate) {
        this.localDate = localDate;
    }

    public Boolean getMustSign() {
        return mustSign;
    }

    public void setMustSign(Boolean mustSign) {
        this.mustSign = mustSign;
    }

    public LocalDateTime getAbsoluteSignUtc() {
        return absoluteSignUtc;
    }

    public void setAbsoluteSignUtc(LocalDateTime absoluteSignUtc) {
        this.absoluteSignUtc = absoluteSignUtc;
    }

    public Boolean getSignOn() {
        return isSignOn;
    }

    public void setSignOn(Boolean signOn) {
        isSignOn = signOn;
    }

    public Integer getsBeforeScope() {
        return sBeforeScope;
    }

    public void setsBeforeScope(Integer sBeforeScope) {
        this.sBeforeScope = sBeforeScope;
    }

    public Integer getsAfterScope() {
        return sAfterScope;
    }

    public void setsAfterScope(Integer sAfterScope) {
        this.sAfterScope = sAfterScope;
    }

    public String getsTakeCardRule() {
        return sTakeCardRule;
    }

    public void setsTakeCardRule(String sTakeCardRule) {
        this.sTakeCardRule = sTakeCardRule;
    }

    public String getsTakeCardSameLen() {
        return sTakeCardSameLen;
    }

    public void setsTakeCardSameLen(String sTakeCardSameLen) {
        this.sTakeCardSameLen = sTakeCardSameLen;
    }

    public Integer geteBeforeScope() {
        return eBeforeScope;
    }

    public void seteBeforeScope(Integer eBeforeScope) {
        this.eBeforeScope = eBeforeScope;
    }

    public Integer geteAfterScope() {
        return eAfterScope;
    }

    public void seteAfterScope(Integer eAfterScope) {
        this.eAfterScope = eAfterScope;
    }

    public String geteTakeCardRule() {
        return eTakeCardRule;
    }

    public void seteTakeCardRule(String eTakeCardRule) {
        this.eTakeCardRule = eTakeCardRule;
    }

    public String geteTakeCardSameLen() {
        return eTakeCardSameLen;
    }

    public void seteTakeCardSameLen(String eTakeCardSameLen) {
        this.eTakeCardSameLen = eTakeCardSameLen;
    }

    public Integer getTimeSeq() {
        return timeSeq;
    }

    public void setTimeSeq(Integer timeSeq) {
        this.timeSeq = timeSeq;
    }

    public long getShiftParPointId() {
        return shiftParPointId;
    }

    public void setShiftParPointId(long shiftParPointId) {
        this.shiftParPointId = shiftParPointId;
    }
}
