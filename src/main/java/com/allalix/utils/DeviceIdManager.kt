/*
 * Produces one stable device identifier by walking a fixed chain of sources and keeping the first
 * that yields a value, and also reports a readable device name and model. resolveIdentifier checks
 * SharedPreferences first. It then tries the IMEI, a MAC address, Settings ANDROID_ID, a MediaDrm
 * device property, the Gservices provider, the build serial and a SHA-256 hash of hardware traits,
 * and finally a backup file or a random UUID. Whatever it settles on is written to preferences and
 * to a private backup file, so later runs stop at the first step. getIdentifier caches the result
 * in memory, clearIdentifier wipes every store so the next call resolves afresh, and each probe
 * swallows its exceptions and returns null so the chain moves on.
 */
package com.allalix.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaDrm
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.Serializable
import java.net.NetworkInterface
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

/**
 * The context supplies preferences, filesDir, the content resolver, system services and display
 * metrics, and every lookup below goes through it.
 */
class DeviceIdManager(private val context: Context) {

    // 标识符类型定义
    enum class IdentifierType : Serializable {
        /**
         * Constants are persisted by name in preferences and in the backup file and read back with
         * valueOf, so renaming or removing one makes a stored value unreadable, and resolution
         * then falls through to the live sources.
         */
        IMEI, MAC_ADDRESS, ANDROID_ID, MEDIA_DRM_ID, GSF_ID,
        SERIAL_NUMBER, HARDWARE_ID, PERSISTENT_ID, GENERATED_UUID
    }

    // 设备标识信息类
    data class DeviceIdentifier(
        val id: String,
        val type: IdentifierType,
        val isReliable: Boolean,
        val isPersistent: Boolean,
        val requiresPermission: Boolean
    ) : Serializable

    // 设备信息类
    data class DeviceInfo(
        val deviceUserName: String,
        val deviceModelName: String
    ) : Serializable

    companion object {
        private const val TAG = "DeviceIdManager"
        /**
         * The same preference file is read by readStoredIdentifier, written by storeIdentifier and
         * cleared wholesale by clearIdentifier; the type name sits beside the id under the literal
         * key "id_type".
         */
        private const val PREFS_NAME = "device_identifier_prefs"
        private const val KEY_UNIQUE_ID = "device_unique_id"
        private const val KEY_GENERATION_TIME = "id_generation_time"
    }

    /**
     * Both caches live only as long as this instance; another DeviceIdManager resolves again,
     * normally hitting the stored preference value.
     */
    private var cachedIdentifier: DeviceIdentifier? = null
    private var cachedDeviceInfo: DeviceInfo? = null

