/*
 * Exposes four Android-side queries and actions to Dart over a method channel named "MataPlugin",
 * which is registered when the plugin attaches to an engine. The handler compares the incoming
 * method name with four fixed strings. For each match it calls one helper, passing the binding's
 * application context, and sends the helper's return value back as the result. Three helpers read
 * the package manager: the installed package names, a check for "com.tencent.mm", and the
 * "UMENG_CHANNEL" manifest meta-data. The fourth sends a mini-program launch request through the
 * opensdk API.
 */
package io.flutter.plugins;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public class MataPlugin implements FlutterPlugin {
  /**
   * The Dart side must use this same name, because the handler only receives calls sent on this
   * channel.
   */
  String channelName = "MataPlugin";

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    MethodChannel channel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), channelName);

    channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
      @Override
      public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String methodName = call.method;
        if ("getUmengChannel".equals(methodName)) {
          Context context = binding.getApplicationContext();
          result.success(getChannel(context));
        }
        if ("getAllInstallPackages".equals(methodName)) {
          Context context = binding.getApplicationContext();
          result.success(getAllInstallPackages(context));
        }
        if ("getIsinstalledWX".equals(methodName)) {
          Context context = binding.getApplicationContext();
          result.success(getIsinstalledWX(context));
        }
        if ("toMiniProgram".equals(methodName)) {
          // Both keys must be present, or the call resolves to false without touching the SDK. A
          // true result only means the request was handed to sendReq, not that the launch
          // succeeded.
          if(call.hasArgument("appId") && call.hasArgument("miniProgramId")){
            Context context = binding.getApplicationContext();
            String appId = call.argument("appId");
            String miniProgramId = call.argument("miniProgramId");
            toMiniProgram(context, appId,miniProgramId);
            result.success( true);
          } else {
            result.success( false);
          }
        }
      }
    });
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {

  }
  public List<String> getAllInstallPackages(Context context) {
    PackageManager pm = context.getPackageManager();
    // Flag 0 asks for basic package data only, and the list is filtered by the platform's package
    // visibility rules.
    List<PackageInfo> packInfos = pm.getInstalledPackages(0);
    List<String> packages = new ArrayList<>();
    for (PackageInfo info : packInfos) {
      packages.add(info.packageName);
    }
    return packages;
  };

  public boolean getIsinstalledWX(Context context){
    try {
      PackageManager pm = context.getPackageManager();
      List<PackageInfo> packInfos = pm.getInstalledPackages(0);
      for (PackageInfo info : packInfos) {
        // This is a linear scan over every installed package, and any exception from the package
        // manager is reported as not installed.
        if(info.packageName.equals("com.tencent.mm")){
          return true;
        }
      }

    } catch (Exception e) {
      return false;
    }
    return false;
  }

  public String getChannel(Context context) {
    try {
      ApplicationInfo appInfo = context.getPackageManager()
              .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      if (appInfo != null) {
        // The value is read from this app's own meta-data, and an empty string is returned when
        // the lookup throws NameNotFoundException.
        return appInfo.metaData.getString("UMENG_CHANNEL");
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return "";
  }

  public void toMiniProgram(Context context, String appId, String miniProgramId){
    // A new API object is built on each call, using the appId received from Dart.
    IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    req.userName = miniProgramId; // 填小程序原始id指
    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
    api.sendReq(req);
  }

}
