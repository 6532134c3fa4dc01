// Stand-in for LitePal's org.litepal.crud.ClusterQuery: the where/order/limit chain started by
// DataSupport's static methods and ended by find(Class).
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private String[] conditions;
    private String orderBy;
    private String limit;

    /** A where clause with ? placeholders, then its arguments. */
    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /** An ORDER BY clause such as "hour,minute asc". */
    public ClusterQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, orderBy, limit);
    }
}
