/*
 * Builds the recorder's filter chain and drives preset switching on it. With a sticker filter, the
 * root CVInfoLineGroupFilter holds a face beauty line, a split line wrapping a SplitChangeFilter,
 * a sticker line and a final pass-through. Without one, the root group is empty and splitFilter
 * stays null. Swipes call changeFilterIndex, which picks the presets on either side, sets their
 * intensities and passes them with a mix to the split filter. Filters it gets back are queued for
 * destruction. The remaining setters tune the beauty filters built here and are skipped when those
 * are absent.
 */
package com.mm.mediasdk.filters;

import android.content.Context;

import com.cosmos.mdlog.MDLog;
import com.immomo.moment.recorder.MomoRecorder;
import com.immomo.moment.recorder.MultiRecorder;
import com.mm.mediasdk.RecorderConstants;
import com.mm.mediasdk.bean.MRSDKConfig;
import com.mm.mediasdk.filters.getter.IRecorderFilterGroupGetter;
import com.mm.mediasdk.filters.operator.IRecorderRootFilterOperator;
import com.mm.mediasdk.filters.operator.impl.RecorderRootOperator;
import com.mm.mediasdk.utils.FilterUtils;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.filtermanager.SplitChangeFilter;
import com.momo.mcamera.mask.AISkinWhiteningFilter;
import com.momo.mcamera.mask.BaseSkinComposeFilter;
import com.momo.mcamera.mask.BeautyFace;
import com.momo.mcamera.mask.BigEyeFilter;
import com.momo.mcamera.mask.BodyWarpFilter;
import com.momo.mcamera.mask.CXSkinBeautyManger;
import com.momo.mcamera.mask.FaceBlushFilter;
import com.momo.mcamera.mask.FaceWarpFilter;
import com.momo.mcamera.mask.NormalFilter;
import com.momo.mcamera.mask.StickerAdjustFilter;
import com.momo.mcamera.mask.VersionType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

/**
 * 处理filter的调用逻辑
 */
public final class RecorderFilterController implements IRecorderFilterGroupGetter {
    /**
     * The recorder, multi-recorder and pipeline are optional destinations; recycleFilter queues a
     * discarded filter on the first one that is set, in that order.
     */
    public FastImageProcessingPipeline pipeline;
    public MomoRecorder recorder;
    public MultiRecorder multiRecorder;
    public FilterListener callback;
    public CVInfoLineGroupFilter rootGroup;
    public SplitChangeFilter splitFilter;
    /**
     * The pair of presets given to the split filter; after a swipe settles, previousFilter is a
     * new pass-through.
     */
    public BasicFilter currentFilter;
    public BasicFilter previousFilter;
    public boolean enabled;
    /**
     * Default intensity for a newly reached preset; currentIntensity holds the value last set
     * through setFilterIntensity.
     */
    public float intensity = 1;
    private MRSDKConfig config;
    private StickerAdjustFilter stickerFilter;
    private List<BasicFilter> filterList;

    /** 做了瘦脸大眼 */
    private FaceWarpFilter faceWarpFilter;
    private BigEyeFilter bigEyeFilter;
    private BodyWarpFilter bodyWarpFilter;

    /** 做了美颜 腮红 美白 */
    private BaseSkinComposeFilter skinBeautyFilter;
    private CXSkinBeautyManger skinBeautyManager;
    private AISkinWhiteningFilter whiteningFilter;

    private FaceBlushFilter faceBlushFilter;
    private boolean whiteningEnabled = false;
    /**
     * Never changed after this, so blush is built whenever there is a sticker filter, starting at
     * intensity 0.
     */
    private boolean blushEnabled = true;

    private boolean verticalSplit = false;

    private float currentIntensity = 1;
    private int currentIndex;
    /**
     * Starts at -1, which no accepted index equals, so the first settled swipe counts as reaching
     * a new preset.
     */
    private int lastIndex = -1;

    /** 滤镜列表 */
    private List<MMPresetFilter> presetFilters;

    /** 上下切换处理逻辑 */
    private boolean shouldCreateNew = true;

    private SingleLineGroupFilterPlus faceBeautyLine;
    private SingleLineGroupFilterPlus splitLine;
    private SingleLineGroupFilterPlus stickerLine;

    private IRecorderRootFilterOperator rootOperator;

