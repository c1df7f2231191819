/*
 * Builds an in-memory index of base-data references from the assignment values in push requests,
 * then uses that index to fill split rows of the target entity. buildAndCreate scans every
 * request's tarbillassign, groups the values by entity and by search key ("id" or "number"), and
 * runs one query per group. Each hit is stored as an id-only reference under
 * "entityId:searchKey:value", and lookupById and lookupByNumber read those same keys. copySplitRow
 * resolves fields against the same target type, so it only finds values that were collected while
 * the index was built. Any other value misses the cache and is only logged.
 */
package kd.mpscmm.msbd.mservice.scmcbillapi.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.mpscmm.msbd.helper.ApiParamParseHelper;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.CommonBotpPushRequest;
import kd.mpscmm.msbd.mservice.scmcbillapi.pojo.TileDynamicObject;

/**
 * CommonBotpService 的字段分析与基础数据构建
 * 1.  通过 {@link kd.mpscmm.msbd.helper.ApiParamParseHelper#getRealTypeParamValue(java.lang.String, java.lang.Object)} 转换上游传入的原始参数值
 * 2.  将各基础数据属性以及按名称赋值时的目标字段与基础数据实体 进行映射，并从数据库批量加载所需数据
 */
public class CommonBotpFieldResolverUtil {

    private static final Log log = LogFactory.getLog(CommonBotpFieldResolverUtil.class);

    /**
     * Target entity type used to turn assignment keys into properties; buildCache resolved fields
     * against this same type, so both phases classify a field the same way.
     */
    private final MainEntityType tarType;
    /**
     * Filled once by buildCache and never changed afterwards; every value is a new object carrying
     * only its id, so reading any other property from it yields nothing loaded.
     */
    private final Map<String, DynamicObject> cache;

    /**
     * 私有构造，通过 {@link #buildAndCreate} 创建实例
     *
     * @param tarType 目标实体类型
     * @param cache   预加载的基础数据缓存
     */
    private CommonBotpFieldResolverUtil(MainEntityType tarType, Map<String, DynamicObject> cache) {
        this.tarType = tarType;
        this.cache = cache;
    }

    /**
     * 根据请求集合与目标实体类型，构建基础数据缓存并创建 {@link CommonBotpFieldResolverUtil} 实例。
     * <p>
     * 扫描所有请求的赋值字段（tarbillassign），将其中涉及基础数据的字段分类：
     * </p>
     * <ul>
     *   <li><b>{field}.number</b> – 调用方仅传了文本编码，按编码批量从数据库查询</li>
     *   <li><b>普通基础数据字段</b>（如 material）– 按字段值（Long ID）批量查询</li>
     *   <li><b>多类别基础数据字段</b> – 以其类型字段的值作为实体 ID，批量查询 </li>
     * </ul>
     * <p>
     * 所有键值以「实体ID:字段名:值」的格式索引，后续通过 {@link #lookupByNumber} /
     * {@link #lookupById} 取回。
     * </p>
     *
     * @param requests 上游请求列表
     * @param tarType  目标实体类型
     * @param orgId    组织 ID，不为空时按基础资料控制策略过滤
     * @return 构建好的实例
     */
    public static CommonBotpFieldResolverUtil buildAndCreate(List<CommonBotpPushRequest> requests, MainEntityType tarType, Long orgId) {
        // The cache is complete before the instance exists, so lookups never trigger queries; a
        // value absent from every request's tarbillassign can never be found later.
        Map<String, DynamicObject> builtCache = buildCache(requests, tarType, orgId);
        return new CommonBotpFieldResolverUtil(tarType, builtCache);
    }

    /**
     * 按 ID 从缓存中获取基础数据对象。
     *
     * @param entityId 目标基础数据实体的 ID
     * @param idVal    ID 值
     * @return 找到返回 DynamicObject，未找到返回 null
     */
    public DynamicObject lookupById(String entityId, Long idVal) {
        // The key must read exactly like the one buildCache built from result.getString("id"), so
        // for idVal 1001 the lookup hits only if that stored string was "1001".
        return cache.get(entityId + ":id:" + idVal);
    }

    /**
     * 按编码从缓存中获取基础数据对象。
     *
     * @param entityId 目标基础数据实体的 ID
     * @param number   编码（字符串）
     * @return 找到返回 DynamicObject，未找到返回 null
     */
    public DynamicObject lookupByNumber(String entityId, String number) {
        // buildCache skips null values, so a null number builds a key ending in "null" that
        // nothing put there, and the lookup returns null.
        return cache.get(entityId + ":number:" + number);
    }

