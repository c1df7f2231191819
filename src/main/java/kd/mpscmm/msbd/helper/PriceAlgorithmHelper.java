/*
 * Recomputes the amounts that follow from a changed amount field of a row, with the row's tax rate:
 * from the amount with tax, the tax amount and the amount; from an amount without tax, the tax amount
 * and the amount with tax. Prices and other fields are not touched.
 */
package kd.mpscmm.msbd.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.dataentity.entity.ObjectConverter;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.TileDynamicObject;

/**
 * 价格金额计算工具
 */
public final class PriceAlgorithmHelper {

    // 税率（%）
    private static final String TAX_RATE = "taxrate";
    // 税额
    private static final String TAX_AMOUNT = "taxamount";
    // 金额
    private static final String AMOUNT = "amount";
    // 价税合计
    private static final String AMOUNT_AND_TAX = "amountandtax";

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private PriceAlgorithmHelper() {
    }

    /**
     * 金额变更后重算关联金额，按变更值的精度四舍五入
     *
     * @param rows        金额已变更的行
     * @param amountField 变更的金额字段：价税合计时重算税额与金额，否则重算税额与价税合计
     */
    public static void amountAdjust(List<TileDynamicObject> rows, String amountField) {
        for (TileDynamicObject row : rows) {
            BigDecimal changed = (BigDecimal) row.getPropValue(amountField);
            BigDecimal rate = (BigDecimal) ObjectConverter.convert(row.getPropValue(TAX_RATE, BigDecimal.ZERO),
                    BigDecimal.class, true);
            if (rate == null) {
                rate = BigDecimal.ZERO;
            }
            if (AMOUNT_AND_TAX.equals(amountField)) {
                BigDecimal taxAmount = changed.multiply(rate).divide(HUNDRED.add(rate), changed.scale(), RoundingMode.HALF_UP);
                row.setPropValue(TAX_AMOUNT, taxAmount);
                row.setPropValue(AMOUNT, changed.subtract(taxAmount));
            } else {
                BigDecimal taxAmount = changed.multiply(rate).divide(HUNDRED, changed.scale(), RoundingMode.HALF_UP);
                row.setPropValue(TAX_AMOUNT, taxAmount);
                row.setPropValue(AMOUNT_AND_TAX, changed.add(taxAmount));
            }
        }
    }
}
