/*
 * Exercises the field resolver against a small target type and against base data put in the query
 * store once, before all tests. The tests cover which sent values buildAndCreate caches for an
 * org, and how copySplitRow converts, looks up and falls back for each field. They also cover how
 * resolveMaterial walks a field path, and which parameter type or base entity each field kind maps
 * to. The stored records are shared by every test, and the tests only read them.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.CommonBotpPushRequest;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.TileDynamicObject;

class CommonBotpFieldResolverUtilTest {

    /**
     * Field kinds the tests need: base data fields with their entities, an item-class field whose
     * entity name comes from partnertype, an amount, a date and a boolean.
     */
    private static final MainEntityType TAR_TYPE = new MainEntityType("test_bill")
            .addProperty("qty", new QtyProp())
            .addProperty("material", new BasedataProp("bd_material"))
            .addProperty("unit", new BasedataProp("bd_unit"))
            .addProperty("partner", new ItemClassProp("partnertype"))
            .addProperty("partnertype", new ItemClassTypeProp())
            .addProperty("amount", new AmountProp())
            .addProperty("bizdate", new DateProp("date"))
            .addProperty("active", new BooleanProp());

    @BeforeAll
    static void fillStore() {
        // M-001 is stored in orgs 1 and 2, so a lookup by number has to keep to the resolver's
        // org. M-002 (id 1002) is stored but never sent, to show that the cache holds only sent
        // values.
        record("bd_material", 1001L, "M-001", 1L);
        record("bd_material", 2001L, "M-001", 2L);
        record("bd_material", 1002L, "M-002", 1L);
        record("bd_unit", 11L, "PCS", 1L);
        record("bd_customer", 301L, "C-01", 1L);
    }

    @Test
    void buildAndCreateCachesTheSentValuesOfTheOrg() {
        // The same material goes out three ways: as the text "1001", as the number 1001 and as
        // number M-001. The customer is named through partnertype together with partner.number.
        CommonBotpFieldResolverUtil resolver = CommonBotpFieldResolverUtil.buildAndCreate(Arrays.asList(
                request("material", "1001", "partnertype", "bd_customer", "partner.number", "C-01"),
                request("material", 1001, "material.number", "M-001")), TAR_TYPE, 1L);

        assertEquals(1001L, resolver.lookupById("bd_material", 1001L).get("id"));
        // Org 1 is passed, so M-001 must resolve to 1001 and not to org 2's 2001.
        assertEquals(1001L, resolver.lookupByNumber("bd_material", "M-001").get("id"));
        assertEquals(301L, resolver.lookupByNumber("bd_customer", "C-01").get("id"));
        // Id 1002 is in the store, but no request sent it, so the resolver has no entry for it.
        assertNull(resolver.lookupById("bd_material", 1002L));
    }

    @Test
    void copySplitRowWritesConvertedAndResolvedValues() throws Exception {
        // The assignment touches each field kind. The qty of 99 is expected to be replaced by the
        // split quantity, amount and active arrive as text to be converted, and nosuch is not a
        // field of the target type.
        Map<String, Object> assign = request("qty", 99, "material.number", "M-001", "unit", 11L,
                "partnertype", "bd_customer", "partner.number", "C-01", "amount", "3.50",
                "bizdate", "2026-12-16", "active", "true", "nosuch", "x").getTarbillassign();
        // Material number M-404 has no record and "abc" does not convert, so both fields should
        // keep the source row's values.
        Map<String, Object> badAssign = request("material.number", "M-404", "amount", "abc").getTarbillassign();
        CommonBotpFieldResolverUtil resolver = CommonBotpFieldResolverUtil.buildAndCreate(Arrays.asList(
                request(assign), request(badAssign)), TAR_TYPE, 1L);
        DynamicObject originMaterial = BusinessDataServiceHelper.newDynamicObject("bd_material");
        TileDynamicObject origin = new TileDynamicObject(7L);
        origin.setPropValue("qty", new BigDecimal(5));
        origin.setPropValue("material", originMaterial);
        origin.setPropValue("amount", new BigDecimal("10.00"));

        TileDynamicObject row = resolver.copySplitRow(origin, new BigDecimal(2), assign, "qty");
        assertEquals(7L, row.getUniqueKey());
        // qty holds the split quantity 2, not the assigned 99.
        assertEquals(new BigDecimal(2), row.getPropValue("qty"));
        assertEquals(1001L, ((DynamicObject) row.getPropValue("material")).get("id"));
        assertEquals(11L, ((DynamicObject) row.getPropValue("unit")).get("id"));
        // partner holds a bd_customer record because partnertype sent bd_customer; partnertype
        // itself stays the entity name as text.
        assertEquals("bd_customer", ((DynamicObject) row.getPropValue("partner")).getDataEntityType().getName());
        assertEquals("bd_customer", row.getPropValue("partnertype"));
        assertEquals(new BigDecimal("3.50"), row.getPropValue("amount"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-16"), row.getPropValue("bizdate"));
        assertEquals(Boolean.TRUE, row.getPropValue("active"));
        // Keys that are not fields of the target type are not written to the copy.
        assertNull(row.getPropValue("nosuch"));
        // The source row keeps its own qty and amount, so writing the copy does not reach back
        // into it.
        assertEquals(new BigDecimal(5), origin.getPropValue("qty"));
        assertEquals(new BigDecimal("10.00"), origin.getPropValue("amount"));

        TileDynamicObject missRow = resolver.copySplitRow(origin, BigDecimal.ONE, badAssign, "qty");
        // assertSame requires the very object the source row holds, not an equal one.
        assertSame(originMaterial, missRow.getPropValue("material"));
        assertEquals(new BigDecimal("10.00"), missRow.getPropValue("amount"));
    }

    @Test
    void resolveMaterialFollowsFieldPathAndMasterid() {
        // No requests and a null org: resolveMaterial is checked only on values set directly on
        // the row.
        CommonBotpFieldResolverUtil resolver = CommonBotpFieldResolverUtil.buildAndCreate(
                Collections.emptyList(), TAR_TYPE, null);
        DynamicObject material = BusinessDataServiceHelper.newDynamicObject("bd_material");
        DynamicObject info = BusinessDataServiceHelper.newDynamicObject("bd_materialinfo");
        info.set("masterid", material);
        DynamicObject otherInfo = BusinessDataServiceHelper.newDynamicObject("bd_materialinfo");
        DynamicObject entry = BusinessDataServiceHelper.newDynamicObject("test_entry");
        entry.set("material", material);
        TileDynamicObject row = new TileDynamicObject(1L);
        row.setPropValue("material", material);
        // The row key bill.entry itself contains a dot, so the path bill.entry.material is
        // expected to resolve through that key and then the entry's material field.
        row.setPropValue("bill.entry", entry);
        row.setPropValue("info", info);
        row.setPropValue("otherinfo", otherInfo);

        assertSame(material, resolver.resolveMaterial(row, "material"));
        assertSame(material, resolver.resolveMaterial(row, "bill.entry.material"));
        // info is a bd_materialinfo record, so its masterid material is returned; otherinfo has no
        // masterid and comes back as itself.
        assertSame(material, resolver.resolveMaterial(row, "info"));
        assertSame(otherInfo, resolver.resolveMaterial(row, "otherinfo"));
        assertNull(resolver.resolveMaterial(row, " "));
    }

    @Test
    void resolveParamTypeAndEntityIdByPropertyKind() {
        // The expected names are the ones ApiParamParseHelper.getRealTypeParamValue switches on. A
        // flex field counts as Long, multi base data and item-class type fields get null, and a
        // property of no known kind falls back to String.
        assertEquals("Long", CommonBotpFieldResolverUtil.resolveParamType(new FlexProp()));
        assertNull(CommonBotpFieldResolverUtil.resolveParamType(new MulBasedataProp("bd_material")));
        assertNull(CommonBotpFieldResolverUtil.resolveParamType(new ItemClassTypeProp()));
        assertEquals("DateTime", CommonBotpFieldResolverUtil.resolveParamType(new DateProp("DateTime")));
        // A date field's format decides between DateTime and Date, and a null format gives Date.
        assertEquals("Date", CommonBotpFieldResolverUtil.resolveParamType(new DateProp(null)));
        assertEquals("Integer", CommonBotpFieldResolverUtil.resolveParamType(new IntegerProp()));
        assertEquals("ml_string", CommonBotpFieldResolverUtil.resolveParamType(new MuliLangTextProp()));
        assertEquals("String", CommonBotpFieldResolverUtil.resolveParamType(new IDataEntityProperty() {
        }));
        // A multi base data field also yields its base entity id, while an item-class field, whose
        // entity is named by another field, gives null.
        assertEquals("bd_material", CommonBotpFieldResolverUtil.resolveBasedataEntityId(new MulBasedataProp("bd_material")));
        assertNull(CommonBotpFieldResolverUtil.resolveBasedataEntityId(new ItemClassProp("partnertype")));
    }

    private static void record(String entityName, long id, String number, long useOrg) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entityName);
        record.set("id", id);
        record.set("number", number);
        record.set("useorg", useOrg);
        QueryServiceHelper.store(record);
    }

    /**
     * Pairs alternating key and value arguments into a target assignment; every key must be a
     * String and the count must be even.
     */
    private static CommonBotpPushRequest request(Object... keyValues) {
        Map<String, Object> assign = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            assign.put((String) keyValues[i], keyValues[i + 1]);
        }
        return request(assign);
    }

    private static CommonBotpPushRequest request(Map<String, Object> assign) {
        CommonBotpPushRequest request = new CommonBotpPushRequest();
        request.setTarbillassign(assign);
        return request;
    }
}
