/*
 * Central singleton that builds preset image filters from numeric ids, holds several independent
 * sets of filter instances, and records which filter and template tags the user has dismissed.
 * Each set is a filter list plus skin smoothing, whitening, slim face and big eye filters.
 * resetAll, resetGroupOne, resetGroupTwo and resetGroupThree create or refill these sets; until
 * the matching reset or setter runs, the face, preview and tool getters return null and the lists
 * are empty. Each reset first returns the adjusters of the existing filters to their defaults,
 * then swaps in new face and tool instances. loadHiddenTagIds should run before hideFilterTag or
 * hideMagicTag, because those rewrite the stored preference from the in-memory list.
 */
package com.sina.weibocamera.camerakit.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.json.magic.JsonTemplate;
import com.sina.weibocamera.camerakit.process.filters.scribble.ScribbleTool;
import com.sina.weibocamera.camerakit.process.filters.tool.Brightness;
import com.sina.weibocamera.camerakit.process.filters.tool.WhiteBalance;
import com.sina.weibocamera.camerakit.process.filters.tool.Contrast;
import com.sina.weibocamera.camerakit.process.filters.tool.Dehaze;
import com.sina.weibocamera.camerakit.process.filters.tool.Enhance;
import com.sina.weibocamera.camerakit.process.filter.tool.GrainFilter;
import com.sina.weibocamera.camerakit.process.filter.tool.HighlightFilter;
import com.sina.weibocamera.camerakit.process.filter.tool.MoveShaftFilterExt;
import com.sina.weibocamera.camerakit.process.filters.tool.Saturation;
import com.sina.weibocamera.camerakit.process.filter.tool.ShadowFilter;
import com.sina.weibocamera.camerakit.process.filters.tool.Sharpen;
import com.sina.weibocamera.camerakit.process.filter.tool.TintFilter;
import com.sina.weibocamera.camerakit.process.filters.tool.Vignette;
import com.sina.weibocamera.camerakit.process.filter.preset.ArtFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.ArtisticFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.BarbecueFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.BigEyeFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.BlackWhiteFilmFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.BlackWhiteFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.BlackWhiteFilter2;
import com.sina.weibocamera.camerakit.process.filter.preset.ClassicLomoFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.CoolFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.DocumentaryFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.DramaFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.ElegantFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.FadeFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.FashionFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.FilmFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.FoodFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.FragranceFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.FreshFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.FreshFilter2;
import com.sina.weibocamera.camerakit.process.filter.preset.HoneyFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.JapaneseClassicFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.JapaneseFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.LightWhiteFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.LomoFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.MintFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.MoonlightFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.NaturalFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.NostalgicFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.RefreshingFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.RetroFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.RococoFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.RomanticFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.SkinSmoothingFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.SlimFaceFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.SoftFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.StillLifePortraitFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.SummerFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.SweetFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.SweetFilter2;
import com.sina.weibocamera.camerakit.process.filter.preset.TasteFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.TextureFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.WarmFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.WhiteningFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.WinterFilter;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.common.util.ZipUtils;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterManager2 {

  /**
   * Created eagerly when the class loads, and the private constructor keeps it the only instance,
   * so every caller shares all state held in the fields below.
   */
  private static final FilterManager2 INSTANCE = new FilterManager2();

  /**
   * Set on the first loadHiddenTagIds call and never cleared, so the asset copy and preference
   * parsing happen at most once per process, even when the copy fails.
   */
  private boolean initialized;

  /**
   * The preview and camera face filters are created only in initFilters, which only resetAll
   * calls; before that, their getters return null.
   */
  private ScribbleTool primaryPreview;
  private ScribbleTool secondaryPreview;
  private SkinSmoothingFilter cameraPreview;
  private WhiteningFilter cameraWhitening;
  private SlimFaceFilter cameraSlimFace;
  private BigEyeFilter cameraBigEye;

  /**
   * Group fields stay null until the matching resetGroup method calls its init method; group two
   * owns two full sets of face filters, the other groups one each.
   */
  private SkinSmoothingFilter groupTwoSkinSmoothing;
  private WhiteningFilter groupTwoWhitening;
  private SlimFaceFilter groupTwoSlimFace;
  private BigEyeFilter groupTwoBigEye;

  private SkinSmoothingFilter groupTwoSecondSkinSmoothing;
  private WhiteningFilter groupTwoSecondWhitening;
  private SlimFaceFilter groupTwoSecondSlimFace;
  private BigEyeFilter groupTwoSecondBigEye;

  private SkinSmoothingFilter groupThreeSkinSmoothing;
  private WhiteningFilter groupThreeWhitening;
  private SlimFaceFilter groupThreeSlimFace;
  private BigEyeFilter groupThreeBigEye;

  /**
   * Filled only through setAdjusterItems, which copies entries in; findAdjusterById searches it
   * and resetAll resets each entry's adjuster.
   */
  private List<MagicFilterManager.TemplateFilter> adjusterItems = new ArrayList<>();

  private SkinSmoothingFilter groupOneSkinSmoothing;
  private WhiteningFilter groupOneWhitening;
  private SlimFaceFilter groupOneSlimFace;
  private BigEyeFilter groupOneBigEye;

  /**
   * Tool filters rebuilt by initFilters; addFilter skips null and any filter the list already
   * contains by equals.
   */
  private List<FilterExt> allFilters = new ArrayList<>();

  /**
   * Each list object lives as long as the singleton, and setters replace its contents in place, so
   * a list obtained from a getter sees later updates.
   */
  private List<FilterExt> filterListOne = new ArrayList<>();
  private List<FilterExt> filterListTwo = new ArrayList<>();
  private List<FilterExt> filterListThree = new ArrayList<>();
  private List<FilterExt> filterListFour = new ArrayList<>();

  /**
   * Working list for group one; resetGroupOne fills it with the video default set when it is
   * empty.
   */
  private List<FilterExt> selectedFilters = new ArrayList<>();

  /**
   * Ids whose tags were dismissed, read from and written back to preferences as a comma-joined
   * string such as "3,12".
   */
  private ArrayList<Integer> hiddenFilterTagIds = new ArrayList<>();

  private ArrayList<Integer> hiddenMagicTagIds = new ArrayList<>();

  public static FilterManager2 getInstance() {
    return INSTANCE;
  }

  private FilterManager2() {
  }

  /**
   * Maps a numeric id to a new preset filter built with the application instance. Ids 8 and 212
   * both give a WarmFilter, and 205 and 211 both give a BlackWhiteFilter, matching
   * normalizeFilterId. An id with no case, for example 30 or -1, leaves filter null and null is
   * returned, so callers must check the result.
   */
  public FilterExt createFilter(int id) {
    FilterExt filter = null;

    switch (id) {
      case 0:
        // Id 0 is the unfiltered original, always given the same label that buildDefaultFilters
        // uses for photos, whatever the media type.
        filter = new FilterManager.OriginalFilterExt(BaseApplication.instance, "原图");
        break;
      case 1:
        filter = new ArtisticFilter(BaseApplication.instance);
        break;
      case 2:
        filter = new JapaneseClassicFilter(BaseApplication.instance);
        break;
      case 3:
        filter = new FashionFilter(BaseApplication.instance);
        break;
      case 4:
        filter = new RetroFilter(BaseApplication.instance);
        break;
      case 5:
        filter = new SummerFilter(BaseApplication.instance);
        break;
      case 6:
        filter = new WinterFilter(BaseApplication.instance);
        break;
      case 7:
        filter = new TextureFilter(BaseApplication.instance);
        break;
      case 8:
      case 212:
        filter = new WarmFilter(BaseApplication.instance);
        break;
      case 9:
        filter = new NostalgicFilter(BaseApplication.instance);
        break;
      case 10:
        filter = new FoodFilter(BaseApplication.instance);
        break;
      case 11:
        filter = new ArtFilter(BaseApplication.instance);
        break;
      case 12:
        filter = new StillLifePortraitFilter(BaseApplication.instance);
        break;
      case 13:
        filter = new ClassicLomoFilter(BaseApplication.instance);
        break;
      case 14:
        filter = new DocumentaryFilter(BaseApplication.instance);
        break;
      case 15:
        filter = new DramaFilter(BaseApplication.instance);
        break;
      case 16:
        filter = new BlackWhiteFilter2(BaseApplication.instance);
        break;
      case 17:
        filter = new BlackWhiteFilmFilter(BaseApplication.instance);
        break;
      case 18:
        filter = new RefreshingFilter(BaseApplication.instance);
        break;
      case 19:
        filter = new HoneyFilter(BaseApplication.instance);
        break;
      case 20:
        filter = new CoolFilter(BaseApplication.instance);
        break;
      case 21:
        filter = new SoftFilter(BaseApplication.instance);
        break;
      case 22:
        filter = new ElegantFilter(BaseApplication.instance);
        break;
      case 23:
        filter = new RococoFilter(BaseApplication.instance);
        break;
      case 24:
        filter = new NaturalFilter(BaseApplication.instance);
        break;
      case 25:
        filter = new SweetFilter(BaseApplication.instance);
        break;
      case 26:
        filter = new BarbecueFilter(BaseApplication.instance);
        break;
      case 27:
        filter = new SweetFilter2(BaseApplication.instance);
        break;
      case 28:
        filter = new RomanticFilter(BaseApplication.instance);
        break;
      case 29:
        filter = new FreshFilter2(BaseApplication.instance);
        break;
      case 102:
        filter = new LightWhiteFilter(BaseApplication.instance);
        break;
      case 106:
        filter = new FreshFilter(BaseApplication.instance);
        break;
      case 107:
        filter = new TasteFilter(BaseApplication.instance);
        break;
      case 112:
        filter = new MintFilter(BaseApplication.instance);
        break;
      case 131:
        filter = new FragranceFilter(BaseApplication.instance);
        break;
      case 189:
        filter = new MoonlightFilter(BaseApplication.instance);
        break;
      case 201:
        filter = new LomoFilter(BaseApplication.instance);
        break;
      case 202:
        filter = new FilmFilter(BaseApplication.instance);
        break;
      case 203:
        filter = new JapaneseFilter(BaseApplication.instance);
        break;
      case 204:
        filter = new FadeFilter(BaseApplication.instance);
        break;
      case 205:
      case 211:
        filter = new BlackWhiteFilter(BaseApplication.instance);
        break;
    }

    return filter;
  }


  /**
   * Replaces the group one face filters with new instances; only resetGroupOne calls it, after the
   * old instances' adjusters have been reset.
   */
  private void initGroupOne() {
    groupOneSkinSmoothing = new SkinSmoothingFilter();
    groupOneWhitening = new WhiteningFilter();
    groupOneSlimFace = new SlimFaceFilter();
    groupOneBigEye = new BigEyeFilter();
  }

  /**
   * Builds both face filter sets of group two in one step, so the two sets are always replaced
   * together.
   */
  private void initGroupTwo() {
    groupTwoSkinSmoothing = new SkinSmoothingFilter();
    groupTwoWhitening = new WhiteningFilter();
    groupTwoSlimFace = new SlimFaceFilter();
    groupTwoBigEye = new BigEyeFilter();

    groupTwoSecondSkinSmoothing = new SkinSmoothingFilter();
    groupTwoSecondWhitening = new WhiteningFilter();
    groupTwoSecondSlimFace = new SlimFaceFilter();
    groupTwoSecondBigEye = new BigEyeFilter();
  }

  private void initGroupThree() {
    groupThreeSkinSmoothing = new SkinSmoothingFilter();
    groupThreeWhitening = new WhiteningFilter();
    groupThreeSlimFace = new SlimFaceFilter();
    groupThreeBigEye = new BigEyeFilter();
  }

  /**
   * Creates both scribble previews (one blend, one replace type), the camera face filters and the
   * tool list; only resetAll calls it, so these fields are null or empty before the first
   * resetAll.
   */
  private void initFilters(Context context) {
    primaryPreview = new ScribbleTool(context, ScribbleTool.TYPE_BLEND);
    secondaryPreview = new ScribbleTool(context, ScribbleTool.TYPE_REPLACE);

    cameraPreview = new SkinSmoothingFilter();
    cameraWhitening = new WhiteningFilter();
    cameraSlimFace = new SlimFaceFilter();
    cameraBigEye = new BigEyeFilter();

    // Clearing first leaves the list holding exactly these thirteen new tools; without it the old
    // instances would stay alongside the new ones, since addFilter drops only items equal to ones
    // already present.
    allFilters.clear();
    addFilter(new Brightness());
    addFilter(new Contrast());
    addFilter(new Saturation());
    addFilter(new WhiteBalance());
    addFilter(new Sharpen());
    addFilter(new HighlightFilter());
    addFilter(new MoveShaftFilterExt());
    addFilter(new ShadowFilter());
    addFilter(new Vignette());
    addFilter(new GrainFilter());
    addFilter(new TintFilter());
    addFilter(new Dehaze());
    addFilter(new Enhance());
  }

  /**
   * Copies the bundled templates if needed, then parses the two stored comma-separated id lists
   * into memory. Tokens that are empty or not all digits are dropped, so "3,,12,a" yields 3 and
   * 12; "-4" is dropped too, because the minus sign is not a digit.
   */
  public void loadHiddenTagIds(Context context) {
    if (!initialized) {
      initialized = true;
      copyMagicsIfMissing(context);
      String[] tagIds = PreferenceUtil2.getString("KEY_HIDE_FILTER_NEW_TAG_IDS").split(",");
      for (String tagId : tagIds) {
        if (!TextUtils.isEmpty(tagId) && TextUtils.isDigitsOnly(tagId)) {
          hiddenFilterTagIds.add(NumberUtil2.parseInt(tagId));
        }
      }
      tagIds = PreferenceUtil2.getString("KEY_HIDE_MAGIC_NEW_TAG_IDS").split(",");
      for (String tagId : tagIds) {
        if (!TextUtils.isEmpty(tagId) && TextUtils.isDigitsOnly(tagId)) {
          hiddenMagicTagIds.add(NumberUtil2.parseInt(tagId));
        }
      }
    }
  }

  /**
   * Makes sure the template directory holds the bundled templates, copying magics.zip from assets
   * into the base directory and unzipping it into the template directory when anything is missing.
   */
  private void copyMagicsIfMissing(Context context) {
    File magicDir = new File(BitmapUtils2.getDirectory(22));
    // mkdirs returns true only when it actually created the directory, so a directory that did not
    // exist before counts as missing.
    boolean missing = magicDir.mkdirs();
    File[] files = magicDir.listFiles();
    // listFiles gives null when the path cannot be listed and an empty array when the directory is
    // empty; both force a copy.
    if (files == null || files.length == 0) {
      missing = true;
    }
    File file = new File(BitmapUtils2.getDirectory(22) + 1 + "/" + 1000001 + ".zip");
    if (!file.exists() || file.isDirectory()) {
      missing = true;
    }
    // 目录为空或缺少默认模板时，重新拷贝并解压 magics.zip
    if (missing) {
      try {
        ZipUtils.copyAsset(context, "magics.zip",
            BitmapUtils2.getDirectory(0) + "magics.zip");
        ZipUtils.unzip(BitmapUtils2.getDirectory(0) + "magics.zip",
            BitmapUtils2.getDirectory(22));
      } catch (IOException e) {
        // A failed copy or unzip is only printed; initialized is already true, so nothing retries
        // until the process restarts.
        e.printStackTrace();
      }
    }
  }

  public ScribbleTool getPrimaryPreview() {
    return primaryPreview;
  }

  public ScribbleTool getSecondaryPreview() {
    return secondaryPreview;
  }

  public SkinSmoothingFilter getCameraPreview() {
    return cameraPreview;
  }

  public SlimFaceFilter getCameraSlimFace() {
    return cameraSlimFace;
  }

  public BigEyeFilter getCameraBigEye() {
    return cameraBigEye;
  }

  public WhiteningFilter getCameraWhitening() {
    return cameraWhitening;
  }

  public SkinSmoothingFilter getGroupTwoSkinSmoothing() {
    return groupTwoSkinSmoothing;
  }

  public SlimFaceFilter getGroupTwoSlimFace() {
    return groupTwoSlimFace;
  }

  public BigEyeFilter getGroupTwoBigEye() {
    return groupTwoBigEye;
  }

  public WhiteningFilter getGroupTwoWhitening() {
    return groupTwoWhitening;
  }

  public SkinSmoothingFilter getGroupThreeSkinSmoothing() {
    return groupThreeSkinSmoothing;
  }

  public SlimFaceFilter getGroupThreeSlimFace() {
    return groupThreeSlimFace;
  }

  public BigEyeFilter getGroupThreeBigEye() {
    return groupThreeBigEye;
  }

  public WhiteningFilter getGroupThreeWhitening() {
    return groupThreeWhitening;
  }

  public SkinSmoothingFilter getGroupTwoSecondSkinSmoothing() {
    return groupTwoSecondSkinSmoothing;
  }

  public SlimFaceFilter getGroupTwoSecondSlimFace() {
    return groupTwoSecondSlimFace;
  }

  public BigEyeFilter getGroupTwoSecondBigEye() {
    return groupTwoSecondBigEye;
  }

  public WhiteningFilter getGroupTwoSecondWhitening() {
    return groupTwoSecondWhitening;
  }

  public List<MagicFilterManager.TemplateFilter> getAdjusterItems() {
    return adjusterItems;
  }

  public SkinSmoothingFilter getGroupOneSkinSmoothing() {
    return groupOneSkinSmoothing;
  }

  public SlimFaceFilter getGroupOneSlimFace() {
    return groupOneSlimFace;
  }

  public BigEyeFilter getGroupOneBigEye() {
    return groupOneBigEye;
  }

  public WhiteningFilter getGroupOneWhitening() {
    return groupOneWhitening;
  }

  /**
   * Adds the filter's id once, ignoring duplicates, and rewrites the whole stored list rather than
   * appending. With [3,12] in memory and id 7 hidden, the stored value becomes "3,12,7". If
   * loadHiddenTagIds has not run first, stored ids that were never loaded are overwritten.
   */
  public void hideFilterTag(FilterExt filter) {
    int tagId = filter.getId();
    if (!hiddenFilterTagIds.contains(tagId)) {
      hiddenFilterTagIds.add(tagId);
    }
    StringBuilder builder = new StringBuilder();
    // The comma is skipped after the last index, so there is no trailing separator and the string
    // splits back cleanly in loadHiddenTagIds.
    for (int i = 0; i < hiddenFilterTagIds.size(); i++) {
      builder.append(hiddenFilterTagIds.get(i));
      if (i < hiddenFilterTagIds.size() - 1) {
        builder.append(",");
      }
    }
    PreferenceUtil2.putString("KEY_HIDE_FILTER_NEW_TAG_IDS", builder.toString());
  }

  /**
   * Same as hideFilterTag, but keyed by the template's tid and stored under the magic preference
   * key.
   */
  public void hideMagicTag(JsonTemplate jsonTemplate) {
    int tagId = jsonTemplate.tid;
    if (!hiddenMagicTagIds.contains(tagId)) {
      hiddenMagicTagIds.add(tagId);
    }
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < hiddenMagicTagIds.size(); i++) {
      builder.append(hiddenMagicTagIds.get(i));
      if (i < hiddenMagicTagIds.size() - 1) {
        builder.append(",");
      }
    }
    PreferenceUtil2.putString("KEY_HIDE_MAGIC_NEW_TAG_IDS", builder.toString());
  }

  /**
   * Checks only the in-memory list, so every id reports false until loadHiddenTagIds or a hide
   * call has filled it.
   */
  public boolean isFilterTagHidden(FilterExt filter) {
    int tagId = filter.getId();
    return hiddenFilterTagIds.contains(tagId);
  }

  public boolean isMagicTagHidden(JsonTemplate jsonTemplate) {
    int tagId = jsonTemplate.tid;
    return hiddenMagicTagIds.contains(tagId);
  }

  public List<FilterExt> getAllFilters() {
    return allFilters;
  }

  /**
   * Ignores null and any filter that the list's equals-based contains already matches, so the same
   * instance is never added twice.
   */
  public void addFilter(FilterExt filter) {
    if (filter != null && !allFilters.contains(filter)) {
      allFilters.add(filter);
    }
  }

  /**
   * Returns the first template filter whose indexOfMirror finds the id, paired with that index.
   * Returns null when no template matches or adjusterItems is empty. Only the first match counts,
   * so list order decides between templates that share an id.
   */
  public Pair<MagicFilterManager.TemplateFilter, Integer> findAdjusterById(int filterId) {
    Pair<MagicFilterManager.TemplateFilter, Integer> pair = null;
    for (MagicFilterManager.TemplateFilter filter : adjusterItems) {
      int index = filter.indexOfMirror(filterId);
      if (index != -1) {
        pair = new Pair<>(filter, index);
        break;
      }
    }
    return pair;
  }

  /**
   * Normalizes the id first, so a request for 8 is compared against 212 and one for 205 against
   * 211. It then returns the first filter in filterListOne with that id, or null. The next three
   * finders repeat this over their own lists.
   */
  public FilterExt findFilterInListOne(int filterId) {
    FilterExt ret = null;
    filterId = normalizeFilterId(filterId);
    for (FilterExt f : filterListOne) {
      if (filterId == f.getId()) {
        ret = f;
        break;
      }
    }
    return ret;
  }

  public FilterExt findFilterInListTwo(int filterId) {
    FilterExt ret = null;
    filterId = normalizeFilterId(filterId);
    for (FilterExt f : filterListTwo) {
      if (filterId == f.getId()) {
        ret = f;
        break;
      }
    }
    return ret;
  }

  public FilterExt findFilterInListThree(int filterId) {
    FilterExt ret = null;
    filterId = normalizeFilterId(filterId);
    for (FilterExt f : filterListThree) {
      if (filterId == f.getId()) {
        ret = f;
        break;
      }
    }
    return ret;
  }

  public FilterExt findFilterInListFour(int filterId) {
    FilterExt ret = null;
    filterId = normalizeFilterId(filterId);
    for (FilterExt f : filterListFour) {
      if (filterId == f.getId()) {
        ret = f;
        break;
      }
    }
    return ret;
  }

  /**
   * Searches selectedFilters the same way, so results depend on whatever setSelectedFilters or
   * resetGroupOne last put there.
   */
  public FilterExt findSelectedFilter(int filterId) {
    FilterExt ret = null;
    filterId = normalizeFilterId(filterId);
    for (FilterExt f : selectedFilters) {
      if (filterId == f.getId()) {
        ret = f;
        break;
      }
    }
    return ret;
  }

  // 8 与 212、205 与 211 使用同一个滤镜
  public int normalizeFilterId(int id) {
    // Only the lower id of each pair is rewritten; every other id, including 212 and 211
    // themselves, is returned unchanged.
    switch (id) {
      case 8:
        id = 212;
        break;
      case 205:
        id = 211;
        break;
    }
    return id;
  }

  public List<FilterExt> getFilterListOne() {
    return filterListOne;
  }

  public List<FilterExt> getFilterListTwo() {
    return filterListTwo;
  }

  public List<FilterExt> getSelectedFilters() {
    return selectedFilters;
  }

  /**
   * Builds a fresh list of 41 new filters: the original first, then one instance of each preset
   * class that createFilter can make, in a fixed order unrelated to id order. The video flag
   * changes only the original entry's label. Filters are built from the given context, not from
   * the application instance that createFilter uses.
   */
  public List<FilterExt> buildDefaultFilters(Context context, boolean video) {
    List<FilterExt> filters = new ArrayList<>();
    filters.add(new FilterManager.OriginalFilterExt(context, video ? "原视频" : "原图"));
    filters.add(new FashionFilter(context));
    filters.add(new DocumentaryFilter(context));
    filters.add(new BlackWhiteFilmFilter(context));
    filters.add(new RefreshingFilter(context));
    filters.add(new HoneyFilter(context));
    filters.add(new CoolFilter(context));
    filters.add(new JapaneseClassicFilter(context));
    filters.add(new SoftFilter(context));
    filters.add(new ElegantFilter(context));
    filters.add(new RococoFilter(context));
    filters.add(new NaturalFilter(context));
    filters.add(new SweetFilter(context));
    filters.add(new RetroFilter(context));
    filters.add(new SummerFilter(context));
    filters.add(new WinterFilter(context));
    filters.add(new WarmFilter(context));
    filters.add(new DramaFilter(context));
    filters.add(new BlackWhiteFilter2(context));
    filters.add(new NostalgicFilter(context));
    filters.add(new ArtFilter(context));
    filters.add(new StillLifePortraitFilter(context));
    filters.add(new ClassicLomoFilter(context));
    filters.add(new TextureFilter(context));
    filters.add(new FoodFilter(context));
    filters.add(new ArtisticFilter(context));
    filters.add(new BarbecueFilter(context));
    filters.add(new SweetFilter2(context));
    filters.add(new RomanticFilter(context));
    filters.add(new FreshFilter2(context));
    filters.add(new LomoFilter(context));
    filters.add(new FilmFilter(context));
    filters.add(new JapaneseFilter(context));
    filters.add(new FragranceFilter(context));
    filters.add(new FadeFilter(context));
    filters.add(new BlackWhiteFilter(context));
    filters.add(new MintFilter(context));
    filters.add(new TasteFilter(context));
    filters.add(new LightWhiteFilter(context));
    filters.add(new FreshFilter(context));
    filters.add(new MoonlightFilter(context));
    return filters;
  }

  /**
   * Copies entries into the existing list instead of adopting the argument. Passing the list
   * returned by getSelectedFilters itself would clear it before copying and leave it empty; the
   * setters below behave the same way.
   */
  public void setSelectedFilters(List<FilterExt> selectedFilters) {
    this.selectedFilters.clear();
    this.selectedFilters.addAll(selectedFilters);
  }

  public void setFilterListTwo(List<FilterExt> filterListTwo) {
    this.filterListTwo.clear();
    this.filterListTwo.addAll(filterListTwo);
  }

  public void setFilterListFour(List<FilterExt> filterListFour) {
    this.filterListFour.clear();
    this.filterListFour.addAll(filterListFour);
  }

  public void setFilterListThree(List<FilterExt> filterListThree) {
    this.filterListThree.clear();
    this.filterListThree.addAll(filterListThree);
  }

  public void setFilterListOne(List<FilterExt> filterListOne) {
    this.filterListOne.clear();
    this.filterListOne.addAll(filterListOne);
  }

  public void setAdjusterItems(List<MagicFilterManager.TemplateFilter> adjusterItems) {
    this.adjusterItems.clear();
    this.adjusterItems.addAll(adjusterItems);
  }

  /**
   * Prepares group one: the selected list gets the video default set when empty, otherwise each
   * entry's adjuster is reset; then the old face filters are reset and replaced.
   */
  public void resetGroupOne(Context context) {
    if (selectedFilters.isEmpty()) {
      // Freshly built defaults need no reset, since they are new instances.
      List<FilterExt> filters = buildDefaultFilters(context, true);
      setSelectedFilters(filters);
    } else {
      for (Filter filter : selectedFilters) {
        Adjuster a = filter.getAdjuster();
        if (a != null) {
          a.resetAdjust();
        }
      }
    }
    // The null checks cover the first call, before initGroupOne has ever run; the face filters'
    // getAdjuster results are used without a null check, unlike the list entries above.
    if (groupOneSkinSmoothing != null) {
      groupOneSkinSmoothing.getAdjuster().resetAdjust();
    }
    if (groupOneSlimFace != null) {
      groupOneSlimFace.getAdjuster().resetAdjust();
    }
    if (groupOneBigEye != null) {
      groupOneBigEye.getAdjuster().resetAdjust();
    }
    if (groupOneWhitening != null) {
      groupOneWhitening.getAdjuster().resetAdjust();
    }

    // A caller still holding the old face filters keeps those instances with reset adjusters,
    // while the getters now return the new ones.
    initGroupOne();
  }

  /**
   * Group two covers two lists, filterListTwo and filterListThree, each filled with the video
   * defaults when empty or reset in place, plus both of its face filter sets.
   */
  public void resetGroupTwo(Context context) {
    if (filterListTwo.isEmpty()) {
      List<FilterExt> filters = buildDefaultFilters(context, true);
      setFilterListTwo(filters);
    } else {
      for (Filter filter : filterListTwo) {
        Adjuster a = filter.getAdjuster();
        if (a != null) {
          a.resetAdjust();
        }
      }
    }
    // Checked independently of filterListTwo, so one list can be refilled while the other is only
    // reset.
    if (filterListThree.isEmpty()) {
      List<FilterExt> filters = buildDefaultFilters(context, true);
      setFilterListThree(filters);
    } else {
      for (Filter filter : filterListThree) {
        Adjuster a = filter.getAdjuster();
        if (a != null) {
          a.resetAdjust();
        }
      }
    }

    if (groupTwoSkinSmoothing != null) {
      groupTwoSkinSmoothing.getAdjuster().resetAdjust();
    }
    if (groupTwoSlimFace != null) {
      groupTwoSlimFace.getAdjuster().resetAdjust();
    }
    if (groupTwoBigEye != null) {
      groupTwoBigEye.getAdjuster().resetAdjust();
    }
    if (groupTwoWhitening != null) {
      groupTwoWhitening.getAdjuster().resetAdjust();
    }

    if (groupTwoSecondSkinSmoothing != null) {
      groupTwoSecondSkinSmoothing.getAdjuster().resetAdjust();
    }
    if (groupTwoSecondSlimFace != null) {
      groupTwoSecondSlimFace.getAdjuster().resetAdjust();
    }
    if (groupTwoSecondBigEye != null) {
      groupTwoSecondBigEye.getAdjuster().resetAdjust();
    }
    if (groupTwoSecondWhitening != null) {
      groupTwoSecondWhitening.getAdjuster().resetAdjust();
    }

    initGroupTwo();
  }

  /**
   * Same pattern for group three, using filterListFour and a single face filter set.
   */
  public void resetGroupThree(Context context) {
    if (filterListFour.isEmpty()) {
      List<FilterExt> filters = buildDefaultFilters(context, true);
      setFilterListFour(filters);
    } else {
      for (Filter filter : filterListFour) {
        Adjuster a = filter.getAdjuster();
        if (a != null) {
          a.resetAdjust();
        }
      }
    }
    if (groupThreeSkinSmoothing != null) {
      groupThreeSkinSmoothing.getAdjuster().resetAdjust();
    }
    if (groupThreeSlimFace != null) {
      groupThreeSlimFace.getAdjuster().resetAdjust();
    }
    if (groupThreeBigEye != null) {
      groupThreeBigEye.getAdjuster().resetAdjust();
    }
    if (groupThreeWhitening != null) {
      groupThreeWhitening.getAdjuster().resetAdjust();
    }

    initGroupThree();
  }

  /**
   * filterListOne gets the photo default set when empty; then the template adjusters, camera
   * filters, previews and every tool are reset. Finally initFilters replaces the camera filters,
   * previews and tool list with new instances.
   */
  public void resetAll(Context context) {
    if (filterListOne.isEmpty()) {
      List<FilterExt> filters = buildDefaultFilters(context, false);
      setFilterListOne(filters);
    } else {
      for (Filter filter : filterListOne) {
        Adjuster a = filter.getAdjuster();
        if (a != null) {
          a.resetAdjust();
        }
      }
    }

    // Template filters are reset but not replaced; adjusterItems changes only through
    // setAdjusterItems.
    for (MagicFilterManager.TemplateFilter filter : adjusterItems) {
      Adjuster a = filter.getAdjuster();
      if (a != null) {
        a.resetAdjust();
      }
    }

    if (cameraPreview != null) {
      cameraPreview.getAdjuster().resetAdjust();
    }
    if (cameraSlimFace != null) {
      cameraSlimFace.getAdjuster().resetAdjust();
    }
    if (cameraBigEye != null) {
      cameraBigEye.getAdjuster().resetAdjust();
    }
    if (cameraWhitening != null) {
      cameraWhitening.getAdjuster().resetAdjust();
    }
    if (primaryPreview != null) {
      primaryPreview.getAdjuster().resetAdjust();
    }
    if (secondaryPreview != null) {
      secondaryPreview.getAdjuster().resetAdjust();
    }
    // The shaft tool carries two adjusters instead of the single one the other tools expose, so
    // both are reset explicitly.
    for (FilterExt filter : allFilters) {
      if (filter instanceof MoveShaftFilterExt) {
        MoveShaftFilterExt ext = (MoveShaftFilterExt) filter;
        ext.getPrimaryAdjuster().resetAdjust();
        ext.getSecondaryAdjuster().resetAdjust();
      } else {
        Adjuster a = filter.getAdjuster();
        if (a != null) {
          a.resetAdjust();
        }
      }
    }

    // Must come after the resets above: it clears allFilters and reassigns the preview and camera
    // fields, so resetting afterwards would touch only the new instances.
    initFilters(context);
  }

  /**
   * A non-static inner class with no members, so any instance needs an enclosing FilterManager2.
   */
  public class FilterToolInfo implements Serializable {

  }
}
