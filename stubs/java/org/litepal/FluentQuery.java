// Stand-in for LitePal 3.x's FluentQuery: a select with its where clause and limit
package org.litepal;

import java.util.Arrays;
import java.util.List;
import org.litepal.crud.LitePalSupport;

public class FluentQuery {
    private final String[] conditions;
    private String limit;

    FluentQuery(String[] conditions) { this.conditions = conditions; }

    public FluentQuery limit(int value) { limit = String.valueOf(value); return this; }

    /** isEager also reads the models' lists */
    public <T extends LitePalSupport> List<T> find(Class<T> modelClass, boolean isEager) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return LitePalSupport.query(modelClass, where, args, limit, isEager);
    }
}
