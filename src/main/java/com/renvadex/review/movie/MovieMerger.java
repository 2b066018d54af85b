/*
 * Concatenates a list of video clips into one MP4 file on a background thread and reports
 * progress, completion or failure through a callback posted to the activity's UI thread. start_v2
 * remuxes with mp4parser: it appends the clips' video tracks and, if asked, their audio tracks,
 * without re-encoding. start_v1 decodes each clip's first video track to a surface, crops every
 * frame to a 480x480 square, may rotate it, converts it to semi-planar YUV and feeds a shared
 * H.264 encoder whose raw output goes to a temporary .h264 file, which is then wrapped as a track
 * and written as MP4. The encoder, its buffer arrays and the temporary stream are fields that
 * start_v1 sets up before its worker thread calls doExtract, writeData and drainVideoEncoder.
 */
package com.renvadex.review.movie;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.coremedia.iso.boxes.Container;
import com.renvadex.review.Trace;
import com.renvadex.review.movie.core.CodecOutputSurface;
import com.renvadex.review.movie.core.YuvBitmap;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;
import com.googlecode.mp4parser.util.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@TargetApi(16)
public class MovieMerger {
	/**
	 * Set by both start methods; doExtract uses these fields to post progress, and the start_v1
	 * failure handler uses them to report errors.
	 */
	Activity mActivity;
	/**
	 * Assigned only by start_v1, and stop interrupts it.
	 */
	Thread encodingThread;

	MovieMergerCallback mCallback;

	/**
	 * Temporary raw H.264 stream for the encoder's output; start_v1 opens it and its worker's
	 * finally block closes it.
	 */
	private FileOutputStream videoStream;
	private FileOutputStream audioStream;
	private MediaCodec videoEncoder;

	/**
	 * Buffer arrays from the pre-API-21 getInputBuffers/getOutputBuffers API, indexed by the
	 * buffer indices that MediaCodec returns.
	 */
	private ByteBuffer[] videoInputBuffer;
	private ByteBuffer[] videoOutputBuffer;

	private MediaCodec audioEncoder;

	private ByteBuffer[] audioInputBuffer;
	private ByteBuffer[] audioOutputBuffer;
	File FILES_DIR = null;

	/**
	 * Any exception from interrupt is logged, not thrown, including the NullPointerException
	 * raised when start_v1 never ran and the field is still null.
	 */
	public void stop() {
		try {
			encodingThread.interrupt();
		} catch (Exception e) {
			Trace.e("MovieMerger", e);
		}
	}

