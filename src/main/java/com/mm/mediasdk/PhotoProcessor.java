/*
 * Edits one still photo on a GL texture view: the source bitmap runs through a beauty filter group
 * to a screen endpoint, and face and body analysis stored in mmcvInfo is handed to that group
 * before each frame. init must run first, since it builds the pipeline, the filter controller and
 * the source that later calls use. The beauty, warp and segmentation setters update shared state
 * and the filter line, then request a re-render. startImageProcess appends an overlay and flags a
 * capture; saving, the processing flag and the listener callbacks are handled later in
 * imageTransformListener, and release tears everything down.
 */
package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.core.glcore.config.MediaModuleGlobalConfig;
import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.core.glcore.util.BitmapPrivateProtocolUtil;
import com.core.glcore.util.BodyLandHelper;
import com.core.glcore.util.SegmentHelper;
import com.cosmos.mdlog.MDLog;
import com.immomo.moment.mediautils.BodyWarpProcessor;
import com.immomo.resdownloader.manager.ModelResourceManager;
import com.mm.mediasdk.filters.FaceSegmentGroupFilter;
import com.mm.mediasdk.filters.RecorderFilterController;
import com.mm.mediasdk.log.LogAnalyzeSwitch;
import com.mm.mediasdk.log.cache.EditPhotoLogHolder;
import com.mm.mediasdk.render.ImageRenderPipeline;
import com.mm.mediasdk.utils.FilterUtils;
import com.mm.mediasdk.utils.ImageUtil;
import com.mm.mediasdk.utils.UIUtils;
import com.mm.mmutil.FileUtil;
import com.momo.mcamera.dokibeauty.DokiSingleLineGroupFilter;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.StickerAdjustFilter;
import com.momocv.bodylandmark.BodyLandmarkPostInfo;
import com.momocv.videoprocessor.VideoProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import project.android.imageprocessing.FastImageGLTextureView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.ImageResourceInput4GLTexureView;
import project.android.imageprocessing.output.ScreenEndpoint;

public final class PhotoProcessor implements IImageProcess{

	private FastImageGLTextureView glView;
	private ImageRenderPipeline renderPipeline;
	private RecorderFilterController filterChain;

	private ImageResourceInput4GLTexureView imageInput;
	private DokiSingleLineGroupFilter beautyFilter;
	private ScreenEndpoint screenEndpoint = null;
	private StickerAdjustFilter stickerFilter;
	/**
	 * Passed to the filter controller in init; initFilters changes its contents in place and keeps
	 * this same list object.
	 */
	private List<MMPresetFilter> presetFilters = new CopyOnWriteArrayList<>();
	private int imageWidth, imageHeight;

	/**
	 * Set to true by startImageProcess and back to false in the capture listener, whether or not
	 * the save succeeded; isProcessing reports it.
	 */
	private AtomicBoolean processing = new AtomicBoolean(false);

	private BodyWarpProcessor bodyWarpProcessor = null;
	private BodyLandmarkPostInfo bodyLandmarkInfo;


	private Bitmap sourceBitmap;
	private String savePath;
	private IImageProcess.ImageProcessListener processListener;

	/**
	 * 获取图片是否再处理中
	 * @return 处理中true  处理完成false
	 */
	@Override
	public final boolean isProcessing() {
		return processing.get();
	}

	@Override
	public final boolean init(Context context, String path, FastImageGLTextureView glView, String savePath){
		//把图片加载到内存里，并且进行缩放
		int destWidth = 720, destHeight = 1280;
		// The decode target is the screen size capped at 720x1280; for example, a 1080x2340 screen
		// gives 720x1280, and a 640x1136 screen stays as it is.
		int screenWidth = UIUtils.getScreenWidth();
		int screenHeight = UIUtils.getScreenHeight();
		if (screenWidth > destWidth) {
			screenWidth = destWidth;
		}
		if (screenHeight > destHeight) {
			screenHeight = destHeight;
		}

		Bitmap bitmap;
		// A bitmap from BitmapPrivateProtocolUtil is used as returned, and only the file fallback
		// is scaled to the capped size. If both return null, init returns false and nothing is set
		// up.
		if((bitmap = BitmapPrivateProtocolUtil.getBitmap(path)) == null){
			bitmap = ImageUtil.loadResizedImage(new File(path), screenWidth, screenHeight);
		}
		if (bitmap != null) {
			return this.init(context, bitmap, glView, savePath);
		}else{
			return false;
		}
	}


