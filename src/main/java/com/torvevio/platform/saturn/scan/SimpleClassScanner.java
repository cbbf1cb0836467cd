/*
 * Finds every class under a root package that carries the JPA Entity annotation, loading each by
 * name through Spring's classpath scan and returning them in scan order.
 */
package com.torvevio.platform.saturn.scan;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Entity;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * 描述: 基于 spring 类路径扫描，找出根包下所有标注了 {@link Entity} 的类
 */
public class SimpleClassScanner implements ClassScanner {

  @Override
  public Set<Class<?>> scan(String rootPackage) {
    // Passing false turns off the default component filters, so only the Entity filter added next
    // selects candidates.
    ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
    provider.addIncludeFilter(new AnnotationTypeFilter(Entity.class));
    ClassLoader classLoader = ClassUtils.getDefaultClassLoader();
    Set<Class<?>> classes = new LinkedHashSet<>();
    for (BeanDefinition definition : provider.findCandidateComponents(rootPackage)) {
      try {
        classes.add(ClassUtils.forName(definition.getBeanClassName(), classLoader));
      } catch (ClassNotFoundException | LinkageError e) {
        // A class that is found but can't be loaded stops the whole scan instead of being skipped.
        throw new IllegalStateException("无法加载持久化类" + definition.getBeanClassName(), e);
      }
    }
    return classes;
  }
}