    /**
     * 从原始数据复制出一个已分配的新行。
     * <p>
     * 复制源行并写入拆分数量，再应用赋值映射中的字段（不赋值的字段会保留原始内容）：
     * </p>
     * <ul>
     *   <li>带 .number 后缀的字段 → 识别为基础数据（多类别基础数据联查其类型字段），
     *       按编码从缓存解析为基础数据引用</li>
     *   <li>普通字段 → 解析参数类型并赋值；basedata 类型还特殊处理为按 id 赋值</li>
     * </ul>
     *
     * <p>目标实体中找不到的字段会被跳过。</p>
     *
     * @param originObj  源数据行
     * @param splitQty   拆分后的数量
     * @param assignCopy 最小拆分粒度的汇总赋值字段映射，如 materialid.number、baseunit.number
     * @param qtyField   数量字段的名称
     * @return 已写入拆分数量和自定义字段的新数据行
     */
    public TileDynamicObject copySplitRow(TileDynamicObject originObj, BigDecimal splitQty,
                                          Map<String, Object> assignCopy, String qtyField) {
        // Copying first keeps every field that the map does not assign; writing the quantity
        // before the loop, plus the skip below, means an assigned quantity can never replace
        // splitQty.
        TileDynamicObject newRow = originObj.copy(false);
        newRow.setPropValue(qtyField, splitQty);
        for (Map.Entry<String, Object> entry : assignCopy.entrySet()) {
            String field = entry.getKey();
            if (qtyField.equals(field)) {
                continue;
            }
            Object rawVal = entry.getValue();
            // Only the last dot is cut, so "materialid.number" resolves to property "materialid"
            // on the target type.
            if (field.endsWith(".number")) {
                String actualField = field.substring(0, field.lastIndexOf("."));
                IDataEntityProperty actualProp = RowDataModel.findProperty(this.tarType, actualField);
                // BasedataProp and MulBasedataProp give their entity id directly; an ItemClassProp
                // yields null here and takes the next branch.
                String entityId = resolveBasedataEntityId(actualProp);
                if (entityId != null) {
                    // On a cache miss the field keeps whatever value the source row had; the miss
                    // is only logged.
                    String number = (String) ObjectConverter.convert(rawVal, String.class, true);
                    DynamicObject refObj = lookupByNumber(entityId, number);
                    if (refObj != null) {
                        newRow.setPropValue(actualField, refObj);
                    } else {
                        log.warn("copySplitRow\uff1a\u57fa\u7840\u8d44\u6599\u7f13\u5b58\u672a\u547d\u4e2d\uff08\u6309\u7f16\u7801\uff09\uff0c\u5b9e\u4f53={}, number={}", entityId, number);
                    }
                } else if (actualProp instanceof ItemClassProp) {
                    // For an ItemClassProp the entity to search is the value that assignCopy gives
                    // for its type field; if that value is missing, empty or not a String, the
                    // field is skipped with no log.
                    String typePropName = ((ItemClassProp) actualProp).getTypePropName();
                    Object typeVal = assignCopy.get(typePropName);
                    if (typeVal instanceof String && StringUtils.isNotEmpty((String) typeVal)) {
                        String itemEntityId = (String) typeVal;
                        String number = (String) ObjectConverter.convert(rawVal, String.class, true);
                        DynamicObject refObj = lookupByNumber(itemEntityId, number);
                        if (refObj != null) {
                            newRow.setPropValue(actualField, refObj);
                        } else {
                            log.warn("copySplitRow\uff1a\u591a\u7c7b\u522b\u57fa\u7840\u8d44\u6599\u7f13\u5b58\u672a\u547d\u4e2d\uff08\u6309\u7f16\u7801\uff09\uff0c\u5b9e\u4f53={}, number={}", itemEntityId, number);
                        }
                    }
                }
                // This stops ".number" keys from reaching the plain-field path; a ".number" key
                // whose property is neither base data nor ItemClassProp is dropped without notice.
                continue;
            }
            IDataEntityProperty prop = RowDataModel.findProperty(this.tarType, field);
            // Keys with no matching property on the target type are ignored.
            if (prop == null) {
                continue;
            }
            String paramType = resolveParamType(prop);
            // A null type means a base-data kind. An ItemClassTypeProp takes its entity id as
            // given, the same non-empty String that its ItemClassProp field is resolved against.
            if (paramType == null) {
                String entityId = resolveBasedataEntityId(prop);
                if (entityId != null) {
                    // A value that does not convert to a Long is skipped with no log; only a
                    // converted id that misses the cache is logged.
                    Long idVal = (Long) ObjectConverter.convert(rawVal, Long.class, true);
                    if (idVal != null) {
                        DynamicObject refObj = lookupById(entityId, idVal);
                        if (refObj != null) {
                            newRow.setPropValue(field, refObj);
                        } else {
                            log.warn("copySplitRow\uff1a\u57fa\u7840\u8d44\u6599\u7f13\u5b58\u672a\u547d\u4e2d\uff08\u6309 id\uff09\uff0c\u5b9e\u4f53={}, id={}", entityId, idVal);
                        }
                    }
                } else if (prop instanceof ItemClassProp) {
                    String typePropName = ((ItemClassProp) prop).getTypePropName();
                    Object typeVal = assignCopy.get(typePropName);
                    if (typeVal instanceof String && StringUtils.isNotEmpty((String) typeVal)) {
                        String itemEntityId = (String) typeVal;
                        Long idVal = (Long) ObjectConverter.convert(rawVal, Long.class, true);
                        if (idVal != null) {
                            DynamicObject refObj = lookupById(itemEntityId, idVal);
                            if (refObj != null) {
                                newRow.setPropValue(field, refObj);
                            } else {
                                log.warn("copySplitRow\uff1a\u591a\u7c7b\u522b\u57fa\u7840\u8d44\u6599\u7f13\u5b58\u672a\u547d\u4e2d\uff08\u6309 id\uff09\uff0c\u5b9e\u4f53={}, id={}", itemEntityId, idVal);
                            }
                        }
                    }
                } else if (prop instanceof ItemClassTypeProp && rawVal instanceof String && StringUtils.isNotEmpty((String) rawVal)) {
                    newRow.setPropValue(field, rawVal);
                }
                continue;
            }
            // The target property's kind picks the conversion, e.g. a QtyProp maps to "Decimal"
            // and a DateProp with client type "datetime" maps to "DateTime". A null result leaves
            // the copied value in place.
            Object convertedVal = ApiParamParseHelper.getRealTypeParamValue(paramType, rawVal);
            if (convertedVal != null) {
                newRow.setPropValue(field, convertedVal);
            }
        }
        return newRow;
    }

