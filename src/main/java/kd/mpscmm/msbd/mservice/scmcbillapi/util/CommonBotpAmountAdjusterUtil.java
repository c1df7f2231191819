/*
 * Corrects rounding residue in amount fields after source rows have been split into several target
 * rows. checkAndAmountAdjust groups the split rows by unique key and matches each group to its
 * source row. It acts only when the split quantities add up, by absolute value, to the source
 * quantity, and then uses the source row's tax flag to pick either the amount-with-tax field or
 * the tax-exclusive amount field. amountAdjust pushes the difference between the source amount and
 * the split total onto the last rows, then hands the changed rows to PriceAlgorithmHelper.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.msbd.helper.PriceAlgorithmHelper;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.CommonBotpPushConfig;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.TileDynamicObject;

/**
 * 金额尾差调整工具
 */
public class CommonBotpAmountAdjusterUtil {

    private static final Log log = LogFactory.getLog(CommonBotpAmountAdjusterUtil.class);

    private CommonBotpAmountAdjusterUtil() {
    }

    /**
     * Changes rows of splitRowList in place; originBillList is only read. A source row with no
     * split rows under the same unique key is skipped.
     */
    public static void checkAndAmountAdjust(List<TileDynamicObject> originBillList,
                                      List<TileDynamicObject> splitRowList, CommonBotpPushConfig pushConfig) {

        if (splitRowList.isEmpty()) {
            return;
        }
        String qtyField = pushConfig.getMasterQtyField();
        String amountKey = pushConfig.getAmountKey();
        String amountAndTaxKey = pushConfig.getAmountAndTaxKey();
        String isTaxKey = pushConfig.getIsTaxKey();

        // Each group keeps the order its rows had in splitRowList, and that order decides which
        // row amountAdjust changes first.
        Map<Long, List<TileDynamicObject>> groupObjs = splitRowList.stream().collect(
                Collectors.groupingBy(TileDynamicObject::getUniqueKey));
        for (TileDynamicObject originObj : originBillList) {
            long uniqueKey = originObj.getUniqueKey();
            List<TileDynamicObject> group = groupObjs.get(uniqueKey);
            if (group == null || group.isEmpty()) {
                continue;
            }

            BigDecimal originQty = (BigDecimal) ObjectConverter.convert(originObj.getPropValue(qtyField),
                    BigDecimal.class, true);
            // Null quantities are dropped, so a group with no readable quantity sums to zero and
            // can only match a zero source quantity.
            BigDecimal totalSplitQty = group.stream()
                    .map(p -> (BigDecimal) ObjectConverter.convert(p.getPropValue(qtyField), BigDecimal.class, true))
                    .filter(q -> q != null)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);


            // 仅在拆分数量合计与源单数量一致时才调整金额尾差
            if (originQty == null || originQty.abs().compareTo(totalSplitQty.abs()) != 0) {
                continue;
            }
            boolean isTax = false;
            if (StringUtils.isNotEmpty(isTaxKey)) {
                Object isTaxVal = originObj.getPropValue(isTaxKey, false);
                // Only a Boolean TRUE counts as tax-inclusive; any other value, including a
                // String, leaves isTax false.
                isTax = Boolean.TRUE.equals(isTaxVal);
            }
            if (isTax && StringUtils.isNotEmpty(amountAndTaxKey)) {
                amountAdjust(originObj, group, amountAndTaxKey);
                continue;
            }
            if (!isTax && StringUtils.isNotEmpty(amountKey)) {
                amountAdjust(originObj, group, amountKey);
            }
        }
    }

    /**
     * 金额尾差调整：反向扫描，调整首个绝对值不小于差值的行，不足时将该行归零并继续向前调整；差值与源单金额同号时由末行整额吸收
     *
     * @param originObj    源单行（含原始总金额）
     * @param splitRowList 拆分后行集合
     */
    private static void amountAdjust(TileDynamicObject originObj,
                                     List<TileDynamicObject> splitRowList, String amountFieldKey) {
        BigDecimal originAmt = (BigDecimal) ObjectConverter.convert(originObj.getPropValue(amountFieldKey, BigDecimal.ZERO), BigDecimal.class, true);
        if (originAmt == null) {
            originAmt = BigDecimal.ZERO;
        }
        BigDecimal splitTotal = splitRowList.stream()
                .map(r -> (BigDecimal) ObjectConverter.convert(r.getPropValue(amountFieldKey, BigDecimal.ZERO), BigDecimal.class, true))
                .map(bd -> bd != null ? bd : BigDecimal.ZERO)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // Because the comparison uses absolute values, totals of equal size but opposite sign are
        // also left unchanged.
        if (originAmt.abs().compareTo(splitTotal.abs()) == 0) {
            return;
        }
        BigDecimal diff = originAmt.subtract(splitTotal);
        log.info("金额尾差处理，字段：{}，原始金额：{}，拆分合计：{}，差值：{}",
                amountFieldKey, originAmt, splitTotal, diff);

        List<TileDynamicObject> needRecalc = new ArrayList<>();
        // Example: a source amount of 100.00 split as 33.33, 33.33, 33.33 gives a diff of 0.01,
        // which the last row absorbs to become 33.34. With a diff of -5 and a last row of 3, that
        // row is set to 0, the diff becomes -2, and the row before it absorbs the -2. A diff with
        // the source amount's sign only adds to the amounts, so the last row absorbs it whole.
        for (int i = splitRowList.size() - 1; i >= 0; i--) {
            TileDynamicObject row = splitRowList.get(i);
            BigDecimal rowAmt = (BigDecimal) ObjectConverter.convert(row.getPropValue(amountFieldKey, BigDecimal.ZERO), BigDecimal.class, true);
            if (rowAmt == null) {
                rowAmt = BigDecimal.ZERO;
            }
            if (diff.signum() == originAmt.signum() || rowAmt.abs().compareTo(diff.abs()) >= 0) {
                row.setPropValue(amountFieldKey, rowAmt.add(diff));
                needRecalc.add(row);
                break;
            }
            row.setPropValue(amountFieldKey, BigDecimal.ZERO);
            diff = diff.add(rowAmt);
            needRecalc.add(row);
        }
        // Only the rows changed above are passed, last row first, together with the amount field
        // that was changed.
        PriceAlgorithmHelper.amountAdjust(needRecalc, amountFieldKey);
    }


}
