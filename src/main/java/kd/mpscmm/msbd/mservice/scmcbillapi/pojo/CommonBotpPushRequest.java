/*
 * Carries a single push: an optional conversion rule id, the target action, one map of
 * source-matching conditions and one map of values to assign on the target bill, all unvalidated
 * and null until set.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.pojo;

import java.util.Map;

public class CommonBotpPushRequest {
    private Long ruleId;
    private String targetAction;

    /**
     * Same key/value shape as SCMCApiPushParam.MatchData, but holds one pair of maps instead of a
     * list.
     */
    private Map<String, Object> matchsrc;

    private Map<String, Object> tarbillassign;

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public String getTargetAction() {
        return targetAction;
    }

    public void setTargetAction(String targetAction) {
        this.targetAction = targetAction;
    }

    public Map<String, Object> getMatchsrc() {
        return matchsrc;
    }

    public void setMatchsrc(Map<String, Object> matchsrc) {
        this.matchsrc = matchsrc;
    }

    public Map<String, Object> getTarbillassign() {
        return tarbillassign;
    }

    public void setTarbillassign(Map<String, Object> tarbillassign) {
        this.tarbillassign = tarbillassign;
    }
}
