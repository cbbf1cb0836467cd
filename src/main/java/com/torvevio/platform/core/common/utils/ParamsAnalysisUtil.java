/*
 * Converts argument values parsed from JSON into the parameter types a method declares, writing
 * each result into a slot of the caller's argument array. Scalars go through unwapper. One- and
 * two-dimensional primitive arrays go through unwapperArray and unwapperArray2, which take
 * descriptors shaped like "[I" and "[[I", the form that ParamClassTypeConst.getJavassistBaseClass
 * builds. Every path ends in convert, which picks a conversion from the target class name string.
 * doTrans reuses convert for mapped values.
 */
package com.torvevio.platform.core.common.utils;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 将调用者传入的参数值（JSON解析后的值）转换为方法声明的参数类型
 */
public final class ParamsAnalysisUtil {

  /**
   * parseDateStrictly tries these patterns in order and rejects lenient values such as month 13.
   * For example, a dash-separated year-month-day string fails the first two patterns and matches
   * the third.
   */
  private static final String[] DATE_PATTERNS = new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};

  private ParamsAnalysisUtil() {
    throw new IllegalStateException("静态工具类不允许实例化");
  }

  /**
   * 将传入值转换为声明的基础类型（基本类型、包装类型、String、Date、BigDecimal），放入args[index]
   */
  public static Object[] unwapper(Object data, Object[] args, Integer index, String className) {
    // The array is changed in place and also returned; index must be inside its bounds. A null
    // data leaves null in the slot.
    args[index] = convert(data, className);
    return args;
  }

  /**
   * 将传入的List转换为一维基本类型数组（如"[I"→int[]），放入args[index]
   */
  public static Object[] unwapperArray(Object data, Object[] args, Integer index, String className) {
    // substring(1) drops one "[", so "[I" becomes "I". data must be a non-null List.
    args[index] = toArray((List<?>) data, className.substring(1));
    return args;
  }

  /**
   * 将传入的List（元素为List）转换为二维基本类型数组（如"[[I"→int[][]），放入args[index]
   */
  public static Object[] unwapperArray2(Object data, Object[] args, Integer index, String className) {
    List<?> source = (List<?>) data;
    String rowCode = className.substring(1);
    // Two prefix characters are stripped: "[[I" gives rowCode "[I" and then "I", which maps to
    // int.class.
    Class<?> rowClass = componentClass(rowCode.substring(1));
    // An empty row array is created only to obtain its class, int[].class. The outer array
    // therefore has type int[][] with one slot per source row.
    Object result = Array.newInstance(Array.newInstance(rowClass, 0).getClass(), source.size());
    for (int row = 0; row < source.size(); row++) {
      Object item = source.get(row);
      // Null rows stay null. Other rows are converted, so [[1,2],[3]] becomes int[][]{{1,2},{3}}.
      Array.set(result, row, item == null ? null : toArray((List<?>) item, rowCode.substring(1)));
    }
    args[index] = result;
    return args;
  }

  /**
   * 按映射类型转换值；映射类型为空时原样返回
   */
  public static Object doTrans(Object value, String mappingType) {
    // A blank mapping type or a null value skips conversion and returns the value unchanged.
    if (StringUtils.isBlank(mappingType) || value == null) {
      return value;
    }
    return convert(value, mappingType);
  }

  private static Object toArray(List<?> source, String code) {
    Class<?> component = componentClass(code);
    Object result = Array.newInstance(component, source.size());
    for (int index = 0; index < source.size(); index++) {
      // component.getName() gives "int" for int.class, so each element uses the primitive branch
      // of convert. A null element comes back as null, and Array.set cannot unwrap null into a
      // primitive slot, so it throws IllegalArgumentException.
      Array.set(result, index, convert(source.get(index), component.getName()));
    }
    return result;
  }

  /**
   * Reverses the descriptor letters of ParamClassTypeConst. Any other code, including object
   * descriptors or nested arrays, is rejected.
   */
  private static Class<?> componentClass(String code) {
    switch (code) {
      case "I": return int.class;
      case "J": return long.class;
      case "S": return short.class;
      case "B": return byte.class;
      case "F": return float.class;
      case "D": return double.class;
      case "C": return char.class;
      case "Z": return boolean.class;
      default: throw new IllegalArgumentException("不支持的基本类型数组：" + code);
    }
  }

  private static Object convert(Object data, String className) {
    if (data == null) {
      return null;
    }
    String text = data.toString();
    switch (className) {
      case "int":
      case "java.lang.Integer":
        // Numbers are narrowed with the matching xxxValue call; strings are trimmed and then
        // parsed. For example, 3.9 becomes 3 for int, and 300 becomes 44 for byte (300-256). " 42
        // " parses to 42, but "3.9" throws NumberFormatException.
        return data instanceof Number ? ((Number) data).intValue() : Integer.parseInt(text.trim());
      case "long":
      case "java.lang.Long":
        return data instanceof Number ? ((Number) data).longValue() : Long.parseLong(text.trim());
      case "short":
      case "java.lang.Short":
        return data instanceof Number ? ((Number) data).shortValue() : Short.parseShort(text.trim());
      case "byte":
      case "java.lang.Byte":
        return data instanceof Number ? ((Number) data).byteValue() : Byte.parseByte(text.trim());
      case "float":
      case "java.lang.Float":
        return data instanceof Number ? ((Number) data).floatValue() : Float.parseFloat(text.trim());
      case "double":
      case "java.lang.Double":
        return data instanceof Number ? ((Number) data).doubleValue() : Double.parseDouble(text.trim());
      case "boolean":
      case "java.lang.Boolean":
        // Boolean.valueOf gives true only for "true", ignoring case. Any other text, such as "yes"
        // or "1", gives false.
        return data instanceof Boolean ? data : Boolean.valueOf(text.trim());
      case "char":
      case "java.lang.Character":
        if (data instanceof Character) {
          return data;
        }
        // Only a one-character string converts to a char. An empty or longer string is refused.
        if (text.length() != 1) {
          throw new IllegalArgumentException("无法转换为字符：" + text);
        }
        return text.charAt(0);
      case "java.lang.String":
        return text;
      case "java.math.BigDecimal":
        // Using the value's text keeps the decimal digits as printed, so the Double 0.1 becomes
        // BigDecimal "0.1".
        return data instanceof BigDecimal ? data : new BigDecimal(text.trim());
      case "java.util.Date":
        if (data instanceof Date) {
          return data;
        }
        // Numbers and all-digit strings are read as epoch milliseconds. StringUtils.isNumeric
        // accepts digits only, so "-1" falls through to the date patterns and fails there.
        if (data instanceof Number) {
          return new Date(((Number) data).longValue());
        }
        if (StringUtils.isNumeric(text.trim())) {
          return new Date(Long.parseLong(text.trim()));
        }
        try {
          return DateUtils.parseDateStrictly(text.trim(), DATE_PATTERNS);
        } catch (ParseException e) {
          throw new IllegalArgumentException("无法转换为日期：" + text, e);
        }
      default:
        try {
          // Primitive names were handled above and never reach Class.forName here. This branch
          // only passes through a value that is already an instance of the named class, such as a
          // Map for "java.util.Map".
          Class<?> target = Class.forName(className);
          if (target.isInstance(data)) {
            return data;
          }
        } catch (ClassNotFoundException e) {
          throw new IllegalArgumentException("未知的类型：" + className, e);
        }
        throw new IllegalArgumentException(String.format("无法将%s转换为%s", data.getClass().getName(), className));
    }
  }
}