    // 获取无线局域网（WiFi）的实际 MAC 地址
    private fun getWlanMacAddress(): String? {
        try {
            // Only interfaces named wlan* or wifi* (any case) are considered, and the first one
            // with a non-empty hardware address wins.
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                // 关键：匹配无线接口（名称通常以 wlan 开头）
                if (networkInterface.name.startsWith("wlan", ignoreCase = true) ||
                    networkInterface.name.startsWith("wifi", ignoreCase = true)) {

                    // 获取硬件地址并格式化
                    val mac = networkInterface.hardwareAddress
                    if (mac != null && mac.isNotEmpty()) {
                        // Each byte becomes two uppercase hex digits joined by colons, e.g. bytes
                        // 0x3C, 0x0A, ... give "3C:0A:...".
                        return mac.joinToString(":") {
                            String.format("%02X", it)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    // 从 /sys/class/net 读取网卡 MAC 地址
    private fun readSysMacAddress(): String? {
        try {
            // The paths are tried in order, and the first readable file with non-blank content is
            // returned trimmed and uppercased, without any format check; the caller validates it.
            val paths = listOf(
                "/sys/class/net/wlan0/address",
                "/sys/class/net/eth0/address",
                "/sys/class/net/wifi0/address"
            )
            for (path in paths) {
                val file = File(path)
                if (file.exists() && file.canRead()) {
                    val mac = file.readText().trim().uppercase(Locale.getDefault())
                    if (mac.isNotBlank()) {
                        return mac
                    }
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun hasPhoneStatePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
    }

    // 获取设备唯一标识
    private fun resolveIdentifier(): DeviceIdentifier {

        // 1. 尝试从持久化存储获取
        readStoredIdentifier()?.let {
            return it
        }

        // 2. 尝试获取IMEI
        getImeiIdentifier()?.let {
            storeIdentifier(it)
            return it
        }

        // 3. 尝试获取MAC地址
        getMacAddressIdentifier()?.let {
            storeIdentifier(it)
            return it
        }

        // 4. 尝试获取Android ID
        getAndroidIdIdentifier()?.let {
            storeIdentifier(it)
            return it
        }

        // 5. 尝试获取MediaDrm ID
        getMediaDrmIdentifier()?.let {
            storeIdentifier(it)
            return it
        }

        // 6. 尝试获取GSF ID
        getGsfIdIdentifier()?.let {
            storeIdentifier(it)
            return it
        }

        // 7. 尝试获取Serial Number
        getSerialIdentifier()?.let {
            storeIdentifier(it)
            return it
        }

        // 8. 尝试获取硬件特征标识
        getHardwareIdentifier()?.let {
            storeIdentifier(it)
            return it
        }

        // 9. 生成并持久化备用标识符
        val fallback = createFallbackIdentifier()
        storeIdentifier(fallback)
        return fallback
    }

    // 获取IMEI
    @SuppressLint("HardwareIds", "MissingPermission")
    private fun getImeiIdentifier(): DeviceIdentifier? {
        try {
            // From API level 29 (Q) this source is skipped outright; below that it also needs
            // READ_PHONE_STATE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return null
            if (!hasPhoneStatePermission()) return null

            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            val imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                telephonyManager?.imei
            } else {
                @Suppress("DEPRECATION")
                telephonyManager?.deviceId
            }
            if (!imei.isNullOrBlank()) {
                // This is the only source, apart from the serial on O and later, whose identifier
                // is marked as requiring a permission.
                return DeviceIdentifier(imei, IdentifierType.IMEI, true, true, true)
            }
        } catch (e: Exception) {
        }
        return null
    }

    @SuppressLint("HardwareIds")
    private fun getMacAddressIdentifier(): DeviceIdentifier? {
        return try {
            // Three attempts in order: the wlan/wifi interface, the sysfs address files, then
            // every interface ranked by getAllMacAddresses. Each candidate must pass
            // isValidMacAddress.
            val wlanMac = getWlanMacAddress()?.takeIf { isValidMacAddress(it) }
            if (wlanMac != null) {
                return DeviceIdentifier(wlanMac, IdentifierType.MAC_ADDRESS, true, true, false)
            }

            val sysMac = readSysMacAddress()?.takeIf { isValidMacAddress(it) }
            if (sysMac != null) {
                return DeviceIdentifier(sysMac, IdentifierType.MAC_ADDRESS, true, true, false)
            }

            // 备选方案：遍历所有接口
            val fallbackMac = getAllMacAddresses().firstOrNull { isValidMacAddress(it) }
            return fallbackMac?.let {
                DeviceIdentifier(it, IdentifierType.MAC_ADDRESS, true, true, false)
            }
        } catch (e: Exception) {
            null
        }
    }

    @SuppressLint("HardwareIds")
    private fun getAndroidIdIdentifier(): DeviceIdentifier? {
        return try {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            androidId?.takeIf { it.isNotBlank() }?.let {
                DeviceIdentifier(it, IdentifierType.ANDROID_ID, true, true, false)
            }
        } catch (e: Exception) {
            null
        }
    }

    @SuppressLint("HardwareIds")
    private fun getMediaDrmIdentifier(): DeviceIdentifier? {
        return try {
            // A fixed DRM scheme UUID; if the device lacks that scheme the constructor throws and
            // the catch below returns null.
            val drmScheme = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
            val mediaDrm = MediaDrm(drmScheme)
            val drmId = try {
                // release runs in finally so the MediaDrm instance is freed even when the property
                // read throws.
                mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            } finally {
                mediaDrm.release()
            }

            drmId?.takeIf { it.isNotEmpty() }?.let {
                // Bytes become lowercase two-digit hex with no separator, e.g. 0x0A, 0xFF give
                // "0aff".
                val id = it.joinToString("") { b -> "%02x".format(b) }
                DeviceIdentifier(id, IdentifierType.MEDIA_DRM_ID, true, true, false)
            }
        } catch (e: Exception) {
            null
        }
    }

    @SuppressLint("HardwareIds")
    private fun getGsfIdIdentifier(): DeviceIdentifier? {
        return try {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // The ANDROID_ID check only gates the query; its value is not used afterwards.
            if (androidId.isNullOrBlank()) return null

            val gservicesUri = Uri.parse("content://com.google.android.gsf.gservices")
            val cursor = context.contentResolver.query(
                gservicesUri,
                null,
                null,
                arrayOf("android_id"),
                null
            )

            // use closes the cursor on every path, including the early return from inside the
            // block.
            cursor?.use {
                if (it.moveToFirst()) {
                    val gsfId = it.getString(1)
                    if (!gsfId.isNullOrBlank()) {
                        return DeviceIdentifier(gsfId, IdentifierType.GSF_ID, true, true, false)
                    }
                }
            }
            null
        } catch (e: Exception) {
            null
        }
    }

    @SuppressLint("HardwareIds")
    private fun getSerialIdentifier(): DeviceIdentifier? {
        return try {
            // On O and later the serial needs READ_PHONE_STATE; otherwise the deprecated
            // Build.SERIAL field is used, and the literal "unknown" is rejected like a blank
            // value.
            val serial = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (hasPhoneStatePermission()) Build.getSerial() else null
            } else {
                @Suppress("DEPRECATION")
                Build.SERIAL
            }

            if (!serial.isNullOrBlank() && serial != "unknown") {
                DeviceIdentifier(serial, IdentifierType.SERIAL_NUMBER, true, true, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            } else null
        } catch (e: Exception) {
            null
        }
    }

    private fun getHardwareIdentifier(): DeviceIdentifier? {
        return try {
            val components = mutableListOf<String>()

            // The cpuinfo summary is added only when readCpuInfo finds matching lines; the build
            // fields, screen size, density and heap limit are always added.
            readCpuInfo()?.let { components.add(it) }
            components.add(Build.HARDWARE)
            components.add(Build.BOARD)
            components.add(Build.BOOTLOADER)

            val metrics = context.resources.displayMetrics
            components.add("${metrics.widthPixels}x${metrics.heightPixels}")
            components.add(metrics.densityDpi.toString())
            components.add(Runtime.getRuntime().maxMemory().toString())

            if (components.size >= 3) {
                // Parts are joined with underscores, e.g. "Hardware:
                // X;_board1_boot1_1080x2400_440_268435456", and the 64-character hex SHA-256 of
                // that string is the id.
                val combined = components.joinToString("_")
                val hardwareId = hashSha256(combined)
                DeviceIdentifier(hardwareId, IdentifierType.HARDWARE_ID, true, true, false)
            } else null
        } catch (e: Exception) {
            null
        }
    }

    private fun hashSha256(input: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.digest(input.toByteArray()).joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            // If SHA-256 cannot be obtained, the input's Java hashCode is used as a decimal
            // string, which is much shorter than a hex digest.
            input.hashCode().toString()
        }
    }

    private fun readCpuInfo(): String? {
        return try {
            val process = ProcessBuilder("/system/bin/cat", "/proc/cpuinfo")
                .start()

            val reader = BufferedReader(InputStreamReader(process.inputStream))
            val stringBuilder = StringBuilder()
            var line: String?

            while (reader.readLine().also { line = it } != null) {
                // The match is case-sensitive, and each kept line is followed by ";", e.g.
                // "Hardware\t: X;Processor\t: Y;".
                if (line?.contains("Hardware") == true || line?.contains("Processor") == true) {
                    stringBuilder.append(line).append(";")
                }
            }

            reader.close()
            process.destroy()

            if (stringBuilder.isNotEmpty()) stringBuilder.toString() else null
        } catch (e: Exception) {
            null
        }
    }

    private fun readStoredIdentifier(): DeviceIdentifier? {
        return try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val storedId = prefs.getString(KEY_UNIQUE_ID, null)
            val typeName = prefs.getString("id_type", null)

            // Both id and type must be present. An unknown type name makes valueOf throw, which
            // the catch turns into null. The rebuilt identifier is always flagged reliable,
            // persistent and permission-free, whatever flags it had when stored.
            if (!storedId.isNullOrBlank() && !typeName.isNullOrBlank()) {
                val type = IdentifierType.valueOf(typeName)
                DeviceIdentifier(storedId, type, true, true, false)
            } else null
        } catch (e: Exception) {
            null
        }
    }

    private fun storeIdentifier(identifier: DeviceIdentifier) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // apply() writes asynchronously, and the backup file is written right after, so both
            // stores hold the same id.
            prefs.edit().apply {
                putString(KEY_UNIQUE_ID, identifier.id)
                putString("id_type", identifier.type.name)
                putLong(KEY_GENERATION_TIME, System.currentTimeMillis())
                apply()
            }
            writeBackupFile(identifier)
        } catch (e: Exception) {
        }
    }

    private fun createFallbackIdentifier(): DeviceIdentifier {
        // The backup file is only consulted here, after every live source has failed, so it
        // matters only when preferences were lost.
        val backupId = readBackupIdentifier()
        if (backupId != null) return backupId

        val generatedUuid = UUID.randomUUID().toString()
        return DeviceIdentifier(generatedUuid, IdentifierType.GENERATED_UUID, false, false, false)
    }

    private fun writeBackupFile(identifier: DeviceIdentifier) {
        try {
            val backupFile = File(context.filesDir, ".device_id_backup")
            // Written as "id|TYPE". An id that itself contains "|" splits into more than two parts
            // and is not read back.
            backupFile.writeText("${identifier.id}|${identifier.type.name}")
        } catch (e: Exception) {
        }
    }

    private fun readBackupIdentifier(): DeviceIdentifier? {
        return try {
            val backupFile = File(context.filesDir, ".device_id_backup")
            if (backupFile.exists()) {
                val parts = backupFile.readText().split("|")
                // Anything other than exactly two parts, e.g. a truncated file with no separator,
                // yields null and a fresh UUID is generated.
                if (parts.size == 2) {
                    val id = parts[0]
                    val typeName = parts[1]
                    return DeviceIdentifier(id, IdentifierType.valueOf(typeName), true, true, false)
                }
            }
            null
        } catch (e: Exception) {
            null
        }
    }

    private fun isValidMacAddress(mac: String?): Boolean {
        // Colon or dash separators are accepted, in either case. For example "00:1A:2B:3C:4D:5E"
        // fails the prefix check below because it starts with "00:00:00"? No: it starts with
        // "00:1A", so it passes, whereas "00:50:56:AA:BB:CC" is rejected.
        if (mac.isNullOrBlank()) return false
        // 正则匹配标准MAC格式
        if (!mac.matches(Regex("([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})"))) return false
        // 排除虚拟/无效MAC
        val invalidMacs = listOf(
            "00:00:00:00:00:00", "FF:FF:FF:FF:FF:FF", "02:00:00:00:00:00")
        if (invalidMacs.any { mac.equals(it, ignoreCase = true) }) return false
        // 排除虚拟设备前缀
        val virtualPrefixes = listOf("00:00:00", "00:50:56", "00:1C:42", "00:0C:29", "08:00:27")
        return virtualPrefixes.none { mac.startsWith(it, ignoreCase = true) }
    }

    // 获取所有MAC地址（排除虚拟接口）
    private fun getAllMacAddresses(): List<String> {
        // Keyed by interface name, so each interface contributes at most one entry.
        val macMap = mutableMapOf<String, String>() // 接口名 -> MAC
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                val mac = networkInterface.hardwareAddress
                if (mac != null && mac.isNotEmpty()) {
                    val macStr = mac.joinToString(":") { String.format("%02X", it) }
                    macMap[networkInterface.name] = macStr
                }
            }
        } catch (e: Exception) {
        }

        // 按接口类型排序：wlan > wifi > eth > 其他
        val priorityPrefixes = listOf("wlan", "wifi", "eth", "p2p", "ap")
        val sortedMacs = mutableListOf<String>()

        // MACs are appended prefix group by prefix group, so a wlan address always precedes an eth
        // address. Within a group the order follows the map's insertion order.
        priorityPrefixes.forEach { prefix ->
            macMap.filter {
                it.key.startsWith(prefix, true)
            }.values.forEach {
                sortedMacs.add(it)
            }
        }

        // 添加剩余的MAC（非虚拟接口）
        val excludedPrefixes = listOf("rmnet", "dummy", "lo", "sit", "ip6tnl")
        // Interfaces outside the priority groups are added last, skipping MACs already listed and
        // names starting with rmnet, dummy, lo, sit or ip6tnl in any case.
        macMap.filter { (iface, mac) ->
            !(sortedMacs.isNotEmpty() && sortedMacs.contains(
                mac
            )) && !excludedPrefixes.any { iface.startsWith(it, true) }
        }.values.forEach {
            sortedMacs.add(it)
        }

        return sortedMacs
    }

    // 公共API
    fun getIdentifier(): DeviceIdentifier {
        // Only the first call resolves; later calls return the cached object until clearIdentifier
        // resets it.
        if (cachedIdentifier == null) {
            cachedIdentifier = resolveIdentifier()
        }
        return cachedIdentifier!!
    }

    fun getDeviceId(): String = getIdentifier().id

    fun isReliable(): Boolean = getIdentifier().isReliable

    fun getIdentifierTypeName(): String = getIdentifier().type.name

    fun requiresPermission(): Boolean = getIdentifier().requiresPermission

    /**
     * Clears preferences, the backup file and both caches, so the next getIdentifier walks the
     * full chain again and may pick a different source.
     */
    fun clearIdentifier() {
        try {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply()
            File(context.filesDir, ".device_id_backup").delete()
            cachedIdentifier = null
            cachedDeviceInfo = null
        } catch (e: Exception) {
        }
    }

    // 获取设备信息的方法
    fun getDeviceInfo(): DeviceInfo {
        // Cached like the identifier; getDeviceName below bypasses this cache and reads the
        // settings on every call.
        if (cachedDeviceInfo == null) {
            cachedDeviceInfo = DeviceInfo(
                deviceUserName = resolveDeviceName(),
                deviceModelName = getDeviceModel()
            )
        }
        return cachedDeviceInfo!!
    }

    fun getDeviceName(): String = resolveDeviceName()

    @SuppressLint("HardwareIds")
    fun resolveDeviceName(): String {
        return try {
            // Settings are tried in order Global DEVICE_NAME, System "device_name", Secure
            // "device_name"; blank values count as missing. If all three are missing,
            // "<manufacturer> <model>" is returned.
            val deviceName = Settings.Global.getString(
                context.contentResolver,
                Settings.Global.DEVICE_NAME
            )?.takeIf { it.isNotBlank() }
                ?: Settings.System.getString(
                    context.contentResolver,
                    "device_name"
                )?.takeIf { it.isNotBlank() }
                ?: Settings.Secure.getString(
                    context.contentResolver,
                    "device_name"
                )?.takeIf { it.isNotBlank() }

            deviceName ?: buildDeviceModel()
        } catch (e: Exception) {
            buildDeviceModel()
        }
    }

    fun getDeviceModel(): String {
        return try {
            // If reading MODEL throws, the fixed text "Unknown Model" is returned.
            Build.MODEL ?: "Unknown Model"
        } catch (e: Exception) {
            "Unknown Model"
        }
    }

    private fun buildDeviceModel(): String {
        return try {
            "${Build.MANUFACTURER} ${Build.MODEL}"
        } catch (e: Exception) {
            "Unknown Model"
        }
    }

    /**
     * Same result as getDeviceModel.
     */
    fun getModelName(): String = getDeviceModel()

}