	/**
	 * Builds the whole chain for srcBitmap: imageInput feeds beautyFilter (the controller's root
	 * group), which draws to screenEndpoint, and renderPipeline drives them all. It always returns
	 * true and keeps the bitmap as the source that updateSourceImage and release later recycle.
	 */
	@Override
	public final boolean init(Context context, Bitmap srcBitmap, FastImageGLTextureView glView, String savePath) {
		this.savePath = savePath;
		this.glView = glView;
		this.sourceBitmap = srcBitmap;
		stickerFilter = new StickerAdjustFilter(context);
		filterChain = new RecorderFilterController(context, stickerFilter, presetFilters);
		filterChain.enabled = true;

		if (filterChain.splitFilter != null) {
			filterChain.splitFilter.changeMix(1.0F);
		}
		// Starts from filter index -1 at intensity 0; changeToFilter replaces this selection.
		filterChain.changeFilterIndex(-1, true, 0.0F);
		beautyFilter = filterChain.rootGroup;

		imageWidth = sourceBitmap.getWidth();
		imageHeight = sourceBitmap.getHeight();
		{
			// 设置美颜
			renderPipeline = new ImageRenderPipeline();
			glView.setPipeline(renderPipeline);

			// Display texture using ScreenEndpoint.
			imageInput = new ImageResourceInput4GLTexureView(glView, sourceBitmap);
			screenEndpoint = new ScreenEndpoint(renderPipeline);
			beautyFilter.addTarget(screenEndpoint);
			imageInput.addTarget(beautyFilter);

			renderPipeline.addRootRenderer(imageInput);

			renderPipeline.startRendering();
			renderPipeline.imageTransformListener = new ImageRenderPipeline.ImageTransformListener() {

				@Override
				public void onImageTransformed(Bitmap bitmap) {
					// saveBitmapToFile returns an empty string on failure, after it has told the
					// listener onProcessFailed; nothing is logged or completed then.
					String path = saveBitmapToFile(bitmap);//写完图片之后
					// The captured bitmap is recycled here, after its JPEG has been written.
					if (isBitmapUsable(bitmap)) {
						bitmap.recycle();
					}
					// processing is cleared before the early return, so a failed save also ends
					// the processing state.
					processing.set(false);
					if (path.isEmpty()) {
						return;
					}
					EditPhotoLogHolder.getLogData().setPhotoFileSize(new File(path).length());
					EditPhotoLogHolder.getLogData().setPhotoFileWidth(bitmap.getWidth());
					EditPhotoLogHolder.getLogData().setPhotoFileHeight(bitmap.getHeight());
					EditPhotoLogHolder.getLogData().setPhotoFileFormat("JPGE");
					LogAnalyzeSwitch.logPhotoSaved();

					if (processListener != null) {
						processListener.onProcessCompleted(path);
					}
				}
			};

			renderPipeline.beautyRenderStateListener = new ImageRenderPipeline.BeautyRenderStateListener() {
				@Override
				public void onBeforeRender() {
					if (null != beautyFilter) {
						if (null != mmcvInfo) {
							MDLog.i("EditProcess", "image before rending image !!!!!!!!!!");
							beautyFilter.setMMCVInfo(mmcvInfo);
						}
					}
				}
			};
		}
		{
			this.filterChain.pipeline = renderPipeline;

		}

		// 初始化当前参数信息
		EditPhotoLogHolder.getLogData().setPhotoOriginWidth(imageWidth);
		EditPhotoLogHolder.getLogData().setPhotoOriginHeight(imageHeight);
		EditPhotoLogHolder.getLogData().setPhotoDetectBodyJoint(true);
		EditPhotoLogHolder.getLogData().setPhotoDetectFace(true);

		return true;
	}

