/* Stand-in for the Bmob Android SDK's BmobObject (the served SDK needs Bmob's servers and native libraries):
   a row of the table named after the subclass, kept with all its fields (Gson) in a JSON file on the device. */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Map;

public class BmobObject implements Serializable {
    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void save(final SaveListener<String> listener) {
        Bmob.run(() -> {
            insert();
            return objectId;
        }, listener::done);
    }

    void insert() throws BmobException {
        String table = Bmob.table(getClass());
        JsonArray rows = Bmob.rows(table);
        objectId = Bmob.newId();
        createdAt = updatedAt = Bmob.now();
        rows.add(Bmob.GSON.toJsonTree(this));
        Bmob.store(table, rows);
    }

    public void update(String objectId, UpdateListener listener) {
        this.objectId = objectId;
        update(listener);
    }

    /** Writes the set (non-null) fields of this object over its saved row. */
    public void update(final UpdateListener listener) {
        Bmob.run(() -> {
            String table = Bmob.table(getClass());
            JsonArray rows = Bmob.rows(table);
            JsonObject row = rows.get(find(rows)).getAsJsonObject();
            updatedAt = Bmob.now();
            for (Map.Entry<String, JsonElement> field : Bmob.GSON.toJsonTree(this).getAsJsonObject().entrySet()) {
                row.add(field.getKey(), field.getValue());
            }
            Bmob.store(table, rows);
            return null;
        }, (r, e) -> listener.done(e));
    }

    public void delete(final UpdateListener listener) {
        Bmob.run(() -> {
            String table = Bmob.table(getClass());
            JsonArray rows = Bmob.rows(table);
            rows.remove(find(rows));
            Bmob.store(table, rows);
            return null;
        }, (r, e) -> listener.done(e));
    }

    private int find(JsonArray rows) throws BmobException {
        int i = objectId == null ? -1 : Bmob.indexOf(rows, "objectId", objectId);
        if (i < 0) {
            throw new BmobException(101, "object not found for " + objectId + ".");
        }
        return i;
    }
}