    /**
     * 从数据行中解析出物料对象
     *
     * @param tileObj       数据行
     * @param materialField 物料字段名（如 materialid，或 父字段.子属性 的形式）
     * @return 物料对象；取到的对象不是 bd_material 时返回其 masterid，masterid 为空时返回该对象本身；解析失败返回 null
     */
    public DynamicObject resolveMaterial(TileDynamicObject tileObj, String materialField) {
        // A blank field name yields null with no read from the row.
        if (StringUtils.isBlank(materialField)) {
            return null;
        }
        // Only the last dot splits the name, so "a.b.c" reads parent "a.b" from the row and then
        // takes leaf "c" from it.
        int dotIdx = materialField.lastIndexOf('.');
        DynamicObject obj;
        if (dotIdx < 0) {
            obj = (DynamicObject) tileObj.getPropValue(materialField);
        } else {
            String parentField = materialField.substring(0, dotIdx);
            String leafProp = materialField.substring(dotIdx + 1);
            DynamicObject parent = (DynamicObject) tileObj.getPropValue(parentField);
            if (parent == null) {
                return null;
            }
            obj = parent.getDynamicObject(leafProp);
        }
        if (obj == null) {
            return null;
        }
        // An object that is not of type bd_material is swapped for its masterid reference when
        // present; otherwise a warning is logged and the object itself is returned.
        String typeName = obj.getDataEntityType().getName();
        if (!"bd_material".equals(typeName)) {
            DynamicObject masterMaterial = obj.getDynamicObject("masterid");
            if (masterMaterial != null) {
                return masterMaterial;
            }
            log.warn("resolveMaterial\uff1a\u5b57\u6bb5 {} \u53d6\u5230\u7c7b\u578b {}\uff0cmasterid \u53d6\u5931\u8d25\uff0c\u5c06\u76f4\u63a5\u4f7f\u7528\u8be5\u5bf9\u8c61", materialField, typeName);
        }
        return obj;
    }

