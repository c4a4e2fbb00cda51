// Stand-in for the registrant that Flutter's tool generates into an app: no Flutter plugins are
// part of this build, so it registers none.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
