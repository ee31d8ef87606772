/*
 * Offers add, get, update, delete and list on mapped "user" beans through the inherited db DAO.
 * Each method takes the call's input map and returns a small output map keyed by id, rows or
 * total.
 */
package com.prisarex.example;

import com.prisarex.api.Service;
import com.prisarex.dao.Page;
import com.prisarex.data.DataMap;
import com.prisarex.data.IMap;
import com.prisarex.data.OrderBean;
import com.prisarex.manager.BeanFactory;
import com.prisarex.util.MapUtils;

/**
 * The example's service (the Spring bean brickBean): users of the mapped class "user".
 */
public class UserService extends Service {

    /**
     * Builds a fresh mapped "user" bean and copies the input into it, with null passed as the
     * names to exclude; the mapped bean refuses keys that are not its properties, so an unknown
     * input field fails here.
     */
    private static IMap user(IMap in) {
        IMap user = BeanFactory.getClassBean("user");
        MapUtils.copyMapRemoveField(in, null, user);
        return user;
    }

    private static IMap out(String key, Object value) {
        IMap out = new DataMap();
        out.put(key, value);
        return out;
    }

    public IMap add(IMap in) {
        return out("id", db.insert(user(in)));
    }

    public IMap get(IMap in) {
        // Reads through the named statement "user.get" with "user" as the result class, not
        // through the mapped-bean form.
        return db.get(in, "user.get", "user");
    }

    public IMap update(IMap in) {
        return out("rows", db.update(user(in)));
    }

    public IMap delete(IMap in) {
        return out("rows", db.delete(user(in)));
    }

    public IMap list(IMap in) {
        OrderBean order = new OrderBean();
        order.put("id", OrderBean.DESC);
        // page and size must be present in the input and numeric, since each is parsed from its
        // string form; rows come highest id first.
        Page page = db.pageQuery(BeanFactory.getClassBean("user"), order,
                Integer.parseInt(in.get("page").toString()), Integer.parseInt(in.get("size").toString()));
        IMap out = out("total", page.getTotalRows());
        out.put("rows", page.getResultList());
        return out;
    }
}