	/**
	 * Returns one file's duration in microseconds: METADATA_KEY_DURATION is a millisecond string,
	 * so "12345" becomes 12,345,000. If the key is missing, parseLong throws
	 * NumberFormatException.
	 */
	public long getTotalDurationUS(String filepath) throws IOException {
		long r = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filepath);
			long duration_us = Long.parseLong(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
			r += duration_us;
		} finally {
			// The retriever is released in finally, so native resources are freed even when
			// parsing fails.
			retriever.release();
		}
		return r;
	}

	/**
	 * Sums the per-file durations in the same way; an empty list yields 0. start_v1 uses the sum
	 * as the denominator of the progress percentage.
	 */
	public long getTotalDurationUS(List<String> filepaths) throws IOException {
		long r = 0;
		for (int i = 0; i < filepaths.size(); i++) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(filepaths.get(i));
				long duration_us = Long.parseLong(retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
				r += duration_us;
			} finally {
				retriever.release();
			}
		}
		return r;
	}

	/**
	 * Chooses the implementation by SDK level (JELLY_BEAN is API 16). Both return at once and do
	 * their work on a new thread.
	 */
	public void start(final Activity activity, final List<String> filepaths,
			final int cropingWidthInCenter, final int cropingHeightInCenter,
			final String outputFilePath, final MovieMergerCallback callback,
			final boolean shouldAUdio) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			start_v2(activity, filepaths, cropingWidthInCenter,
					cropingHeightInCenter, outputFilePath, callback, shouldAUdio);
		} else {
			start_v1(activity, filepaths, cropingWidthInCenter,
					cropingHeightInCenter, outputFilePath, callback, shouldAUdio);
		}
	}

	/**
	 * Remux-only path: clips are joined sample by sample with no decoding, so the crop size is not
	 * applied here and each clip keeps its own encoding.
	 */
	public void start_v2(final Activity activity, final List<String> filepaths,
			final int cropingWidthInCenter, final int cropingHeightInCenter,
			final String outputFilePath, final MovieMergerCallback callback,
			final boolean shouldAUdio) throws Exception {
		mActivity = activity;
		mCallback = callback;
		final EncodingResult r = new EncodingResult();
		FILES_DIR = activity.getExternalCacheDir();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// All inputs are parsed before any output is written, so one unreadable file
					// reaches onFail before the output file is touched.
					Movie[] inMovies = new com.googlecode.mp4parser.authoring.Movie[filepaths.size()];
					for (int i = 0; i < filepaths.size(); i++) {
						inMovies[i] = MovieCreator.build(filepaths.get(i));
					}

					List<Track> videoTracks = new LinkedList<Track>();
					List<Track> audioTracks = new LinkedList<Track>();

					for (Movie m : inMovies) {
						for (Track t : m.getTracks()) {
							// mp4parser identifies track types by handler string: audio tracks are
							// collected only when shouldAUdio is set, and video tracks always.
							if (t.getHandler().equals("soun") && shouldAUdio) {
								audioTracks.add(t);
							}
							if (t.getHandler().equals("vide")) {
								videoTracks.add(t);
								
								TrackMetaData tmeta = t.getTrackMetaData();
								// The track matrix is only logged here; this path does not alter
								// rotation.
								Trace.d("MovieMerger", tmeta.getMatrix().toString());
							}
						}
					}

					com.googlecode.mp4parser.authoring.Movie result = new com.googlecode.mp4parser.authoring.Movie();

					// AppendTrack plays its tracks back to back in list order, which is the order
					// of filepaths. A kind is added only if at least one track of it was found,
					// and audio is added before video.
					if (audioTracks.size() > 0) {
						result.addTrack(new AppendTrack(audioTracks
								.toArray(new Track[audioTracks.size()])));
					}
					if (videoTracks.size() > 0) {
						result.addTrack(new AppendTrack(videoTracks
								.toArray(new Track[videoTracks.size()])));
					}

					Container out = new DefaultMp4Builder().build(result);

					// "rw" creates the file if it is missing, and truncate(0) drops old bytes that
					// would otherwise remain past the end of a shorter new file.
					FileChannel fc = new RandomAccessFile(outputFilePath, "rw")
							.getChannel();
					try {
						fc.truncate(0);
						out.writeContainer(fc);
					} finally {
						fc.close();
					}
					
					// The EncodingResult passed here is the empty one created above.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onComplete(r);
						}
					});
				} catch (final Exception e) {
					Trace.d("MovieMerger", e.toString());
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onFail(r, e);
						}
					});
				}
			}
		}).start();
    }

	/**
	 * Re-encoding path. The encoder is created and started on the caller's thread, so
	 * configuration errors are thrown from this call, while decoding errors reach the callback.
	 */
	@TargetApi(16)
	public void start_v1(final Activity activity, final List<String> filepaths,
			final int cropingWidthInCenter, final int cropingHeightInCenter,
			final String outputFilePath, final MovieMergerCallback callback,
			final boolean shouldAUdio) throws Exception {
		mActivity = activity;
		mCallback = callback;
		final EncodingResult r = new EncodingResult();
		FILES_DIR = activity.getExternalCacheDir();

		// The temporary file sits in the output's directory: "/sdcard/out.mp4" gives
		// "/sdcard/h264videotemp.h264". A path without "/" makes substring(0, -1) throw before any
		// work starts.
		String tempDir = outputFilePath.substring(0,
				outputFilePath.lastIndexOf("/"));
		final String tempOutputPath = tempDir + "/h264videotemp.h264";

		videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(
				MediaFormat.MIMETYPE_VIDEO_AVC, // H.264 mime type
				cropingWidthInCenter, // Desired video resolution
				cropingHeightInCenter);
		// 500 kbit/s at 30 fps with a key frame every second. The semi-planar colour format
		// matches what YuvBitmap.encodeYUV420SP produces in doExtract.
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 500000);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		videoEncoder.configure(mediaFormat, null, null,
				MediaCodec.CONFIGURE_FLAG_ENCODE);
		// MediaCodec must be started before its buffer arrays can be fetched.
		videoEncoder.start();

		// The arrays are fetched here and indexed by writeData through the buffer indices the
		// encoder returns. The output array is fetched again when the encoder reports a change.
		videoInputBuffer = videoEncoder.getInputBuffers();
		videoOutputBuffer = videoEncoder.getOutputBuffers();
		videoStream = new FileOutputStream(tempOutputPath);

		encodingThread = new Thread(new Runnable() {
			public void run() {
				try {

					// Start time of the current clip on the output timeline. It advances by each
					// clip's decoded frame count at 30 fps, not by the clip's metadata duration:
					// 95 frames add 95,000,000/30 = 3,166,666 us.
					long thisTimeUs = 0;

					long totalTimeUs = getTotalDurationUS(filepaths);
					int i;

					for (i = 0; i < filepaths.size(); i++) {
						long thisDurationUs = getTotalDurationUS(filepaths
								.get(i));
						long decodedFrameCount = extractMpegFrames(
								filepaths.get(i), r, thisTimeUs,
								thisDurationUs, totalTimeUs);
						thisTimeUs += decodedFrameCount * 1000000 / 30;
					}

					// Runs after every clip has been fed, so the encoder flushes the frames it
					// still holds. The end-of-stream buffer carries the final timestamp.
					drainVideoEncoder(thisTimeUs);

					DataSource videoFile = new FileDataSourceImpl(
							tempOutputPath);
					// A raw H.264 stream carries no container timestamps, so playback timing comes
					// from these arguments: timescale 30000 with 1001 ticks per frame, about 29.97
					// fps.
					H264TrackImpl h264Track = new H264TrackImpl(videoFile,
							"eng", 30000, 1001);
					Movie movie = new Movie();
					movie.addTrack(h264Track);

					// Source files are parsed again with mp4parser to collect their audio tracks,
					// which are joined in input order just like the video.
					if (shouldAUdio) {
						List<Track> audioTracks = new ArrayList<Track>();

						for (i = 0; i < filepaths.size(); i++) {
							Movie m = MovieCreator.build(filepaths.get(i));
							for (Track t : m.getTracks()) {
								if (t.getHandler().equals("soun")) {
									audioTracks.add(t);
								}
							}
						}

						Track a = new AppendTrack(audioTracks
								.toArray(new Track[audioTracks.size()]));

						movie.addTrack(a);
					}

					Container out = new DefaultMp4Builder().build(movie);

					// FileOutputStream truncates any existing output before the container is
					// written.
					FileOutputStream fos = new FileOutputStream(new File(
							outputFilePath));
					try {
						out.writeContainer(fos.getChannel());
					} finally {
						fos.close();
					}

					File f = new File(outputFilePath);
					Trace.d("MovieMerger", "created file - " + f.length());

					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onComplete(r);
						}
					});

				} catch (final Exception e) {
					Trace.e("MovieMerger", e);
					// These are the same objects as activity and callback, read from the fields
					// set above.
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							mCallback.onFail(r, e);
						}
					});
				} finally {
					// Runs on success and on failure alike: the temporary stream is closed and the
					// encoder is stopped and released. The temporary file itself stays on disk.
					try {
						videoStream.close();
					} catch (IOException e) {
						Trace.e("MovieMerger", e);
					}
					videoEncoder.stop();
					videoEncoder.release();
				}
			}
		});

		encodingThread.start();
	}

	/**
	 * Returns the index of the first track whose MIME type starts with "video/", or -1 if there is
	 * none.
	 */
	private int selectTrack(MediaExtractor extractor) {
		// Select the first video track we find, ignore the rest.
		int numTracks = extractor.getTrackCount();
		for (int i = 0; i < numTracks; i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith("video/")) {
				Trace.d("MovieMerger", "Extractor selected track " + i + " (" + mime + "): "
						+ format);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sets up an extractor and a decoder that renders into a 640x480 CodecOutputSurface, runs
	 * doExtract on one clip, and returns the number of frames sent to the encoder.
	 */
	private int extractMpegFrames(String sourceFilePath,
			EncodingResult encodingResult, long thisStartTime,
			long thisDurationUs, long totalTime) throws Exception {
		MediaCodec decoder = null;
		CodecOutputSurface outputSurface = null;
		MediaExtractor extractor = null;
		int saveWidth = 640;
		int saveHeight = 480;

		try {
			File inputFile = new File(sourceFilePath);

			// Checking readability first gives a clear FileNotFoundException instead of a less
			// specific extractor error.
			if (!inputFile.canRead()) {
				throw new FileNotFoundException("Unable to read " + inputFile);
			}

			extractor = new MediaExtractor();
			extractor.setDataSource(inputFile.toString());

			int trackIndex = selectTrack(extractor);
			if (trackIndex < 0) {
				throw new RuntimeException("No video track found in "
						+ inputFile);
			}
			extractor.selectTrack(trackIndex);

			MediaFormat format = extractor.getTrackFormat(trackIndex);
			Trace.d("MovieMerger", "Video size is " + format.getInteger(MediaFormat.KEY_WIDTH)
					+ "x" + format.getInteger(MediaFormat.KEY_HEIGHT));

			outputSurface = new CodecOutputSurface(saveWidth, saveHeight);

			String mime = format.getString(MediaFormat.KEY_MIME);
			decoder = MediaCodec.createDecoderByType(mime);

			// Because the decoder renders to a surface, frames are read back through outputSurface
			// rather than from output ByteBuffers.
			decoder.configure(format, outputSurface.getSurface(), null, 0);
			decoder.start();

			// Rotation from the mp4parser track matrix, used by doExtract only when the extractor
			// format reports none.
			int passedRotation = getRotation(sourceFilePath);

			int decodedFramesCount = doExtract(extractor, trackIndex, decoder,
					outputSurface, encodingResult, thisStartTime,
					thisDurationUs, totalTime, passedRotation);

			return decodedFramesCount;

		} catch (Exception e) {
			// Rethrown after logging, so the start_v1 worker stops and calls onFail; the finally
			// block still frees the surface, decoder and extractor.
			Trace.e("MovieMerger", e);
			throw e;
		} finally {
			if (outputSurface != null) {
				outputSurface.release();
			}
			if (decoder != null) {
				decoder.stop();
				decoder.release();
			}

			if (extractor != null) {
				extractor.release();
			}
		}
	}

	/**
	 * Maps the first video track's matrix to 90, 180 or 270 degrees. The break stops at that
	 * track, and any other matrix, identity included, gives 0.
	 */
	int getRotation(String filename) throws IOException {
		int passedRotation = 0;
		Movie m = MovieCreator.build(filename);
		for (Track t : m.getTracks()) {
			if (t.getHandler().equals("vide")) {

				Matrix mat = t.getTrackMetaData().getMatrix();
				if (mat.equals(Matrix.ROTATE_90)) {
					passedRotation = 90;
				} else if (mat.equals(Matrix.ROTATE_180)) {
					passedRotation = 180;
				} else if (mat.equals(Matrix.ROTATE_270)) {
					passedRotation = 270;
				}
				break;
			}
		}
		return passedRotation;
	}

	/**
	 * Alternates between feeding extractor samples to the decoder and draining decoded frames,
	 * then crops, rotates, converts and encodes each frame. It loops until the decoder emits end
	 * of stream.
	 */
	int doExtract(MediaExtractor extractor, int trackIndex, MediaCodec decoder,
			CodecOutputSurface outputSurface, EncodingResult encodingResult,
			long thisStartTime, long thisDurationUs, long totalTime,
			int passedRotation) throws IOException, InterruptedException {
		// A 10 ms wait per dequeue lets the loop alternate between input and output instead of
		// blocking on one side.
		final int timeoutUsec = 10000;
		ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int inputChunk = 0;
		int decodeCount = 0;

		boolean outputDone = false;
		boolean inputDone = false;

		// Sized for one 480x480 semi-planar YUV frame: 230,400 luma bytes plus 115,200 interleaved
		// chroma bytes, 345,600 in all. The int array holds the same frame as ARGB pixels.
		byte[] mFrame = new byte[480 * 480 * 3 / 2];
		int[] mFramePixel = new int[480 * 480];

		MediaFormat format = extractor.getTrackFormat(trackIndex);
		// The container's "rotation" value wins; the matrix-derived value is used only when that
		// is absent or 0.
		Integer rotation = 0;
		if (format.containsKey("rotation")) {
			rotation = format.getInteger("rotation");
		}
		if (rotation == 0) {
			rotation = passedRotation;
		}
		int newHeight = 480;
		int cropWidth = 480;
		int cropHeight = 480;

		// Timestamps are synthesized from the frame count rather than taken from the source
		// samples.
		long pts = thisStartTime;
		while (outputDone == false) {
			Trace.d("MovieMerger", "loop");
			if (inputDone == false) {
				int inputBufIndex = decoder.dequeueInputBuffer(timeoutUsec);
				if (inputBufIndex >= 0) {
					ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
					int chunkSize = extractor
							.readSampleData(inputBuf, /* offset */0);
					// A negative size means the track has no more samples, so an empty
					// end-of-stream buffer is queued. Output draining continues until that flag
					// comes back out of the decoder.
					if (chunkSize < 0) {
						decoder.queueInputBuffer(inputBufIndex, 0 /* offset */, 0 /* size */,
								0L /* presentationTimeUs */, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						inputDone = true;
						Trace.d("MovieMerger", "sent input EOS");
					} else {
						// A sample from another track is only logged; it is still queued to the
						// decoder.
						if (extractor.getSampleTrackIndex() != trackIndex) {
							Trace.d("MovieMerger", "WEIRD: got sample from track "
									+ extractor.getSampleTrackIndex()
									+ ", expected " + trackIndex);
						}
						long presentationTimeUs = extractor.getSampleTime();
						decoder.queueInputBuffer(inputBufIndex, 0, /* offset */
								chunkSize, presentationTimeUs, 0 /* flags */);
						Trace.d("MovieMerger", "submitted frame " + inputChunk
								+ " to dec, size=" + chunkSize);

						inputChunk++;
						extractor.advance();
					}
				} else {
					Trace.d("MovieMerger", "input buffer not available");
				}
			}

			if (outputDone == false) {
				int decoderStatus = decoder.dequeueOutputBuffer(info,
						timeoutUsec);
				// TRY_AGAIN_LATER, buffer-change and format-change statuses only log, and any
				// other negative status is ignored, since frames arrive through the surface.
				if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {

					Trace.d("MovieMerger", "no output from decoder available");
				} else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

					Trace.d("MovieMerger", "decoder output buffers changed");
				} else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

					MediaFormat newFormat = decoder.getOutputFormat();

					Trace.d("MovieMerger", "decoder output format changed: " + newFormat);
				} else if (decoderStatus < 0) {
				} else {
					Trace.d("MovieMerger", "surface decoder given buffer " + decoderStatus
							+ " (size=" + info.size + ")");
					// The end-of-stream buffer is still released below, and it is rendered only if
					// it carries data.
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						Trace.d("MovieMerger", "output EOS");
						outputDone = true;
					}

					boolean doRender = (info.size != 0);
					// Releasing with render set to true sends the frame to the surface;
					// awaitNewImage below waits for it to arrive.
					decoder.releaseOutputBuffer(decoderStatus, doRender);
					if (doRender) {
						Trace.d("MovieMerger", "awaiting decode of frame " + decodeCount);
						outputSurface.awaitNewImage();
						outputSurface.drawImage(true);

						// 현재 frame bitmap 을 받아온다.
						Bitmap bframe = outputSurface.getFrameBitmap();
						// 640x480 크기로 조정한다.
						bframe = Bitmap.createScaledBitmap(bframe, 640, 480,
								false);
						// 가로 480 픽셀 만큼 가로 방향에서 잘라낸다.
						bframe = Bitmap.createBitmap(bframe, 80, 0, 480, 480);
						// (640 - 480) / 2 = 80, so the crop above is the centred square. Only 90
						// degrees is applied here; other rotation values leave the frame as it is.
						if (rotation == 90) {
							// create a matrix for the manipulation
							android.graphics.Matrix matr = new android.graphics.Matrix();
							// rotate the Bitmap
							// 90도 회전시킨다.
							matr.setRotate(90f, cropWidth / 2, cropHeight / 2);
							// Rotating a square about its centre keeps the bitmap at 480x480, so
							// the fixed-size arrays below still fit.
							bframe = Bitmap.createBitmap(bframe, 0, 0,
									bframe.getWidth(), bframe.getHeight(),
									matr, true);
						}
						// Reads 480 rows of 480 pixels with a stride of 480 into the ARGB array.
						bframe.getPixels(mFramePixel, 0, newHeight, 0, 0,
								newHeight, newHeight);
						// Converts to the semi-planar layout that the encoder was configured for.
						YuvBitmap.encodeYUV420SP(mFrame, mFramePixel,
								newHeight, newHeight);

						// 매 frame 마다 현재 시간을 정해준다.
						pts = thisStartTime + (decodeCount * 1000000L) / 30;
						// A final copy is needed because the progress Runnable captures it.
						final int index = decodeCount;
						// Every chunk of this frame gets the synthetic timestamp. For start
						// 2,000,000 and decodeCount 45: 2,000,000 + 45,000,000/30 = 3,500,000 us.
						writeData(mFrame, mFrame.length, pts, false);

						// Posts progress every tenth frame. With pts 3,500,000 and a total of
						// 10,000,000, percent is 35.
						if ((decodeCount % 10) == 0) {
							final int percent = (int) ((pts / (float) totalTime) * 100);
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									mCallback.onProgress(index, percent);
								}
							});
						}

						Trace.d("MovieMerger", "decodeCount = " + decodeCount + " info.size = "
								+ info.size + " pts = " + pts);
						decodeCount++;
					}
				}
			}
		}

		// The caller uses this count to advance the next clip's start time.
		return decodeCount;
	}

	/** Signals end of stream to the video encoder and writes its remaining output. */
	private void drainVideoEncoder(long pts) throws IOException {
		final int timeoutUsec = 10000;
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		boolean eosQueued = false;
		// The loop ends only when an output buffer with the end-of-stream flag appears. Until then
		// it keeps retrying to queue that flag and writes every buffer it gets, codec
		// configuration buffers included.
		while (true) {
			if (!eosQueued) {
				int inputIndex = videoEncoder.dequeueInputBuffer(timeoutUsec);
				if (inputIndex >= 0) {
					videoEncoder.queueInputBuffer(inputIndex, 0, 0, pts,
							MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					eosQueued = true;
				}
			}
			int outputIndex = videoEncoder.dequeueOutputBuffer(bufferInfo, timeoutUsec);
			if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				// The cached output array is refreshed so that later indices map to the right
				// buffers.
				videoOutputBuffer = videoEncoder.getOutputBuffers();
			} else if (outputIndex >= 0) {
				byte[] outData = new byte[bufferInfo.size];
				ByteBuffer outputBuffer = videoOutputBuffer[outputIndex];
				outputBuffer.position(bufferInfo.offset);
				outputBuffer.get(outData);
				videoStream.write(outData);
				videoEncoder.releaseOutputBuffer(outputIndex, false);
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					return;
				}
			}
		}
	}

	/** write the sample data to the file for h264 encoding **/
	@TargetApi(16)
	private void writeData(byte[] frame, int size, long pts, boolean audio) {
		// Queues one frame into the encoder, split across input buffers if the frame is larger
		// than one buffer, and writes out whatever output is ready. Dequeues use a zero timeout,
		// so the loop spins until every byte is queued.
		int offset = 0;

		ByteBuffer[] inputBuffers;
		ByteBuffer[] outputBuffers;
		MediaCodec encoder;
		FileOutputStream fos;

		// The audio flag picks the audio encoder, its buffers and its stream instead of the video
		// ones.
		if (audio == false) {
			inputBuffers = videoInputBuffer;
			outputBuffers = videoOutputBuffer;
			encoder = videoEncoder;
			fos = videoStream;
		} else {
			inputBuffers = audioInputBuffer;
			outputBuffers = audioOutputBuffer;
			encoder = audioEncoder;
			fos = audioStream;
		}

		int remain = size;

		while (remain > 0) {
			int inputIndex = encoder.dequeueInputBuffer(0);
			if (inputIndex >= 0) {
				ByteBuffer inputBuffer = inputBuffers[inputIndex];
				inputBuffer.clear();

				int copySize = 0;

				// For example, 345,600 bytes with a capacity of 200,000 go in two chunks, 200,000
				// and then 145,600, and all chunks share the same pts.
				if (inputBuffer.capacity() < remain) {
					inputBuffer.put(frame, offset, inputBuffer.capacity());
					offset += inputBuffer.capacity();
					remain -= inputBuffer.capacity();
					copySize = inputBuffer.capacity();
				} else {
					inputBuffer.put(frame, offset, remain);
					copySize = remain;
					remain = 0;
				}

				encoder.queueInputBuffer(inputIndex, 0, copySize, pts, 0);
			}

				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
				// Drains whatever output is ready right now, also while no input buffer is free.
				// A changed buffer set is fetched again. Any other negative INFO_ code ends the
				// inner loop, and later output is drained on a later call.
				int outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);

				while (outputIndex >= 0
						|| outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						outputBuffers = encoder.getOutputBuffers();
						if (audio == false) {
							videoOutputBuffer = outputBuffers;
						} else {
							audioOutputBuffer = outputBuffers;
						}
						outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
						continue;
					}
					ByteBuffer outputBuffer = outputBuffers[outputIndex];
					byte[] outData = null;
					boolean skip = false;

					// Video output is copied unchanged from bufferInfo.offset for bufferInfo.size
					// bytes.
					if (audio == false) {
						outData = new byte[bufferInfo.size];
						outputBuffer.position(bufferInfo.offset);
						outputBuffer.get(outData);
					} else {
						// Audio buffers of two bytes are skipped; other audio payloads are placed
						// after seven leading bytes.
						if (bufferInfo.size != 2) {

							final int bitsSize = bufferInfo.size;
							int packetLen = bitsSize + 7;

							outputBuffer.position(bufferInfo.offset);
							outputBuffer.limit(bufferInfo.offset + bitsSize);

							outData = new byte[packetLen];

							outputBuffer.get(outData, 7, bitsSize);
						} else {
							skip = true;
						}
					}

					if (skip == false) {
						try {
							// The IOException is wrapped because this method declares no checked
							// exceptions; it reaches the start_v1 catch block and becomes onFail.
							fos.write(outData);
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
					}

					// Each buffer is returned to the encoder before the next dequeue, or the
					// encoder runs out of output buffers.
					encoder.releaseOutputBuffer(outputIndex, false);
					outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
				}
		}
	}

	/**
	 * Every method is called on the UI thread. onProgress receives the frame index within the
	 * current clip and the overall percentage.
	 */
	public static interface MovieMergerCallback {
		public void onProgress(int index, int percent);

		public void onComplete(EncodingResult r);

		public void onFail(EncodingResult r, Exception e);
	}

	/**
	 * A non-static inner class, so each instance holds a reference to its MovieMerger and is
	 * passed as-is to the callbacks.
	 */
	public class EncodingResult {
		public List<String> testImagePath = new ArrayList<String>();
		public List<String> testImageTime = new ArrayList<String>();

	}

}