	@Override
	public final void updateSourceImage(Bitmap bitmap) {
		// A bitmap that failed to decode leaves the current source in place.
		if (bitmap == null) {
			return;
		}
		imageInput.setImage(bitmap);
		if (!this.sourceBitmap.isRecycled()) {
			this.sourceBitmap.recycle();
		}
		this.sourceBitmap = bitmap;
		imageWidth = sourceBitmap.getWidth();
		imageHeight = sourceBitmap.getHeight();
		screenEndpoint.setRenderSize(this.glView.getLayoutParams().width, this.glView.getLayoutParams().height);
		// forceReload makes updateBigEyeAndThin rebuild the RGB copy, the face frame, the params
		// and mmcvInfo from the new bitmap. The null bodyFrameInfo makes the next body update
		// rebuild its frame. Without both, analysis would keep reading the old pixels.
		forceReload = true;
		bodyFrameInfo = null;
		updateBigEyeAndThin(bigEyeScale, thinFaceScale);
		forceReload = false;
		renderPipeline.startRendering();
		this.glView.requestRender();

	}
	@Override
	public final void onResume() {
		if (glView != null) {
			glView.requestRender();
		}
	}
	/**
	 * 清除分割虚化信息
	 */
	@Override
	public final void clearSegmentBackground() {
		// Takes both kinds of segment filter off the beauty line. segmentEnabled stays set, so
		// later face analysis still configures SegmentHelper.
		if (beautyFilter != null) {
			if (backgroundFilter != null) {
				beautyFilter.removeFilterFromLine(backgroundFilter);
				backgroundFilter = null;
			}
		}

		if (beautyFilter != null) {
			if (segmentFilter != null) {
				beautyFilter.removeFilterFromLine(segmentFilter);
				segmentFilter = null;
			}
		}

		if (glView != null) {
			glView.requestRender();
		}
	}

	/**
	 * 切换背景虚化
	 */
	@Override
	public final void setSegmentBackground(Bitmap background) {
		// The background group filter is created once and appended to the end of the beauty line;
		// later calls only swap its bitmap. Before init, beautyFilter is null, so nothing is
		// created.
		if (backgroundFilter == null) {
			if (beautyFilter != null) {
				backgroundFilter = new FaceSegmentGroupFilter();
				beautyFilter.addEndFilter(backgroundFilter);
			}
		}

		if (backgroundFilter != null) {
			backgroundFilter.setBitmap(background);
		}
		// A custom segment filter and the background filter are never on the line together, so the
		// custom one is dropped here.
		if (segmentFilter != null) {
			beautyFilter.removeFilterFromLine(segmentFilter);
			segmentFilter = null;
		}

		applySegmentMode();
	}

	@Override
	public final void switchSegmentFilter(BasicFilter segmentFilter) {
		// Replaces any background filter or earlier custom filter with segmentFilter, appended at
		// the end of the beauty line, and then turns segmentation on.
		if (beautyFilter == null) {
			return;
		}

		if (backgroundFilter != null) {
			beautyFilter.removeFilterFromLine(backgroundFilter);
			backgroundFilter = null;
		}

		if (this.segmentFilter != null) {
			beautyFilter.removeFilterFromLine(this.segmentFilter);
			this.segmentFilter = null;
		}

		this.segmentFilter = segmentFilter;
		beautyFilter.addEndFilter(segmentFilter);
		applySegmentMode();
	}

	@Override
	public final void updateSourceImage(String path){
		updateSourceImage(BitmapFactory.decodeFile(path));
	}

	@Override
	public final void initFilters(List<MMPresetFilter> gLFilters) {
		// A null list is rejected with a RuntimeException; an empty list is accepted.
		if (gLFilters == null) {
			throw new RuntimeException("滤镜列表不可设置为空");
		}

		this.presetFilters.clear();
		this.presetFilters.addAll(gLFilters);
	}

	@Override
	public final synchronized void changeToFilter(int index, boolean animatedTransition, float intensity){
		// The switch is bracketed by pauseRendering and startRendering before a frame is
		// requested, the same pattern setFilterIntensity and reportBeautyParams use.
		renderPipeline.pauseRendering();
		filterChain.changeFilterIndex(index, animatedTransition, intensity);
		renderPipeline.startRendering();

		glView.requestRender();
	}

