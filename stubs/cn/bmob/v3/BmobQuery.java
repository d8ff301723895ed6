/* Stand-in for the Bmob Android SDK's BmobQuery: filters and orders the rows saved on the device
   in the table of the FindListener's type argument. */
package cn.bmob.v3;

import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conditions are combined with AND, and each key matches any of its listed JSON values. Unlike
 * Bmob's cloud query, which returns 10 rows unless setLimit asks for more, this stub returns every
 * matching row.
 */
public class BmobQuery<T> {
    private final Map<String, JsonArray> where = new LinkedHashMap<>();
    private String order;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        return addWhereContainedIn(key, Collections.singletonList(value));
    }

    public BmobQuery<T> addWhereContainedIn(String key, Collection<?> values) {
        where.put(key, Bmob.GSON.toJsonTree(values).getAsJsonArray());
        return this;
    }

    /** Comma-separated keys, a leading "-" sorts that key descending. */
    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        final Class<T> clazz = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Bmob.run(() -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : Bmob.rows(Bmob.table(clazz))) {
                JsonObject row = element.getAsJsonObject();
                boolean match = true;
                for (Map.Entry<String, JsonArray> condition : where.entrySet()) {
                    match &= row.has(condition.getKey()) && condition.getValue().contains(row.get(condition.getKey()));
                }
                if (match) {
                    found.add(row);
                }
            }
            if (order != null) {
                String[] keys = order.split(",");
                // sorting key by key from the last one leaves the first key first (the sort is stable)
                for (int k = keys.length - 1; k >= 0; k--) {
                    final String name = keys[k].trim().replaceFirst("^-", "");
                    final int sign = keys[k].trim().startsWith("-") ? -1 : 1;
                    Collections.sort(found, (a, b) -> sign * compare(a.get(name), b.get(name)));
                }
            }
            List<T> list = new ArrayList<>();
            for (JsonObject row : found) {
                list.add(Bmob.GSON.fromJson(row, clazz));
            }
            return list;
        }, listener::done);
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull() || b == null || b.isJsonNull()) {
            return (a == null || a.isJsonNull() ? 0 : 1) - (b == null || b.isJsonNull() ? 0 : 1);
        }
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }
}
