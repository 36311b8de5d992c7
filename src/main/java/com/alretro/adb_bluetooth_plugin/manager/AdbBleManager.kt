/*
 * Manages one BLE link to the device whose MAC is passed to initBle, from finding it to handing a
 * ready link to a device object, and turns each link event into a status report. initBle takes one
 * of two routes: runnable reconnects a bonded device that reports itself connected, and otherwise
 * scanConnectMode, scanRunable and bleScan scan for the MAC. Both routes end in a GATT success
 * callback that builds adbBleDevice from initType. After that, getUUID, setIndicate, setMtu and
 * firstSend run in order, each started by the previous step's success. In this file,
 * uploadBleStatus is the only writer of isConnected and the only place that fires the one-shot
 * initSuccess/initFailed pair.
 */
package com.alretro.adb_bluetooth_plugin.manager

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler

import com.alretro.adb_bluetooth_plugin.adbUtils.Utils
import com.alretro.adb_bluetooth_plugin.bridge.CallbackHelper
import com.alretro.adb_bluetooth_plugin.bridge.ErrorStatus
import com.alretro.adb_bluetooth_plugin.device.AdbBleDeviceV1
import com.alretro.adb_bluetooth_plugin.device.AdbBleDeviceV2
import com.alretro.adb_bluetooth_plugin.device.AdbBleDeviceV3Bind
import com.alretro.adb_bluetooth_plugin.device.IAdbBleDevice
import com.clj.fastble.BleManager
import com.clj.fastble.bluetooth.BleBluetooth
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleIndicateCallback
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import com.example.btInteraction.AdbBle

import java.lang.reflect.InvocationTargetException
import java.util.ArrayList

/**
 * A singleton that keeps all link state for the process, so every caller shares the same
 * connection, flags and pending callbacks.
 */
@SuppressLint("MissingPermission")
class AdbBleManager private constructor() : IAdbBleManager {

    val TAG = "AdbBleManager"

    /**
     * Refreshed on every initBle call. It stays null until the first call, so onDestroy's unbond
     * step and runnable need initBle to have run first.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Set only by runnable, so a scan-found device never fills it.
     */
    private var remoteDevice: BluetoothDevice? = null

    /**
     * getUUID fills this and the notify field from the connected GATT. bleScan clears both before
     * a new scan, but the runnable route does not.
     */
    private var mBluetoothGattCharacteristic_write: BluetoothGattCharacteristic? = null
    private var mBluetoothGattCharacteristic_notify: BluetoothGattCharacteristic? = null
    /**
     * Both fields are set on GATT success and cleared by bleScan; onDestroy also nulls
     * mBluetoothGatt after closing it.
     */
    private var mbleDevice: BleDevice? = null
    private var mBluetoothGatt: BluetoothGatt? = null
    override var application: Application? = null

    /**
     * The class is chosen from initType on each GATT success, and the field is replaced each time.
     * Neither onDestroy nor bleScan clears it.
     */
    var adbBleDevice: IAdbBleDevice? = null  // gatt连接成功后创建
    /**
     * A one-shot pair for the pending initBle call. The first terminal outcome fires one of them,
     * and then both are set to null.
     */
    var initSuccess:((Map<String, Any>)-> Unit)? = null
    var initFailed:((String,String)-> Unit)? = null

    private var tBoxMac:String? = null
    private var keyBluetooth:String? = null
    private var userId:String? = null
    private var initType:String? = null

    /**
     * True only while the last status passed to uploadBleStatus was CONNECTED. Any other report
     * clears it, including SCAN and CONNECTING.
     */
    var isConnected:Boolean = false
    /**
     * Set by scanConnectMode. It is cleared by onDestroy, by a mac change in initBle, and by every
     * failure report except BLUETOOTH_OFF.
     */
    var isBluetooth:Boolean = false // 是否处于连接流程 或者已连接成功

    private var bleStatusListener:((Map<String, Any>)-> Unit)? = null

    /**
     * A single instance that every device object built here receives.
     */
    private val adbBle by lazy { AdbBle() }