	@Override
	public final void setFilterOrientation(boolean vertical) {
		if (filterChain != null) {
			filterChain.setVerticalSplit(vertical);
		}
	}

	@Override
	public final synchronized void setSkinLevel(float level) {
		// Does nothing when the build has no CV support or before init. If no face analysis has
		// run yet, it runs one first so the skin effect has mmcvInfo; retryCount is reset so that
		// run gets its full set of retries.
		if (!isCvDisabled()){
			retryCount = 0;
			if (filterChain == null) {
				return;  // 尚未初始化完成
			}
			if (mmcvInfo == null) {
				updateBigEyeAndThin(bigEyeScale, thinFaceScale);
			}
			filterChain.setSkinLevel(level);
			skinLevel = level;
			reportBeautyParams();
		}
	}

	@Override
	public final synchronized void setSkinLightingLevel(float level) {
		if (!isCvDisabled()){
			retryCount = 0;
			if (filterChain == null) {
				return;  // 尚未初始化完成
			}
			if (mmcvInfo == null) {
				updateBigEyeAndThin(bigEyeScale, thinFaceScale);
			}
			filterChain.setSkinLightLevel(level);
			skinLightingLevel = level;
			reportBeautyParams();
		}

	}


	@Override
	public final synchronized void setFilterIntensity(float intensity) {
		if (filterChain != null) {
			filterChain.setFilterIntensity(intensity);
		}
		if (beautyFilter != null) {
			renderPipeline.pauseRendering();
			renderPipeline.startRendering();
			glView.requestRender();
		}
	}

	@Override
	public final synchronized void setNextDefaultIntensity(float intensity) {
		if (filterChain != null) {
			// Only stores the controller's intensity field; nothing is re-rendered.
			filterChain.intensity = intensity;
		}
	}

	@Override
	public final synchronized void setSkinAndLightingLevel(float skinSmoothLevel, float lightSmoothLevel) {
		// Same as setSkinLevel and setSkinLightingLevel together, with a single re-render for both
		// values.
		if (!isCvDisabled()){
			if (filterChain == null) {
				return;  // 尚未初始化完成
			}
			if (mmcvInfo == null) {
				updateBigEyeAndThin(bigEyeScale, thinFaceScale);
			}
			filterChain.setSkinLevel(skinSmoothLevel);
			filterChain.setSkinLightLevel(lightSmoothLevel);
			skinLevel = skinSmoothLevel; skinLightingLevel = lightSmoothLevel;
			reportBeautyParams();
			retryCount = 0;
		}

	}

	@Override
	public final synchronized void updateBigEye(float bigEyeScale) {
		updateBigEyeAndThin(bigEyeScale, thinFaceScale);
	}

	@Override
	public final synchronized void updateThinFace(float thinFaceScale) {
		updateBigEyeAndThin(bigEyeScale, thinFaceScale);
	}

	/**
	 * Last requested warp scales. updateBigEye and updateThinFace each pass the other stored value
	 * back unchanged.
	 */
	private float bigEyeScale, thinFaceScale;//大眼瘦脸
	/**
	 * True when the module config reports no CV support, and it logs each time that happens. The
	 * skin, face-warp and body-warp methods check it first.
	 */
	private static boolean isCvDisabled() {
		boolean hasCV = MediaModuleGlobalConfig.hasCV();
		if (!hasCV) {
			MDLog.i("ImageProcess", "本包没有开启人脸相关功能！！！");
		}
		return !hasCV;
	}

