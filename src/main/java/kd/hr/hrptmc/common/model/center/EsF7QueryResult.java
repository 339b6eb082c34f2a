/*
 * Pairs one selectable base-data value's Long id with its localized name; the id is boxed and
 * stays null until set.
 */
package kd.hr.hrptmc.common.model.center;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 基础资料枚举过滤项的一个可选值：id 与名称
 */
public class EsF7QueryResult {

    private Long id;

    private LocaleString name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
