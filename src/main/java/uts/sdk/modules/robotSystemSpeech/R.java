package uts.sdk.modules.robotSystemSpeech;

public final class R {
    private R() {
    }
}