	/**
	 * Runs face detection on an RGB copy of the source bitmap, stores the warp scales and merges
	 * the result into mmcvInfo. With no face found it calls itself until retryCount passes 5; from
	 * 0 that is six ProcessFrame runs, each adding one to faceDetectTimes. For example, three such
	 * calls reach 18 and a fourth adds two to reach 20. From then on every call returns before
	 * storing the new scales, and only a detected face resets the count.
	 */
	@Override
	public final synchronized void updateBigEyeAndThin(float bigEyeScale, float thinFaceScale) {
		if (!isCvDisabled()){

			// Logs the scales stored before this call, not the new arguments.
			MDLog.i("ImageProcess", "updateBigEyeAndThin %f - %f", this.bigEyeScale, this.thinFaceScale);
			if (faceDetectTimes >= MAX_FACEDETECT_TIMES) {
				MDLog.i("ImageProcess", "已经达到最大检测次数 %d !,不再检测人脸信息，所有人脸相关操作失败", MAX_FACEDETECT_TIMES);
				return;
			}


			this.bigEyeScale = bigEyeScale;
			this.thinFaceScale = thinFaceScale;
			if (retryCount > 5) {
				return;
			}

			// The RGB copy and the face frame are built once per source image and rebuilt only
			// under forceReload. The row stride imageWidth*4 is 2880 bytes for a 720-wide image.
			if (frameRgbData== null || forceReload) {
				frameRgbData = ImageUtil.bitmap2RGB(sourceBitmap);
			}
			// 准备人脸frame
			if (faceFrameInfo == null || forceReload) {
				faceFrameInfo = new MMFrameInfo();
				faceFrameInfo.setFormat(4);
				faceFrameInfo.setWidth(sourceBitmap.getWidth());
				faceFrameInfo.setHeight(sourceBitmap.getHeight());
				faceFrameInfo.setDataPtr(frameRgbData);
				faceFrameInfo.setDataLen(frameRgbData.length);
				faceFrameInfo.setStep_(imageWidth * 4);
			}
			// 准备参数params
			if (paramsInfo == null || forceReload) {
				paramsInfo = new MMParamsInfo(1);
			}
			// Params are reset on every call even when the object is reused. Only the two warp
			// levels change: thin face goes in level 1 and big eye in level 2.
			paramsInfo.setRotateDegree(0);
			paramsInfo.setRestoreDegree(0);
			paramsInfo.setFlipedShow(false);
			paramsInfo.setBeautySwitch(true);
			paramsInfo.setSkinSwitch(true);
			paramsInfo.setDetect_single_frame(true);
			paramsInfo.setAsynchronousFaceDetect(false);
			paramsInfo.setWarpType(9);  // 就写死了在里面，其它地方不需要写
			paramsInfo.setWarpLevel1(this.thinFaceScale);
			paramsInfo.setWarpLevel2(this.bigEyeScale);
			paramsInfo.setFaceDetectDebugOn(false);
			paramsInfo.setUse_npd(false);

			if (videoProcessor == null) {
				videoProcessor = new VideoProcessor();
			}

			// Both model files must be present and valid. If either is missing, modelPaths is
			// nulled, nothing loads and faceModelLoaded stays false, so the lookup is tried again
			// on the next call.
			if (!faceModelLoaded) {
				modelPaths = new ArrayList<String>();
				File aFile;
				aFile = ModelResourceManager.getInstance().getResource("mmcv_android_mace_fd_model");
				if (aFile != null && FileUtil.isValidFile(aFile)) {
					modelPaths.add(aFile.getAbsolutePath());
				}

				aFile = ModelResourceManager.getInstance().getResource("mmcv_android_fa_model");
				if (aFile != null && FileUtil.isValidFile(aFile)) {
					modelPaths.add(aFile.getAbsolutePath());
				}

				if (modelPaths.size() != 2) {
					modelPaths = null;
				}
				if(modelPaths != null && modelPaths.size() >= 2 ){
					faceModelLoaded = videoProcessor.LoadModel(modelPaths.get(0), modelPaths.get(1));
				}

			}
			// 调用sdk美颜
			MMCVInfo tmpInfo = new MMCVInfo();
			// Detection writes into a fresh MMCVInfo, which is then given zero rotation, a
			// non-front camera, and the RGB data and size.
			videoProcessor.ProcessFrame(faceFrameInfo.getFrame(), paramsInfo.getParams(), tmpInfo.getVideoInfo());
			tmpInfo.adjustMMCVInfo(9);
			tmpInfo.setFrontCamera(false);
			tmpInfo.setCameraDegree(0);
			tmpInfo.setRestoreDegree(0);
			tmpInfo.setFrameData(frameRgbData);
			tmpInfo.setWidth(imageWidth);
			tmpInfo.setHeight(imageHeight);
			// The first result, or the first one after a source swap, becomes mmcvInfo. Otherwise
			// only the warp points are copied, so other fields on the existing object, such as the
			// body warp info, are kept.
			if (mmcvInfo == null || forceReload) {
				mmcvInfo = tmpInfo;
			}else{
				mmcvInfo.dstWarpPoints = tmpInfo.dstWarpPoints;
				mmcvInfo.srcWarpPoints = tmpInfo.srcWarpPoints;
			}

			// Once applySegmentMode has turned segmentation on, each analysis passes the image
			// size and zero rotation to SegmentHelper and turns video mode off on mmcvInfo.
			if (segmentEnabled) {//人像分割预处理
				File aFile;
				if (!segmentModelLoaded) {
					aFile = ModelResourceManager.getInstance().getResource("mmcv_android_mace_moment_sg_model");
					if (aFile != null && FileUtil.isValidFile(aFile)) {
						SegmentHelper.setModelPath(aFile.getAbsolutePath());
					}
				}
				SegmentHelper.setWidth(sourceBitmap.getWidth());
				SegmentHelper.setHeight(sourceBitmap.getHeight());
				SegmentHelper.setRotateDegree(0);
				SegmentHelper.setRestoreDegree(0);
				SegmentHelper.setIsFrontCamera(false);

				mmcvInfo.setVideoMode(false);
			}

			// A found face resets the failure count and re-renders; otherwise both counters grow
			// and detection retries at once.
			if (tmpInfo.getMaxFaceCnt() > 0) {
				faceDetectTimes = 0;
				reportBeautyParams();
			} else {
				faceDetectTimes++;
				retryCount++;
				updateBigEyeAndThin(bigEyeScale, thinFaceScale);
			}

			// Each level of a retry chain reaches this as it unwinds, so the next outer call
			// starts with a fresh retryCount.
			retryCount = 0;
		}

	}

