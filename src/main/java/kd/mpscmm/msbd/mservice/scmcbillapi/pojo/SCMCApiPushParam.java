/*
 * Defines the request body for the generic BOTP push open API: an optional rule id and target
 * action at the top level, plus a required, non-empty list of MatchData items. Each MatchData
 * pairs a map of source-bill match conditions with a map of values to write onto the target bill,
 * and both maps are marked @NotNull. The @ApiModel and @ApiParam annotations describe the fields
 * to the open API, while the javax.validation constraints take effect only where a validator is
 * run on the object.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.pojo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 通用BOTP推单请求参数 POJO
 */
@ApiModel
public class SCMCApiPushParam implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam("BOTP 转换规则 ID，非必填，不填写时 BOTP 自动选择")
    private Long ruleId;

    @ApiParam(value = "目标操作 [save/submit/audit]，非必填，默认 save", example = "save")
    private String targetAction;

    @ApiParam(value = "匹配源单及目标单赋值数据列表", required = true)
    @NotEmpty
    private List<MatchData> matchData;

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

    public List<MatchData> getMatchData() {
        return matchData;
    }

    public void setMatchData(List<MatchData> matchData) {
        this.matchData = matchData;
    }

    /**
     * 匹配数据项 POJO
     */
    @ApiModel
    public static class MatchData implements Serializable {

        private static final long serialVersionUID = 1L;

        @ApiParam(value = "源单匹配条件，key=苍穹字段标识, value=匹配值", required = true)
        @NotNull
        private Map<String, Object> matchsrc;

        @ApiParam(value = "目标单赋值数据，key=苍穹字段标识, value=新值", required = true)
        @NotNull
        private Map<String, Object> tarbillassign;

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

}
