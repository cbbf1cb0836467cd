/*
 * Splits two collections into delete, update and create groups by a key that a caller-supplied
 * function pulls from each element, and copies beans (single objects or collections) so that
 * nested object properties are copied only when a whitelist of dotted paths names them.
 * collectionDiscrepancy builds on collectionDiffent and collectionIntersection and appends its
 * results to collections the caller owns. The copy methods build a cglib BeanCopier with a
 * PropertyConverter. The converter first turns the dotted paths into a tree of
 * PropertiesFilterNode. During the copy it passes value-like properties through unchanged. For
 * each other property it looks up the matching child node and recurses, using a new converter
 * rooted at that node, so each nesting level is filtered by its own branch of the tree.
 */
package com.torvevio.platform.core.service;

import com.alibaba.fastjson.JSON;
import com.torvevio.platform.saturn.utils.TStringUtils;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cglib.beans.BeanCopier;
import org.springframework.cglib.core.Converter;
import org.springframework.util.ReflectionUtils;

/**
 * 批量处理服务
 */
public class NebulaToolkitService {

	/**
	 * Used only when a collection property cannot be found by reflection on the target class.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(NebulaToolkitService.class);

	/**
	 * 获取两个集合的差集<br/>
	 * 将集合中的元素对象通过function方法引用（Lambda）获取到新的属性值，比如：<br/>
	 * collectionDiffent(targetCollections, resouceCollections,
	 * entity->entity.getId())<br/>
	 * 将返回编号id的差异
	 * 
	 * @param targetCollections  需要进行差异分析的目标集合
	 * @param resouceCollections 需要进行差异分析的参照集合
	 * @param function           用于将集合中每一个元素的值转换为新元素值的方法
	 * @return 将传入的集合中的元素通过function方法对象的转换后的新值的差异
	 */
	public <T, R> Set<R> collectionDiffent(Collection<T> targetCollections, Collection<T> resouceCollections,
			Function<T, R> function) {
		// Start from empty sets so that a null or empty input counts as having no keys rather than
		// failing.
		Set<R> currentTargetCollections = new HashSet<>();
		Set<R> currentResouceCollections = new HashSet<>();
		if (targetCollections != null && !targetCollections.isEmpty()) {
			// Mapping to a set collapses elements that share a key, so the result holds distinct
			// keys only.
			currentTargetCollections = targetCollections.stream().map(function).collect(Collectors.toSet());
		}
		if (resouceCollections != null && !resouceCollections.isEmpty()) {
			currentResouceCollections = resouceCollections.stream().map(function).collect(Collectors.toSet());
		}
		// Guava returns an unmodifiable view of the keys in the first set that are not in the
		// second, never null; for target keys {1,2,3} and reference keys {2,4} this gives {1,3}.
		return Sets.difference(currentTargetCollections, currentResouceCollections);
	}

	/**
	 * 获取两个集合的交集<br/>
	 * 将集合中的元素对象通过function方法引用（Lambda）获取到新的属性值，比如：<br/>
	 * collectionIntersection(targetCollections, resouceCollections,
	 * entity->entity.getId())<br/>
	 * 将返回编号id的交集
	 * 
	 * @param targetCollections  需要进行交集分析的目标集合
	 * @param resouceCollections 需要进行交集分析的参照集合
	 * @param function           用于将集合中每一个元素的值转换为新元素值的方法
	 * @return 将传入的集合中的元素通过function方法对象的转换后的新值的交集
	 */
	public <T, R> Set<R> collectionIntersection(Collection<T> targetCollections, Collection<T> resouceCollections,
			Function<T, R> function) {
		Set<R> currentTargetCollections = new HashSet<>();
		Set<R> currentResouceCollections = new HashSet<>();
		if (targetCollections != null && !targetCollections.isEmpty()) {
			currentTargetCollections = targetCollections.stream().map(function).collect(Collectors.toSet());
		}
		if (resouceCollections != null && !resouceCollections.isEmpty()) {
			currentResouceCollections = resouceCollections.stream().map(function).collect(Collectors.toSet());
		}
		// Also a Guava unmodifiable view; for keys {1,2,3} and {2,4} it gives {2}.
		return Sets.intersection(currentTargetCollections, currentResouceCollections);
	}

