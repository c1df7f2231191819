/*
 * The library's start: does the caller's part of a push, as the platform's push service would. It
 * describes a target bill type, puts base data in the stand-in's store, turns an open API request into
 * push requests, splits one source row into three rows with their values, adjusts the amount residue
 * and resolves each row's material. The third request sends a material number that no record has:
 * the miss is logged and that row keeps the source row's material.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.CommonBotpPushConfig;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.CommonBotpPushRequest;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.SCMCApiPushParam;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.TileDynamicObject;
import kd.mpscmm.msbd.mservice.scmcbillapi.util.CommonBotpAmountAdjusterUtil;
import kd.mpscmm.msbd.mservice.scmcbillapi.util.CommonBotpFieldResolverUtil;

/**
 * Runs the whole caller-side flow once from main and prints one line per split row; nothing is
 * asserted, so the output is read by eye.
 */
public class BotpPushExample {

    /**
     * Target fields printed for every split row, in this order. istax and partnertype are left
     * out, while partner shows the record chosen through partnertype.
     */
    private static final String[] FIELDS = {"qty", "material", "unit", "partner", "amount",
            "taxrate", "taxamount", "amountandtax", "bizdate", "remark"};

    public static void main(String[] args) {
        // The resolver reads field kinds from this type. partner is an item-class field whose
        // entity name comes from partnertype, which is why the requests send partnertype beside
        // partner.
        MainEntityType tarType = new MainEntityType("demo_outbill")
                .addProperty("qty", new QtyProp())
                .addProperty("material", new BasedataProp("bd_material"))
                .addProperty("unit", new BasedataProp("bd_unit"))
                .addProperty("partner", new ItemClassProp("partnertype"))
                .addProperty("partnertype", new ItemClassTypeProp())
                .addProperty("amount", new AmountProp())
                .addProperty("amountandtax", new AmountProp())
                .addProperty("taxrate", new DecimalProp())
                .addProperty("taxamount", new AmountProp())
                .addProperty("bizdate", new DateProp("date"))
                .addProperty("remark", new MuliLangTextProp());

        // Two materials share number M-001, in orgs 1 and 2. The resolver below is built for org
        // 1, and the resolver test expects a lookup by number to return that org's record, 1001.
        DynamicObject material = store("bd_material", 1001L, "M-001", 1L);
        store("bd_material", 2001L, "M-001", 2L);
        store("bd_unit", 11L, "PCS", 1L);
        store("bd_unit", 21L, "PCS", 2L);
        store("bd_customer", 301L, "C-01", 1L);
        store("bd_supplier", 401L, "S-01", 1L);
        // The material info record points back to material 1001 through masterid. The source row
        // holds this record rather than the material, so resolveMaterial has a masterid to follow.
        store("bd_materialinfo", 5001L, "MI-001", 1L).set("masterid", material);

        // 源单行：数量 3，金额 100.00，物料为物料信息记录
        TileDynamicObject originRow = new TileDynamicObject(1L);
        originRow.setPropValue("qty", new BigDecimal(3));
        // Depends on the bd_materialinfo record stored above, since get(0) assumes the query found
        // at least one match.
        originRow.setPropValue("material", QueryServiceHelper.query("bd_materialinfo", "id,number,masterid",
                new QFilter("number", "=", "MI-001").toArray()).get(0));
        // 100.00 does not split evenly over quantity 3: three rows of 33.33 sum to 99.99, leaving
        // 0.01 for the adjuster.
        originRow.setPropValue("amount", new BigDecimal("100.00"));
        originRow.setPropValue("taxrate", new BigDecimal(13));
        originRow.setPropValue("taxamount", new BigDecimal("13.00"));
        originRow.setPropValue("amountandtax", new BigDecimal("113.00"));
        // With istax false the adjuster balances the amount field; the adjuster test shows true
        // switching it to amountandtax.
        originRow.setPropValue("istax", false);

        SCMCApiPushParam param = new SCMCApiPushParam();
        param.setTargetAction("save");
        // Three target assignments. The first names base data by number. The second names it by id
        // (material as text, unit and partner as longs) and picks bd_supplier as the partner
        // entity. The third names material M-404, which is stored nowhere.
        param.setMatchData(Arrays.asList(
                matchData(assign("material.number", "M-001", "unit.number", "PCS", "partnertype", "bd_customer",
                        "partner.number", "C-01", "bizdate", "2026-12-16", "remark", "first")),
                matchData(assign("material", "1001", "unit", 11L, "partnertype", "bd_supplier",
                        "partner", 401L, "bizdate", "2026-12-17", "remark", "second")),
                matchData(assign("material.number", "M-404", "unit.number", "PCS", "remark", "third"))));
        // Builds one push request per match data entry, each with the shared rule id and target
        // action plus its own source match and assignment.
        List<CommonBotpPushRequest> requests = new ArrayList<>();
        for (SCMCApiPushParam.MatchData data : param.getMatchData()) {
            CommonBotpPushRequest request = new CommonBotpPushRequest();
            request.setRuleId(param.getRuleId());
            request.setTargetAction(param.getTargetAction());
            request.setMatchsrc(data.getMatchsrc());
            request.setTarbillassign(data.getTarbillassign());
            requests.add(request);
        }

        // Must be built from all requests before any row is copied. The resolver test shows it
        // holds only the values those requests sent, for org 1.
        CommonBotpFieldResolverUtil resolver = CommonBotpFieldResolverUtil.buildAndCreate(requests, tarType, 1L);
        List<TileDynamicObject> splitRows = new ArrayList<>();
        for (CommonBotpPushRequest request : requests) {
            // Each copy gets split quantity 1 in qty, replacing the assigned qty, and keeps the
            // source row's unique key; the three rows of 1 add up to the source's 3.
            splitRows.add(resolver.copySplitRow(originRow, BigDecimal.ONE, request.getTarbillassign(), "qty"));
        }

        CommonBotpPushConfig pushConfig = new CommonBotpPushConfig();
        pushConfig.setMasterQtyField("qty");
        pushConfig.setMaterialField("material");
        pushConfig.setIsTaxKey("istax");
        pushConfig.setAmountKey("amount");
        pushConfig.setAmountAndTaxKey("amountandtax");
        // The last row's amount becomes 33.34 (100.00 - 66.66). Its tax is then 33.34 × 13 / 100 =
        // 4.3342, rounded to 4.33, and its amount with tax 37.67; the first two rows keep their
        // assigned values.
        CommonBotpAmountAdjusterUtil.checkAndAmountAdjust(Arrays.asList(originRow), splitRows, pushConfig);

        for (int i = 0; i < splitRows.size(); i++) {
            TileDynamicObject row = splitRows.get(i);
            StringBuilder line = new StringBuilder("row " + (i + 1) + ":");
            for (String field : FIELDS) {
                line.append(' ').append(field).append('=').append(text(row.getPropValue(field)));
            }
            line.append(" -> resolved material=")
                    .append(text(resolver.resolveMaterial(row, pushConfig.getMaterialField())));
            System.out.println(line);
        }
    }

