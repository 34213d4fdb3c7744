/*
 * Keeps one shared set of image-processing objects for the photo editor and the camera: edit
 * filters, camera filters, a fixed list of adjustment tools, face and scribble tools, magic
 * templates, and a lookup list of built-in filters. init must run first: it builds the built-in
 * filter list, copies and unpacks the bundled magics archive into the cache directory, and loads
 * from preferences the ids whose new tag has been hidden. resetEdit and resetCamera fill their
 * filter lists when empty, reset every adjuster, and then replace the tools with new instances, so
 * the tool getters return null until the matching reset has run. Filter lookups pass ids through
 * fixId so two old ids resolve to their replacements, and the hidden-tag ids round-trip through
 * preferences as a comma-separated string.
 */
package com.sina.weibocamera.camerakit.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.json.magic.JsonTemplate;
import com.sina.weibocamera.camerakit.process.filter.preset.ArtFilter;
import com.sina.weibocamera.camerakit.process.filters.filter.Barbecue;
import com.sina.weibocamera.camerakit.process.filters.filter.Beautiful;
import com.sina.weibocamera.camerakit.process.filters.filter.BrightRed;
import com.sina.weibocamera.camerakit.process.filters.filter.BuffingTool;
import com.sina.weibocamera.camerakit.process.filters.filter.Cartridge;
import com.sina.weibocamera.camerakit.process.filters.filter.Documentary;
import com.sina.weibocamera.camerakit.process.filters.filter.Drama;
import com.sina.weibocamera.camerakit.process.filters.filter.EnlargeEyeTool;
import com.sina.weibocamera.camerakit.process.filters.filter.Fashion;
import com.sina.weibocamera.camerakit.process.filters.filter.Film;
import com.sina.weibocamera.camerakit.process.filters.filter.Food;
import com.sina.weibocamera.camerakit.process.filters.filter.Fragrant;
import com.sina.weibocamera.camerakit.process.filters.filter.Fresh;
import com.sina.weibocamera.camerakit.process.filters.filter.Japan;
import com.sina.weibocamera.camerakit.process.filters.filter.Literature;
import com.sina.weibocamera.camerakit.process.filters.filter.Lomo;
import com.sina.weibocamera.camerakit.process.filters.filter.Moonlight;
import com.sina.weibocamera.camerakit.process.filters.filter.Natural;
import com.sina.weibocamera.camerakit.process.filters.filter.Nostalgia;
import com.sina.weibocamera.camerakit.process.filters.filter.Pink;
import com.sina.weibocamera.camerakit.process.filters.filter.Portrait;
import com.sina.weibocamera.camerakit.process.filters.filter.Retro;
import com.sina.weibocamera.camerakit.process.filters.filter.Romantic;
import com.sina.weibocamera.camerakit.process.filters.filter.SlimFaceTool;
import com.sina.weibocamera.camerakit.process.filters.filter.SoftLight;
import com.sina.weibocamera.camerakit.process.filters.filter.Summer;
import com.sina.weibocamera.camerakit.process.filters.filter.Sweet;
import com.sina.weibocamera.camerakit.process.filters.filter.Texture;
import com.sina.weibocamera.camerakit.process.filters.filter.Treasure;
import com.sina.weibocamera.camerakit.process.filters.filter.Warm;
import com.sina.weibocamera.camerakit.process.filters.filter.WeiboAmber;
import com.sina.weibocamera.camerakit.process.filters.filter.WeiboBW;
import com.sina.weibocamera.camerakit.process.filters.filter.WeiboDelicious;
import com.sina.weibocamera.camerakit.process.filters.filter.WeiboFading;
import com.sina.weibocamera.camerakit.process.filters.filter.WeiboFilm;
import com.sina.weibocamera.camerakit.process.filters.filter.WeiboGrace;
import com.sina.weibocamera.camerakit.process.filters.filter.WeiboJapan;
import com.sina.weibocamera.camerakit.process.filters.filter.WeiboLomo;
import com.sina.weibocamera.camerakit.process.filters.filter.WeiboMint;
import com.sina.weibocamera.camerakit.process.filters.filter.WeiboMoon;
import com.sina.weibocamera.camerakit.process.filters.filter.WeiboWhite;
import com.sina.weibocamera.camerakit.process.filters.filter.WhiteningTool;
import com.sina.weibocamera.camerakit.process.filters.filter.Winter;
import com.sina.weibocamera.camerakit.process.filters.scribble.ScribbleTool;
import com.sina.weibocamera.camerakit.process.filters.tool.Brightness;
import com.sina.weibocamera.camerakit.process.filters.tool.Contrast;
import com.sina.weibocamera.camerakit.process.filters.tool.Dehaze;
import com.sina.weibocamera.camerakit.process.filters.tool.Enhance;
import com.sina.weibocamera.camerakit.process.filters.tool.Exposure;
import com.sina.weibocamera.camerakit.process.filters.tool.Fade;
import com.sina.weibocamera.camerakit.process.filters.tool.HighlightShadow;
import com.sina.weibocamera.camerakit.process.filters.tool.Saturation;
import com.sina.weibocamera.camerakit.process.filters.tool.Sharpen;
import com.sina.weibocamera.camerakit.process.filters.tool.ShiftShaft;
import com.sina.weibocamera.camerakit.process.filters.tool.UnsharpMask;
import com.sina.weibocamera.camerakit.process.filters.tool.Vignette;
import com.sina.weibocamera.camerakit.process.filters.tool.WhiteBalance;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.Constants;
import com.sina.weibocamera.common.utils.PreferenceUtil;
import com.sina.weibocamera.common.util.ZipUtils;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 编辑中的工具Manager
 */
