/*
 * Checks the amount adjuster on a source row and its split rows, all at tax rate 13 and with
 * unique key 1. The split rows' amounts are brought to the source's total, the residue goes to the
 * last row, and that row's tax amounts are recomputed. Each case builds plain rows by hand, so
 * every expected number can be traced with simple arithmetic.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.CommonBotpPushConfig;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.TileDynamicObject;

class CommonBotpAmountAdjusterUtilTest {

    @Test
    void lastRowAbsorbsTheResidueAndIsRecomputed() {
        // Quantity 3 is split into three rows of 1, and 100.00 - 99.99 leaves 0.01. The last row
        // becomes 33.34, its tax 33.34 × 13 / 100 = 4.3342 rounds to 4.33, and its amount with tax
        // is 37.67.
        TileDynamicObject origin = row("3", "amount", "100.00");
        List<TileDynamicObject> split = Arrays.asList(row("1", "amount", "33.33"), row("1", "amount", "33.33"),
                row("1", "amount", "33.33"));

        CommonBotpAmountAdjusterUtil.checkAndAmountAdjust(Collections.singletonList(origin), split, config());

        assertEquals(new BigDecimal("33.33"), split.get(1).getPropValue("amount"));
        assertEquals(new BigDecimal("33.34"), split.get(2).getPropValue("amount"));
        assertEquals(new BigDecimal("4.33"), split.get(2).getPropValue("taxamount"));
        assertEquals(new BigDecimal("37.67"), split.get(2).getPropValue("amountandtax"));
    }

    @Test
    void taxFlagPicksTheFieldAndQuantitiesGateTheAdjustment() {
        TileDynamicObject taxOrigin = row("2", "amountandtax", "113.00");
        taxOrigin.setPropValue("istax", true);
        // With istax true the adjuster works on amountandtax instead: 113.00 - 112.98 puts 56.51
        // on the last row, its tax 56.51 × 13 / 113 ≈ 6.501 rounds to 6.50, and its amount is
        // 50.01.
        List<TileDynamicObject> taxSplit = Arrays.asList(row("1", "amountandtax", "56.49"),
                row("1", "amountandtax", "56.49"));
        CommonBotpAmountAdjusterUtil.checkAndAmountAdjust(Collections.singletonList(taxOrigin), taxSplit, config());
        assertEquals(new BigDecimal("56.51"), taxSplit.get(1).getPropValue("amountandtax"));
        assertEquals(new BigDecimal("6.50"), taxSplit.get(1).getPropValue("taxamount"));
        assertEquals(new BigDecimal("50.01"), taxSplit.get(1).getPropValue("amount"));

        // One row of quantity 1 does not make up the source's 3, and its amount is expected to
        // stay as it was.
        List<TileDynamicObject> shortSplit = Collections.singletonList(row("1", "amount", "33.33"));
        CommonBotpAmountAdjusterUtil.checkAndAmountAdjust(Collections.singletonList(row("3", "amount", "100.00")),
                shortSplit, config());
        assertEquals(new BigDecimal("33.33"), shortSplit.get(0).getPropValue("amount"));
    }

    @Test
    void residueBiggerThanTheLastRowCarriesOnlyWhenItShrinksTheRows() {
        // The residue 10.00 - 15.00 = -5.00 is larger than the last row's 3.00. That row drops to
        // zero and the other -2.00 moves to the first row (12.00 becomes 10.00), whose amount with
        // tax is then 11.30.
        List<TileDynamicObject> split = Arrays.asList(row("1", "amount", "12.00"), row("1", "amount", "3.00"));

        CommonBotpAmountAdjusterUtil.checkAndAmountAdjust(Collections.singletonList(row("2", "amount", "10.00")),
                split, config());

        // assertEquals relies on BigDecimal.equals, which also compares scale, so the emptied row
        // must hold a zero of scale 0, not 0.00.
        assertEquals(BigDecimal.ZERO, split.get(1).getPropValue("amount"));
        assertEquals(new BigDecimal("10.00"), split.get(0).getPropValue("amount"));
        assertEquals(new BigDecimal("11.30"), split.get(0).getPropValue("amountandtax"));

        // Here the residue is +7.00, which grows the last row from 0.00 to 7.00, and nothing moves
        // to the first row.
        List<TileDynamicObject> smallSplit = Arrays.asList(row("1", "amount", "3.00"), row("1", "amount", "0.00"));
        CommonBotpAmountAdjusterUtil.checkAndAmountAdjust(Collections.singletonList(row("2", "amount", "10.00")),
                smallSplit, config());
        assertEquals(new BigDecimal("3.00"), smallSplit.get(0).getPropValue("amount"));
        assertEquals(new BigDecimal("7.00"), smallSplit.get(1).getPropValue("amount"));
    }

    private static TileDynamicObject row(String qty, String amountField, String amount) {
        TileDynamicObject row = new TileDynamicObject(1L);
        row.setPropValue("qty", new BigDecimal(qty));
        row.setPropValue(amountField, new BigDecimal(amount));
        row.setPropValue("taxrate", new BigDecimal(13));
        return row;
    }

    private static CommonBotpPushConfig config() {
        CommonBotpPushConfig config = new CommonBotpPushConfig();
        config.setMasterQtyField("qty");
        config.setIsTaxKey("istax");
        config.setAmountKey("amount");
        config.setAmountAndTaxKey("amountandtax");
        return config;
    }
}