    /**
     * 解析属性的基础资料实体 ID
     * <p>按照写死的类型列表匹配，普通基础资料/多基础资料</p>
     *
     * @param prop 属性
     * @return 基础资料实体 ID，非基础资料属性返回 null
     */
    public static String resolveBasedataEntityId(IDataEntityProperty prop) {
        // Only these two kinds are recognised; ItemClassProp and ItemClassTypeProp return null, so
        // callers handle ItemClassProp on their own path.
        if (prop instanceof BasedataProp) {
            return ((BasedataProp) prop).getBaseEntityId();
        }
        if (prop instanceof MulBasedataProp) {
            return ((MulBasedataProp) prop).getBaseEntityId();
        }
        return null;
    }

    /**
     * 根据字典属性类型解析出参数类型字符串。
     * <p>
     * 映射规则：
     * </p>
     * <ul>
     *   <li>{@link IntegerProp} → Integer</li>
     *   <li>{@link BigIntProp} / {@link LongProp} / {@link FlexProp} → Long</li>
     *   <li>{@link BooleanProp} → Boolean</li>
     *   <li>{@link AmountProp} / {@link QtyProp} / {@link DecimalProp} → Decimal</li>
     *   <li>{@link DateProp} → datetime 客户端类型映射 DateTime，否则 Date</li>
     *   <li>{@link MuliLangTextProp} → ml_string</li>
     *   <li>{@link BasedataProp} / {@link MulBasedataProp} / {@link ItemClassTypeProp} / {@link ItemClassProp} → none（返回 null，走后续基础数据联查）</li>
     *   <li>其他类型 → String</li>
     * </ul>
     *
     * @param property 字典属性
     * @return 参数类型字符串，基础数据类型返回 null
     */
    public static String resolveParamType(IDataEntityProperty property) {
        // FlexProp is tested before every other kind, so it always maps to "Long" whatever later
        // branch it might also match.
        if (property instanceof FlexProp) {
            return "Long";
        } else if (property instanceof BasedataProp || property instanceof MulBasedataProp || property instanceof ItemClassTypeProp || property instanceof ItemClassProp) {
            // 基础资料类字段由调用方按 id/编码从缓存解析
            return null;
        } else if (property instanceof BooleanProp) {
            return "Boolean";
        } else if (property instanceof BigIntProp || property instanceof LongProp) {
            return "Long";
        } else if (property instanceof IntegerProp) {
            return "Integer";
        } else if (property instanceof AmountProp || property instanceof QtyProp || property instanceof DecimalProp) {
            return "Decimal";
        } else if (property instanceof DateProp) {
            String clientType = ((DateProp) property).getClientType();
            // The client type is compared ignoring case, and any other value, including null,
            // gives "Date".
            return "datetime".equalsIgnoreCase(clientType) ? "DateTime" : "Date";
        } else if (property instanceof MuliLangTextProp) {
            return "ml_string";
        } else {
            // Any kind not listed falls back to "String", so its raw value goes through the String
            // conversion.
            return "String";
        }
    }

