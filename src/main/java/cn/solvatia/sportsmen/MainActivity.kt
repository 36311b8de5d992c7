/*
 * Host activity for the Flutter app; it adds nothing to FlutterActivity.
 */
package cn.solvatia.sportsmen

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