	/**
	 * 将复杂集合的差异拆分解析成”删除“、“修改”和”新增”
	 * 
	 * @param currentCollections   需要进行拆分分析的原始集合（通常是前端页面新传入的原始数据）
	 * @param referenceCollections 需要进行对比分析的参照集合（通常是从数据库中查到的集合数据）
	 * @param function             提取用于唯一判定的目标对象中属性的参照函数式
	 * @param deleteCollections    拆分分析完成后，用于承装“删除数据”的集合（ 本操作是追加模式！！）
	 * @param updateCollections    拆分分析完成后，用于承装“修改数据”的集合（本操作是追加模式！！）
	 * @param createCollections    拆分分析完成后，用于承装“新增数据”的集合（本操作是追加模式！！）
	 */
	public <T, E> void collectionDiscrepancy(Collection<E> currentCollections, Collection<E> referenceCollections,
			Function<E, T> function, Collection<E> deleteCollections, Collection<E> updateCollections,
			Collection<E> createCollections) {
		Validate.notNull(currentCollections, "当前进行CUD操作类型拆分的原始集合不能为空!!");
		Validate.notNull(function, "指定的参照函数不能为空!!");
		Validate.notNull(deleteCollections, "拆分分析完成后，用于承装“删除数据”的集合不能为空!!");
		Validate.notNull(updateCollections, "拆分分析完成后，用于承装“修改数据”的集合不能为空!!");
		Validate.notNull(createCollections, "拆分分析完成后，用于承装“新增数据”的集合不能为空!!");
		// Every reference element must yield a key that is neither null nor a blank string,
		// otherwise Validate throws IllegalArgumentException with this message before any output
		// collection is touched.
		Validate.isTrue(referenceCollections.stream().filter(item -> {
			T result = function.apply(item);
			if (result == null) {
				return true;
			} else if (result instanceof String && StringUtils.isBlank((String) result)) {
				return true;
			}
			return false;
		}).count() == 0, "在进行拆分分析时，参照集合referenceCollections中各元素针对函数式[function]的返回值不能为空，请检查!!");
		// 第一步进行删除数据的计算
		Set<T> deleteIds = this.collectionDiffent(referenceCollections, currentCollections, function);
		if (deleteIds != null) {
			// The delete group receives the reference-side elements, since those keys have no
			// element on the current side.
			List<E> deleteResult = referenceCollections.stream().filter(currentItem -> {
				T currentId = function.apply(currentItem);
				return deleteIds.contains(currentId);
			}).collect(Collectors.toList());
			deleteCollections.addAll(deleteResult);
		}
		// 第二步进行修改数据的计算
		Collection<T> updateIds = this.collectionIntersection(currentCollections, referenceCollections, function);
		if (updateIds != null) {
			// The update group is filled from referenceCollections, so it holds the reference-side
			// objects for the shared keys, not the incoming ones.
			List<E> updateResult = referenceCollections.stream().filter(currentItem -> {
				T currentId = function.apply(currentItem);
				return updateIds.contains(currentId);
			}).collect(Collectors.toList());
			updateCollections.addAll(updateResult);
		}
		// 第三步进行新增数据的计算
		List<E> blankKeyCreates = currentCollections.stream().filter(item -> {
			T result = function.apply(item);
			if (result == null) {
				return true;
			} else if (result instanceof String && StringUtils.isBlank((String) result)) {
				return true;
			}
			return false;
		}).collect(Collectors.toList());
		// Keys only on the current side mark creations; in the example this is {D}.
		Set<T> createIds = this.collectionDiffent(currentCollections, referenceCollections, function);
		List<E> newKeyCreates = null;
		if (createIds != null) {
			newKeyCreates = currentCollections.stream().filter(currentItem -> {
				T currentId = function.apply(currentItem);
				return createIds.contains(currentId);
			}).collect(Collectors.toList());
		}
		// Blank-key elements are appended before the new-key elements, and every element carrying
		// a matching key is added, including duplicates that share a key.
		if (blankKeyCreates != null) {
			createCollections.addAll(blankKeyCreates);
		}
		if (newKeyCreates != null) {
			createCollections.addAll(newKeyCreates);
		}
	}

