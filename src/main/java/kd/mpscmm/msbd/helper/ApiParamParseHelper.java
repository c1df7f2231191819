/*
 * Turns a raw open API value into the Java value for a parameter type name, as
 * CommonBotpFieldResolverUtil.resolveParamType gives it. A null value, or one that does not convert,
 * gives null.
 */
package kd.mpscmm.msbd.helper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.ObjectConverter;

/**
 * 开放接口参数解析工具
 */
public final class ApiParamParseHelper {

    private ApiParamParseHelper() {
    }

    /**
     * 按参数类型将原始值转换为实际类型的值
     *
     * @param paramType 参数类型：Integer、Long、Decimal、Boolean、Date、DateTime、ml_string、String
     * @param value     原始值
     * @return 转换后的值；值为空或无法转换时返回 null
     */
    public static Object getRealTypeParamValue(String paramType, Object value) {
        switch (paramType) {
            case "Integer":
                return ObjectConverter.convert(value, Integer.class, true);
            case "Long":
                return ObjectConverter.convert(value, Long.class, true);
            case "Decimal":
                return ObjectConverter.convert(value, BigDecimal.class, true);
            case "Boolean":
                return ObjectConverter.convert(value, Boolean.class, true);
            case "Date":
                return parseDate(value, "yyyy-MM-dd");
            case "DateTime":
                return parseDate(value, "yyyy-MM-dd HH:mm:ss");
            case "ml_string":
                // 多语言文本：语言 -> 文本 的映射原样返回
                return value instanceof Map ? value : ObjectConverter.convert(value, String.class, true);
            default:
                return ObjectConverter.convert(value, String.class, true);
        }
    }

    private static Date parseDate(Object value, String pattern) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(value.toString());
        } catch (ParseException e) {
            return null;
        }
    }
}
