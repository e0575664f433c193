/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.mobile.AbnormalDealModel, written from this
 * project's callers; not Kingdee's code. What the mobile attendance pages hand to the supplementary-sign form
 * (serialized): the exception day, the exception picked, the other exceptions of the day and all the day's time
 * ranges.
 */
package kd.wtc.wtbs.common.model.mobile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AbnormalDealModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The exception day, "yyyy-MM-dd". */
    private String abnormalDate;
    private AbnormalDetail selectedAbnormal;
    private List<AbnormalDetail> otherAbnormal = new ArrayList<>();
    private ArrayList<String> allTimeRange = new ArrayList<>();

    public String getAbnormalDate() {
        return abnormalDate;
    }

    public void setAbnormalDate(String abnormalDate) {
        this.abnormalDate = abnormalDate;
    }

    public AbnormalDetail getSelectedAbnormal() {
        return selectedAbnormal;
    }

    public void setSelectedAbnormal(AbnormalDetail selectedAbnormal) {
        this.selectedAbnormal = selectedAbnormal;
    }

    public List<AbnormalDetail> getOtherAbnormal() {
        return otherAbnormal;
    }

    public void setOtherAbnormal(List<AbnormalDetail> otherAbnormal) {
        this.otherAbnormal = otherAbnormal;
    }

    public ArrayList<String> getAllTimeRange() {
        return allTimeRange;
    }

    public void setAllTimeRange(ArrayList<String> allTimeRange) {
        this.allTimeRange = allTimeRange;
    }

    /** One attendance exception: the punch it misses and its time range. */
    public static class AbnormalDetail implements Serializable {

        private static final long serialVersionUID = 1L;

        /** The access tag of the missing punch ("on" / "off"). */
        private String cardType;
        private String cardTypeName;
        /** The punch type the form's "onoffwork" field takes. */
        private String cardTypePointName;
        /** The must-sign time, "yyyy-MM-dd HH:mm:ss". */
        private String shouldCardTime;
        /** The punch time found, if any, "HH:mm". */
        private String abnormalTime;
        private String abnormalStatusName;
        /** The shift time range the exception lies in, e.g. "09:00-18:00". */
        private String timeRange;

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getCardTypeName() {
            return cardTypeName;
        }

        public void setCardTypeName(String cardTypeName) {
            this.cardTypeName = cardTypeName;
        }

        public String getCardTypePointName() {
            return cardTypePointName;
        }

        public void setCardTypePointName(String cardTypePointName) {
            this.cardTypePointName = cardTypePointName;
        }

        public String getShouldCardTime() {
            return shouldCardTime;
        }

        public void setShouldCardTime(String shouldCardTime) {
            this.shouldCardTime = shouldCardTime;
        }

        public String getAbnormalTime() {
            return abnormalTime;
        }

        public void setAbnormalTime(String abnormalTime) {
            this.abnormalTime = abnormalTime;
        }

        public String getAbnormalStatusName() {
            return abnormalStatusName;
        }

        public void setAbnormalStatusName(String abnormalStatusName) {
            this.abnormalStatusName = abnormalStatusName;
        }

        public String getTimeRange() {
            return timeRange;
        }

        public void setTimeRange(String timeRange) {
            this.timeRange = timeRange;
        }
    }
}
