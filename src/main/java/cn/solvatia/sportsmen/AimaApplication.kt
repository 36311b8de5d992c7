/*
 * Application subclass that, after Flutter's own setup, starts the push service and sets analytics
 * page collection to automatic.
 */
package cn.solvatia.sportsmen

import com.jarvanmo.rammus.RammusPlugin
import com.umeng.analytics.MobclickAgent
import io.flutter.app.FlutterApplication

class AimaApplication : FlutterApplication() {
    override fun onCreate() {
        super.onCreate()
        // 初始化推送服务
        RammusPlugin.initPushService(this);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
