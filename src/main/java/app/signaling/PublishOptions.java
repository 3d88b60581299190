/*
 * Publish settings assembled through a Builder that collects per-track audio and video parameter
 * lists. build passes those lists and the encoding options to a private constructor. The peer
 * observer later reads the lists to collect track ids and codec settings.
 */
package app.signaling;

import app.base.AudioParams;
import app.base.Preconditions;
import app.base.VideoParams;

import java.util.ArrayList;
import java.util.List;

public final class PublishOptions {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        final List<AudioParams> audioParams;
        final List<VideoParams> videoParams;

        EncodingOptions options;

        Builder() {
            this.audioParams = new ArrayList<>();
            this.videoParams = new ArrayList<>();
        }

        public Builder addVideoParams(VideoParams video) {
            // A null video is flagged by requireNonNull and then skipped instead of added.
            Preconditions.requireNonNull(video);

            if (video != null) {
                this.videoParams.add(video);
            }
            return this;
        }

        public PublishOptions build() {
            // The built options share the builder's list instances, so params added to the builder
            // afterwards also appear in the built options.
            PublishOptions config = new PublishOptions(audioParams, videoParams, options);
            return config;
        }
    }

    final List<AudioParams> audioParams;
    final List<VideoParams> videoParams;
    EncodingOptions options;

    @Override
    public String toString() {
        return "PublishOptions{" +
                "audioEncodingParameters=" + audioParams +
                ", videoEncodingParameters=" + videoParams +
                '}';
    }

    private PublishOptions(List<AudioParams> audioParams,
                           List<VideoParams> videoParams, EncodingOptions options) {
        this.audioParams = audioParams;
        this.videoParams = videoParams;
    }
}
