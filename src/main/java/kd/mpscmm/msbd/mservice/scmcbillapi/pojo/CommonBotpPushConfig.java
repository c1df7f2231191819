/*
 * Holds the field identifiers that drive a push from a source bill entry to a target bill entry.
 * These are the source and target bill types and entry keys, the quantity, material and unit field
 * keys, and the tax-flag, amount and amount-with-tax keys. CommonBotpAmountAdjusterUtil reads the
 * quantity, tax-flag, amount and amount-with-tax keys to decide whether to rebalance an amount
 * field after rows are split, and which one. No field has a default, so any key that is never set
 * stays null.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.pojo;

/**
 * 单据生单 传参
 */
public class CommonBotpPushConfig {
    // 源单单据标识
    private String srcBillType;
    // 源单分录 key
    private String srcEntryKey;
    // 目标单标识
    private String tarBillType;
    // 目标单分录标识
    private String tarEntryKey;
    // 数量字段标识
    private String masterQtyField;
    // 物料字段标识
    private String materialField;
    // 单位字段标识
    private String unitField;

    // 是否含税 key
    private String isTaxKey;
    // 金额 key
    private String amountKey;
    // 价税合计 key
    private String amountAndTaxKey;

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getSrcEntryKey() {
        return srcEntryKey;
    }

    public void setSrcEntryKey(String srcEntryKey) {
        this.srcEntryKey = srcEntryKey;
    }

    public String getTarBillType() {
        return tarBillType;
    }

    public void setTarBillType(String tarBillType) {
        this.tarBillType = tarBillType;
    }

    public String getTarEntryKey() {
        return tarEntryKey;
    }

    public void setTarEntryKey(String tarEntryKey) {
        this.tarEntryKey = tarEntryKey;
    }

    /**
     * The quantity read through this key gates any adjustment: the split quantities must sum, by
     * absolute value, to the source quantity.
     */
    public String getMasterQtyField() {
        return masterQtyField;
    }

    public void setMasterQtyField(String masterQtyField) {
        this.masterQtyField = masterQtyField;
    }

    public String getMaterialField() {
        return materialField;
    }

    public void setMaterialField(String materialField) {
        this.materialField = materialField;
    }

    public String getUnitField() {
        return unitField;
    }

    public void setUnitField(String unitField) {
        this.unitField = unitField;
    }

    /**
     * A null or empty tax-flag key makes the adjuster treat every source row as tax-exclusive.
     */
    public String getIsTaxKey() {
        return isTaxKey;
    }

    public void setIsTaxKey(String isTaxKey) {
        this.isTaxKey = isTaxKey;
    }

    public String getAmountKey() {
        return amountKey;
    }

    public void setAmountKey(String amountKey) {
        this.amountKey = amountKey;
    }

    /**
     * Used as the adjusted field only when the source row's tax flag is Boolean TRUE and this key
     * is non-empty; otherwise that row gets no adjustment at all.
     */
    public String getAmountAndTaxKey() {
        return amountAndTaxKey;
    }

    public void setAmountAndTaxKey(String amountAndTaxKey) {
        this.amountAndTaxKey = amountAndTaxKey;
    }
}
