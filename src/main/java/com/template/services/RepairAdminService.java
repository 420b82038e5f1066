/*
 * Contract for repair administrator records: insert, two update forms, delete, lookup by id or
 * account, and a filtered paged listing. Extending IService also brings the generic MyBatis-Plus
 * CRUD methods.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.RepairAdmin;
import com.template.model.request.updateRepairAdminRequest;
import com.template.model.result.PageUtils;

public interface RepairAdminService extends IService<RepairAdmin> {

    int insertRepairAdmin(RepairAdmin repairAdmin);

    int updateRepairAdmin(RepairAdmin repairAdmin);

    /**
     * Request-based form; the implementation copies the request into an entity before updating.
     */
    int updateRepairAdmin(updateRepairAdminRequest request);

    int deleteRepairAdminById(String id);

    RepairAdmin getRepairById(String id);

    RepairAdmin getRepairByAccount(String account);

    PageUtils<RepairAdmin> queryPageList(int currentPage, int pageCount, String account, String phone, String userName);
}