    /**
     * Collects first and queries second, so each entity and search key costs one query no matter
     * how many requests or rows share the values.
     */
    private static Map<String, DynamicObject> buildCache(List<CommonBotpPushRequest> requests, MainEntityType tarType, Long orgId) {
        Map<String, DynamicObject> resultCache = new HashMap<>(16);
        // Holds entityId, then "number" or "id", then a set of values; the sets drop repeats
        // across requests, so a code sent in ten requests is queried once.
        Map<String, Map<String, Set<Object>>> entityQueryMap = new HashMap<>(8);
        for (CommonBotpPushRequest req : requests) {
            Map<String, Object> tarbillassign = req.getTarbillassign();
            // A request with no assignment map adds nothing.
            if (tarbillassign == null) {
                continue;
            }
            // 收集所有待查缓存的基础数据，key 为 entityId，value 为 id/number -> 值
            for (Map.Entry<String, Object> entry : tarbillassign.entrySet()) {
                String field = entry.getKey();
                Object rawVal = entry.getValue();
                // Null values are skipped here, which is why later lookups for null never hit.
                if (rawVal == null) {
                    continue;
                }

                if (field.endsWith(".number")) {
                    // 基础资料 .number 类型
                    String actualField = field.substring(0, field.lastIndexOf("."));
                    IDataEntityProperty prop = RowDataModel.findProperty(tarType, actualField);
                    String entityId = resolveBasedataEntityId(prop);
                    if (entityId != null) {
                        // Numbers are added as raw objects without conversion, so a String "1001"
                        // and a Long 1001 stay as two set entries but match the same record.
                        entityQueryMap.computeIfAbsent(entityId, k -> new HashMap<>())
                                .computeIfAbsent("number", k -> new HashSet<>())
                                .add(rawVal);
                    } else if (prop instanceof ItemClassProp) {
                        // 多类别基础数据：通过 typePropName 找到类型字段，其值即为要查询的实体 ID
                        String typePropName = ((ItemClassProp) prop).getTypePropName();
                        // The type field is read from the same request's map, so two requests can
                        // send the same field for different entities; each entity gets its own
                        // query group.
                        Object typeVal = tarbillassign.get(typePropName);
                        if (typeVal instanceof String && StringUtils.isNotEmpty((String) typeVal)) {
                            entityQueryMap.computeIfAbsent((String) typeVal, k -> new HashMap<>())
                                    .computeIfAbsent("number", k -> new HashSet<>())
                                    .add(rawVal);
                        }
                    }
                } else {
                    // 按 id 赋值的基础数据类型
                    IDataEntityProperty prop = RowDataModel.findProperty(tarType, field);
                    String entityId = resolveBasedataEntityId(prop);
                    if (entityId != null) {
                        // The id is converted to a Long first, so "1001" and 1001 from different
                        // requests merge into one set entry; values that do not convert are
                        // dropped.
                        Long idVal = (Long) ObjectConverter.convert(rawVal, Long.class, true);
                        if (idVal != null) {
                            entityQueryMap.computeIfAbsent(entityId, k -> new HashMap<>())
                                    .computeIfAbsent("id", k -> new HashSet<>())
                                    .add(idVal);
                        }
                    } else if (prop instanceof ItemClassProp) {
                        String typePropName = ((ItemClassProp) prop).getTypePropName();
                        Object typeVal = tarbillassign.get(typePropName);
                        if (typeVal instanceof String && StringUtils.isNotEmpty((String) typeVal)) {
                            Long idVal = (Long) ObjectConverter.convert(rawVal, Long.class, true);
                            if (idVal != null) {
                                entityQueryMap.computeIfAbsent((String) typeVal, k -> new HashMap<>())
                                        .computeIfAbsent("id", k -> new HashSet<>())
                                        .add(idVal);
                            }
                        }
                    }
                }
            }
        }

        // 使用 query 一次性加载整理的需要的数据
        for (Map.Entry<String, Map<String, Set<Object>>> entityEntry : entityQueryMap.entrySet()) {
            String entityId = entityEntry.getKey();
            for (Map.Entry<String, Set<Object>> searchEntry : entityEntry.getValue().entrySet()) {
                String searchKey = searchEntry.getKey();
                Set<Object> searchValues = searchEntry.getValue();

                // An empty set would build an "in" filter with no values, so it is skipped; sets
                // are only created when a value is added, so this is a guard.
                if (searchValues.isEmpty()) {
                    continue;
                }

                QFilter qFilter = new QFilter(searchKey, "in", searchValues.toArray());
                if (orgId != null) {
                    // With an org, the base-data filter for that entity is added; if the helper
                    // returns null, the query runs on the codes or ids alone.
                    QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(entityId, orgId);
                    if (baseDataFilter != null) {
                        qFilter = qFilter.and(baseDataFilter);
                    }
                }
                // 按 id 查询时只需取 id，按编码查询时同时取回编码用于建索引
                String selectFields = "id".equals(searchKey) ? "id" : "id," + searchKey;
                DynamicObjectCollection results = QueryServiceHelper.query(entityId, selectFields, qFilter.toArray());
                for (DynamicObject result : results) {
                    // 缓存对象仅以 id 构造引用
                    String searchVal = result.getString(searchKey);
                    String cacheKey = entityId + ":" + searchKey + ":" + searchVal;
                    // A fresh object holding only the id stands in as the reference assigned
                    // later.
                    DynamicObject refObj = BusinessDataServiceHelper.newDynamicObject(entityId);
                    refObj.set("id", result.get("id"));
                    resultCache.put(cacheKey, refObj);
                }
            }
        }
        // Entries exist only for values the query returned, after the org filter; anything
        // filtered out shows up later as a logged miss in copySplitRow.
        return resultCache;
    }
}