    companion object {
        /**
         * Built on first access under a lock. It is the same object passed as the manager to each
         * device constructor.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdbBleManager() }
        @JvmName("instanceOf") fun getInstance() = instance
    }

    fun init(application: Application){
        this.application = application
        // Sets a reconnect count of 1 with a 3000 ms interval, a 5000 ms connect timeout and a
        // 5000 ms operation timeout for every later connect, indicate and MTU call.
        BleManager.getInstance().enableLog(false).setReConnectCount(1, 3 * 1000L).setConnectOverTime(5 * 1000L).setOperateTimeout(5000)
        // 注册蓝牙广播
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)// 已连接
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)// 断开连接
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF")
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON")
        // The receiver is registered on the application context, so it hears adapter changes for
        // as long as the process lives.
        application.registerReceiver(mStatusReceive, intentFilter)
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first touches instance, and
     * runnable is posted there.
     */
    var handler = Handler()

    private var bleName:String? = null

    /**
     * Used by the scan route. Unlike bleGattCallback, its disconnect handler only reports
     * DISCONNECT and does not call onDestroy.
     */
    private fun connectBle(bleDevice: BleDevice) {
        BleManager.getInstance().connect(bleDevice, object : BleGattCallback() {

            override fun onStartConnect() {
                Utils.log(TAG, "onStartConnect: 开始连接")
                uploadBleStatus(BleStatus.CONNECTING)
            }

            override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
                Utils.log(TAG, "onConnectFail: 连接失败$exception")
                uploadBleStatus(BleStatus.CONNECT_FAILED)
            }

            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                Utils.log(TAG, "onConnectSuccess: 连接成功")
                this@AdbBleManager.mbleDevice = bleDevice
                this@AdbBleManager.mBluetoothGatt = gatt

                // "2" builds V2, and "3" builds V3Bind wrapping its own fresh V2. Any other value
                // builds V1.
                adbBleDevice = when (initType) {
                    "2" -> AdbBleDeviceV2(instance, adbBle, bleDevice, keyBluetooth, userId, initType)
                    "3" -> AdbBleDeviceV3Bind(
                        AdbBleDeviceV2(instance, adbBle, bleDevice, keyBluetooth, userId, initType),
                        instance, adbBle, bleDevice, keyBluetooth, userId, initType
                    )

                    else -> AdbBleDeviceV1(instance, adbBle, bleDevice, keyBluetooth, userId, initType)

                }
                // Runs after adbBleDevice exists because the chain it starts ends in
                // adbBleDevice.firstSend and forwards notifications to that object.
                getUUID()

            }

            override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice, gatt: BluetoothGatt, status: Int) {
                Utils.log(TAG, "onDisConnected: 断开连接$status")
                uploadBleStatus(BleStatus.DISCONNECT)
            }
        })
    }

    private var disconnectStatus = 0
    /**
     * 广播监听蓝牙的连接状态
     */
    var mStatusReceive: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Intents without EXTRA_STATE read 0, which matches no branch here, so the ACL actions
            // registered in init produce no effect in this receiver.
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
            when (state) {
                BluetoothAdapter.STATE_TURNING_ON -> Utils.log("蓝牙开启中", "")
                BluetoothAdapter.STATE_ON -> {
                    Utils.log("蓝牙已开启", "")
                    // Reporting CONNECT_FAILED fails any pending initBle call and clears
                    // isBluetooth, so the next initBle after Bluetooth comes back can start a new
                    // scan.
                    uploadBleStatus(BleStatus.CONNECT_FAILED)
                }

                BluetoothAdapter.STATE_TURNING_OFF -> Utils.log("蓝牙关闭中", "")
                BluetoothAdapter.STATE_OFF ->{
                    // A full teardown. Because its DISCONNECT report is made while the adapter is
                    // disabled, uploadBleStatus rewrites it to BLUETOOTH_OFF.
                    onDestroy("蓝牙关闭")
                }//蓝牙断开，apk采取释放相关资源

            }
        }
    }


    /**
     * The GATT is closed and nulled before the library's disconnect and destroy calls, and the
     * status is reported last. An exception from any of these steps is logged and skipped, so the
     * unpair step below still runs.
     */
    override fun onDestroy(reason: String) {
        Utils.log(TAG, "onDestroy: $reason  mBluetoothGatt $mBluetoothGatt")
        try {
            // Cleared first, so a later initBle can start a scan even if teardown throws.
            isBluetooth = false
            mBluetoothGatt?.let {
                it.disconnect()
                it.close()
                mBluetoothGatt = null
            }
            BleManager.getInstance().disconnect(mbleDevice)
            BleManager.getInstance().destroy()
            // As a failure status, this also fires and clears a pending initFailed.
            uploadBleStatus(BleStatus.DISCONNECT)
        } catch (e: Exception) {
            Utils.log(TAG, "蓝牙 destroy 出现问题了")
            e.printStackTrace()
        }

        // Only the literal "unpair" removes the bond, through the non-public removeBond method and
        // only when at least one bonded device exists; it acts on remoteDevice, which is only set
        // by runnable, or else on the device that the scan connected.
        if (reason == "unpair") {
            if (bluetoothAdapter != null) {  //获取已经配对的设备
                val pairedDevices = bluetoothAdapter!!.bondedDevices
                if (pairedDevices != null && pairedDevices.size > 0) {
                    try {
                        val m = BluetoothDevice::class.java.getMethod("removeBond")
                        m.invoke(remoteDevice ?: mbleDevice?.device)
                    } catch (e: Exception) {
                        Utils.log("9999999", "onViewClicked: " + e.message)
                    }
                }
            }
        }
    }

    /**
     * Connects straight to the address with autoConnect false through a new BleBluetooth instead
     * of scanning. It uses bleGattCallback, whose disconnect handler tears everything down.
     */
    var runnable : Runnable = Runnable {
        // bluetoothAdapter was set by initBle before this was posted.
        remoteDevice = bluetoothAdapter?.getRemoteDevice(tBoxMac)
        val bleDevice = BleDevice(remoteDevice)
        val bleBluetooth = BleBluetooth(bleDevice)
        bleBluetooth.connect(bleDevice, false, bleGattCallback)
    }

    fun setBleStatusListener(listener: (Map<String, Any>) -> Unit) {
        bleStatusListener = listener
    }

    /**
     * Stores the request, then chooses a route. A bonded device at this mac that reports itself
     * connected is reconnected through runnable, and a bonded device that is not connected is
     * scanned for. With no bonded match, the isConnected check at the end decides.
     */
    fun initBle(name:String,mac:String,key:String,uuid:String,type:String, success: ((Map<String, Any>)-> Unit) ,failed:((String,String)-> Unit)){

        // A request for a different mac clears isBluetooth so the guard in scanConnectMode lets a
        // fresh scan start for the new address; a link still up to the old address is dropped.
        if (mbleDevice != null && mbleDevice?.mac != mac) { // 蓝牙地址改变
            isBluetooth = false
            if (isConnected) onDestroy("蓝牙地址改变")
        }

        initSuccess = success
        initFailed = failed
        bleName= name

        initType = type

        tBoxMac = mac // 需要连接的mac
        keyBluetooth = key
        userId = uuid
        // On a device without a Bluetooth adapter this is null. Then mDevices is null too, and
        // control falls through to the final check.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        val mDevices = bluetoothAdapter?.bondedDevices
        if (mDevices != null && !mDevices.isEmpty()) { // 已配对有可能已断开连接，查看每个设备是否是已连接还是断开
            for (bluetoothDevice in mDevices) {
                if (bluetoothDevice.address == tBoxMac) {
                    try {
                        // This hidden method is reached by reflection. A failure is caught, and
                        // the loop goes on to the next bonded device and then to the final check.
                        val method = BluetoothDevice::class.java.getDeclaredMethod("isConnected")
                        method.isAccessible = true
                        // This local shadows the isConnected field, so the field is not changed
                        // here.
                        val isConnected = method.invoke(bluetoothDevice) as Boolean
                        Utils.log("123", "isConnected：$isConnected")
                        if (isConnected) {
                            Utils.log("============", bluetoothDevice.address)
                            if (bluetoothDevice.address == tBoxMac) {
                                // Posting returns at once, and the connection result comes later
                                // through bleGattCallback.
                                handler.post(runnable)
                                return
                            }
                            continue
                        }
                        // Returns right away, so the final check does not run.
                        scanConnectMode() // 蓝牙已配对，但未连接
                        return
                    } catch (e: NoSuchMethodException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    } catch (e: InvocationTargetException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // This only runs when no bonded device matched tBoxMac, or reflection failed; isConnected
        // is the last status reported, since adbBleDevice may not exist yet. A link already up to
        // this address is reported as connected again, which answers the call.
        if (!isConnected)//  因为初始化的时候未创建 AdbBleDevice,所以保存连接状态来判断
            scanConnectMode()
        else
            uploadBleStatus(BleStatus.CONNECTED)

    }

    /**
     * 通过扫描连接设备
     */
    private fun scanConnectMode(){
        Utils.log("initBluetooth", "scanConnectMode mac is $tBoxMac")
        // This guard stops a second scan while one is in progress. For example, two initBle calls
        // for the same mac in a row start only one scan. The scan runs on the calling thread's
        // Looper after the current message.
        if (!isBluetooth) {
            Handler().post(scanRunable)
        }
        isBluetooth = true
    }


    val scanRunable = Runnable {
        Utils.log("initBluetooth", "scanRunable mac is $tBoxMac")
        // Filters the scan to tBoxMac and stops it after 10000 ms.
        val userCfg = BleScanRuleConfig.Builder()
                .setDeviceMac(tBoxMac)// 通过 mac 连接
                .setAutoConnect(false)
                .setScanTimeOut(10000) // 连续扫描时间
                .build()
        BleManager.getInstance().initScanRule(userCfg)
        bleScan()
    }

    /**
     * Clears the previous link's device, GATT and characteristics so getUUID starts empty. Then it
     * reports SCAN, which clears isConnected.
     */
    private fun bleScan(){
        Utils.log(TAG, "bleScan start mac is $tBoxMac")
        mBluetoothGatt = null
        mbleDevice = null
        mBluetoothGattCharacteristic_write = null
        mBluetoothGattCharacteristic_notify = null
        uploadBleStatus(BleStatus.SCAN)
        // Captured by the callbacks below. It turns true on any onScanning call, matching or not,
        // so onScanFinished then reports nothing.
        var isFindDevice = false // 是否发现设备
        BleManager.getInstance().scan(object : BleScanCallback() {

            override fun onScanStarted(success: Boolean) {
                Utils.log("onScanStarted", "success is $success")
                if (!success) {
                  uploadBleStatus(BleStatus.SCAN_FAILED)  //扫描失败
                }
            }

            override fun onLeScan(bleDevice: BleDevice) {
                super.onLeScan(bleDevice)
                Utils.log("bleDevice onLeScan", bleDevice.name+"   "+ bleDevice.mac)
            }

            override fun onScanning(bleDevice: BleDevice) {
                Utils.log(TAG, "onScanning get the ble device $bleDevice")
                isFindDevice = true
                // The scan rule already filters by mac, so a mismatch here means tBoxMac was
                // changed by a later initBle after the rule was set. In that case SCAN_FAILED is
                // reported and the scan is left running.
                if (bleDevice.mac == tBoxMac) {  // 通过蓝牙mac连接
                    BleManager.getInstance().cancelScan()
                    // Since initBle always sets initType, this check only matters if bleScan runs
                    // without it.
                    if (initType != null)
                        connectBle(bleDevice)
                    Utils.log("bleDevice onScanning", bleDevice.name+"   "+ bleDevice.mac)
                }else{
                    Utils.log("bleDevice onScanning", bleDevice.name+"   "+ bleDevice.mac + " but the mac is change to $tBoxMac")
                    uploadBleStatus(BleStatus.SCAN_FAILED)
                }
            }

            override fun onScanFinished(scanResultList: List<BleDevice>) {
                // Reports failure only when the timeout passes with no onScanning call at all.
                if (!isFindDevice) { // 未扫描到设备
                    uploadBleStatus(BleStatus.SCAN_FAILED)
                    Utils.log(TAG, "onScanFinished list is $scanResultList")
                }
            }
        })
    }

    /**
     * Shared by runnable. It builds the device object the same way as connectBle, but on
     * disconnect it tears everything down.
     */
    var bleGattCallback: BleGattCallback = object : BleGattCallback() {
        override fun onStartConnect() {
            Utils.log(TAG, "onStartConnect: 开始连接")
            uploadBleStatus(BleStatus.CONNECTING)
        }

        override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
            Utils.log(TAG, "onConnectFail: 连接失败$exception")
            uploadBleStatus(BleStatus.CONNECT_FAILED)
        }

        override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
            Utils.log(TAG, "onConnectSuccess: 连接成功")
            this@AdbBleManager.mbleDevice = bleDevice
            this@AdbBleManager.mBluetoothGatt = gatt

            adbBleDevice = when (initType) {
                "2" -> AdbBleDeviceV2(instance,adbBle,bleDevice,keyBluetooth,userId,initType)
                "3" -> AdbBleDeviceV3Bind(AdbBleDeviceV2(instance,adbBle,bleDevice,keyBluetooth,userId,initType),instance,adbBle,bleDevice,keyBluetooth,userId,initType)
                else -> AdbBleDeviceV1(instance,adbBle,bleDevice,keyBluetooth,userId,initType)

            }
            getUUID()

        }

        override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice, gatt: BluetoothGatt, status: Int) {
            // onDestroy reports DISCONNECT itself, so this path reports it twice. The second
            // report finds initFailed already cleared.
            onDestroy("蓝牙已断开")
            Utils.log(TAG, "onDisConnected: 断开连接$status")
            uploadBleStatus(BleStatus.DISCONNECT)
        }
    }

    /**
     * Collects the characteristics of every service into one list. The first whose UUID text
     * contains "adb1" becomes the notify characteristic, and the first containing "adb2" becomes
     * the write characteristic. When nothing matches, both fields keep their previous values. Any
     * exception fails the pending initBle with ERROR and reports DISCONNECT.
     */
    private fun getUUID() {
        try {
            val gattServices = mBluetoothGatt?.services
            if (gattServices == null || gattServices.isEmpty()) {
                Utils.log(TAG, "getUUID: 该蓝牙无可用的服务")
                // Drops the link without a status report or initFailed call here. Any report comes
                // from the disconnect callback.
                BleManager.getInstance().disconnect(mbleDevice)
                return
            }
            val services: MutableList<BluetoothGattCharacteristic> = ArrayList<BluetoothGattCharacteristic>()
            // Loops through available GATT Services.
            for (gattService in gattServices) {
                val gattCharacteristics = gattService.characteristics
                if  (gattCharacteristics.isEmpty()) {
                    continue
                }
                services.addAll(gattCharacteristics)
            }
            if (services.isEmpty()) {
                Utils.log(TAG, "getUUID: 该蓝牙无可用的特征UUID")
                BleManager.getInstance().disconnect(mbleDevice)
                return
            }
            for (gattCharacteristic in services) {
                val str = gattCharacteristic.uuid.toString()
                if (str.contains("adb1")) {
                    mBluetoothGattCharacteristic_notify = gattCharacteristic
                    break
                }
            }
            for (gattCharacteristic in services) {
                val str = gattCharacteristic.uuid.toString()
                if (str.contains("adb2")) {
                    mBluetoothGattCharacteristic_write = gattCharacteristic
                    break
                }
            }
            setIndicate() //  打开通知 及 配置
        } catch (e: Exception) {
            this.initFailed?.let {
                CallbackHelper.invokeFailed(it,ErrorStatus.ERROR)
                this.initFailed = null
                this.initSuccess = null
            }
            // initFailed was already cleared above, so this report only resets the flags and
            // notifies the listener.
            uploadBleStatus(BleStatus.DISCONNECT)
            Utils.log(TAG, "getUUID: 获取UUID异常" + e.message)
        }

    }

    /**
     * 打开蓝牙通知
     */
    private fun setIndicate() {
        // The UUID strings come from the notify characteristic. If getUUID found none, the
        // null-safe calls yield the text "null" for both.
        if (mbleDevice != null) {
            indicate_Bluetooth(mbleDevice!!, mBluetoothGattCharacteristic_notify?.service?.uuid.toString(),"${mBluetoothGattCharacteristic_notify?.uuid}")
        }
    }
    /**
     * Enabling indication is the gate for the rest of setup. Success moves on to setMtu, and
     * failure fails the pending initBle with ERROR and tears down the link. After success, every
     * incoming notification is passed to adbBleDevice.
     */
    private fun indicate_Bluetooth(bleDevice: BleDevice, uuid_service: String, uuid_characteristic_indicate: String) {
        try {
            BleManager.getInstance().indicate(bleDevice, uuid_service, uuid_characteristic_indicate, object : BleIndicateCallback() {

                override fun onIndicateSuccess() {
                    Utils.log(TAG, "onIndicateSuccess: 打开通知操作成功")
                    setMtu() // 设置MTU
                }

                override fun onIndicateFailure(exception: BleException) {
                    this@AdbBleManager.initFailed?.let {
                        CallbackHelper.invokeFailed(it,ErrorStatus.ERROR)
                        this@AdbBleManager.initFailed = null
                        this@AdbBleManager.initSuccess = null
                    }
                    Utils.log(TAG, "onIndicateFailure: 打开通知操作失败$exception")
                    // initFailed was cleared just before this, so the DISCONNECT report from
                    // onDestroy does not fire it a second time with a different error.
                    onDestroy("打开通知操作失败")
                }


                override fun onCharacteristicChanged(data: ByteArray) {
                    adbBleDevice?.onCharacteristicChanged(data)

                }
            })

        } catch (e: Exception) {
            // A thrown exception only fails the pending call. There is no status report and no
            // teardown, so the link stays up.
            this.initFailed?.let {
                CallbackHelper.invokeFailed(it,ErrorStatus.ERROR)
                this.initFailed = null
                this.initSuccess = null
            }
            Utils.log(TAG, "打开通知异常: " + e.message)
        }

    }

    /**
     * Runs the MTU request on a new thread. It asks for 511, and the callback receives the value
     * actually agreed. Failure fires initFailed with ERROR but leaves the link up. Success starts
     * the device object's first exchange. initSuccess is not fired here, because only a CONNECTED
     * report fires it.
     */
    private fun setMtu() { //用于设定最大传输数据单元.
        Thread {
            BleManager.getInstance().setMtu(mbleDevice, 511, object : BleMtuChangedCallback() {
                override fun onSetMTUFailure(exception: BleException) {
                    this@AdbBleManager.initFailed?.let {
                        CallbackHelper.invokeFailed(it,ErrorStatus.ERROR)
                        this@AdbBleManager.initFailed = null
                        this@AdbBleManager.initSuccess = null
                    }
                    Utils.log("onMtuChanged", "设置MTU失败: $exception")
                }

                override fun onMtuChanged(mtu: Int) {
                    Utils.log("onMtuChanged", "設置MTU成功: $mtu")
                    adbBleDevice?.firstSend()
                }
            })
        }.start()
    }

    /**
     * Before getUUID finds an adb2 characteristic, this returns the text "null". The setter
     * ignores its value, and the same holds for writeUUid.
     */
    override var writeServiceUUid: String
        get() = mBluetoothGattCharacteristic_write?.service?.uuid.toString()
        set(value) {}

    override var writeUUid: String
        get() = mBluetoothGattCharacteristic_write?.uuid.toString()
        set(value) {}

    /**
     * Mirrors isConnected, which only uploadBleStatus sets.
     */
    val isBleConnected: Boolean get() {
        return isConnected
    }

    /**
     * This and each method below only forward to adbBleDevice. While it is null, the call does
     * nothing and neither callback runs.
     */
    fun command(commandId:Int, commandParameter:Int, success: ((Map<String, Any>)-> Unit), failed:((String,String)-> Unit)){
        Utils.log(TAG, "command adbBleDevice is $adbBleDevice")
        adbBleDevice?.command(commandId, commandParameter,success,failed)
    }

    /**
     * BLE查询
     */
    fun inquireFromTbox( success: ((Map<String, Any>)-> Unit), failed:((String,String)-> Unit)){
        Utils.log(TAG, "inquireFromTbox adbBleDevice is $adbBleDevice")
        adbBleDevice?.inquireFromTbox(success,failed)
    }

    /**
     * BLE内部查询
     */
    fun bluetoothSeetingQuery(success: ((Map<String, Any>)-> Unit), failed:((String,String)-> Unit)){
        Utils.log(TAG, "inquireFromTbox adbBleDevice is $adbBleDevice")
        adbBleDevice?.bluetoothSeetingQuery(success,failed)
    }

    /*
     * 自动/手動空調和雨刮設置
     */
    fun autoSeeting(commandId: Int,commandParameter: Int,success: ((Map<String, Any>)-> Unit), failed:((String,String)-> Unit)){
        Utils.log(TAG, "autoSeeting adbBleDevice is $adbBleDevice")
        adbBleDevice?.autoSeeting(commandId,commandParameter,success,failed)
    }

    /*
     * 自动智能感应启动关闭
     */
    fun autosensing(commandId: Int,commandParameter: Int,success: ((Map<String, Any>)-> Unit), failed:((String,String)-> Unit)) {
        Utils.log(TAG, "autosensing adbBleDevice is $adbBleDevice")
        adbBleDevice?.autosensing(commandId,commandParameter,success,failed)
    }

    /**
     * 用户授权
     */
    fun usershare(uuid:String,success: ((Map<String, Any>)-> Unit), failed:((String,String)-> Unit)) {
        Utils.log(TAG, "usershare adbBleDevice is $adbBleDevice")
        adbBleDevice?.usershare(uuid,success,failed)
    }

    /**
     * 用户解绑
     */
    fun unshare(uuid:String,success: ((Map<String, Any>)-> Unit), failed:((String,String)-> Unit)){
        Utils.log(TAG, "unshare adbBleDevice is $adbBleDevice")
        adbBleDevice?.unshare(uuid,success,failed)
    }

    /**
     * 上报蓝牙数据
     */
    override fun uploadBleIndicateData(data: String) {
        Utils.log(TAG, "inquireFromTbox uploadBleIndicateData 蓝牙需要上报的数据  $data")
        // Every notification payload goes to the listener with type inquireFromTbox, status "0"
        // and the data as the message.
        bleStatusListener?.invoke(mapOf("type" to  "inquireFromTbox", "status" to "0",  "message" to data))
    }

    /**
     * 上报蓝牙状态
     */
    override fun uploadBleStatus(bleStatus: BleStatus) {
        // While Bluetooth is disabled, every status is rewritten to BLUETOOTH_OFF. For example,
        // when a scan times out with no match, SCAN_FAILED fires initFailed with
        // BLUETOOTH_DISCONNECT, clears both callbacks and isBluetooth. The listener then receives
        // type BluetoothStatus, the status code, and the name SCAN_FAILED as the message.
        var status = bleStatus
        if (!BleManager.getInstance().isBlueEnable) {
            status = BleStatus.BLUETOOTH_OFF
        }
        Utils.log(TAG, "uploadStatus status is $status")
        // This runs before the callbacks, so isConnected already holds the new value when they
        // run.
        this.isConnected = status == BleStatus.CONNECTED

        // DISCONNECT, SCAN_FAILED, CONNECT_FAILED and BLUETOOTH_OFF end a pending initBle call: its
        // failed callback fires once and both callbacks are cleared so a later status cannot fire
        // them again.
        if ( status == BleStatus.DISCONNECT || status == BleStatus.SCAN_FAILED || status == BleStatus.CONNECT_FAILED || status == BleStatus.BLUETOOTH_OFF) {
            if (initFailed!=null){  // 返回主动发送连接调用建立失败
                initFailed?.let { CallbackHelper.invokeFailed(it,ErrorStatus.BLUETOOTH_DISCONNECT) }
                initFailed = null
                initSuccess = null
            }
            // BLUETOOTH_OFF leaves isBluetooth set, so scanConnectMode will not start a new scan
            // until a DISCONNECT, SCAN_FAILED or CONNECT_FAILED report or onDestroy clears it.
            if (status != BleStatus.BLUETOOTH_OFF)
                isBluetooth = false
        }
        // A CONNECTED report completes the pending initBle with success and clears both callbacks.
        // Later CONNECTED reports fire nothing.
        if (status == BleStatus.CONNECTED){
            if (initSuccess!=null){
                initSuccess?.let { CallbackHelper.invokeSuccess(it) }
            }
            initFailed = null
            initSuccess = null
        }
        // The listener receives every status after the one-shot callbacks have been handled.
        bleStatusListener?.invoke(mapOf("type" to "BluetoothStatus", "status" to status.status, "message" to status.name))
    }

}