public class ToolFilterManager {
    /**
     * Preference keys whose values hold the comma-separated ids that saveHideFilterNewTag and
     * saveHideMagicNewTag write and init parses back.
     */
    private static final String KEY_HIDE_FILTER_NEW_TAG_IDS = "KEY_HIDE_FILTER_NEW_TAG_IDS";
    private static final String KEY_HIDE_MAGIC_NEW_TAG_IDS = "KEY_HIDE_MAGIC_NEW_TAG_IDS";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same lists and tools.
     */
    private static final ToolFilterManager mInstance = new ToolFilterManager();
    /**
     * Set by the first init call; later calls only retry the magic cache.
     */
    private boolean mInit;
    /**
     * True when the last copy or unzip of the bundled magics archive threw, which makes the next
     * init call try again.
     */
    private boolean mMagicsCacheFailed;

    //编辑工具
    private List<FilterExt> mTools;
    /**
     * Camera filters, filled by createCameraFilters or by resetCamera when empty. The list object
     * is never reassigned after construction, only cleared and refilled, so a list obtained from
     * getCameraFilters sees later changes.
     */
    private List<FilterExt> mCameraFilters;
    /**
     * Editor filters; like the camera list, it is cleared and refilled in place by
     * createEditFilters.
     */
    private List<FilterExt> mFilters;
    /**
     * Built-in filters created once by the first init call and searched by getInternalFilter;
     * empty before init.
     */
    private List<FilterExt> mInternalFilters;
    /**
     * Magic templates, set only through createEditMagics and searched by getMagic.
     */
    private List<MagicsDataManager.Magic> mMagics;

    /**
     * The edit face and scribble tools stay null until resetEdit runs recreateEditTool.
     */
    private BuffingTool mBuffingTool;//编辑美肤
    private WhiteningTool mWhiteningTool;//编辑美白
    private SlimFaceTool mSlimFaceTool;//编辑瘦脸
    private EnlargeEyeTool mEnlargeEyeTool;//编辑明眸
    private ScribbleTool mScribbleToolBlend;//混合涂鸦
    private ScribbleTool mScribbleToolReplace;//替换涂鸦

    //相机工具
    private BuffingTool mCameraBuffingTool;//相机美肤
    /**
     * The camera face tools stay null until resetCamera runs recreateCameraTool.
     */
    private WhiteningTool mCameraWhiteningTool;//相机美白
    private SlimFaceTool mCameraSlimFaceTool;//相机瘦脸
    private EnlargeEyeTool mCameraEnlargeEyeTool;//相机明眸

    //是否隐藏NewTag
    private ArrayList<Integer> mHideFilterNewTagIds = new ArrayList<>();
    /**
     * Ids whose new tag the user has dismissed, kept without duplicates; loaded in init and
     * extended by the save methods.
     */
    private ArrayList<Integer> mHideMagicNewTagIds = new ArrayList<>();

    /**
     * Only the lists are created here; the tools are built later by the reset methods.
     */
    private ToolFilterManager() {
        mTools = new ArrayList<>();
        mCameraFilters = new ArrayList<>();
        mFilters = new ArrayList<>();
        mInternalFilters = new ArrayList<>();
        mMagics = new ArrayList<>();
    }

