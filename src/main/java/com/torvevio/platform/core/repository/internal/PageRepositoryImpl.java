/*
 * Supplies a default paging helper that repository implementations mix in. It runs a caller-built
 * select and count statement, as JPQL or native SQL, with one shared set of named parameters, and
 * returns the requested slice with the total. The count runs first, and the select is skipped when
 * the count finds no rows.
 */
package com.torvevio.platform.core.repository.internal;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang3.Validate;
import org.hibernate.query.internal.NativeQueryImpl;
import org.hibernate.transform.Transformers;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;

public interface PageRepositoryImpl {

    /**
     * 按条件进行分页查询
     *
     * @param entityManager 实体管理器
     * @param sql sql语句
     * @param countSql 需要查询数量的sql语句
     * @param parameter 参数集
     * @param pageable 分页参数
     * @param isNative 是否是原生sql查询
     * @param clazz 结果集类型
     * @param <T> 结果集泛型
     * @return 分页后结果集合
     */
    default <T> Page<T> queryByConditions(EntityManager entityManager, String sql, String countSql,
            Map<String, Object> parameter, Pageable pageable, boolean isNative, Class<T> clazz) {
        Query query;
        Query countQuery;
        if (isNative) {
            // A native select has no entity type to map its rows to, so a result class is required
            // here, while JPQL callers may pass null.
            Validate.notNull(clazz, "resultClazz不能为空");
            query = entityManager.createNativeQuery(sql);
            NativeQueryImpl nativeQuery = query.unwrap(NativeQueryImpl.class);
            //设置结果的bean class type转换
            nativeQuery.setResultTransformer(Transformers.aliasToBean(clazz));
            countQuery = entityManager.createNativeQuery(countSql);
        } else {
            query = entityManager.createQuery(sql);
            countQuery = entityManager.createQuery(countSql);
        }
        // Every entry is bound to both statements, so each key must appear as a named parameter in
        // both, or JPA rejects it with IllegalArgumentException.
        parameter.forEach((k, v) -> {
            query.setParameter(k, v);
            countQuery.setParameter(k, v);
        });
        query.setFirstResult(pageable.getPageNumber() * pageable.getPageSize());
        query.setMaxResults(pageable.getPageSize());
        long count;
        if (isNative) {
            // The native branch expects the count as a BigInteger, while a JPQL count gives a
            // Long.
            count = ((BigInteger) countQuery.getResultList().get(0)).longValue();
        } else {
            count = (long) countQuery.getResultList().get(0);
        }

        List<T> result;
        if (count > 0) {
            result = query.getResultList();
        } else {
            result = new ArrayList<>();
        }

        return new PageImpl<>(result, pageable, count);
    }
}
