/*
 * Static helpers that read and write video drafts through the app database's draft DAO, looked up
 * from the application instance on each call. Before each save or update, the whole draft is
 * serialized to JSON in its own extra field. On reading, a non-empty extra is parsed back into a
 * new draft whose id, uid and updateTime come from the stored row. Inserts, updates and single
 * deletes run inside runInTransaction; count, paging and clearDrafts call the DAO directly.
 */
package com.sina.weibocamera.camerakit.manager;

import android.text.TextUtils;

import com.sina.weibocamera.camerakit.manager.db.AppDatabase;
import com.sina.weibocamera.camerakit.manager.db.AppDatabaseProvider;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoDraftStore {

  public static int countDrafts() {
    return AppDatabaseProvider.getDatabase(BaseApplication.instance).getVideoDraftDao()
        .getCount();
  }

  /**
   * Fetches up to count rows starting at offset and rebuilds each one from its JSON extra; returns
   * an empty list, never null, when the DAO returns nothing.
   */
  public static List<VideoDraft> listDrafts(int offset, int count) {
    ArrayList<VideoDraft> ret = new ArrayList<>();
    List<VideoDraft> list = AppDatabaseProvider.getDatabase(BaseApplication.instance)
        .getVideoDraftDao().getDrafts(offset, count);
    if (ListUtils.isNotEmpty(list)) {
      for (VideoDraft draft : list) {
        ret.add(deserializeDraftExtra(draft));
      }
    }
    return ret;
  }

  /**
   * Serializes first, then inserts and stores the returned row id on the draft. Returns that id,
   * or 0 for a null draft. The JSON in extra therefore holds the id from before the insert, such
   * as 0, which is why reading copies the id from the row.
   */
  public static long saveDraft(final VideoDraft draft) {
    long ret = 0;
    if (draft != null) {
      serializeDraftExtra(draft);
      AppDatabase database = AppDatabaseProvider.getDatabase(BaseApplication.instance);
      database.runInTransaction(() -> draft.id = database.getVideoDraftDao().insert(draft));
      ret = draft.id;
    }
    return ret;
  }

  public static void deleteDraft(final long draftId) {
    AppDatabase database = AppDatabaseProvider.getDatabase(BaseApplication.instance);
    database.runInTransaction(() -> database.getVideoDraftDao().deleteById(draftId));
  }

  public static void deleteDraftEntity(VideoDraft draft) {
    if (draft != null) {
      deleteDraft(draft.id);
    }
  }

  /**
   * Updates when the draft already has a positive id and otherwise inserts; unlike saveDraft, the
   * insert branch does not write the new row id back to the draft.
   */
  public static void updateDraft(final VideoDraft draft) {
    if (draft != null) {
      AppDatabase database = AppDatabaseProvider.getDatabase(BaseApplication.instance);
      serializeDraftExtra(draft);
      if (draft.id > 0) {
        database.runInTransaction(() -> database.getVideoDraftDao().update(draft));
      } else {
        database.runInTransaction(() -> database.getVideoDraftDao().insert(draft));
      }
    }
  }

  public static void clearDrafts() {
    AppDatabaseProvider.getDatabase(BaseApplication.instance).getVideoDraftDao()
        .deleteAll();
  }

  private static void serializeDraftExtra(VideoDraft draft) {
    if (draft != null) {
      draft.extra = JsonUtils.toJson(draft);
    }
  }

  /**
   * A draft with no extra is returned as read; otherwise a parsed copy takes the place of the row
   * object.
   */
  private static VideoDraft deserializeDraftExtra(VideoDraft draft) {
    if (draft != null && !TextUtils.isEmpty(draft.extra)) {
      VideoDraft ret = JsonUtils.fromJson(draft.extra, VideoDraft.class);
      // The row's id, uid and updateTime override whatever the JSON snapshot held; for id, the
      // snapshot holds the value from before the insert.
      ret.id = draft.id;
      ret.uid = draft.uid;
      ret.updateTime = draft.updateTime;
      return ret;
    } else {
      return draft;
    }
  }
}
