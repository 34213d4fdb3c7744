/*
 * Tool entry that recognises only the id 1000000 and returns the same OriginalMagicAdjuster,
 * created with the object, from every getAdjuster call.
 */
package com.weibo.fastimageprocessing.tools.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.magic.OriginalMagicAdjuster;

public class Original extends Magic {

    private OriginalMagicAdjuster mNormalAdjuster = new OriginalMagicAdjuster();

    public Original(Context context) {
        super(context);
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0000;
    }

    @Override
    public String getName() {
        return "原图";
    }

    @Override
    public int getId() {
        return 1000000;
    }

    @Override
    public int containsId(int id) {
        // Answers 0 for its own id and -1 for any other, so a caller can tell a match from a miss.
        return id == 1000000 ? 0 : -1;
    }

    @Override
    public Adjuster getAdjuster() {
        return mNormalAdjuster;
    }
}
