package io.flutter.plugins.googlemaps

typealias x_2 = app.plugin.bridge.PigeonMessage
