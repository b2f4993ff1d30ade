package com.zalsarel.android.mo.repository.db.controller;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.DBNotInitializeException;
import com.zalsarel.android.mo.util.CollectionUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An interface of family member data controlling.
 */
public class FamilyMememberController {

    /**
     * Every call fetches the DAO again, so each public method reports a database that is not ready
     * as DBNotInitializeException, which it catches and logs.
     */
    private static Dao<DTOFamilyMember, String> getDao() throws SQLException,
            DBNotInitializeException {
        return DBController.getDB().getDao(DTOFamilyMember.class);
    }

    /**
     * Creates the family member or updates it if it already exists.
     * 
     * @param fm
     */
    public static void addOrUpdateFamilyMember(DTOFamilyMember fm) {
        try {
            getDao().createOrUpdate(fm);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBNotInitializeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the first supported family member whose entity id matches,
     * ignoring case.
     * 
     * @param id
     */
    public static void deleteFamilyMemberById(String id) {
        try {
            // Only non-fetal members are searched, so a fetal member with this id is left in
            // place. The id must not be null, because it is the receiver of equalsIgnoreCase.
            List<DTOFamilyMember> fms = queryAllSupportedFamilyMemembers();
            for (DTOFamilyMember fm : fms) {
                if (null != fm.getEntity() && id.equalsIgnoreCase(fm.getEntity().getId())) {
                    getDao().delete(fm);
                    // Only the first match is deleted; any later row with the same id stays.
                    break;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBNotInitializeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates all data with new family member list.
     * 
     * @param familyMemembers
     */
    public static void updateAll(List<DTOFamilyMember> familyMemembers) {
        try {
            // Before inserting data, delete all existed data in table.
            DBController.getDB().clearTable(DTOFamilyMember.class);

            for (DTOFamilyMember fm : familyMemembers) {
                getDao().createOrUpdate(fm);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBNotInitializeException e) {
            e.printStackTrace();
        }
    }

    /***
     * Returns an list to get all supported family member except fetal.
     * 
     * @return
     */
    public static List<DTOFamilyMember> queryAllSupportedFamilyMemembers() {
        // The finally block replaces a null result with an empty list, so this method never
        // returns null.
        List<DTOFamilyMember> rst = null;
        try {
            List<DTOFamilyMember> all = getDao().queryForAll();
            rst = new ArrayList<DTOFamilyMember>();
            if (CollectionUtil.isValidate(all)) {
                for (DTOFamilyMember fm : all) {
                    // Fetal members are stored but filtered out here, so every caller of this
                    // method skips them.
                    if (!fm.isRoleFetal()) {
                        rst.add(fm);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBNotInitializeException e) {
            e.printStackTrace();
        } finally {
            if (rst == null) {
                rst = new ArrayList<DTOFamilyMember>();
            }
        }

        return rst;
    }

    /***
     * Returns an list to get all type member.
     * 
     * @return
     */
    public static List<DTOFamilyMember> queryAll() {
        try {
            return getDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBNotInitializeException e) {
            e.printStackTrace();
        }
        // On failure this returns an empty list, so callers cannot tell a failure from an empty
        // table.
        return new ArrayList<DTOFamilyMember>();
    }

    /***
     * Deletes all family members from the table.
     */
    public static void clearTable() {
        try {
            DBController.getDB().clearTable(DTOFamilyMember.class);
        } catch (DBNotInitializeException e) {
            e.printStackTrace();
        }
    }

    /***
     * Queries family member profile by entity id.
     * 
     * @param id
     * @return
     */
    public static DTOFamilyMember queryFamilyMemberByEntityId(String id) {
        List<DTOFamilyMember> families = queryAllSupportedFamilyMemembers();

        for (DTOFamilyMember fm : families) {
            Entity entity = fm.getEntity();
            // Members without an entity are skipped. A null id never matches, because
            // equalsIgnoreCase(null) returns false. Fetal members are never returned, since the
            // search runs over the supported list.
            if (null != entity && entity.getId().equalsIgnoreCase(id)) {
                return fm;
            }
        }
        return null;
    }

    /***
     * Queries the members whose entity type is EntityType.USER.
     */
    public static List<DTOFamilyMember> getAllFamilyByUser() {
        try {
            QueryBuilder<DTOFamilyMember, String> qb = getDao().queryBuilder();
            // The column is named by the string "entityType" and must match the stored field name.
            qb.where().eq("entityType", Entity.EntityType.USER);
            List<DTOFamilyMember> members = qb.query();
            return members;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBNotInitializeException e) {
            e.printStackTrace();
        }
        // On failure this returns null, unlike queryAll, which returns an empty list.
        return null;
    }
}
