/*
 * Checks the load-more rules of BaseRecyclerCommonAdapter on a RecyclerViewEx inside a
 * BaseActivity. The anonymous adapter binds each string to android's simple_list_item_1, and the
 * listener counts load requests. scrollToEnd measures and lays out the list, smooth-scrolls to its
 * last position and advances the main looper. Two scrolls to the end before new data arrives must
 * ask only once. After addList, setLoadMoreComplete and setLoadMoreEnable(false), a further scroll
 * must not ask, and the last adapter position must be a footer showing load_end_layout.
 */
package com.sina.weibocamera.common.base.adapter;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lists' load-more rule: reaching the end asks for more once until the page has arrived, and
 * after the last page the footer shows the end of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerCommonAdapterTest {

    @Test
    public void theEndOfTheListLoadsOnePageAtATime() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        RecyclerViewEx list = new RecyclerViewEx(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        BaseRecyclerCommonAdapter<String> adapter = new BaseRecyclerCommonAdapter<String>(list) {
            @Override
            public AdapterItem<String> createItem(Object type) {
                return new AdapterItem<String>() {
                    // Set in bindView and read in bindItem, so bindView has to run on an item
                    // before it is filled.
                    TextView text;

                    @Override
                    public int getLayoutRes() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public void bindView(View root, ItemCreator<String> creator) {
                        text = (TextView) root;
                    }

                    @Override
                    public void bindItem(String s, int position) {
                        text.setText(s);
                    }
                };
            }
        };
        // A one-element array lets the listener lambda count the requests.
        int[] asked = new int[1];
        adapter.setOnLoadMoreListener(() -> asked[0]++);
        adapter.setLoadMoreEnable(true);
        list.setAdapter(adapter);
        List<String> page = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            page.add("item " + i);
        }
        adapter.setList(page);
        // Idling the main looper lets pending layout and adapter updates run before any scrolling.
        shadowOf(Looper.getMainLooper()).idle();

        scrollToEnd(list);
        // A second scroll before the page arrives must not ask again; the count stays at 1.
        scrollToEnd(list);
        assertEquals(1, asked[0]);

        adapter.addList(Arrays.asList("more 1", "more 2"));
        adapter.setLoadMoreComplete();
        adapter.setLoadMoreEnable(false);
        shadowOf(Looper.getMainLooper()).idle();
        scrollToEnd(list);
        assertEquals(1, asked[0]);
        // 32 = 30 first items + 2 more; getDataSize counts only data, while getItemCount also
        // counts the footer at its last index.
        assertEquals(32, adapter.getDataSize());
        View footer = list.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);
        assertTrue(footer.findViewById(R.id.load_end_layout).isShown());
    }

    private static void scrollToEnd(RecyclerView list) {
        // The list is measured and laid out at 480 x 300 by hand, so rows exist and the scroll has
        // a viewport to move in.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Two seconds of main-looper time let the smooth scroll finish and the end-of-list check
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
