/*
 * Checks MovieMerger on tiny MP4 clips built with mp4parser, whose samples are single known bytes,
 * so the merged output can be read back with MovieCreator and compared byte for byte. merge starts
 * the merger on a list of clip paths and polls, sleeping and advancing the main looper, until a
 * callback stores either an EncodingResult or an exception. One test checks the merged video's
 * samples, order and duration. The other merges into a fresh file and into a file prefilled with a
 * larger one and expects equal lengths.
 */
package com.renvadex.review.movie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.SampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MovieMergerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A track of the given kind whose samples are one byte each, valued first, first+1, ... */
    private static Track track(final String handler, final int first, final int count) {
        return new AbstractTrack(handler) {
            final SampleDescriptionBox stsd = new SampleDescriptionBox();
            final TrackMetaData meta = new TrackMetaData();

            {
                SampleEntry entry;
                if ("vide".equals(handler)) {
                    VisualSampleEntry visual = new VisualSampleEntry("mp4v");
                    visual.setWidth(480);
                    visual.setHeight(480);
                    entry = visual;
                    meta.setWidth(480);
                    meta.setHeight(480);
                } else {
                    AudioSampleEntry audio = new AudioSampleEntry("mp4a");
                    audio.setChannelCount(1);
                    audio.setSampleRate(8000);
                    audio.setSampleSize(16);
                    entry = audio;
                }
                // Index 1 refers to the first data reference entry of the track.
                entry.setDataReferenceIndex(1);
                stsd.addBox(entry);
                meta.setTimescale(30);
                meta.setLanguage("eng");
            }

            public SampleDescriptionBox getSampleDescriptionBox() {
                return stsd;
            }

            // A new array is built on each call.
            public long[] getSampleDurations() {
                long[] durations = new long[count];
                Arrays.fill(durations, 1);
                return durations;
            }

            public TrackMetaData getTrackMetaData() {
                return meta;
            }

            public String getHandler() {
                return handler;
            }

            // The cast keeps the low 8 bits, so first + i above 127 would wrap negative; the tests
            // stay within 1 to 23.
            public List<Sample> getSamples() {
                List<Sample> samples = new ArrayList<Sample>();
                for (int i = 0; i < count; i++) {
                    samples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{(byte) (first + i)})));
                }
                return samples;
            }

            public void close() {
            }
        };
    }

    /**
     * Each clip gets video and audio tracks holding the same samples.
     */
    private File clip(String name, int first, int count) throws Exception {
        Movie movie = new Movie();
        movie.addTrack(track("vide", first, count));
        movie.addTrack(track("soun", first, count));
        File file = folder.newFile(name);
        Container container = new DefaultMp4Builder().build(movie);
        FileChannel channel = new FileOutputStream(file).getChannel();
        container.writeContainer(channel);
        channel.close();
        return file;
    }

    /**
     * Each sample is one byte, so reading index 0 of each recovers the sequence built by track.
     */
    private static byte[] bytes(Track track) {
        List<Sample> samples = track.getSamples();
        byte[] bytes = new byte[samples.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = samples.get(i).asByteBuffer().get(0);
        }
        return bytes;
    }

    /** Merges the clips' video into out as the review does, and gives what the merger called back with. */
    private static Object merge(Activity activity, List<String> clips, File out) throws Exception {
        // Holds either the EncodingResult or the exception, which the caller tells apart by class.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        // The 480x480 size passed here matches the clips' video.
        new MovieMerger().start(activity, clips, 480, 480, out.getPath(), new MovieMerger.MovieMergerCallback() {
            public void onProgress(int index, int percent) {
            }

            public void onComplete(MovieMerger.EncodingResult r) {
                result.set(r);
            }

            public void onFail(MovieMerger.EncodingResult r, Exception e) {
                result.set(e);
            }
        }, false);
        // Polls up to 100 times, about 5 s, and returns null if neither callback has fired by
        // then.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return result.get();
    }

    @Test
    public void joinsTheClipsVideoInOrderIntoOneMp4() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File out = new File(folder.getRoot(), "merged.mp4");
        // Comparing classes makes a failure report the exception's class when onFail was called.
        assertEquals(MovieMerger.EncodingResult.class,
                merge(activity, Arrays.asList(clip("a.mp4", 10, 3).getPath(), clip("b.mp4", 20, 4).getPath()), out).getClass());

        Movie merged = MovieCreator.build(out.getPath());
        // Without audio asked for, only the joined video track is written.
        assertEquals(1, merged.getTracks().size());
        Track video = merged.getTracks().get(0);
        assertEquals("vide", video.getHandler());
        // Clip a gives 10, 11, 12 and clip b gives 20 to 23; joined in list order they make seven
        // samples.
        assertArrayEquals(new byte[]{10, 11, 12, 20, 21, 22, 23}, bytes(video));
        // Seven samples of 1 unit each give a duration of 7.
        assertEquals(7, video.getDuration());
    }

    @Test
    public void mergingOverALongerEarlierFileLeavesNoStaleBytes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clip c holds bytes 1, 2 and clip d holds 5, 6.
        List<String> clips = Arrays.asList(clip("c.mp4", 1, 2).getPath(), clip("d.mp4", 5, 2).getPath());
        File fresh = new File(folder.getRoot(), "fresh.mp4");
        File reused = new File(folder.getRoot(), "reused.mp4");
        // reused is first filled with 100000 zero bytes, so any of them left past the new end
        // would make it longer than fresh.
        FileOutputStream earlier = new FileOutputStream(reused);
        earlier.write(new byte[100000]);
        earlier.close();
        for (File out : Arrays.asList(fresh, reused)) {
            assertEquals(MovieMerger.EncodingResult.class, merge(activity, clips, out).getClass());
        }
        // The output path of a review is fixed, so a shorter video is written over a longer one.
        assertEquals(fresh.length(), reused.length());
    }
}
