// Stand-in for the Flutter engine's DartExecutor: a BinaryMessenger that keeps each channel's
// handler, and through deliver() lets the Dart side's part (a test or the start example) call it.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    @Override
    public boolean deliver(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) return false;
        // The handler runs at once on the calling thread, while the engine delivers Dart's calls
        // on the platform thread.
        handler.onMethodCall(call, result);
        return true;
    }
}