	@Override
	public final void updateBodyWrap(float scale) {
		updateBodyWarpAndLegLen(scale, legLength);
	}

	@Override
	public final void updateLegLen(float scale) {
		updateBodyWarpAndLegLen(bodyWarpWidth, scale);
	}

	/**
	 * Last requested body width and leg scales; bodyWarpDefault is passed between them as the
	 * warp's second parameter.
	 */
	private float bodyWarpWidth, legLength;//瘦身、长腿
	private float bodyWarpDefault = 0.55F;
	/**
	 * Detects body landmarks on the source bitmap's raw pixels and writes the body warp into
	 * mmcvInfo, creating mmcvInfo if face analysis has not run. The new scales are stored even if
	 * detection throws; the exception is logged and the earlier warp data stays.
	 */
	@Override
	public final synchronized void updateBodyWarpAndLegLen(float scale, float legScale) {
		if (!isCvDisabled()){
			this.bodyWarpWidth = scale;
			this.legLength = legScale;
			imageWidth = sourceBitmap.getWidth();
			imageHeight = sourceBitmap.getHeight();
			// The buffer holds rowBytes * height bytes, for example 2880 * 1280 = 3,686,400 for a
			// 720x1280 bitmap at four bytes per pixel. It is filled on every call but used only
			// when the body frame is rebuilt.
			ByteBuffer bf = ByteBuffer.allocate(sourceBitmap.getRowBytes() * sourceBitmap.getHeight());
			sourceBitmap.copyPixelsToBuffer(bf);
			// bodyModelLoaded is set even when the model file is missing, so the lookup runs only
			// once per processor.
			if (!bodyModelLoaded) {
				File aFile;
				aFile = ModelResourceManager.getInstance().getResourceThenLoad("mmcv_android_bodylandmark_model");
				if (aFile != null) {
					if (aFile.exists()) {
						BodyLandHelper.setModelTypeAndPath(true, aFile.getPath());
					}
				}
				bodyModelLoaded = true;
			}


			// The body frame is built once for each source image; updateSourceImage clears it. Its
			// stride is the bitmap's row bytes, the layout that copyPixelsToBuffer wrote.
			if (bodyFrameInfo == null) {
				bodyFrameInfo = new MMFrameInfo();
				bodyFrameInfo.setFormat(4);
				bodyFrameInfo.setWidth(imageWidth);
				bodyFrameInfo.setHeight(imageHeight);
				bodyFrameInfo.setDataPtr(bf.array());
				bodyFrameInfo.setDataLen(bf.array().length);
				bodyFrameInfo.setStep_(sourceBitmap.getRowBytes());
			}
			MMParamsInfo bodyParams = new MMParamsInfo(5);
			bodyParams.setUseTracking(true);
			bodyParams.setRotateDegree(0);
			bodyParams.setRestoreDegree(0);
			bodyParams.setFlipedShow(false);
			bodyParams.setUseTracking(true);
			bodyParams.setBodyLandDetectSingleFrame(true);


			if (bodyLandmarkInfo == null) {
				bodyLandmarkInfo = new BodyLandmarkPostInfo();
			}
			try {
				BodyLandHelper.process(bodyFrameInfo, bodyParams, bodyLandmarkInfo);

				if (bodyWarpProcessor == null) {
					bodyWarpProcessor = new BodyWarpProcessor();
				}
				bodyWarpProcessor.setBodyWarpParam(scale, bodyWarpDefault, legScale);
				if (mmcvInfo == null) {
					mmcvInfo = new MMCVInfo();
				}
				bodyWarpProcessor.openGradualSwitch(false);
				bodyWarpProcessor.processBodyWarp(mmcvInfo, imageWidth, imageHeight, 0, 0, false, bodyLandmarkInfo);
				// When both scales are 0, the body warp info is removed from mmcvInfo rather than
				// kept as a zero warp.
				if (scale == 0 && legScale == 0) {
					if (mmcvInfo != null && mmcvInfo.getBodyWarpInfo() != null)
						mmcvInfo.setBodyWarpInfo(null);
				}
				reportBeautyParams();
			} catch (Exception e) {
				MDLog.e("ImageProcess", "Body Land Detect Error !!!");
			}
			retryCount = 0;
		}


	}

