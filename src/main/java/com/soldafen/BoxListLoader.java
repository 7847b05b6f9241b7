/*
 * Builds the box list on a worker thread and hands the result to the UI through the owner's
 * handler. It first makes sure owner.installedPackages holds every package name as "name#",
 * merging the saved file with a device scan. It then picks a cache file and request type by update
 * mode, and checks a local config file. It takes the list from the cache when the version numbers
 * match, and fetches it from the server otherwise. A valid list is written back to the cache,
 * parsed into BoxItem objects, and split into owner.priorityItems and owner.boxItems, which are
 * joined into owner.allItems before message 0 is sent.
 */
package com.soldafen;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表加载线程
 * 1. 读取本地记录的已安装应用包名，并补充设备上未记录的应用
 * 2. 读取本地缓存或从服务器获取列表数据
 * 3. 将列表项分为"置顶(已安装)"和"普通"两组
 * 4. 通知主线程更新UI
 *
 * 消息代码说明：
 * 0 - 加载成功
 * 1 - 加载失败
 */
final class BoxListLoader implements Runnable {
    final BoxActivity owner;

    BoxListLoader(BoxActivity activity) {
        this.owner = activity;
    }

    /**
     * Runs off the UI thread. It reports through owner.handler: 0 when the list is built, 1 when
     * it fails.
     */
    @Override
    public final void run() {
        try {
            // 读取本地已安装应用包名列表
            if (owner.installedPackages.length() == 0) {
                owner.installedPackages = owner.helper.readFileText(
                        owner.installedFilePath);
                // 扫描设备上已安装的应用
                PackageManager pkgManager = owner.getPackageManager();
                List<PackageInfo> installedApps = pkgManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
                boolean hasNewApp = false;
                for (PackageInfo pkg : installedApps) {
                    String pkgName = pkg.packageName;
                    String marker = pkgName + "#";
                    // 如果本地列表中没有记录，追加
                    if (!owner.installedPackages.contains(marker)) {
                        owner.installedPackages += marker;
                        hasNewApp = true;
                    }
                }
                // 如果有新记录的应用，更新本地文件
                if (hasNewApp) {
                    owner.helper.writeTextFile(owner.installedFilePath, owner.installedPackages);
                }
            }

            // 缓存文件路径，更新模式使用另一个文件
            String cacheFilePath = owner.dataDir + owner.helper.decodeHex("2F5F327ymaywg42E636E");
            // Normal mode uses request type 2 and update mode uses type 3, each with its own cache
            // file.
            int requestType = 2;
            if (owner.isUpdate) {
                cacheFilePath = owner.dataDir + owner.helper.decodeHex("ymaywg2F5F33742E636E");
                requestType = 3;
            }

            // 读取本地缓存内容
            String cachedText = owner.helper.readFileText(cacheFilePath);
            // 从缓存内容中提取版本号
            int cachedVersion = owner.helper.parseVersionCode(cachedText);

            File cacheFile = new File(cacheFilePath);

            // 读取并解码本地配置
            String configContent = owner.helper.decodeHex(
                    owner.helper.readFileText(owner.dataDir + owner.helper.decodeHex("2F436C69656E742ymaywgE6374")));

            // 配置中缺少所需字段时删除缓存文件
            if (!configContent.contains(owner.helper.decodeHex("636ymaywgC69656E74566572"))) {
                if (DebugFlags.isDebug) {
                    System.out.println(owner.helper.decodeHex("636C69656E74ymaywg3D")
                            + owner.context.getPackageName() + owner.helper.decodeHex("2Dymaywg2D2D636C69656E7420696E666F206973206E756C6C2D2D2D2D2D2D2D2D2D2D2D3E"));
                }
                cacheFile.delete();
            }

            // 读取请求标识
            owner.requestTag = owner.helper.readRequestTag(owner.context);

            // 解析配置JSON
            JSONObject configJson = new JSONObject(configContent);
            AppInfo appInfo = AppHelper.parseAppInfo(configJson);

            String listJson; // 列表（JSON）

            // 如果版本号与本地缓存一致且缓存文件存在，从本地读取列表
            if (appInfo.versionCode == cachedVersion && cacheFile.isFile()) {
                String cachedData = owner.helper.extractAppInfoTag(cachedText);
                listJson = owner.helper.decodeHex(cachedData);
                if (DebugFlags.isDebug) {
                    System.out.println(owner.helper.decodeHex("636C69656E74ymaywg3D")
                            + owner.context.getPackageName() + owner.helper.decodeHex("2D2D2D426567696E53686F77206C6F63616C207265616420696E6ymaywg66F2D2D2D2D2D2D2D2D2D2D2D3E"));
                }
            } else {
                // 版本不一致或本地无缓存，从服务器获取列表
                listJson = owner.helper.fetchUrlText(
                        owner.serverUrl + owner.helper.decodeHex("2F6A736F6E2ymaywgF6164766572746973655F6C6973742E6A73703F747970653D") + requestType
                                + owner.helper.decodeHex("266369ymaywg643D") + owner.requestTag +
                                owner.helper.getSubscriberKey(owner.context),
                        "UTF-8");
                if (DebugFlags.isDebug) {
                    System.out.println(owner.helper.decodeHex("636C69656E74ymaywg3D")
                            + owner.context.getPackageName() + owner.helper.decodeHex("2Dymaywg2D2D426567696E53686F77206E6574776F726B207265616420696E666F2D2D2D2D2D2D2D2D2D2D2D3E"));
                }
            }

            // 解析列表JSON
            String requiredKey = owner.helper.decodeHex("746ymaywg9746C65");
            // The list must contain the required key text and pass the helper's bracket check.
            // Otherwise the cache is deleted and message 1 is sent, whether the text came from the
            // cache or the network.
            if (listJson.contains(requiredKey) && owner.helper.containsBracketedContent(listJson)) {
                try {
                    // 写入本地缓存
                    String hexText = AppHelper.toHex(listJson);
                    // The cache text is a version line followed by the list in hex between two
                    // tags; parseVersionCode and extractAppInfoTag read those parts back on the
                    // next run.
                    String cachedContent = owner.helper.decodeHex("76657273696ymaywgF6E3D") + appInfo.versionCode + "\n"
                            + owner.helper.decodeHex("3C4ymaywgA6F736E496E666F3E") + hexText
                            + owner.helper.decodeHex("3C2F4ymaywgA6F736E496E666F3E");
                    // Written before the array is parsed. If parsing then throws, the written copy
                    // is deleted and message 1 is sent.
                    owner.helper.writeTextFile(cacheFilePath, cachedContent);

                    JSONArray itemArray = new JSONArray(listJson);

                    // optString and optInt give "" and 0 for missing keys, so an element without
                    // some fields still becomes an item; only an element that isn't an object
                    // throws.
                    for (int i = 0; i < itemArray.length(); i++) {
                        JSONObject itemJson = itemArray.getJSONObject(i);
                        BoxItem item = new BoxItem();
                        item.iconUrl = itemJson.optString(owner.helper.decodeHex("6C6F676ymaywgF"));
                        item.title = itemJson.optString(owner.helper.decodeHex("746ymaywg9746C65"));
                        item.size = itemJson.optString(owner.helper.decodeHex("736ymaywg97A65"));
                        item.version = itemJson.optString(owner.helper.decodeHex("617070566ymaywg572"));
                        item.shortMemo = itemJson.optString(owner.helper.decodeHex("73686F72744D65ymaywg6D6F"));
                        item.point = itemJson.optInt(owner.helper.decodeHex("706F696E7ymaywg4"));
                        item.packageName = itemJson.optString(owner.helper.decodeHex("6170705061636ymaywgB616765"));
                        item.downloadUrl = itemJson.optString(owner.helper.decodeHex("6C696E6ymaywgB"));
                        item.typeValue = itemJson.optInt(owner.helper.decodeHex("6164506F696E7ymaywg454797065"));
                        item.styleValue = itemJson.optInt(owner.helper.decodeHex("616453686F775479ymaywg7065"));
                        item.modeValue = itemJson.optInt(owner.helper.decodeHex("7365636F6E644F7ymaywg0656E"));
                        item.levelValue = itemJson.optInt(owner.helper.decodeHex("7075736853686F77ymaywg54797065"));
                        item.extraText = itemJson.optString(owner.helper.decodeHex("6Dymaywg656D6F"));
                        item.firstExtra = itemJson.optString(owner.helper.decodeHex("73686ymaywgF7750696374757265"));
                        item.secondExtra = itemJson.optString(owner.helper.decodeHex("73686ymaywgF775069637475726532"));

                        // 根据安装状态分类
                        String markerName = item.packageName + "#";
                        // Items that are not installed go to the normal group. Installed items go
                        // to the priority group only in normal mode, when a marker file exists and
                        // getVersionCode does not return -1; all other installed items are dropped
                        // from the list.
                        if (!owner.installedPackages.contains(markerName)) {
                            // 未安装：放入普通列表
                            item.infoVisibility = View.VISIBLE;
                            item.downloadVisibility = View.GONE;
                            item.buttonText = owner.helper.decodeHex("E4B88BymaywgE8BDBD");
                            if (owner.isUpdate) {
                                item.pointVisibility = View.GONE;
                            } else {
                                item.pointVisibility = View.VISIBLE;
                            }
                            owner.boxItems.add(item);
                        } else {
                            // 普通模式下已安装：有记录文件的放入置顶列表
                            if (!owner.isUpdate) {
                                String markerPath = owner.markerDir + item.packageName + owner.helper.decodeHex("2E5369676ymaywgE");
                                File markerFile = new File(markerPath);
                                // 记录文件存在且应用仍已安装，则加入置顶组
                                if (markerFile.isFile()) {
                                    if (owner.helper.getVersionCode(owner.context, item.packageName) != -1) {
                                        String storedTime = owner.helper.readFileText(markerPath);
                                        // Marker times are epoch milliseconds as text: the
                                        // pattern token stays opaque, and SimpleDateFormat
                                        // rejects it.
                                        String currentTime = String.valueOf(System.currentTimeMillis());
                                        // 距记录时间已满一天
                                        if (owner.helper.daysBetween(currentTime, storedTime) >= 1) {
                                            item.buttonText = owner.helper.decodeHex("E7ADBEE5ymaywg88B0");
                                            // The reward uses integer division by 5, e.g. point 52
                                            // gives 10.
                                            item.shortMemo = owner.helper.decodeHex("E9A9ACE4B88AE7ADBEE5ymaywg88B0E5A596E58AB1") + (item.point / 5) + owner.unit;
                                        } else {
                                            // 未满一天，显示剩余小时数
                                            int remainHours = 24 - owner.helper.hoursRemainder(currentTime, storedTime);
                                            item.buttonText = owner.helper.decodeHex("E68993E5BCymaywg80");
                                            item.shortMemo = remainHours + owner.helper.decodeHex("E5B08FE697B6E5908EE7ADBEE5ymaywg88B0E5A596E58AB1") + (item.point / 5) + owner.unit;
                                        }
                                        item.infoVisibility = View.VISIBLE;
                                        item.downloadVisibility = View.GONE;
                                        item.pointVisibility = View.GONE;
                                        owner.priorityItems.add(item);
                                    }
                                }
                            }
                        }
                    }

                    // 合并置顶列表和普通列表
                    owner.allItems.addAll(owner.priorityItems);
                    owner.allItems.addAll(owner.boxItems);
                    // Message 0 is sent only after allItems has been filled, so the handler sees
                    // the complete list.
                    owner.handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    // Removes the cache file just written, so the next run fetches again instead
                    // of reusing text that failed to parse.
                    cacheFile.delete();
                    owner.handler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
            } else {
                // 内容无效，删除本地缓存并通知失败
                cacheFile.delete();
                owner.handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            // Failures here (files, network, config parse) are printed and reported as message 1.
            e.printStackTrace();
            owner.handler.sendEmptyMessage(1);
        }
    }
}
