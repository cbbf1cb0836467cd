package com.torvevio.platform.core.service;

import com.torvevio.platform.saturn.model.PersistentClass;
import com.torvevio.platform.saturn.model.PersistentProperty;
import com.torvevio.platform.saturn.model.PersistentRelation;

import java.util.List;

/**
 * Read-only lookups of persistence metadata, addressed by class name string; a many-to-one
 * relation lookup needs both the class name and the target property name.
 */
public interface NebulaStaticPersistentService {
    
    /**
     * 获取all可被持久化的对象
     * @return 获取all可被持久化的对象
     */
    List<PersistentClass> findAllPersistentClasses();
    
    /**
     * 获取all的主表，仅仅是表对象
     * @return 获取all的主表，仅仅是表对象
     */
    List<PersistentClass> findAllMainPersistentClasses();
    
    /**
     * 获取对应包含其基本属性内容的持久化内容
     * 
     * @param className 类名称
     * @return 获取对应包含其基本属性内容的持久化内容
     */
    PersistentClass findByPersistentClass(String className);
    
    /**
     * 根据对应的className和targetPropertyName，获取其多对一持久化性质
     * 
     * @param className 类名称
     * @param targetPropertyName 子类中关联属性
     * @return 返回多对一持久化性质对象
     */
    PersistentRelation findByTargetPropertyName(String className,String targetPropertyName);
    
    /**
     * 根据对应的类名称，查询其主键的字段名称（获取对应的主键属性）
     * 
     * @param className 类名称
     * @return 返回该类的主键性质
     */
    PersistentProperty findPkPropertyByClass(String className);
}