    /**
     * Minimal chain: the root group holds only a split filter seeded with two pass-through filters
     * at mix 0. No lines are built, and config and rootOperator stay null.
     */
    public RecorderFilterController(List<MMPresetFilter> presetFilters) {
        this.presetFilters = presetFilters;
        this.currentIndex = 0;
        filterList = new CopyOnWriteArrayList<>();
        splitFilter = new SplitChangeFilter(new NormalFilter(), new NormalFilter());
        splitFilter.changeMix(0);
        filterList.add(splitFilter);
        rootGroup = new CVInfoLineGroupFilter(filterList);
    }

    public RecorderFilterController(Context context, StickerAdjustFilter stickerFilter, List<MMPresetFilter> presetFilters) {
        this(context, stickerFilter, presetFilters, new MRSDKConfig.Builder(null).build());
    }

    public RecorderFilterController(Context context, StickerAdjustFilter stickerFilter, List<MMPresetFilter> presetFilters, MRSDKConfig config) {
        this.config = config;
        this.stickerFilter = stickerFilter;
        // Whitening is forced on here, so every sticker chain includes it.
        this.whiteningEnabled = true;

        this.presetFilters = presetFilters;
        this.currentIndex = 0;
        filterList = new CopyOnWriteArrayList<>();
        if (this.stickerFilter != null) {
            /** 面部美化单线组 */
            List<BasicFilter> faceFilterList = new CopyOnWriteArrayList<>();
            faceWarpFilter = new FaceWarpFilter();
            faceFilterList.add(faceWarpFilter);

            bigEyeFilter = new BigEyeFilter();
            faceFilterList.add(bigEyeFilter);
            // Buffing type picks the skin version: AILightweightBuffing gives VersionType1,
            // AIBuffing gives VersionType2, and any other value gives VersionType3.
            skinBeautyManager = new CXSkinBeautyManger(context, config.getBuffingType() == RecorderConstants.BuffingType.AILightweightBuffing ? VersionType.CXSkinVersion.VersionType1 : config.getBuffingType() == RecorderConstants.BuffingType.AIBuffing ? VersionType.CXSkinVersion.VersionType2 : VersionType.CXSkinVersion.VersionType3);
            skinBeautyFilter = skinBeautyManager.getSkinBeautyFilter();
            // Buffing starts at level 0.25 until setSkinLevel changes it.
            skinBeautyManager.setSkinLevel(0.25f);
            faceFilterList.add(skinBeautyFilter);

            if (whiteningEnabled) {
                whiteningFilter = new AISkinWhiteningFilter();
                // Only the filter returned by getSkinWhiteningFilter joins the line, while the
                // wrapper is kept for setSkinLightLevel. OldWhitening selects VersionType2 and any
                // other type selects VersionType1.
                faceFilterList.add(whiteningFilter.getSkinWhiteningFilter(context, config.getWhiteningType() == RecorderConstants.WhiteningType.OldWhitening ? VersionType.CXSkinVersion.VersionType2 : VersionType.CXSkinVersion.VersionType1));
            }

            if (blushEnabled) {
                faceBlushFilter = new FaceBlushFilter();
                faceBlushFilter.setIntensity(0);
                faceFilterList.add(faceBlushFilter);
            }

            bodyWarpFilter = new BodyWarpFilter();
            faceFilterList.add(bodyWarpFilter);

            // Members keep list order: warp, big eye, buffing, whitening, blush, body warp.
            // updateFaceBeauty may later remove the first two or re-add them at the head.
            faceBeautyLine = new FaceLineGroupFilter(faceFilterList);
            filterList.add(faceBeautyLine);

            /** 侧滑切换单线组 */
            splitFilter = new SplitChangeFilter(new NormalFilter(), new NormalFilter());
            splitFilter.changeMix(0);
            List<BasicFilter> splitFilterList = new CopyOnWriteArrayList<>();
            splitFilterList.add(splitFilter);
            splitLine = new FaceLineGroupFilter(splitFilterList);
            filterList.add(splitLine);

            /** 贴纸单线组 */
            List<BasicFilter> stickerFilterList = new CopyOnWriteArrayList<>();
            stickerFilterList.add(this.stickerFilter);
            stickerLine = new FaceLineGroupFilter(stickerFilterList);
            filterList.add(stickerLine);

            filterList.add(new NormalFilter());
        }
        rootGroup = new CVInfoLineGroupFilter(filterList);
        rootOperator = new RecorderRootOperator(rootGroup);
    }