    /**
     * Creates a record with an id, a number and a use org, and stores it where QueryServiceHelper
     * queries read. The record is returned so the caller can set more fields on it, as with
     * masterid.
     */
    private static DynamicObject store(String entityName, long id, String number, long useOrg) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entityName);
        record.set("id", id);
        record.set("number", number);
        record.set("useorg", useOrg);
        QueryServiceHelper.store(record);
        return record;
    }

    /**
     * Builds a target assignment from alternating key and value arguments. The defaults go in
     * first, so a pair with the same key replaces them; an odd count or a non-String key throws.
     */
    private static Map<String, Object> assign(Object... keyValues) {
        Map<String, Object> values = new HashMap<>();
        // Default quantity and amounts, sent as text the way an open API caller would send them;
        // 33.33 + 4.33 = 37.66 keeps each row's own sum consistent.
        values.put("qty", 1);
        values.put("amount", "33.33");
        values.put("taxamount", "4.33");
        values.put("amountandtax", "37.66");
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put((String) keyValues[i], keyValues[i + 1]);
        }
        return values;
    }

    private static SCMCApiPushParam.MatchData matchData(Map<String, Object> tarbillassign) {
        SCMCApiPushParam.MatchData data = new SCMCApiPushParam.MatchData();
        Map<String, Object> matchsrc = new HashMap<>();
        // Every request matches the same source bill number.
        matchsrc.put("billno", "SRC-001");
        data.setMatchsrc(matchsrc);
        data.setTarbillassign(tarbillassign);
        return data;
    }

    /**
     * Shows base data as entity name and id, such as bd_material#1001, and anything else, null
     * included, through String.valueOf.
     */
    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            return object.getDataEntityType().getName() + "#" + object.get("id");
        }
        return String.valueOf(value);
    }
}