    public static ToolFilterManager getInstance() {
        return mInstance;
    }

    /**
     * Needs a Context for the built-in filters and the asset copy. Calling it again is allowed: it
     * returns early and only retries the magic cache if the previous attempt failed.
     */
    public void init(Context context) {
        if (mInit) {
            if (mMagicsCacheFailed) {
                initMagicsCache(context);
            }
            return;
        }
        // The flag is set before the work, so even if a later step throws, another init call will
        // not rebuild the built-in list.
        mInit = true;
        mInternalFilters.addAll(createInternalFilters(context));
        initMagicsCache(context);

        String filterIdsString = PreferenceUtil.getString(KEY_HIDE_FILTER_NEW_TAG_IDS);
        // Pieces that are empty or not all digits are skipped, so a stored "3,17,,x" yields 3 and
        // 17.
        String[] filterIds = filterIdsString.split(",");
        for(String id : filterIds) {
            if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                mHideFilterNewTagIds.add(Integer.parseInt(id));
            }
        }

        // Same parsing for the magic ids, into their own list.
        String magicIdsString = PreferenceUtil.getString(KEY_HIDE_MAGIC_NEW_TAG_IDS);
        String[] magicIds = magicIdsString.split(",");
        for(String id : magicIds) {
            if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                mHideMagicNewTagIds.add(Integer.parseInt(id));
            }
        }
    }

    /**
     * Decides whether to copy and unpack the bundled magics archive into Constants.MAGIC_CACHE.
     */
    private void initMagicsCache(Context context) {
        mMagicsCacheFailed = false;
        File magicFile = new File(Constants.MAGIC_CACHE);
        // mkdirs returns true only when it created the directory, so a freshly made cache starts
        // with success true and an existing one starts false.
        boolean success = magicFile.mkdirs();
        File[] cacheFiles = magicFile.listFiles();
        if (cacheFiles == null || cacheFiles.length == 0) {//如果为0，要从assets目录拷贝zip到缓存目录
            success = true;
        }
        // The archive is also unpacked when the file 1/1000001.zip under the cache is missing or
        // is a directory, so a populated cache that lacks it is refreshed. When none of these
        // conditions holds, nothing is copied.
        magicFile = new File(Constants.MAGIC_CACHE + "1/1000001.zip");
        if (!magicFile.exists() || magicFile.isDirectory()) { //要从assets目录拷贝zip到缓存目录
            success = true;
        }
        if (success) {
            // Order matters because unZip reads the copy that copyAssetsToSDCard writes under
            // TMP_PATH. An IOException is printed and recorded, so the next init call retries.
            try {
                //先从assets目录拷贝到sdcard,再解压
                ZipUtils.copyAsset(context, "magics.zip", Constants.TMP_PATH+"/magics.zip");
                ZipUtils.unzip(Constants.TMP_PATH+"/magics.zip", Constants.MAGIC_CACHE);
            } catch (IOException e) {
                e.printStackTrace();
                mMagicsCacheFailed = true;
            }
        }
    }

    /**
     * Puts the editor back to defaults. When no edit filters were set, it fills them with a fresh
     * built-in list; otherwise it keeps the same filter objects and clears their adjustments. It
     * then resets the magic, face, scribble and adjustment-tool adjusters and finally builds new
     * tools, so the tool getters return different instances afterwards.
     */
    public void resetEdit(Context context) {
        // Emptiness is checked rather than null because the constructor always creates the list.
        if (mFilters.isEmpty()) {
            createEditFilters(createInternalFilters(context));
        } else {
            for (Filter filter : mFilters) {
                Adjuster adjuster = filter.getAdjuster();
                if (adjuster != null) {
                    adjuster.resetAdjust();
                }
            }
        }
        //重置magics
        for (MagicsDataManager.Magic magic : mMagics) {
            Adjuster adjuster = magic.getAdjuster();
            if (adjuster != null){
                adjuster.resetAdjust();
            }
        }
        //重置美肤相关
        if (mBuffingTool != null) {
            mBuffingTool.getAdjuster().resetAdjust();
        }
        if (mSlimFaceTool != null) {
            mSlimFaceTool.getAdjuster().resetAdjust();
        }
        if (mEnlargeEyeTool != null) {
            mEnlargeEyeTool.getAdjuster().resetAdjust();
        }
        if (mWhiteningTool != null) {
            mWhiteningTool.getAdjuster().resetAdjust();
        }

        //重置涂鸦
        if (mScribbleToolBlend != null) {
            mScribbleToolBlend.getAdjuster().resetAdjust();
        }
        if (mScribbleToolReplace != null) {
            mScribbleToolReplace.getAdjuster().resetAdjust();
        }
        //重置工具
        for (FilterExt filter : mTools) {
            Adjuster adjuster = filter.getAdjuster();
            if (adjuster != null) {
                adjuster.resetAdjust();
            }
        }
        // Must come last: it swaps in new tools and clears mTools, so the resets above only reach
        // the instances callers obtained earlier, which are left at their defaults.
        recreateEditTool(context);
    }

    /**
     * Camera counterpart of resetEdit: it fills or resets the camera filters and resets the four
     * camera face tools before replacing them. Magics, scribble tools and adjustment tools are not
     * touched here.
     */
    public void resetCamera(Context context) {
        if (mCameraFilters.isEmpty()) {
            createCameraFilters(createInternalFilters(context));
        } else {
            for (Filter filter : mCameraFilters) {
                Adjuster adjuster = filter.getAdjuster();
                if (adjuster != null) {
                    adjuster.resetAdjust();
                }
            }
        }
        //重置美肤相关
        if (mCameraBuffingTool != null) {
            mCameraBuffingTool.getAdjuster().resetAdjust();
        }

        if (mCameraSlimFaceTool != null) {
            mCameraSlimFaceTool.getAdjuster().resetAdjust();
        }

        if (mCameraEnlargeEyeTool != null) {
            mCameraEnlargeEyeTool.getAdjuster().resetAdjust();
        }

        if (mCameraWhiteningTool != null) {
            mCameraWhiteningTool.getAdjuster().resetAdjust();
        }
        recreateCameraTool();
    }

    /**
     * Replaces the four camera face tools with new instances; the manager keeps no reference to
     * the old ones.
     */
    private void recreateCameraTool() {
        mCameraBuffingTool = new BuffingTool();
        mCameraWhiteningTool = new WhiteningTool();
        mCameraSlimFaceTool = new SlimFaceTool();
        mCameraEnlargeEyeTool = new EnlargeEyeTool();
    }

    /**
     * Builds the edit-side tools afresh. mTools is cleared first, and the thirteen adjustment
     * tools are then added in this order, which is the order getTools returns.
     */
    private void recreateEditTool(Context context) {
        //重新创建tool
        mScribbleToolBlend = new ScribbleTool(context, ScribbleTool.TYPE_BLEND);
        mScribbleToolReplace = new ScribbleTool(context, ScribbleTool.TYPE_REPLACE);
        mBuffingTool = new BuffingTool();
        mWhiteningTool = new WhiteningTool();
        mSlimFaceTool = new SlimFaceTool();
        mEnlargeEyeTool = new EnlargeEyeTool();
        mTools.clear();
        addTool(new Exposure());//曝光
        addTool(new Contrast());//对比度
        addTool(new Brightness());//亮度
        addTool(new Saturation());//饱和度
        addTool(new WhiteBalance());//白平衡
        addTool(new Fade());//褪色
        addTool(new ShiftShaft());//移轴
        addTool(new UnsharpMask());
        addTool(new Sharpen());//锐化
        addTool(new HighlightShadow());//高光阴影
        addTool(new Vignette());//晕影
        addTool(new Dehaze());//去雾
        addTool(new Enhance());//增强
    }

    /**
     * Replaces the contents of mFilters in place. addAll copies the elements, so later changes to
     * the passed list do not affect mFilters.
     */
    public void createEditFilters(List<FilterExt> filters) {
        mFilters.clear();
        mFilters.addAll(filters);
    }

    /**
     * Same in-place replacement for the magic list.
     */
    public void createEditMagics(List<MagicsDataManager.Magic> magics) {
        mMagics.clear();
        mMagics.addAll(magics);
    }

    public void createCameraFilters(List<FilterExt> filters) {
        mCameraFilters.clear();
        mCameraFilters.addAll(filters);
    }

    /**
     * Null is ignored. Duplicates are found with List.contains, which uses FilterExt's equals, so
     * whether a second instance of the same tool class is rejected depends on that method.
     */
    public void addTool(FilterExt filter) {
        if (filter == null) {
            return;
        }
        if (!mTools.contains(filter)) {
            mTools.add(filter);
        }
    }

    /**
     * Linear search of the edit filters for the first one with the fixed id. It returns null when
     * none matches, including before mFilters is filled; for example, getFilter(8) looks for id
     * 212.
     */
    public FilterExt getFilter(int filterId) {
        FilterExt result = null;
        filterId = fixId(filterId);
        for (FilterExt filter : mFilters) {
            if (filterId == filter.getId()) {
                result = filter;
                break;
            }
        }
        return result;
    }

    /**
     * Same lookup over the camera filters.
     */
    public FilterExt getCameraFilter(int filterId) {
        FilterExt result = null;
        filterId = fixId(filterId);
        for (FilterExt filter : mCameraFilters) {
            if (filterId == filter.getId()) {
                result = filter;
                break;
            }
        }
        return result;
    }

    /**
     * Maps two ids to the ids that replace them: 8 becomes 212 and 205 becomes 211. Any other id,
     * including 212 and 211, is returned unchanged.
     */
    public int fixId(int filterId) {
        switch (filterId) {
            case 8:
                filterId = 212;
                break;
            case 205:
                filterId = 211;
                break;
        }
        return filterId;
    }

    /**
     * Returns the first magic whose containsId gives a position other than -1, paired with that
     * position, or null when no magic holds the id. The search stops at the first match, so if two
     * magics hold the same id, the earlier one in the list wins.
     */
    public Pair<MagicsDataManager.Magic, Integer> getMagic(int magicId) {
        Pair<MagicsDataManager.Magic, Integer> result = null;
        for (MagicsDataManager.Magic magic : mMagics) {
            int position = magic.containsId(magicId);
            if (position != -1) { //存在ID
                result = new Pair<>(magic, position);
                break;
            }
        }
        return result;
    }

    /**
     * Maps an adjustment tool to a fixed event id string by comparing its exact class name, so a
     * subclass of a listed tool gets no match and any unlisted tool gets the empty string. The
     * tool must not be null, because its class is read first.
     */
    public String getToolEventId(FilterExt tool) {
        String id = "";
        String name = tool.getClass().getName();
        if (name.equals(Exposure.class.getName())) {
            id = "1172";
        } else if (name.equals(Contrast.class.getName())) {
            id = "1133";
        } else if (name.equals(Brightness.class.getName())) {
            id = "1173";
        } else if (name.equals(Saturation.class.getName())) {
            id = "1135";
        } else if (name.equals(WhiteBalance.class.getName())) {
            id = "1134";
        } else if (name.equals(Fade.class.getName())) {
            id = "1136";
        } else if (name.equals(ShiftShaft.class.getName())) {
            id = "1174";
        } else if (name.equals(UnsharpMask.class.getName())) {
            id = "1175";
        } else if (name.equals(Sharpen.class.getName())) {
            id = "1176";
        } else if (name.equals(HighlightShadow.class.getName())) {
            id = "1178";
        } else if (name.equals(Vignette.class.getName())) {
            id = "1177";
        } else if (name.equals(Dehaze.class.getName())) {
            id = "1179";
        } else if (name.equals(Enhance.class.getName())) {
            id = "1180";
        }
        return id;
    }

    /**
     * Searches the shared built-in instances made by init, after fixId, and returns null before
     * init or for an unknown id. The returned object is shared, so changes to its adjustment are
     * seen by every other caller that gets it here.
     */
    public FilterExt getInternalFilter(int filterId) {
        FilterExt result = null;
        filterId = fixId(filterId);
        for (FilterExt filter : mInternalFilters) {
            if (filter.getId() == filterId) {
                result = filter;
                break;
            }
        }
        return result;
    }

    /**
     * Builds a fresh filter for an id using the application context instead of searching a list.
     * It does not call fixId; instead, both ids of each fixId pair share a case, so 8 and 212 give
     * Warm, and 205 and 211 give WeiboBW. Ids without a case return null.
     */
    public FilterExt getInternalFilterNewInstance(int filterId) {
        FilterExt result = null;
        switch (filterId) {
            case 0:
                result = new FiltersDataManager.OriginalFilter(BaseApplication.gContext, null);
                break;
            case 1:
                result = new Literature(BaseApplication.gContext);
                break;
            case 2:
                result = new Japan(BaseApplication.gContext);
                break;
            case 3:
                result = new Fashion(BaseApplication.gContext);
                break;
            case 4:
                result = new Retro(BaseApplication.gContext);
                break;
            case 5:
                result = new Summer(BaseApplication.gContext);
                break;
            case 6:
                result = new Winter(BaseApplication.gContext);
                break;
            case 7:
                result = new Texture(BaseApplication.gContext);
                break;
            case 8:
            case 212:
                result = new Warm(BaseApplication.gContext);
                break;
            case 9:
                result = new Nostalgia(BaseApplication.gContext);
                break;
            case 10:
                result = new Food(BaseApplication.gContext);
                break;
            case 11:
                result = new Portrait(BaseApplication.gContext);
                break;
            case 12:
                result = new ArtFilter(BaseApplication.gContext);
                break;
            case 13:
                result = new Lomo(BaseApplication.gContext);
                break;
            case 14:
                result = new Documentary(BaseApplication.gContext);
                break;
            case 15:
                result = new Drama(BaseApplication.gContext);
                break;
            case 16:
                result = new Film(BaseApplication.gContext);
                break;
            case 17:
                result = new Cartridge(BaseApplication.gContext);
                break;
            case 18:
                result = new BrightRed(BaseApplication.gContext);
                break;
            case 19:
                result = new Treasure(BaseApplication.gContext);
                break;
            case 20:
                result = new Moonlight(BaseApplication.gContext);
                break;
            case 21:
                result = new SoftLight(BaseApplication.gContext);
                break;
            case 22:
                result = new Pink(BaseApplication.gContext);
                break;
            case 23:
                result = new Sweet(BaseApplication.gContext);
                break;
            case 24:
                result = new Natural(BaseApplication.gContext);
                break;
            case 25:
                result = new Beautiful(BaseApplication.gContext);
                break;
            case 26:
                result = new Barbecue(BaseApplication.gContext);
                break;
            case 27:
                result = new Fragrant(BaseApplication.gContext);
                break;
            case 28:
                result = new Romantic(BaseApplication.gContext);
                break;
            case 29:
                result = new Fresh(BaseApplication.gContext);
                break;
            case 201:
                result = new WeiboWhite(BaseApplication.gContext);
                break;
            case 202:
                result = new WeiboGrace(BaseApplication.gContext);
                break;
            case 203:
                result = new WeiboDelicious(BaseApplication.gContext);
                break;
            case 131:
                result = new WeiboJapan(BaseApplication.gContext);
                break;
            case 204:
                result = new WeiboMint(BaseApplication.gContext);
                break;
            case 211:
            case 205:
                result = new WeiboBW(BaseApplication.gContext);
                break;
            case 112:
                result = new WeiboFilm(BaseApplication.gContext);
                break;
            case 107:
                result = new WeiboLomo(BaseApplication.gContext);
                break;
            case 102:
                result = new WeiboAmber(BaseApplication.gContext);
                break;
            case 106:
                result = new WeiboMoon(BaseApplication.gContext);
                break;
            case 189:
                result = new WeiboFading(BaseApplication.gContext);
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * Returns a new list of 41 new filter instances on each call, the same set of classes that
     * getInternalFilterNewInstance can build. resetEdit and resetCamera install the list in this
     * order when their lists are empty.
     */
    public List<FilterExt> createInternalFilters(Context context) {
        List<FilterExt> filters = new ArrayList<>();
        filters.add(new FiltersDataManager.OriginalFilter(context, null));
        filters.add(new Fashion(context));
        filters.add(new Documentary(context));
        filters.add(new Cartridge(context));
        filters.add(new BrightRed(context));
        filters.add(new Treasure(context));
        filters.add(new Moonlight(context));
        filters.add(new Japan(context));
        filters.add(new SoftLight(context));
        filters.add(new Pink(context));
        filters.add(new Sweet(context));
        filters.add(new Natural(context));
        filters.add(new Beautiful(context));
        filters.add(new Retro(context));
        filters.add(new Summer(context));
        filters.add(new Winter(context));
        filters.add(new Warm(context));
        filters.add(new Drama(context));
        filters.add(new Film(context));
        filters.add(new Nostalgia(context));
        filters.add(new Portrait(context));
        filters.add(new ArtFilter(context));
        filters.add(new Lomo(context));
        filters.add(new Texture(context));
        filters.add(new Food(context));
        filters.add(new Literature(context));
        filters.add(new Barbecue(context));
        filters.add(new Fragrant(context));
        filters.add(new Romantic(context));
        filters.add(new Fresh(context));
        filters.add(new WeiboWhite(context));//轻柔 201
        filters.add(new WeiboGrace(context));//优雅 202
        filters.add(new WeiboDelicious(context));//彼岸国度 203
        filters.add(new WeiboJapan(context));//棱镜 131
        filters.add(new WeiboMint(context));//洛丽塔 204
        filters.add(new WeiboBW(context));//黑白
        filters.add(new WeiboFilm(context));//胶片 112
        filters.add(new WeiboLomo(context));//乐魔 107
        filters.add(new WeiboAmber(context));//琥珀 102
        filters.add(new WeiboMoon(context));//月光 106
        filters.add(new WeiboFading(context));//衰残
        return filters;
    }

    /**
     * These getters return the live lists, not copies, so callers see later changes and any change
     * they make alters the manager's contents.
     */
    public List<FilterExt> getTools() {
        return mTools;
    }

    public List<FilterExt> getCameraFilters() {
        return mCameraFilters;
    }

    public List<FilterExt> getFilters() {
        return mFilters;
    }

    public List<MagicsDataManager.Magic> getMagics() {
        return mMagics;
    }

    /**
     * The camera and edit tool getters return null until resetCamera or resetEdit, respectively,
     * has run at least once.
     */
    public BuffingTool getCameraBuffingTool() {
        return mCameraBuffingTool;
    }

    public WhiteningTool getCameraWhiteningTool() {
        return mCameraWhiteningTool;
    }

    public SlimFaceTool getCameraSlimFaceTool() {
        return mCameraSlimFaceTool;
    }

    public EnlargeEyeTool getCameraEnlargeEyeTool() {
        return mCameraEnlargeEyeTool;
    }

    public BuffingTool getBuffingTool() {
        return mBuffingTool;
    }

    public WhiteningTool getWhiteningTool() {
        return mWhiteningTool;
    }

    public SlimFaceTool getSlimFaceTool() {
        return mSlimFaceTool;
    }

    public EnlargeEyeTool getEnlargeEyeTool() {
        return mEnlargeEyeTool;
    }

    public ScribbleTool getScribbleToolBlend() {
        return mScribbleToolBlend;
    }

    public ScribbleTool getScribbleToolReplace() {
        return mScribbleToolReplace;
    }

    /**
     * Adds the filter's id once, then writes the whole list back as ids joined by commas with none
     * trailing. For example, [3, 17] is stored as "3,17", the format init parses. Preferences are
     * rewritten even when the id was already present.
     */
    public void saveHideFilterNewTag(FilterExt caremaFilter) {
        int id = caremaFilter.getId();
        if (!mHideFilterNewTagIds.contains(id)) {
            mHideFilterNewTagIds.add(id);
        }
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < mHideFilterNewTagIds.size(); i++) {
            ids.append(mHideFilterNewTagIds.get(i));
            if (i < mHideFilterNewTagIds.size() -1) {
                ids.append(",");
            }
        }
        PreferenceUtil.setString(KEY_HIDE_FILTER_NEW_TAG_IDS, ids.toString());
    }

    /**
     * Same as saveHideFilterNewTag, but uses the template's tid and stores under the magic key.
     */
    public void saveHideMagicNewTag(JsonTemplate magic) {
        int id = magic.tid;
        if (!mHideMagicNewTagIds.contains(id)) {
            mHideMagicNewTagIds.add(id);
        }
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < mHideMagicNewTagIds.size(); i++) {
            ids.append(mHideMagicNewTagIds.get(i));
            if (i < mHideMagicNewTagIds.size() -1) {
                ids.append(",");
            }
        }
        PreferenceUtil.setString(KEY_HIDE_MAGIC_NEW_TAG_IDS, ids.toString());
    }

    /**
     * Checks the in-memory list, so it reflects the ids loaded by init plus any saved since.
     */
    public boolean isHideFilterNewTag(FilterExt caremaFilter) {
        int id = caremaFilter.getId();
        return mHideFilterNewTagIds.contains(id);
    }

    /**
     * Same check for a magic template's tid.
     */
    public boolean isHideMagicNewTag(JsonTemplate magic) {
        int id = magic.tid;
        return mHideMagicNewTagIds.contains(id);
    }

    /**
     * 保存滤镜信息
     */
    public static class ToolFilterMess implements Serializable {
        /**
         * Starts at -1 until a filter id is assigned.
         */
        public int filterId = -1;
    }
}
