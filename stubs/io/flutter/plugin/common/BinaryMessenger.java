// Stand-in for Flutter's BinaryMessenger: method calls arrive already decoded, with no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** The Dart side's call on a channel; false when nothing handles that channel. */
    boolean deliver(String channel, MethodCall call, MethodChannel.Result result);
}