    /**
     * Sets up the pair for a swipe in progress. Up pairs preset currentIndex + 1 as current with
     * currentIndex as previous. Down pairs currentIndex with the preset before it, wrapping to the
     * last preset at index 0. Either way, currentIndex keeps currentIntensity and its neighbour
     * gets the default intensity. Example: with 5 presets and currentIndex 0, a down swipe gives
     * current 0 and previous 4.
     */
    private void updateAdjacentFilters(boolean up) {
        if (up) {
            currentFilter = FilterUtils.getFilterGroupByIndex(currentIndex + 1, presetFilters);
            previousFilter = FilterUtils.getFilterGroupByIndex(currentIndex, presetFilters);

            if (currentFilter != null && currentFilter instanceof SingleLineGroupFilter) {
                ((SingleLineGroupFilter) currentFilter).setIntensity(intensity);
            }
            if (previousFilter != null && previousFilter instanceof SingleLineGroupFilter) {
                ((SingleLineGroupFilter) previousFilter).setIntensity(currentIntensity);
            }

        } else {
            currentFilter = FilterUtils.getFilterGroupByIndex(currentIndex, presetFilters);
            if (currentIndex == 0) {
                previousFilter = FilterUtils.getFilterGroupByIndex(presetFilters.size() - 1, presetFilters);
            } else {
                previousFilter = FilterUtils.getFilterGroupByIndex(currentIndex - 1, presetFilters);
            }

            if (currentFilter != null && currentFilter instanceof SingleLineGroupFilter) {
                ((SingleLineGroupFilter) currentFilter).setIntensity(currentIntensity);
            }
            if (previousFilter != null && previousFilter instanceof SingleLineGroupFilter) {
                ((SingleLineGroupFilter) previousFilter).setIntensity(intensity);
            }
        }
    }

    /**
     * Direction of the last call; any change of direction rebuilds the pair.
     */
    private boolean lastUp = false;

    /**
     * 切换滤镜索引，按滑动比例混合相邻滤镜
     */
    public final void changeFilterIndex(int index, boolean up, float ratio) {
        MDLog.d("media", "index is "+index +" up is "+up+" current ratio "+ratio +" sameAsBefore "+ lastUp +" shouldCreateNew "+shouldCreateNew );
        // Negative indices leave all state unchanged.
        if (index < 0) {
            return;
        }

        currentIndex = index;
        // Three cases. A ratio of 0 or 1 in the same direction means the swipe has settled, so the
        // preset at index is paired with a pass-through. A mid-swipe call in the same direction
        // rebuilds the pair only if the swipe had settled before. A direction change always
        // rebuilds it. Example: (2, up, 0.3), (2, up, 0.6), (2, up, 1.0) rebuilds once and then
        // settles.
        if (lastUp == up) {
            if (ratio == 0.f || ratio == 1.f) {
                shouldCreateNew = true;
                currentFilter = FilterUtils.getFilterGroupByIndex(index, presetFilters);
                previousFilter  = new NormalFilter();
                // Forcing ratio to 1 makes the mix below 1 - 1 = 0, the value the constructors
                // start the split filter with.
                ratio = 1.0f;
                // A newly reached preset gets the default intensity; coming back to the same index
                // keeps the intensity set with setFilterIntensity.
                if (currentFilter != null && currentFilter instanceof SingleLineGroupFilter && lastIndex != index) {
                    ((SingleLineGroupFilter) currentFilter).setIntensity(intensity);
                } else {
                    if (currentFilter != null && currentFilter instanceof SingleLineGroupFilter) {
                        ((SingleLineGroupFilter) currentFilter).setIntensity(currentIntensity);
                    }
                }
                lastIndex = index;
            } else if(shouldCreateNew) {
                shouldCreateNew = false;
                updateAdjacentFilters(up);
            }
        } else {
            lastUp = up;
            shouldCreateNew = false;
            updateAdjacentFilters(up);
        }

        if (splitFilter != null) {
            ArrayList<BasicFilter> recycleFilterList;
            // Argument order follows split orientation; each filter that changeFilter returns is
            // queued through recycleFilter.
            if (verticalSplit) {
                recycleFilterList = splitFilter.changeFilter(currentFilter, previousFilter);
            } else {
                recycleFilterList = splitFilter.changeFilter(previousFilter, currentFilter);
            }
            // Mix is the complement of the swipe ratio: a ratio of 0.3 gives 0.7.
            float progress = 1 - ratio;
            splitFilter.changeMix(progress);
            for (BasicFilter filter : recycleFilterList) {
                recycleFilter(filter);
            }
        }
    }

    public final void setSkinLevel(float progress) {
        if (skinBeautyFilter != null && skinBeautyManager != null) {
            skinBeautyManager.setSkinLevel(progress);
        }
    }

    public final void setEyeScale(float progress) {
        if (bigEyeFilter != null) {
            bigEyeFilter.setEyeScale(progress);
        }
    }