	/**
	 * Counts face-detection retries within one updateBigEyeAndThin chain; the setters and both
	 * update methods reset it to 0.
	 */
	private int retryCount = 0;

	private BasicFilter segmentFilter;
	private FaceSegmentGroupFilter backgroundFilter;
	/**
	 * Filter added by the last startImageProcess, kept so the next call can take it off the line.
	 */
	private BasicFilter overlayFilter;

	@Override
	public final synchronized void startImageProcess(Bitmap bitmap, Bitmap longPressedBitmap, int width, int height) {
		if (renderPipeline != null) {
			processing.set(true);
			if (isBitmapUsable(bitmap) && bitmap.getWidth() > width) {
				bitmap = ImageUtil.zoomBitmap(bitmap, width, height);
			}
			if (isBitmapUsable(longPressedBitmap) && longPressedBitmap.getWidth() > width) {
				longPressedBitmap = ImageUtil.zoomBitmap(longPressedBitmap, width, height);
			}
			BasicFilter middleFilter = FilterUtils.newFilter(bitmap, longPressedBitmap);
			renderPipeline.pauseRendering();
			// The overlay of an earlier call is taken out, so only this call's overlay is saved.
			if (overlayFilter != null) {
				beautyFilter.removeFilterFromLine(overlayFilter);
			}
			overlayFilter = middleFilter;
			beautyFilter.addEndFilter(middleFilter);
			renderPipeline.startRendering();

			// The capture flag is set before the render request, so the requested frame takes the
			// capture; the result comes back through imageTransformListener.
			renderPipeline.captureRequested = true;
			glView.requestRender();
		}
	}

	@Override
	public final void setImageProcessListener(IImageProcess.ImageProcessListener listener) {
		this.processListener = listener;
	}

