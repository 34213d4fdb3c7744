/*
 * Data access contract for stored video drafts: insert returning the row id, deletes, update,
 * paged reads and a count.
 */
package com.sina.weibocamera.camerakit.manager.db;

import com.sina.weibocamera.camerakit.model.entity.VideoDraft;

import java.util.List;

public interface VideoDraftDao {
    long insert(VideoDraft draft);

    void deleteById(long id);

    void deleteAll();

    void update(VideoDraft draft);

    List<VideoDraft> getDrafts(int offset, int limit);

    int getCount();
}
