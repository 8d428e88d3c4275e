/*
 * Maps each available VideoQuality to a playable Uri for one video. buildFromVideo picks one of
 * two paths. For a non-live video it copies the stream URLs the video already carries. For a live
 * video it fetches the HLS URLs over HTTP, keeps the URLs reached after redirects, and reads the
 * live playlist's variant entries through readFromM3U8. P_AUTO is set first from the video's best
 * URL on both paths and may be overwritten later.
 */
package com.dailymotion.games.core;

import android.net.Uri;

import com.dailymotion.games.core.api.model.Video;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.EnumMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class VideoQualityManifest extends EnumMap<VideoQuality, Uri> {

    /**
     * This matches a variant header only when BANDWIDTH comes before RESOLUTION; group 1 is bits
     * per second and group 2 is a WxH string such as 848x480.
     */
    private static final Pattern M3U8_PATTERN = Pattern.compile("^#EXT-X-STREAM-INF:.*BANDWIDTH=(\\d+).*RESOLUTION=([\\dx]+).*");

    public VideoQualityManifest() {
        super(VideoQuality.class);
    }

    public static VideoQualityManifest buildFromVideo(final Video video) {
        VideoQualityManifest videoQualityManifest = new VideoQualityManifest();
        // The live path makes blocking HTTP calls, so on Android it has to be called off the main
        // thread.
        if (video.isLiveAndOnAir()) {
            videoQualityManifest.updateFromLiveVideo(video);
        } else {
            videoQualityManifest.updateFromNonLiveVideo(video);
        }
        return videoQualityManifest;
    }

    private void updateFromLiveVideo(final Video video) {
        Timber.d("updateVideoQualityManifestForLive");

        put(VideoQuality.P_AUTO, Uri.parse(video.getBestUrlVideo()));

        OkHttpClient client = new OkHttpClient();

        if (video.getStreamHLSLiveUrl() != null) {
            String requestUrl = video.getStreamHLSLiveUrl();
            try {
                Request request = new Request.Builder().url(requestUrl).get().build();
                // execute() blocks until the response headers arrive, following any redirects on
                // the way.
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    // response.request() is the final request after redirects, so relative
                    // playlist entries resolve against the redirected location and not the
                    // requested one.
                    String redirectedUrl = response.request().urlString();
                    put(VideoQuality.P_AUTO, Uri.parse(redirectedUrl));
                    readFromM3U8(response.body().charStream(), redirectedUrl);
                }
                // The body is closed on the unsuccessful path too; on success readFromM3U8 has
                // already closed it through its reader.
                response.body().close();
            } catch (Exception e) {
                // Any failure, including playlist parse errors, keeps whatever entries were put
                // before it; P_AUTO keeps the best URL unless the redirect already replaced it.
                Timber.w(e, "failed to resolve live auto and manifest urls");
            }
        }

        if (video.getStreamHLSLiveSourceUrl() != null) {
            String requestUrl = video.getStreamHLSLiveSourceUrl();
            try {
                Request request = new Request.Builder().url(requestUrl).get().build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    String redirectedUrl = response.request().urlString();
                    // The source stream is resolved only to its final URL; its playlist is not
                    // read.
                    put(VideoQuality.P_SOURCE, Uri.parse(redirectedUrl));
                }
                response.body().close();
            } catch (Exception e) {
                Timber.w(e, "failed to resolve live source url");
            }
        }
    }

    private void updateFromNonLiveVideo(final Video video) {
        Timber.d("updateVideoQualityManifestForNonLive");

        put(VideoQuality.P_AUTO, Uri.parse(video.getBestUrlVideo()));

        // Each non-null stream URL fills one fixed quality, and missing URLs leave that key
        // absent.
        if (video.getStreamSourceUrl() != null) {
            put(VideoQuality.P_SOURCE, Uri.parse(video.getStreamSourceUrl()));
        }

        if (video.getStreamH264HD1080Url() != null) {
            put(VideoQuality.P_1080, Uri.parse(video.getStreamH264HD1080Url()));
        }

        if (video.getStreamH264HDUrl() != null) {
            put(VideoQuality.P_720, Uri.parse(video.getStreamH264HDUrl()));
        }

        if (video.getStreamH264HQUrl() != null) {
            put(VideoQuality.P_480, Uri.parse(video.getStreamH264HQUrl()));
        }

        if (video.getStreamH264SDUrl() != null) {
            put(VideoQuality.P_380, Uri.parse(video.getStreamH264SDUrl()));
        }

        if (video.getStreamH264LDUrl() != null) {
            put(VideoQuality.P_240, Uri.parse(video.getStreamH264LDUrl()));
        }
    }

    public void readFromM3U8(final Reader reader, final String currentUrl) throws IOException {
        final Uri baseUri = Uri.parse(currentUrl.substring(0, currentUrl.lastIndexOf("/")));
        BufferedReader br = null;
        try {
            br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                Timber.d("read line=%s", line);

                final Matcher matcher = M3U8_PATTERN.matcher(line);
                if (!matcher.find()) {
                    Timber.d("line did not match pattern");
                    continue;
                }

                // The variant URI is taken from the line right after the matched header.
                final String uriLine = br.readLine();
                if (uriLine == null) {
                    Timber.d("Uri line could not be read");
                    // If the playlist ends right after a header, parsing stops and keeps the
                    // entries already put.
                    return;
                }

                // The URI line has already been read at this point, so when no quality matches,
                // that header and URI pair is skipped as a whole.
                final VideoQuality videoQuality = parseVideoQuality(matcher);
                if (videoQuality == null) {
                    Timber.d("No videoQuality matching the line");
                    continue;
                }

                final Uri uri = buildUri(baseUri, uriLine);
                Timber.w("resolved uri=%s", uri);

                // A later variant with the same quality replaces the earlier one.
                put(videoQuality, uri);
            }
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }
    }

    private VideoQuality parseVideoQuality(final Matcher matcher) {
        // The resolution is tried first and the bandwidth second. Example: 854x486 with
        // BANDWIDTH=1000000 has no matching height, gives 1000 kbit/s, and 828 ≤ 1000 < 1200
        // selects P_480.
        VideoQuality videoQuality = parseVideoQualityFromResolution(matcher.group(2));
        Timber.d("videoQuality parsed from resolution=%s", videoQuality);

        if (videoQuality == null) {
            videoQuality = parseVideoQualityFromBandwidth(matcher.group(1));
            Timber.d("videoQuality parsed from bandwidth=%s", videoQuality);
        }

        return videoQuality;
    }

    private static VideoQuality parseVideoQualityFromResolution(final String resolution) {
        Timber.d("resolution=%s", resolution);

        final int resolutionSeparatorIndex = resolution.indexOf('x');
        // The regex allows strings such as "x480" or "848x", and those make parseInt throw
        // NumberFormatException, which readFromM3U8 passes on.
        final int width = Integer.parseInt(resolution.substring(0, resolutionSeparatorIndex));
        final int height = Integer.parseInt(resolution.substring(resolutionSeparatorIndex + 1));
        Timber.d("width=%d height=%d", width, height);

        return VideoQuality.fromResolution(width, height);
    }

    private static VideoQuality parseVideoQualityFromBandwidth(final String bandwidth) {
        Timber.d("bandwidth=%s", bandwidth);

        // Integer division truncates, e.g. 299999 becomes 299, which still falls in P_240's 244 to
        // 300 range.
        final int kbits_per_sec = Integer.parseInt(bandwidth) / 1000;
        return VideoQuality.fromBitrate(kbits_per_sec);
    }

    private static Uri buildUri(final Uri baseUri, final String newPath) {
        Timber.d("baseUri=%s, newPath=%s", baseUri, newPath);
        return Uri.withAppendedPath(baseUri, newPath);
    }
}
