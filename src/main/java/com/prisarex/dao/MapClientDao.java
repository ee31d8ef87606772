/*
 * Adds nothing to Spring's SqlMapClientDaoSupport; all behaviour is inherited.
 */
package com.prisarex.dao;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class MapClientDao extends SqlMapClientDaoSupport {

}
