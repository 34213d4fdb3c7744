/*
 * Binds the search screen's five views to the activity's fields by id and nulls them again on
 * unbind. unbind may run only once and throws on a second call.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

public class SearchMusicActivity_ViewBinding implements Unbinder {
    private SearchMusicActivity target;

    /**
     * Each view is required: a missing id or a wrong view type throws, naming the field in the
     * message.
     */
    public SearchMusicActivity_ViewBinding(SearchMusicActivity target, View source) {
        this.target = target;

        target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_content, "field 'mSearchView'", EditText.class);
        target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
        target.mDelete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'mDelete'", ImageView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mEmptyView'", ErrorView.class);
    }

    @Override
    public void unbind() {
        SearchMusicActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first is what makes the next unbind call throw.
        this.target = null;

        target.mSearchView = null;
        target.mCancel = null;
        target.mRecyclerView = null;
        target.mDelete = null;
        target.mEmptyView = null;
    }
}
