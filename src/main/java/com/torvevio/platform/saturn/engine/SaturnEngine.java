/*
 * Builds metadata for persistent classes by reflection. eve asks every configured scanner for
 * classes under every root package, merges the results by class name, turns each class into a
 * PersistentClass and saves it through the context's class service. analysis walks the class and
 * its annotated superclasses and sends each kept field either to property, for plain columns, or
 * to relation, for fields with a JPA association annotation. Instances come only from Builder,
 * which must be given root packages before eve and a service factory before build.
 */
package com.torvevio.platform.saturn.engine;

import com.torvevio.platform.saturn.context.SaturnContext;
import com.torvevio.platform.saturn.context.service.PersistentClassService;
import com.torvevio.platform.saturn.context.service.PersistentServiceFactory;
import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;
import com.torvevio.platform.saturn.model.PersistentClass;
import com.torvevio.platform.saturn.model.PersistentProperty;
import com.torvevio.platform.saturn.model.PersistentRelation;
import com.torvevio.platform.saturn.model.PersistentRelation.RelationType;
import com.torvevio.platform.saturn.scan.ClassScanner;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述: 扫描根包下的持久化类（@Entity），解析出类、属性、主键和关联，保存到持久化元数据服务中。
 * 本引擎只读取元数据，不创建或修改任何表。
 */
public class SaturnEngine {

  private final String[] rootScanPackages;
  private final List<ClassScanner> classScanners;
  private final SaturnContext saturnContext;

  /**
   * The builder's scanner list is kept by reference, not copied, so scanners added to the builder
   * after build still reach this engine.
   */
  private SaturnEngine(Builder builder) {
    this.rootScanPackages = builder.rootScanPackages;
    this.classScanners = builder.classScanners;
    this.saturnContext = new SaturnContext(builder.persistentServiceFactory);
  }

  /**
   * 执行扫描并保存元数据
   */
  public void eve() throws Exception {
    // putIfAbsent by class name means a class found by several scanners, or under overlapping
    // packages such as a and a.b, is analysed only once, in order of first discovery.
    Map<String, Class<?>> classes = new LinkedHashMap<>();
    for (String rootPackage : rootScanPackages) {
      for (ClassScanner scanner : classScanners) {
        for (Class<?> clazz : scanner.scan(rootPackage)) {
          classes.putIfAbsent(clazz.getName(), clazz);
        }
      }
    }
    PersistentClassService persistentClassService = saturnContext.getPersistentClassService();
    for (Class<?> clazz : classes.values()) {
      // Each class is saved as soon as it is analysed, so if analysis throws, the classes saved
      // before it stay in the service. Running eve again saves every class anew under the same
      // names.
      persistentClassService.save(this.analysis(clazz));
    }
  }

  public SaturnContext getSaturnContext() {
    return saturnContext;
  }