	/**
	 * 实体对象间，通过白名单（只保留指定属性拷贝，其余属性忽略）完成拷贝，对象间的拷贝，只支持将数据库实体Entity相互转换，其它数据不转换
	 * 
	 * @param sourceObject     需要转换的源对象
	 * @param targetClass      需要转换成的目标对象类型
	 * @param propertiesFilter 指定需要映射的实体中的属性，如果有多个，用数组的形式给出
	 * @return 返回转换后的新对象
	 */
	public <T> T copyObjectByWhiteList(Object sourceObject, Class<T> targetClass,
			Class<? extends Set> setCollectionClass, Class<? extends List> listCollectionClass,
			String... propertiesFilter) {
		Validate.notNull(sourceObject, "进行中拷时，必须传入源对象!!");
		Validate.notNull(targetClass, "进行中拷时，必须传入目标类型!!");
		Class<?> sourceClass = sourceObject.getClass();
		T targetObject = null;
		try {
			// Passing true makes BeanCopier route every matched property through the converter,
			// which is where the whitelist is applied.
			BeanCopier copier = BeanCopier.create(sourceClass, targetClass, true);
			// When no implementation is given, nested Set properties are built as LinkedHashSet
			// and nested List properties as ArrayList.
			PropertyConverter propertyConverter = new PropertyConverter(targetClass,
					setCollectionClass == null ? LinkedHashSet.class : setCollectionClass,
					listCollectionClass == null ? ArrayList.class : listCollectionClass, propertiesFilter);
			// The target type needs an accessible no-argument constructor; reflective failures
			// surface as IllegalArgumentException.
			targetObject = targetClass.newInstance();
			copier.copy(sourceObject, targetObject, propertyConverter);
			return targetObject;
		} catch (IllegalAccessException | InstantiationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 将传入的集合类中的所有值，挨个拷贝到目标集合中，目标集合默认使用LinkedHashSet和ArrayList集合
	 * 
	 * @param sourceCollections 源集合
	 * @param sourceClass       源集合中元素的类型
	 * @param targetClass       目标集合中元素的类型
	 * @param propertiesFilter  指定需要映射的属性白名单
	 * @return 拷贝后的目标集合
	 * @see LinkedHashSet,ArrayList,copyObjectByWhiteList
	 */
	public <S, T> Collection<T> copyCollectionByWhiteList(Iterable<S> sourceCollections, Class<S> sourceClass,
			Class<T> targetClass, Class<? extends Set> setCollectionClass, Class<? extends List> listCollectionClass,
			String... propertiesFilter) {
		Validate.notNull(sourceCollections, "进行中拷时，必须传入源集合对象!!");
		Validate.notNull(targetClass, "进行中拷时，必须传入目标类型!!");
		Collection targetCollection = null;
		try {
			// The kind of the result follows the source: a Set source yields a Set, and any other
			// Iterable yields a List.
			if (Set.class.isAssignableFrom(sourceCollections.getClass())) {
				targetCollection = setCollectionClass == null ? new LinkedHashSet<>() : setCollectionClass.newInstance();
			} else {
				targetCollection = listCollectionClass == null ? new ArrayList<>() : listCollectionClass.newInstance();
			}
			// One copier and one converter serve every element, so the whitelist tree is parsed
			// once per call and the source elements are expected to share sourceClass.
			BeanCopier copier = BeanCopier.create(sourceClass, targetClass, true);
			PropertyConverter propertyConverter = new PropertyConverter(targetClass,
					setCollectionClass == null ? LinkedHashSet.class : setCollectionClass,
					listCollectionClass == null ? ArrayList.class : listCollectionClass, propertiesFilter);
			for (S item : sourceCollections) {
				// Each element gets a fresh target instance built with the no-argument
				// constructor.
				T targetItem = targetClass.newInstance();
				copier.copy(item, targetItem, propertyConverter);
				targetCollection.add(targetItem);
			}
			return targetCollection;
		} catch (IllegalAccessException | InstantiationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 
	 * 自定义转换类，框架提供该对象，将传入的输入参数指定参数按照输入的参数值和格式输出
	 * 
	 * <p>
	 * 注意：因为该方法中需要进行嵌套处理，一次不仅需要处理上一层的数据过滤，也需要承载处理下一层的业务集合对象
	 * </p>
	 */
	private class PropertyConverter implements Converter {
		/**
		 * 当前拷贝的目标类型，用于查找集合属性的泛型元素类型
		 */
		private Class<?> targetClass;

		/**
		 * Instantiated reflectively for nested Set properties, so it needs a no-argument
		 * constructor.
		 */
		private Class<? extends Set> setCollectionClass;

		/**
		 * Instantiated reflectively for nested List properties, under the same constructor
		 * requirement.
		 */
		private Class<? extends List> listCollectionClass;

		/**
		 * 本节点父属性
		 */
		private PropertiesFilterNode currentRoot = new PropertiesFilterNode("");

		/**
		 * Entry constructor for a top-level copy: it parses the whitelist paths into a tree below
		 * an empty-named root.
		 */
		public PropertyConverter(Class<?> targetClass, Class<? extends Set> setCollectionClass,
				Class<? extends List> listCollectionClass, String[] propertiesFilter) {
			this.targetClass = targetClass;
			this.setCollectionClass = setCollectionClass;
			this.listCollectionClass = listCollectionClass;
			this.buildPropertyTree(propertiesFilter);
		}

		/**
		 * Used for nested levels, so the child converter shares the already-built subtree instead
		 * of parsing paths again.
		 */
		private PropertyConverter(Class<?> targetClass, Class<? extends Set> setCollectionClass,
				Class<? extends List> listCollectionClass, PropertiesFilterNode currentRoot) {
			this.targetClass = targetClass;
			this.setCollectionClass = setCollectionClass;
			this.listCollectionClass = listCollectionClass;
			this.currentRoot = currentRoot;
		}

		/**
		 * 根据节点对象join起来的属性树,比如：<br/>
		 * 属性提取为：
		 * <ul>
		 * <il>calcProductItems.productUnitConversion.name</il>
		 * <il>calcProductItems.productUnitConversion.type</il>
		 * <il>calcProductItems.productPackageConversion.name</il>
		 * <il>calcProductItems.productPackageConversion.barcode</il>
		 * <il>calcProductItems.productPackageConversion.barcodeType</il>
		 * <il>calcProductItems.productPackageConversion.price</il>
		 * <il>calcProductItems.productPackageConversion.weight</il>
		 * <il>calcProductItems.productPackageConversion.orderField</il>
		 * <il>calcProductItems.productPackageConversion.quantity</il>
		 * <il>calcProductItems.productPackageConversion.fromLevel</il>
		 * <il>calcProductItems.productPackageConversion.toLevel</il>
		 * <il>calcProductItems.productPackageConversion.productCode</il>
		 * <il>calcProductItems.productPackageConversion.fromUomCode</il>
		 * <il>calcProductItems.productPackageConversion.fromUom.code</il>
		 * <il>calcProductItems.productPackageConversion.fromUom.name</il>
		 * <il>calcProductItems.productPackageConversion.fromUom.cnName</il>
		 * <il>calcProductItems.productPackageConversion.fromUom.categoryCode</il>
		 * <il>calcProductItems.productPackageConversion.fromUom.description</il>
		 * <il>calcProductItems.productPackageConversion.fromUom.ratio</il>
		 * <il>calcProductItems.productPackageConversion.toUomCode</il>
		 * <il>calcProductItems.productPackageConversion.toUom.code</il>
		 * <il>calcProductItems.productPackageConversion.toUom.name</il>
		 * <il>calcProductItems.productPackageConversion.toUom.cnName</il>
		 * <il>calcProductItems.productPackageConversion.toUom.categoryCode</il>
		 * <il>calcProductItems.productPackageConversion.toUom.description</il>
		 * <il>calcProductItems.productPackageConversion.toUom.ratio</il>
		 * <il>calcProductItems.productName</il>
		 * <il>calcProductItems.productCode</il>
		 * <il>calcProductItems.standardUnitRatio</il>
		 * <il>calcProductItems.storeQuantity</il>
		 * <il>calcProductItems.standardUomCode</il>
		 * <il>calcProductItems.packageConversionRatio</il>
		 * <il>activity</il>
		 * <il>activity.code</il>
		 * <il>activity.name</il>
		 * <il>activity.startDate</il>
		 * <il>activity.endDate</il>
		 * </ul>
		 * 
		 */
		private void buildPropertyTree(String[] propertiesFilter) {
			// A null array leaves the root without children, so every object-typed property is
			// then set to null while value-like properties are still copied.
			for (int index = 0; propertiesFilter != null && index < propertiesFilter.length; index++) {
				String propertiyFilterItem = propertiesFilter[index];
				// StringUtils.split drops empty tokens, so "activity..code" is read as activity
				// then code; "activity.code" creates or reuses the node activity under the root
				// and then code under it.
				String[] propertiyItemArrays = StringUtils.split(propertiyFilterItem, ".");
				PropertiesFilterNode currentPropertyNode = this.currentRoot;
				for (int sum = 0; sum < propertiyItemArrays.length; sum++) {
					String propertiyItem = propertiyItemArrays[sum];
					currentPropertyNode = currentPropertyNode.addAndGetChildProperty(propertiyItem);
					// A null node comes back only for a blank segment, which ends the current path
					// without adding further levels.
					if (currentPropertyNode == null) {
						break;
					}
				}
			}
		}

		/**
		 * 
		 * 拷贝时，如果遇到复杂对象，则根据配置的过滤条件进行拷贝处理
		 */
		@Override
		public Object convert(Object fieldValue, Class targetFieldClass, Object fieldMethodObject) {
			String fieldSetMethodName;
			String fieldGetMethodName;
			String fieldName;
			// A null source value stays null on the target, whatever the whitelist says.
			if (fieldValue == null) {
				// 判定如果当前字段的值如果本身就是null，则直接向目标源返回null
				return null;
			}

			Validate.notNull(targetFieldClass, "转换时目标class不能为空，请检查");
			Validate.notNull(fieldMethodObject, "元对象的set方法必须编写，请检查!!");

			// Primitive and wrapper types are returned as the same value, so they are copied
			// whether or not the whitelist names them.
			if (targetFieldClass.isPrimitive() || targetFieldClass == Byte.class || targetFieldClass == Short.class
					|| targetFieldClass == Integer.class || targetFieldClass == Long.class
					|| targetFieldClass == Float.class || targetFieldClass == Double.class
					|| targetFieldClass == Character.class || targetFieldClass == Boolean.class) {// 当前属性为基本类型
				return fieldValue;
			} else if (Date.class.isAssignableFrom(targetFieldClass)
					|| Temporal.class.isAssignableFrom(targetFieldClass)) {
				return fieldValue;
			} else if (JSON.class.isAssignableFrom(targetFieldClass)) {
				return fieldValue;
			} else if (targetFieldClass.isEnum()) {
				return fieldValue;
			} else {
				// Types from these JDK packages, for example String or BigDecimal, are treated as
				// values; the whitelist therefore filters only object and collection properties.
				String fieldTypeName = targetFieldClass.getName();//得到的标志类名
				if (StringUtils.startsWith(fieldTypeName, "java.lang.")//判断一个字符串是否以指定的前缀开始。其中与String有关的。
						|| StringUtils.startsWith(fieldTypeName, "java.math.")
						|| StringUtils.startsWith(fieldTypeName, "java.io.")
						|| StringUtils.startsWith(fieldTypeName, "java.text.")) {
					return fieldValue;
				}
				// 如果代码该行，则现在object的遍历中，出现的是一个实体对象（当前判定过程为模糊过程，会将其它的复杂对象都识别为实体Class对象）
				// 第一步获得该当前属性名称
				fieldSetMethodName = fieldMethodObject.toString();//在反射时候产生的方法名称，set方法名称
				fieldGetMethodName = StringUtils.replace(fieldSetMethodName, "s", "g", 1);//get方法的名
				fieldName = RegExUtils.replaceFirst(fieldGetMethodName, "get", "");//属性名
				fieldName = TStringUtils.letterLowercase(fieldName);//属性的首字母小写
				PropertiesFilterNode nextFilterNode = null;//当前属性对应的子节点了
				// 进行当前属性的checkout,这里需要知道当前父属性
				if (this.currentRoot == null) {//判断当前的属性的节点是否为空
					return null;
				}
				// The lookup searches only the direct children of this converter's node, so a path
				// must spell out every level from the top-level property down.
				nextFilterNode = this.currentRoot.getChildProperty(fieldName);//当前属性对应的这个子节点了
				// 查询不到，说明该属性不管从父属性树中，还是其他地方都没有找到
				if (nextFilterNode == null) {
					return null;
				}
				// 当前属性不为空，则再根据识别本内容为对象还是集合，分别进行处置
				try {
					// The declared target type decides the branch: a Collection property is
					// rebuilt element by element, and any other property is copied as a single
					// bean.
					if (Collection.class.isAssignableFrom(targetFieldClass)) {
						// 说明当前属性是个集合，那就进行循环遍历
						Collection results = this.convertPersistentCollectionClass(targetClass, fieldValue,
								targetFieldClass, fieldName, nextFilterNode);
						return results;
					} else {
						// 执行到这里的属性，在遍历配置属性树时，一定不为空
						return this.convertPersistentClass(fieldValue, targetFieldClass, nextFilterNode);
					}
				} catch (InstantiationException | IllegalAccessException | NoSuchFieldException e) {
					// Reflection failures from either branch reach the caller as
					// IllegalArgumentException.
					throw new IllegalArgumentException(e);
				}
			}
		}

		/**
		 * 将集合中的对象进行拷贝，节点过滤属性树为nextFilterNode中的配置
		 * 
		 * @param targetClass      拥有该集合属性的目标类型
		 * @param fieldValue       源集合属性值
		 * @param targetFieldClass 目标集合属性的类型
		 * @param fieldName        集合属性名称
		 * @param nextFilterNode   该属性对应的过滤节点
		 * @return 拷贝后的目标集合
		 * @throws NoSuchFieldException
		 * @throws IllegalAccessException
		 * @throws InstantiationException
		 */
		private Collection convertPersistentCollectionClass(Class<?> targetClass, Object fieldValue,
				Class targetFieldClass, String fieldName, PropertiesFilterNode nextFilterNode)
				throws NoSuchFieldException, IllegalAccessException, InstantiationException {
			// The cast assumes that a Collection-typed target property has a Collection as its
			// source value.
			Collection<?> fieldValues = (Collection<?>) fieldValue;
			// An empty source gives a new empty collection of the configured kind; a Collection
			// type that is neither Set nor List gives an empty HashSet.
			if (fieldValues.isEmpty()) {
				if (Set.class.isAssignableFrom(targetFieldClass)) {
					return this.setCollectionClass.newInstance();
				} else if (List.class.isAssignableFrom(targetFieldClass)) {
					return this.listCollectionClass.newInstance();
				} else {
					return Sets.newHashSet();
				}
			}
			Collection targetFieldValues = null;
			if (Set.class.isAssignableFrom(targetFieldClass)) {
				targetFieldValues = this.setCollectionClass.newInstance();
			} else if (List.class.isAssignableFrom(targetFieldClass)) {
				targetFieldValues = this.listCollectionClass.newInstance();
			} else {
				return Sets.newHashSet();
			}
			// 根据targetClass找实体类的fieldName属性，并获得该属性的类型，获得类型
			Class<?> targetItemClass = null;
			// The field is looked up on this converter's targetClass, the class that owns the
			// property, because the element type is read from the field's generic declaration.
			Field field = null;
			try {
				// The field is looked up on targetClass and then on its superclasses. A field that
				// is not found is copied as an empty HashSet after a warning.
				field = targetClass.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				field = ReflectionUtils.findField(targetClass, fieldName);
				if (field == null) {
					LOGGER.warn(e.getMessage(), "在中拷时未找到目标类的属性");
					return Sets.newHashSet();
				}
			}
			// The element type can be read only from a parameterized declaration such as
			// List<ItemEntity>; a raw Collection field falls to the empty HashSet at the end.
			Type genericType = field.getGenericType();
			if (genericType instanceof ParameterizedType) {
				ParameterizedType pt = (ParameterizedType) genericType;
				// The first type argument must be a concrete class, since it is cast to Class and
				// instantiated for each element.
				targetItemClass = (Class<?>) pt.getActualTypeArguments()[0];
				// 无法确定集合元素类型时，不进行拷贝
				if (targetItemClass == null) {
					return Sets.newHashSet();
				}
				String fieldTypeName = targetItemClass.getName();
				if (StringUtils.isBlank(fieldTypeName)) {
					return Sets.newHashSet();
				}
				// 其它的都不是，那就真是一个集合，并且是一个业务集合
				// 将集合中的每个元素逐一拷贝到targetFieldValues中
				for (Object fieldValueItem : fieldValues) {
					// A copier is created per element from that element's runtime class, so
					// elements of different subclasses can each be copied.
					Class<?> fieldValueItemClass = fieldValueItem.getClass();
					BeanCopier fieldCopier = BeanCopier.create(fieldValueItemClass, targetItemClass, true);
					Object currentTargetFieldValue = targetItemClass.newInstance();
					// Each element gets a converter rooted at the collection's node, so a path
					// like calcProductItems.productName is applied to every element of
					// calcProductItems.
					fieldCopier.copy(fieldValueItem, currentTargetFieldValue, new PropertyConverter(targetItemClass,
							setCollectionClass, listCollectionClass, nextFilterNode));
					targetFieldValues.add(currentTargetFieldValue);
				}
				return targetFieldValues;
			} else {
				return Sets.newHashSet();
			}
		}

		/**
		 * 将预期设置为普通类型的数据库持久类型实体进行拷贝
		 * 
		 * @param fieldValue       源属性值
		 * @param targetFieldClass 目标属性的类型
		 * @param nextFilterNode   该属性对应的过滤节点
		 * @return 拷贝后的目标属性值
		 * @throws IllegalAccessException
		 * @throws InstantiationException
		 */
		private Object convertPersistentClass(Object fieldValue, Class targetFieldClass,
				PropertiesFilterNode nextFilterNode) throws IllegalAccessException, InstantiationException {
			// The source runtime class is copied into the declared target property type, which
			// needs a no-argument constructor.
			Object currentFieldValue = fieldValue;
			Class<?> currentFieldItemClass = fieldValue.getClass();
			Class<?> currentTargetFieldClass = targetFieldClass;
			Object currentTargetFieldValue = null;
			currentTargetFieldValue = currentTargetFieldClass.newInstance();
			BeanCopier fieldCopier = BeanCopier.create(currentFieldItemClass, currentTargetFieldClass, true);
			// The nested converter is rooted at this property's node, so for activity.code the
			// paths under activity decide which of activity's object properties are copied.
			fieldCopier.copy(currentFieldValue, currentTargetFieldValue, new PropertyConverter(currentTargetFieldClass,
					LinkedHashSet.class, ArrayList.class, nextFilterNode));
			return currentTargetFieldValue;
		}

	}

	/**
	 * 
	 * 属性树过滤节点对象（用于解析配置的属性树创建的属性节点对象）
	 */
	private class PropertiesFilterNode {
		/**
		 * 实体属性名称
		 */
		private String propertyName;

		/**
		 * 子属性们<br/>
		 * 比如以下的形式：<br/>
		 * 属性提取为：
		 * <ul>
		 * <il>calcProductItems.productUnitConversion.name</il>
		 * <il>calcProductItems.productUnitConversion.type</il>
		 * <il>calcProductItems.productPackageConversion.name</il>
		 * <il>calcProductItems.productPackageConversion.barcode</il>
		 * <il>calcProductItems.productPackageConversion.barcodeType</il>
		 * <il>calcProductItems.productPackageConversion.price</il>
		 * <il>calcProductItems.productPackageConversion.weight</il>
		 * <il>calcProductItems.productPackageConversion.orderField</il>
		 * <il>calcProductItems.productPackageConversion.quantity</il>
		 * <il>calcProductItems.productPackageConversion.fromLevel</il>
		 * <il>calcProductItems.productPackageConversion.toLevel</il>
		 * <il>calcProductItems.productPackageConversion.productCode</il>
		 * <il>calcProductItems.productPackageConversion.fromUomCode</il>
		 * <il>calcProductItems.productPackageConversion.fromUom.code</il>
		 * <il>calcProductItems.productPackageConversion.fromUom.name</il>
		 * <il>calcProductItems.productPackageConversion.fromUom.cnName</il>
		 * <il>calcProductItems.productPackageConversion.fromUom.categoryCode</il>
		 * <il>calcProductItems.productPackageConversion.fromUom.description</il>
		 * <il>calcProductItems.productPackageConversion.fromUom.ratio</il>
		 * <il>calcProductItems.productPackageConversion.toUomCode</il>
		 * <il>calcProductItems.productPackageConversion.toUom.code</il>
		 * <il>calcProductItems.productPackageConversion.toUom.name</il>
		 * <il>calcProductItems.productPackageConversion.toUom.cnName</il>
		 * <il>calcProductItems.productPackageConversion.toUom.categoryCode</il>
		 * <il>calcProductItems.productPackageConversion.toUom.description</il>
		 * <il>calcProductItems.productPackageConversion.toUom.ratio</il>
		 * <il>calcProductItems.productName</il>
		 * <il>calcProductItems.productCode</il>
		 * <il>calcProductItems.standardUnitRatio</il>
		 * <il>calcProductItems.storeQuantity</il>
		 * <il>calcProductItems.standardUomCode</il>
		 * <il>calcProductItems.packageConversionRatio</il>
		 * <il>activity</il>
		 * <il>activity.code</il>
		 * <il>activity.name</il>
		 * <il>activity.startDate</il>
		 * <il>activity.endDate</il>
		 * </ul>
		 * 中的属性节点树就是以下形式：
		 * 
		 * 根节点+根节点的各个子节点+子节点的各个子节点+……<br/>
		 * 
		 * 在实际过程中，从根节点入口，进行父子孙逐层检索，直到找到匹配的当前属性名，如果到底还没有找到匹配的属性，则检索终结，返回空值，对应的属性从配置中抛弃不管
		 */
		private Set<PropertiesFilterNode> childproperties = new HashSet<>();

		/**
		 * The root node is created with an empty name, and parsed path segments create the named
		 * descendants below it.
		 */
		public PropertiesFilterNode(String propertyName) {
			this.propertyName = propertyName;
		}

		/**
		 * 获取当前父节点下的子属性
		 * 
		 * @param propertyName 属性名称
		 * @return 找到的子节点，找不到时返回null
		 */
		public PropertiesFilterNode getChildProperty(String propertyName) {
			// Children are matched by name with a linear scan; addAndGetChildProperty keeps at
			// most one child per name, so the first match is the only one.
			List<PropertiesFilterNode> resultChilds = this.childproperties.stream()
					.filter(item -> StringUtils.equals(item.getPropertyName(), propertyName))
					.collect(Collectors.toList());
			if (resultChilds != null && !resultChilds.isEmpty()) {
				return resultChilds.get(0);
			}
			return null;
		}

		/**
		 * 尝试从当前树中获取指定属性名称的子节点，如果获取到某个子节点，那么就直接返回；如果指定的子节点名称找不在当前树中，则新增一个满足指定名称的节点，并返回该节点
		 * 
		 * @param propertyName 属性名称
		 * @return 找到或新增的子节点，属性名称为空时返回null
		 */
		private PropertiesFilterNode addAndGetChildProperty(String propertyName) {
			// A blank segment returns null here, and buildPropertyTree stops the current path when
			// it sees that.
			if (StringUtils.isBlank(propertyName)) {
				return null;
			}
			// An existing child is reused so that paths sharing a prefix, such as many starting
			// with calcProductItems, extend one branch instead of creating siblings with the same
			// name.
			PropertiesFilterNode currentNode = this.getChildProperty(propertyName);
			if (currentNode != null) {
				return currentNode;
			}
			currentNode = new PropertiesFilterNode(propertyName);
			this.childproperties.add(currentNode);
			return currentNode;
		}

		public String getPropertyName() {
			return propertyName;
		}
	}
}
