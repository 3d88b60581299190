package org.sfhrtc;

/**
 * Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): the receiving side of a
 * track, holding its parameters and the SDK's extra observer (first packet, live messages).
 */
public class RtpReceiver {
    private RtpParameters parameters = new RtpParameters();
    private Observer observer;

    public interface Observer {
        void onFirstPacketReceived(MediaStreamTrack.MediaType mediaType);

        void onLiveMessageReceived(String message);
    }

    public RtpParameters getParameters() {
        return parameters;
    }

    public boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters;
        return true;
    }

    public void SetObserver(Observer observer) {
        this.observer = observer;
    }
}
