/*
 * Adapter item that shows one effect sticker in a topic list. The adapter asks for the layout,
 * binds the image views once per inflated row, then calls bindItem for each entry shown in that
 * row. The image is loaded from the entry's icon URL, and a corner flag shows whether the entry is
 * 3D, has music, or neither.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.ItemCreator;

public class TopicEffectItem implements AdapterItem<JsonEffect> {
    @BindView(R.id.item_effect_image)
    ImageView image;
    @BindView(R.id.item_effect_flag)
    ImageView flag;
    @BindView(R.id.item_effect_select)
    ImageView select;

    @Override
    public int getLayoutRes() {
        return R.layout.item_topic_effect;
    }

    @Override
    public void bindView(View root, ItemCreator<JsonEffect> creator) {
        ButterKnife.bind(this, root);
    }

    @Override
    public void bindItem(JsonEffect item, int position) {
        // A null entry changes nothing, so a reused row keeps the previous sticker's image and
        // flag.
        if (item != null) {
            ImageLoader2.load(item.icon_url).placeholder(R.drawable.camera_sticker_load_default_graph).into(image);
            // category 2 marks a 3D sticker, type "2" a sticker with music
            if (2 == item.category) {
                flag.setImageResource(R.drawable.props_stickers_icon_3d);
                flag.setVisibility(View.VISIBLE);
            } else if ("2".equals(item.type)) {
                flag.setImageResource(R.drawable.props_stickers_icon_music);
                flag.setVisibility(View.VISIBLE);
            } else {
                flag.setVisibility(View.GONE);
            }
        }
    }

}
