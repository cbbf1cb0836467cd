/*
 * Supplies the string primary key for every entity that extends it. Hibernate generates the key
 * with its uuid2 strategy when the entity is first persisted.
 */
package com.torvevio.platform.core.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;

/**
 * 所有实体的父类，使用uuid作为主键
 */
@MappedSuperclass
public class UuidEntity implements Serializable {

    private static final long serialVersionUID = -3474326506412445318L;

    /**
     * 主键
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    @Column(name = "id")
    private String id;

    /**
     * Null on a new instance until it is persisted, unless setId was called first.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
