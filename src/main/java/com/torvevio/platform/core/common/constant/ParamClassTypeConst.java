/*
 * Holds lookup tables for the types that service method parameters may use. One map turns the
 * eight primitive names into their Class objects, which Class.forName cannot load. A second map
 * turns them into JVM descriptor letters. Two unmodifiable lists hold the base type names and the
 * supertypes whose subclasses also count. The maps are filled once in the static block and are
 * only read after class initialization.
 */
package com.torvevio.platform.core.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务方法参数可以使用的基础类型定义
 */
public final class ParamClassTypeConst {

  /**
   * Throwing here means that even reflective instantiation fails, so only the static members are
   * usable.
   */
  private ParamClassTypeConst() {
    throw new IllegalStateException("静态常量类不允许实例化");
  }

  /** 基本类型名 → 基本类型（Class.forName无法加载这些名称） */
  private static final Map<String, Class<?>> BASE_CLASS_MAP = new HashMap<String, Class<?>>();

  /** 基本类型名 → javassist/JVM中的类型描述符 */
  private static final Map<String, String> JAVASSIST_CODE_MAP = new HashMap<String, String>();

  /** 服务方法的基础参数类型（数组以其元素类型判断） */
  private static final List<String> BASE_PARAM_CLASS_TYPE_LIST = Collections.unmodifiableList(Arrays.asList(
      "int", "long", "short", "byte", "float", "double", "char", "boolean",
      "java.lang.Integer", "java.lang.Long", "java.lang.Short", "java.lang.Byte", "java.lang.Float", "java.lang.Double",
      "java.lang.Character", "java.lang.Boolean", "java.lang.String"));

  /** 其子类型也被视为基础参数类型的类型 */
  private static final List<String> BASE_PARAM_SPECIAL_TYPE_LIST = Collections.unmodifiableList(Arrays.asList(
      "java.lang.Number", "java.util.Date"));

  static {
    // Only primitive names are keys, so wrapper names such as java.lang.Integer miss this map.
    BASE_CLASS_MAP.put("int", int.class);
    BASE_CLASS_MAP.put("long", long.class);
    BASE_CLASS_MAP.put("short", short.class);
    BASE_CLASS_MAP.put("byte", byte.class);
    BASE_CLASS_MAP.put("float", float.class);
    BASE_CLASS_MAP.put("double", double.class);
    BASE_CLASS_MAP.put("char", char.class);
    BASE_CLASS_MAP.put("boolean", boolean.class);

    // These are the JVM descriptor letters. long is J and boolean is Z because L and B already
    // mean object types and byte.
    JAVASSIST_CODE_MAP.put("int", "I");
    JAVASSIST_CODE_MAP.put("long", "J");
    JAVASSIST_CODE_MAP.put("short", "S");
    JAVASSIST_CODE_MAP.put("byte", "B");
    JAVASSIST_CODE_MAP.put("float", "F");
    JAVASSIST_CODE_MAP.put("double", "D");
    JAVASSIST_CODE_MAP.put("char", "C");
    JAVASSIST_CODE_MAP.put("boolean", "Z");
  }

  /**
   * True only for the eight primitive names. For example, "int" gives true, while
   * "java.lang.Integer" and "int[]" give false.
   */
  public static boolean baseClassMapContainsKey(String className) {
    return BASE_CLASS_MAP.containsKey(className);
  }

  /**
   * @return 基本类型名对应的基本类型，不是基本类型名时返回null
   */
  public static Class<?> getBaseClass(String className) {
    return BASE_CLASS_MAP.get(className);
  }

  public static List<String> getBaseParamClassTypeList() {
    return BASE_PARAM_CLASS_TYPE_LIST;
  }

  public static List<String> getBaseParamSpecialTypeList() {
    return BASE_PARAM_SPECIAL_TYPE_LIST;
  }

  /**
   * 将基本类型数组的名称转换为JVM描述符，例如"int[]"→"[I"，"int[][]"→"[[I"
   */
  public static String getJavassistBaseClass(String className) {
    // Every "[]" pair is removed, and each pair is two characters long, so half the length
    // difference is the array dimension. For example, "int[][]" (7 chars) becomes "int" (3 chars),
    // giving (7-3)/2 = 2 and the result "[[I". Only primitive element names have a code in the
    // map.
    String baseName = className.replaceAll("\\[\\]", "");
    String code = JAVASSIST_CODE_MAP.get(baseName);
    int dimension = (className.length() - baseName.length()) / 2;
    StringBuilder result = new StringBuilder();
    for (int index = 0; index < dimension; index++) {
      result.append("[");
    }
    return result.append(code).toString();
  }
}