  private PersistentClass analysis(Class<?> clazz) {
    PersistentClass persistentClass = new PersistentClass();
    String className = clazz.getName();
    persistentClass.setClassName(className);
    Table table = clazz.getAnnotation(Table.class);
    // A missing @Table or a blank name falls back to the simple class name: com.x.User with
    // @Table(name = "") gets the table name User.
    persistentClass.setTableName(table != null && StringUtils.isNotBlank(table.name()) ? table.name() : clazz.getSimpleName());
    ApiModel apiModel = clazz.getAnnotation(ApiModel.class);
    if (apiModel != null) {
      persistentClass.setDescription(StringUtils.isNotBlank(apiModel.description()) ? apiModel.description() : apiModel.value());
    }
    // 父类（@MappedSuperclass 或 @Entity）的属性在前
    LinkedList<Class<?>> hierarchy = new LinkedList<>();
    // The class itself is always kept, but an ancestor only when it is marked @MappedSuperclass or
    // @Entity. addFirst puts the topmost first: for User extends Plain extends BaseEntity
    // (mapped), the result is [BaseEntity, User] and Plain's fields are never read.
    for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
      if (current == clazz || current.isAnnotationPresent(MappedSuperclass.class) || current.isAnnotationPresent(Entity.class)) {
        hierarchy.addFirst(current);
      }
    }
    for (Class<?> current : hierarchy) {
      for (Field field : current.getDeclaredFields()) {
        int modifiers = field.getModifiers();
        // Static fields, Java transient fields and @Transient fields carry no column, so they are
        // left out of both lists.
        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isAnnotationPresent(Transient.class)) {
          continue;
        }
        // A field with any association annotation becomes a relation and every other field a
        // property; a field redeclared under the same name in a subclass yields two entries.
        RelationType relationType = relationType(field);
        if (relationType == null) {
          persistentClass.getProperties().add(this.property(className, field));
        } else {
          persistentClass.getRelations().add(this.relation(className, field, relationType));
        }
      }
    }
    return persistentClass;
  }

  private PersistentProperty property(String className, Field field) {
    PersistentProperty property = new PersistentProperty();
    property.setPersistentClassName(className);
    property.setPropertyName(field.getName());
    property.setPropertyClassName(field.getType().getName());
    property.setPrimaryKey(field.isAnnotationPresent(Id.class));
    // The column name defaults to the field name. Without @Column, nullable stays true, unique
    // stays false and length stays 0 from the model's defaults.
    property.setPropertyDbName(field.getName());
    Column column = field.getAnnotation(Column.class);
    if (column != null) {
      if (StringUtils.isNotBlank(column.name())) {
        property.setPropertyDbName(column.name());
      }
      property.setNullable(column.nullable());
      property.setUnique(column.unique());
      property.setLength(column.length());
    }
    property.setDescription(description(field));
    return property;
  }

  private PersistentRelation relation(String className, Field field, RelationType relationType) {
    PersistentRelation relation = new PersistentRelation();
    relation.setPersistentClassName(className);
    relation.setPropertyName(field.getName());
    relation.setRelationType(relationType);
    Class<?> targetClass = field.getType();
    Type genericType = field.getGenericType();
    if (genericType instanceof ParameterizedType) {
      Type[] arguments = ((ParameterizedType) genericType).getActualTypeArguments();
      // The last type argument is taken as the target, so Set<RoleVo> gives RoleVo and Map<String,
      // UserVo> gives UserVo. A wildcard is not a Class, so the raw field type such as
      // java.util.List is kept.
      Type element = arguments[arguments.length - 1];
      if (element instanceof Class) {
        targetClass = (Class<?>) element;
      }
    }
    relation.setPropertyClassName(targetClass.getName());
    JoinColumn joinColumn = field.getAnnotation(JoinColumn.class);
    if (joinColumn != null && StringUtils.isNotBlank(joinColumn.name())) {
      // Unlike property, there is no fallback here: without a named @JoinColumn the relation's
      // column name stays null.
      relation.setPropertyDbName(joinColumn.name());
    }
    String mappedBy = null;
    if (relationType == RelationType.OneToMany) {
      mappedBy = field.getAnnotation(OneToMany.class).mappedBy();
    } else if (relationType == RelationType.ManyToMany) {
      mappedBy = field.getAnnotation(ManyToMany.class).mappedBy();
    } else if (relationType == RelationType.OneToOne) {
      mappedBy = field.getAnnotation(OneToOne.class).mappedBy();
    }
    // ManyToOne has no mappedBy, and the annotation default is an empty string, so both cases end
    // up as null.
    relation.setMappedBy(StringUtils.trimToNull(mappedBy));
    relation.setDescription(description(field));
    return relation;
  }

  private static RelationType relationType(Field field) {
    if (field.isAnnotationPresent(ManyToOne.class)) {
      return RelationType.ManyToOne;
    } else if (field.isAnnotationPresent(OneToOne.class)) {
      return RelationType.OneToOne;
    } else if (field.isAnnotationPresent(OneToMany.class)) {
      return RelationType.OneToMany;
    } else if (field.isAnnotationPresent(ManyToMany.class)) {
      return RelationType.ManyToMany;
    }
    return null;
  }

  private static String description(Field field) {
    SaturnColumn saturnColumn = field.getAnnotation(SaturnColumn.class);
    // SaturnColumn wins when its description is not blank; otherwise the ApiModelProperty value is
    // used even if it is empty, and the result is null only when neither annotation is present.
    if (saturnColumn != null && StringUtils.isNotBlank(saturnColumn.description())) {
      return saturnColumn.description();
    }
    ApiModelProperty apiModelProperty = field.getAnnotation(ApiModelProperty.class);
    return apiModelProperty == null ? null : apiModelProperty.value();
  }

  /**
   * 描述: SaturnEngine 的构建器
   */
  public static class Builder {

    private String[] rootScanPackages;
    private final List<ClassScanner> classScanners = new ArrayList<>();
    private PersistentServiceFactory persistentServiceFactory;

    /**
     * 本引擎总是只读取元数据
     */
    public Builder onlyScan(boolean onlyScan) {
      return this;
    }

    public Builder setRootScanPackages(String... rootScanPackages) {
      this.rootScanPackages = rootScanPackages;
      return this;
    }

    public Builder addClassScanners(ClassScanner... classScanners) {
      // Appends, so repeated calls accumulate scanners; any overlap in their results is merged by
      // class name in eve.
      this.classScanners.addAll(Arrays.asList(classScanners));
      return this;
    }

    public Builder setPersistentServiceFactory(PersistentServiceFactory persistentServiceFactory) {
      // Required: build creates the SaturnContext at once, and that calls this factory, so a null
      // factory fails inside build.
      this.persistentServiceFactory = persistentServiceFactory;
      return this;
    }

    public SaturnEngine build() {
      return new SaturnEngine(this);
    }
  }
}