	@Override
	public final synchronized void release() {
		sourceBytes = null;
		frameRgbData = null;
		bodyFrameInfo = null;
		faceFrameInfo = null;
		mmcvInfo = null;
		if (videoProcessor != null) {
			videoProcessor.Release();
			videoProcessor = null;
		}
		if (isBitmapUsable(sourceBitmap)) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if (bodyWarpProcessor != null) {
			bodyWarpProcessor.release();
			bodyWarpProcessor = null;
		}
		BodyLandHelper.release();
		LogAnalyzeSwitch.logEditRelease();
		if (glView != null) {
			glView.queueEvent(new Runnable() {

				@Override
				public void run() {
					MDLog.i("ImageProcess", "releaseInReaderThread release ");
					if (beautyFilter != null)
						beautyFilter.clearTarget();
					if (imageInput != null)
						imageInput.clearTarget();
					if (screenEndpoint != null)
						screenEndpoint.destroy();
					if (renderPipeline != null)
						renderPipeline.destroy();
				}
			});
		}
		SegmentHelper.release();
	}


	private static boolean isBitmapUsable(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 to savePath, overwriting any existing file, and
	 * returns the absolute path. The try-with-resources block closes the stream on both success
	 * and failure.
	 */
	private String saveBitmapToFile(Bitmap bitmap) {
		try {
			File dest = new File(savePath);
			dest.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(dest)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}

			return dest.getAbsolutePath();

		} catch (Exception e) {
			MDLog.printErrStackTrace("ImageProcess", e);
		}
		if (processListener != null) {
			processListener.onProcessFailed();
		}
		return "";
	}

	/**
	 * Counts detection runs that found no face, across calls. Once it reaches 20,
	 * updateBigEyeAndThin returns at once, and since only a found face resets it, face detection
	 * stays off for this processor.
	 */
	private int faceDetectTimes = 0;
	private static final int MAX_FACEDETECT_TIMES = 20;

	private boolean bodyModelLoaded;
	private boolean faceModelLoaded;

	/**
	 * Turned on by applySegmentMode and never turned off here; while set, face analysis also sets
	 * up SegmentHelper.
	 */
	private boolean segmentEnabled = false;
	private boolean segmentModelLoaded = false;

	private VideoProcessor videoProcessor;
	private MMFrameInfo faceFrameInfo;
	private MMFrameInfo bodyFrameInfo;
	private MMCVInfo mmcvInfo;
	private MMParamsInfo paramsInfo = new MMParamsInfo(1);

	private byte[] frameRgbData;
	private byte[] sourceBytes;
	private List<String> modelPaths;

	/**
	 * True only while updateSourceImage calls updateBigEyeAndThin.
	 */
	private boolean forceReload = false;

	private float skinLevel, skinLightingLevel;

	/**
	 * Re-renders with the current state and copies all six beauty and body values into the edit
	 * log; called after each successful update.
	 */
	private void reportBeautyParams() {
		if (null != beautyFilter) {
			MDLog.i("EditProcess", "Image updateMMcvinfo rending image !!!!!!!!!!");
			renderPipeline.pauseRendering();
			renderPipeline.startRendering();
			glView.requestRender();
		}
		EditPhotoLogHolder.getLogData().setPhotoBeautyBigeye(bigEyeScale);
		EditPhotoLogHolder.getLogData().setPhotoBeautyThinface(thinFaceScale);
		EditPhotoLogHolder.getLogData().setPhotoBeautySkinsmooth(skinLevel);
		EditPhotoLogHolder.getLogData().setPhotoBeautySkinwhiten(skinLightingLevel);
		EditPhotoLogHolder.getLogData().setPhotoBeautyBodythin(bodyWarpWidth);
		EditPhotoLogHolder.getLogData().setPhotoBeautyLegLenght(legLength);
	}

	/**
	 * Enables the segmentation set-up and reruns face analysis with the current scales, so
	 * SegmentHelper and mmcvInfo take it up, then requests a frame.
	 */
	private void applySegmentMode() {
		segmentEnabled = true;
		updateBigEyeAndThin(bigEyeScale, thinFaceScale);
		if (glView != null) {
			glView.requestRender();
		}
	}
}