    /**
     * 美白，控制下美白的强度不要到0.3
     */
    public final void setSkinLightLevel(float progress) {
        if (whiteningFilter != null) {
            // Example: progress 1.0 becomes 0.3, and progress 0.5 becomes 0.15.
            whiteningFilter.setSkinLightLevel(progress * 0.3f);
        }
    }

    /**
     * 设置滤镜强度
     */
    public final void setFilterIntensity(float progress) {
        // currentIntensity changes only when the current filter accepts the value. It is reapplied
        // when a swipe settles back on the same index, and the preset at currentIndex keeps it
        // during a swipe.
        if (currentFilter != null && currentFilter instanceof SingleLineGroupFilter) {
            ((SingleLineGroupFilter) currentFilter).setIntensity(progress);
            currentIntensity = progress;
        }
    }

    public final void setVerticalSplit(boolean verticalSplit) {
        if (splitFilter != null) {
            // Without a split filter, the orientation flag is not stored either.
            this.verticalSplit = verticalSplit;
            splitFilter.setVSplit(verticalSplit);
        }
    }

    public final void recycleFilter(BasicFilter filter) {
        // A null filter, or one with no destination (callback set and no recorder or pipeline), is
        // not queued anywhere.
        if (filter != null) {
            if (recorder != null) {
                recorder.addFilterToDestory(filter);
            } else if (multiRecorder != null) {
                multiRecorder.addFilterToDestroy(filter);
            } else if (pipeline != null) {
                pipeline.addFilterToDestroy(filter);
            } else if (callback == null && rootGroup != null) {
                // 设置了callback时这里不回收
                rootGroup.addFilterToDestroy(filter);
            }
        }
    }

    public final void recycleStashedFilters() {
        // Needs splitFilter, which is null when the four-argument constructor gets no sticker
        // filter.
        List<BasicFilter> stashedFilterList = splitFilter.unStash();
        for (BasicFilter f :
                stashedFilterList) {
            recycleFilter(f);
        }
    }

    /**
     * 美颜相关
     */
    public final void updateFaceBeauty(boolean isSingle, BeautyFace beautyFace) {
        // Without a sticker filter there is no face beauty line, so nothing changes.
        if (rootGroup == null || faceBeautyLine == null) {
            return;
        }
        // isSingle with a null beautyFace takes the restore branch, like the multi-face case.
        if (isSingle && beautyFace != null) {
            float bigEye = beautyFace.getBigEyeValue();
            float shrinkFace = beautyFace.getThinFaceValue();

            // With a single face and any big-eye or thin-face value, the big-eye and face-warp
            // filters are taken out of the line. Otherwise they are put back at the head when
            // missing.
            if (bigEye > 0 || shrinkFace > 0) {
                if (bigEyeFilter != null) {
                    faceBeautyLine.removeFilterFromLine(bigEyeFilter);
                    // Clearing the fields lets the restore branches build fresh instances, and
                    // makes setEyeScale do nothing in the meantime.
                    bigEyeFilter = null;
                }
                if (faceWarpFilter != null) {
                    faceBeautyLine.removeFilterFromLine(faceWarpFilter);
                    faceWarpFilter = null;
                }
            } else {
                if (bigEyeFilter == null) {
                    bigEyeFilter = new BigEyeFilter();
                    faceBeautyLine.addHeadFilter(bigEyeFilter);
                }

                if (faceWarpFilter == null) {
                    faceWarpFilter = new FaceWarpFilter();
                    faceBeautyLine.addHeadFilter(faceWarpFilter);
                }
            }
        } else {
            if (bigEyeFilter == null) {
                bigEyeFilter = new BigEyeFilter();
                faceBeautyLine.addHeadFilter(bigEyeFilter);
            }

            if (faceWarpFilter == null) {
                faceWarpFilter = new FaceWarpFilter();
                faceBeautyLine.addHeadFilter(faceWarpFilter);
            }
        }
    }

    @Override
    public SingleLineGroupFilterPlus getFaceBeautySingleLineGroup() {
        // The three line getters return null unless a sticker filter was given, since the lines
        // are built only then.
        return faceBeautyLine;
    }

    @Override
    public SingleLineGroupFilterPlus getSplitSingleLineGroup() {
        return splitLine;
    }

    @Override
    public SingleLineGroupFilterPlus getStickerSingleLineGroup() {
        return stickerLine;
    }

    @Override
    public IRecorderRootFilterOperator getRootFilterOperator() {
        return rootOperator;
    }

    /**
     * Declares no methods; only whether callback is null matters, and only in recycleFilter.
     */
    public interface FilterListener {
    }
}
